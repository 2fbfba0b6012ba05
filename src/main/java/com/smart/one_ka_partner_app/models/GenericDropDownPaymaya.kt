/*
 * Holds a dropdown entry: a required code paired with a name that may be null.
 */
package com.smart.one_ka_partner_app.models

data class GenericDropDownPaymaya (
    val code: String,
    val name: String?
)
