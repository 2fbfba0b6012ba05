/*
 * Holds a numeric code with detail and message texts, the same fields as
 * GenericMessageResponseDetails.
 */
package com.smart.one_ka_partner_app.models

data class GenericMessageDetails(
    val code: Int,
    val detail: String,
    val message: String
)
