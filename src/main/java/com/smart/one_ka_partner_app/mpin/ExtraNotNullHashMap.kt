/*
 * Each invoke reads the HashMap extra under key and falls back to default; with both null it
 * throws IllegalArgumentException(key).
 */
package com.smart.one_ka_partner_app.mpin

import android.app.Activity
import java.util.HashMap

class ExtraNotNullHashMap(
    private val activity: Activity,
    private val key: String,
    private val default: Any?
) : () -> Any {
    override fun invoke(): Any =
        (activity.intent?.extras?.get(key) as? HashMap<*, *> ?: default)
            ?: throw IllegalArgumentException(key)
}
