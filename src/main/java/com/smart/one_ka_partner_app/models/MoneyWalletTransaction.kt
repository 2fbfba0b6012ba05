/*
 * One transaction entry pairing type and id with its Serializable attribute detail.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class MoneyWalletTransaction(
    val type : String,
    val id : String,
    val attributes: MoneyWalletTransactionDetail

): Serializable
