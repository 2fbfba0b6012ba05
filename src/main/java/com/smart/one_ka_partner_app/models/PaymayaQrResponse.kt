/*
 * Wraps the details object found under the JSON key m.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaQrResponse(
    var m: PaymayaQrDetails
)
