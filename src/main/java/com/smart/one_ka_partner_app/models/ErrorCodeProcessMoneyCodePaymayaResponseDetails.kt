/*
 * Wraps the processing error under the error key of data.
 */
package com.smart.one_ka_partner_app.models

data class ErrorCodeProcessMoneyCodePaymayaResponseDetails(
    val error: ErrorCodeProcessMoneyCodePaymayaResponseData
)
