/*
 * Holds a single non-null status string and no other fields.
 */
package com.smart.one_ka_partner_app.models

data class NBOstatusDetatils(
    val status: String
)
