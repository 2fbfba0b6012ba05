/*
 * One error described by a code string and a message string.
 */
package com.smart.one_ka_partner_app.models

data class ErrorCodeMoneyCodePaymayaDetailsData(
    val code: String,
    val message: String
)
