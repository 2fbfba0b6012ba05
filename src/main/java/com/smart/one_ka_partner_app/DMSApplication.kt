package com.smart.one_ka_partner_app

import android.app.Application

import com.smart.one_ka_partner_app.auth.MINHeader.MHApiHostManager
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.utils.ApiHostManager

import io.realm.Realm

/**
 * Sets up, before any screen runs, the stores that the rest of the code uses without setting them
 * up itself.
 */
class DMSApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        AccountManager.init(this)
        ApiHostManager.init(this)
        MHApiHostManager.init(this)
    }

    companion object {
        /**
         * Shows the suki list entry of the drawer and the suki button of mobile load.
         */
        val isSukiListEnabled = true
    }
}
