/*
 * Pairs a limit amount, kept as text, with its currency; neither field may be null.
 */
package com.smart.one_ka_partner_app.models

data class BalanceLimit(
    val value : String,
    val currency: String
)
