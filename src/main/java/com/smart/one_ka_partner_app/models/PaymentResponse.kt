/*
 * Holds a payment result as an integer status plus a reason string.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class PaymentResponse(
    val status: Int,
    val reason: String
): Serializable
