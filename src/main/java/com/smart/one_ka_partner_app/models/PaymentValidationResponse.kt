/*
 * Wraps the validation fields under one data key, the name Gson matches by default.
 */
package com.smart.one_ka_partner_app.models

data class PaymentValidationResponse(
    val data: PaymentValidationData
)
