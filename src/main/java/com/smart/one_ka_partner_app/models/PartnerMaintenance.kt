/*
 * Holds a maintenance window's start, end and message as three plain strings.
 */
package com.smart.one_ka_partner_app.models

data class PartnerMaintenance(
    val start: String,
    val end: String,
    val message: String
)
