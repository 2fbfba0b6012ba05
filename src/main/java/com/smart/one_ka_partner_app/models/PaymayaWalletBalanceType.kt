/*
 * Groups the available and current balance objects that sit under PaymayaWallet's data.balance.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaWalletBalanceType(
    val available: PaymayaWalletAvailableBalance,
    val current: PaymayaWalletCurrentBalance
) {
}
