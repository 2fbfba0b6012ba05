/*
 * Keeps a staging flag in private SharedPreferences and provides the API host URL. `init` must run
 * before `connectToStaging` or `isStaging`, or the `lateinit` preference throws. The host comes
 * from the "api.host" system property with a fixed default, and the staging flag does not affect
 * it.
 */
package com.smart.one_ka_partner_app.utils

import android.content.Context
import android.content.SharedPreferences

object ApiHostManager {
    private const val KEY_IS_STAGING = "com.smart.one_ka_partner_appKEY_IS_STAGING"
    lateinit var sharedPref: SharedPreferences

    fun init(context: Context) {
        sharedPref =
            context.getSharedPreferences("com.smart.one_ka_partner_app.PREF_NAME", Context.MODE_PRIVATE)
    }

    fun connectToStaging(isStaging: Boolean) {
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putBoolean(KEY_IS_STAGING, isStaging)
        editor.apply()
    }

    fun isStaging(): Boolean {
        return sharedPref.getBoolean(KEY_IS_STAGING, false)
    }

    val apiHost: String
        /**
         * Renaming the JVM getter stops it from clashing with the `getApiHost()` function below,
         * because both would otherwise compile to the same signature.
         */
        @JvmName("apiHostSetting") get() = getApiHost()

    fun getApiHost(): String {
        return System.getProperty("api.host", "https://api.host.example/")
    }
}
