/*
 * Describes one error with a numeric code, a message and a separate spiel text.
 */
package com.smart.one_ka_partner_app.models

data class GenericErrorPaymayaMessageResponseDetails(
    val code: Int,
    val message: String,
    val spiel: String
)
