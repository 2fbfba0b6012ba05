/*
 * Serializable list wrapper whose element type is also Serializable, so instances serialize whole.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class MoneyTransactionList(
    val data : List<MoneyWalletTransaction>
) : Serializable
