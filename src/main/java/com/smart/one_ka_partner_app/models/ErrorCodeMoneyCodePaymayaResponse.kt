/*
 * Top-level error response whose data key holds the error wrapper.
 */
package com.smart.one_ka_partner_app.models

data class ErrorCodeMoneyCodePaymayaResponse(
    val data: ErrorCodeMoneyCodePaymayaDetails
)
