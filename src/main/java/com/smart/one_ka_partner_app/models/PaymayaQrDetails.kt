/*
 * Holds three nullable strings read from JSON, so absent keys stay null.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaQrDetails(
    val v: String?,
    val n: String?,
    val t: String?,
)
