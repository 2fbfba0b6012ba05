/*
 * Holds the available amount as a Double together with its currency code string.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaWalletAvailableBalance(
    val currency: String,
    val amount: Double
) {
}
