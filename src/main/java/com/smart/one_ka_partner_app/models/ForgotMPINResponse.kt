/*
 * Holds the list of detail entries from a forgot-MPIN success response.
 */
package com.smart.one_ka_partner_app.models

data class ForgotMPINResponse(
    val success: List<ForgotMPINResponseDetails>
)
