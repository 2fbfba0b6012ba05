package com.smart.one_ka_partner_app.models

/**
 * One nature-of-work entry; the list is a top-level JSON array.
 */
data class WorkDropDownPaymaya(
    val name: String?
)
