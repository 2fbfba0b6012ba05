/*
 * Serializable Gson model of transaction attributes, mapping snake_case JSON keys onto differently
 * named properties.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every value, amounts and the timestamp included, stays a string; nothing is parsed or formatted
 * here.
 */
data class SukiTransInfo(
    @SerializedName("transaction_timestamp")
    var dateTime: String,
    @SerializedName("retailer_name")
    var customerName: String,
    @SerializedName("promo_name")
    var promo: String,
    @SerializedName("target_mobile")
    var mobileNumber: String,
    @SerializedName("amount_loaded")
    var amount: String,
    @SerializedName("debt_remaining")
    var unpaidAmount: String,
    @SerializedName("promo_description")
    var description: String,
    @SerializedName("payment_status")
    var status: String
): Serializable
