/*
 * Reads the Int extra under key on each invoke, else default, else throws naming the key.
 */
package com.smart.one_ka_partner_app.mpin

import android.app.Activity

class ExtraNotNullInt(
    private val activity: Activity,
    private val key: String,
    private val default: Any?
) : () -> Any {
    override fun invoke(): Any =
        (activity.intent?.extras?.get(key) as? Int ?: default) ?: throw IllegalArgumentException(
            key
        )
}
