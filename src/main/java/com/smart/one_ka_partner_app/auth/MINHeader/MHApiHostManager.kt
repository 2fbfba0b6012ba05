/*
 * Holds app-wide host settings: a staging flag saved in private SharedPreferences, and an API base
 * URL taken from a system property. init must run before connectToStaging or isStaging, because
 * both use sharedPref.
 */
package com.smart.one_ka_partner_app.auth.MINHeader

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("StaticFieldLeak")
object MHApiHostManager {
    lateinit var sharedPref: SharedPreferences
    private const val KEY_IS_STAGING = "com.smart.one_ka_partner_appKEY_IS_STAGING"

    fun init(context: Context) {
        sharedPref = context.getSharedPreferences("com.smart.one_ka_partner_app.PREF_NAME", Context.MODE_PRIVATE)
    }

    /**
     * This is read again on each access and falls back to the built-in URL when api.host is not
     * set.
     */
    val apiHost: String
        get() = System.getProperty("api.host", "https://backend.example/")

    fun connectToStaging(isStaging: Boolean) {
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_IS_STAGING, isStaging)
        editor.apply()
    }

    fun isStaging(): Boolean {
        return sharedPref.getBoolean(KEY_IS_STAGING, false)
    }
}
