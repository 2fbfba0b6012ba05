/*
 * Identifies an item by type and id strings, with nested IdDetails attributes.
 */
package com.smart.one_ka_partner_app.models

data class Id(
    val type: String,
    val id: String,
    val attributes: IdDetails
)
