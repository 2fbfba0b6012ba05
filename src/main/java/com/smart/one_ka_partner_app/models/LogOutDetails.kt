/*
 * Read-only pair of non-null code and details strings used for logout.
 */
package com.smart.one_ka_partner_app.models

data class LogOutDetails(
    val code: String,
    val details: String
)
