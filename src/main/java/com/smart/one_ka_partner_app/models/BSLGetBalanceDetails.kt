/*
 * Holds one balance figure as a currency code and an amount kept as text.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

/**
 * The value field is the only one allowed to be null.
 */
data class BSLGetBalanceDetails(
    val currency: String,
    val value: String?,
) : Serializable
