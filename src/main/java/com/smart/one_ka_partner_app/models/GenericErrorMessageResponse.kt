/*
 * Carries a required integer status and message text as one immutable value.
 */
package com.smart.one_ka_partner_app.models

data class GenericErrorMessageResponse(
    val status: Int,
    val message: String
)
