package com.smart.one_ka_partner_app.models

/**
 * Same shape as GenericSuccessMessageResponse: each success entry carries a code, detail and
 * message.
 */
data class UpdateSuccessMessageResponse(
    val success: List<GenericMessageResponseDetails>
)
