/*
 * Describes one error entry as a string code paired with its detail text.
 */
package com.smart.one_ka_partner_app.models

data class ErrorPaymayaResponseDetails(
    val code: String,
    val detail: String
)
