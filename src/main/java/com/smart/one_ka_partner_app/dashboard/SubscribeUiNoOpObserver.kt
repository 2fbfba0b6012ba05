/*
 * Singleton String observer whose callback discards every value, null included.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

object SubscribeUiNoOpObserver : Observer<String> {
    override fun onChanged(successEvent: String?) {
    }
}
