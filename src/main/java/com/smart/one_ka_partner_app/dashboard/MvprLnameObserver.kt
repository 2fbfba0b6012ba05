/*
 * Fifth link of the chain: saves the last name on the fragment five owners up, then begins
 * observing the URL, the chain's final value.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

class MvprLnameObserver(val outer: MvprMnameObserver) : Observer<String> {

    private val urlObserver = MvprUrlObserver(this)

    override fun onChanged(lastName: String) {

        outer.outer.outer.outer.outer.MVPRLname = lastName

        outer.outer.outer.outer.outer.viewMVPRModel.mvprURL.observe(outer.outer.outer.outer.outer.viewLifecycleOwner,
            urlObserver)

    }

}
