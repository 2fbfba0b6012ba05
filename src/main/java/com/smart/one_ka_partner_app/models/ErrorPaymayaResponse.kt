/*
 * Holds the list of error entries parsed from an error response body.
 */
package com.smart.one_ka_partner_app.models

data class ErrorPaymayaResponse(
    val errors: List<ErrorPaymayaResponseDetails>
)
