/*
 * Carries only a list of link strings, with no other fields.
 */
package com.smart.one_ka_partner_app.models

data class Meta(
    val links: List<String>
)
