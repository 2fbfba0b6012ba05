/*
 * Holds the single required title carried in an Id's attributes.
 */
package com.smart.one_ka_partner_app.models

data class IdDetails(
    val title: String
)
