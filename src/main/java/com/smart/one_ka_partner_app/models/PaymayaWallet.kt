/*
 * Outer wallet wrapper, reached first on the path data.balance.available.amount.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaWallet(
    val data: PaymayaWalletBalance
) {
}
