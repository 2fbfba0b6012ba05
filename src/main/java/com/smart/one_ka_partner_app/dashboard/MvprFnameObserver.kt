/*
 * Third link of the observer chain: stores the first name on the fragment two owners up, then
 * starts observing the middle name.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

class MvprFnameObserver(val outer: MvprLoginTokenObserver) : Observer<String> {

    private val mnameObserver = MvprMnameObserver(this)

    override fun onChanged(firstName: String) {

        outer.outer.outer.MVPRFname = firstName

        outer.outer.outer.viewMVPRModel.mvprMname.observe(outer.outer.outer.viewLifecycleOwner,
            mnameObserver)

    }

}
