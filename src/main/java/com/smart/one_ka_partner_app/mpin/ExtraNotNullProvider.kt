/*
 * Each invoke reads a Provider extra under key; a missing intent, a missing value or another type
 * uses default, else throws.
 */
package com.smart.one_ka_partner_app.mpin

import android.app.Activity
import com.smart.one_ka_partner_app.models.Provider

class ExtraNotNullProvider(
    private val activity: Activity,
    private val key: String,
    private val default: Any?
) : () -> Any {
    override fun invoke(): Any =
        (activity.intent?.extras?.get(key) as? Provider ?: default) ?: throw IllegalArgumentException(
            key
        )
}
