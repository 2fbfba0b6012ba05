/*
 * Without SerializedName annotations, Gson matches JSON keys to the property names exactly, and
 * only amount is numeric.
 */
package com.smart.one_ka_partner_app.models

data class moneyCodeAttributes(
    val retailer_id: String,
    val min: String,
    val code: String,
    val amount: Double,
    val expiry_date: String
)
