/*
 * Describes one success entry as an integer code with a details string.
 */
package com.smart.one_ka_partner_app.models

data class ForgotMPINResponseDetails(
    val code: Int,
    val details: String
)
