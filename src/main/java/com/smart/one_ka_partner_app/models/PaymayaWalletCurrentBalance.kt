/*
 * Pairs a wallet balance amount, held as a Double, with its currency string.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaWalletCurrentBalance(
    val currency: String,
    val amount: Double
)
