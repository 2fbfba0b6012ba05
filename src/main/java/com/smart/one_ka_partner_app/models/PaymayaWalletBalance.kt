/*
 * Middle layer of the wallet response, nesting the balance object under data.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaWalletBalance(
    val balance: PaymayaWalletBalanceType
) {
}
