/*
 * One processing error carrying a code, a message and a spiel text.
 */
package com.smart.one_ka_partner_app.models

data class ErrorCodeProcessMoneyCodePaymayaResponseData(
    val code: String,
    val message: String,
    val spiel: String
)
