/*
 * Fourth link: records the middle name on the fragment four owners up, then attaches the last-name
 * observer, so each field is read after the previous one arrives.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

class MvprMnameObserver(val outer: MvprFnameObserver) : Observer<String> {

    private val lnameObserver = MvprLnameObserver(this)

    override fun onChanged(middleName: String) {

        outer.outer.outer.outer.MVPRMname = middleName

        outer.outer.outer.outer.viewMVPRModel.mvprLname.observe(outer.outer.outer.outer.viewLifecycleOwner,
            lnameObserver)

    }

}
