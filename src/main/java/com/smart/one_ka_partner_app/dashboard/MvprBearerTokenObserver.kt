/*
 * Starts a chain of observers: a non-null bearer token is stored on the fragment, then the
 * login-token observer is attached.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

class MvprBearerTokenObserver(val outer: DashboardFragment) : Observer<String> {

    private val loginTokenObserver = MvprLoginTokenObserver(this)

    override fun onChanged(bearerToken: String?) {
        if (bearerToken != null) {

            outer.MVPRBearerToken = bearerToken

            // The same observer instance is passed each time, so a repeated token does not
            // register it twice for this owner.
            outer.viewMVPRModel.mvprLoginToken.observe(outer.viewLifecycleOwner,
                loginTokenObserver)

        }
    }

}
