/*
 * Second link of the chain: stores the login token on the fragment, and only then subscribes to
 * the first-name LiveData.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

class MvprLoginTokenObserver(val outer: MvprBearerTokenObserver) : Observer<String> {

    private val fnameObserver = MvprFnameObserver(this)

    override fun onChanged(loginToken: String) {

        outer.outer.MVPRLoginToken = loginToken

        outer.outer.viewMVPRModel.mvprFname.observe(outer.outer.viewLifecycleOwner,
            fnameObserver)

    }

}
