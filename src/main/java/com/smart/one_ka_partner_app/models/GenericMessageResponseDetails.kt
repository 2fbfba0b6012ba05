/*
 * Serves as one entry of the errors or success lists, with code, detail and message all non-null.
 */
package com.smart.one_ka_partner_app.models

data class GenericMessageResponseDetails(
    val code: Int,
    val detail: String,
    val message: String
)
