/*
 * Singleton Boolean observer that ignores every value it receives, null included.
 */
package com.smart.one_ka_partner_app.dashboard

import androidx.lifecycle.Observer

object PaymayaApiResponseObserver : Observer<Boolean>{

    override fun onChanged(result: Boolean?) {

    }
}
