/*
 * Wraps the single item nested under the JSON key data.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaResponse(
    var data: PaymayaResponseItem
)
