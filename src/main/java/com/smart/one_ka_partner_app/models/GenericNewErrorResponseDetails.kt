/*
 * Pairs a numeric code with a detail text, with no message field, unlike
 * GenericMessageResponseDetails.
 */
package com.smart.one_ka_partner_app.models

data class GenericNewErrorResponseDetails(
    val code: Int,
    val detail: String
)
