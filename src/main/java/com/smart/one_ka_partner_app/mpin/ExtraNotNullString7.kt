/*
 * Resolves the String extra under key at call time; non-String values are ignored, then default
 * applies or it throws.
 */
package com.smart.one_ka_partner_app.mpin

import android.app.Activity

class ExtraNotNullString7(
    private val activity: Activity,
    private val key: String,
    private val default: Any?
) : () -> Any {
    override fun invoke(): Any =
        (activity.intent?.extras?.get(key) as? String ?: default) ?: throw IllegalArgumentException(
            key
        )
}
