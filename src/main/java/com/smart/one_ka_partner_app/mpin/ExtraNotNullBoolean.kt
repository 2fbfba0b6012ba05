/*
 * Each invoke reads the Boolean extra under key, using default when it is absent or not Boolean; a
 * null default throws.
 */
package com.smart.one_ka_partner_app.mpin

import android.app.Activity

class ExtraNotNullBoolean(
    private val activity: Activity,
    private val key: String,
    private val default: Any?
) : () -> Any {
    override fun invoke(): Any =
        (activity.intent?.extras?.get(key) as? Boolean ?: default) ?: throw IllegalArgumentException(
            key
        )
}
