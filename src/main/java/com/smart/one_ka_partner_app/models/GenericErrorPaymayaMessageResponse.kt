/*
 * Wraps exactly one GenericErrorPaymayaMessageResponseDetails under errors, unlike the list-based
 * GenericMessageResponse.
 */
package com.smart.one_ka_partner_app.models

data class GenericErrorPaymayaMessageResponse(
    val errors: GenericErrorPaymayaMessageResponseDetails
)
