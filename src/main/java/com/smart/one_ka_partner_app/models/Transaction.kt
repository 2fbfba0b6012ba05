/*
 * Serializable record pairing an id with its TransactionDetail attributes.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class Transaction(
    val id: String,
    val attributes: TransactionDetail
): Serializable
