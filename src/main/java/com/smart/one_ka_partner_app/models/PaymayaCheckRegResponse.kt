/*
 * Top-level wrapper that holds one PaymayaCheckRegData under the JSON key data.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaCheckRegResponse (
    var data: PaymayaCheckRegData
)
