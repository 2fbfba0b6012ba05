/*
 * Wraps the single partner object found under the JSON data key.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaFundingItem(
    val data: PaymayaPartners
)
