/*
 * Stores one boolean flag in a private SharedPreferences file behind a property.
 */
package net.daldaza.app.pref

import android.content.Context
import android.content.SharedPreferences

class PinAuthPref(context: Context) {
    val PREF_FILENAME = "net.daldaza.app.pref.PinAuthPref.PREF_FILENAME"
    val HAS_FINGERPRINT = "has_fingerprint"

    val prefs: SharedPreferences = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)

    /**
     * Reads true until a value has been stored.
     */
    var hasFingerprint
        get() = prefs.getBoolean(HAS_FINGERPRINT, true)
        set(value) {
            // apply() updates memory at once and writes to disk in the background.
            prefs.edit().putBoolean(HAS_FINGERPRINT, value).apply()
        }
}
