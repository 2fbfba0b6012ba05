package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

/**
 * Last link: the bearer token, login token and all three names are already stored on the fragment
 * when this runs.
 */
class MvprUrlObserver(private val outer: MvprLnameObserver) : Observer<String> {



    override fun onChanged(url: String) {

        outer.outer.outer.outer.outer.outer.MVPRURL = url

        //call registerMVPR() function if the MVPR URL or the MVPRBearerToken is available.
        if (outer.outer.outer.outer.outer.outer.MVPRURL.isNotBlank() || !outer.outer.outer.outer.outer.outer.MVPRBearerToken.isNullOrEmpty()) {

            outer.outer.outer.outer.outer.outer.registerMVPR()
        }


    }

}
