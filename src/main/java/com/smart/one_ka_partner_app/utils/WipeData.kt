package com.smart.one_ka_partner_app.utils

import android.content.Context

import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager

import io.realm.Realm

/**
 * Clears data kept on the phone. Nothing here calls the server.
 */
object WipeData {
    /**
     * Ends the local session: the session preferences (token, login flag, e-wallet tokens) and the
     * stored Profile.
     */
    fun LogOut(context: Context) {
        // false clears the whole session preferences file.
        SessionManager(context).setLoggedIn(false)
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.delete(Profile::class.java) }
        }
    }

    fun clearPaymayaSessionToken(context: Context) {
        SessionManager(context).clearPaymayaSessionToken()
    }

    /**
     * Clears the e-wallet registration form data.
     */
    fun clearPaymayaReg(context: Context) {
        PaymayaRegManager.init(context)
        PaymayaRegManager.clearData()
    }
}
