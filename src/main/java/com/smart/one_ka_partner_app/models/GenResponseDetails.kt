/*
 * Generic response that pairs an integer code with a detail string.
 */
package com.smart.one_ka_partner_app.models

data class GenResponseDetails(
    val code: Int,
    val detail: String
)
