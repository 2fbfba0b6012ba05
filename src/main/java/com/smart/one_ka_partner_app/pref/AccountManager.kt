/*
 * Stores the signed-in email and PIN, a mecom key and a forced password update flag in
 * SecurePreferences through one process-wide singleton. init must run before any other member,
 * because sharedPref and editor are lateinit and throw if used before they are set. Every write
 * goes through the one shared editor and uses apply, which saves in the background.
 */
package com.smart.one_ka_partner_app.pref

import android.content.Context
import android.content.SharedPreferences

import com.securepreferences.SecurePreferences

object AccountManager {

    private lateinit var sharedPref: SecurePreferences
    private lateinit var editor: SharedPreferences.Editor

    private const val emailKey = "AccountManager.EMAIL_KEY"
    private const val pinKey = "AccountManager.PIN_KEY"
    private const val fromResetPassKey = "AccountManager.FROM_RESET_PASS_KEY"
    private const val mecomKey = "AccountManager.MECOM_KEY"
    private const val flag_generate_money =
        "AccountManager.FLAG_GENERATE_MONEY"
    private const val flag_load_bsl =
        "AccountManager.FLAG_LOAD_BSL"
    private const val flag_qr_code =
        "AccountManager.FLAG_QR_CODE"
    private const val flag_add_money_code =
        "AccountManager.FLAG_ADD_MONEY_CODE"

    fun init(context: Context) {
        sharedPref =
            SecurePreferences(context)
        editor = sharedPref.edit()
    }


    fun save(account: Account) {
        editor.putString(emailKey, account.email)
        editor.putString(pinKey, account.pin)
        editor.apply()
    }

    fun saveEmail(email: String) {
        editor.putString(emailKey, email)
        editor.apply()
    }

    fun savePin(pin: String) {
        editor.putString(pinKey, pin)
        editor.apply()
    }

    fun hasPin(): Boolean {
        // A missing or blank PIN counts as no PIN.
        return sharedPref.getString(pinKey, "")?.isNotBlank() ?: false
    }

    fun saveMecomKey(key: String) {
        editor.putString(mecomKey, key)
        editor.apply()
    }

    fun saveResetPassState(needsToForceUpdatePass: Boolean) {
        editor.putBoolean(fromResetPassKey, needsToForceUpdatePass)
        editor.apply()
    }

    fun needsToForceUpdatePassword(): Boolean {
        return sharedPref.getBoolean(fromResetPassKey, false)
    }

    fun getMecomKey(): String {
        return sharedPref.getString(mecomKey, "").toString()
    }

    /**
     * The property's getter would clash with getAccount() in the JVM. JvmName gives it a distinct
     * name, and it simply calls getAccount.
     */
    @get:JvmName("account")
    val account get() = getAccount()

    /**
     * mecomKey is not read here, so the returned Account always has an empty mecomKey; use
     * getMecomKey to get it.
     */
    fun getAccount(): Account {
        val email = sharedPref.getString(emailKey, "")
        val pin = sharedPref.getString(pinKey, "")
        return Account(email = email.toString(), pin = pin.toString())
    }

    fun hasAccount(): Boolean {
        return sharedPref.getString(emailKey, "")!!.isNotBlank()
    }


    /**
     * Blanks the email and PIN instead of removing them, so hasAccount and hasPin return false
     * afterwards. The mecom key and the reset-password flag are left unchanged.
     */
    fun clearData() {
        editor.putString(emailKey, "")
        editor.putString(pinKey, "")
        editor.apply()
    }


}
