/*
 * A single label and value pair for display; the value may be null.
 */
package com.smart.one_ka_partner_app.models

data class PaymentSummaryDetails(
    val label: String,
    val value: String?,
)
