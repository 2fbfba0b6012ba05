/*
 * Holds a list of transactions read from the JSON key data.
 */
package com.smart.one_ka_partner_app.models

data class TransactionList(
    val data: List<Transaction>
)
