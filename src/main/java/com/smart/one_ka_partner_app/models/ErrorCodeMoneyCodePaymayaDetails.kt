/*
 * Wraps one error object under the error key of the data payload.
 */
package com.smart.one_ka_partner_app.models

data class ErrorCodeMoneyCodePaymayaDetails(
    val error: ErrorCodeMoneyCodePaymayaDetailsData
)
