/*
 * Gson maps snake_case JSON keys onto differently named properties through SerializedName, so
 * Kotlin names like DateTime or min need not match the wire names. All eight fields are non-null
 * strings, so amounts and timestamps stay as text here.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MoneyWalletTransactionDetail(

    @SerializedName("amount")
    val amount: String,

    @SerializedName("paymaya_order_id")
    val orderId: String,

    @SerializedName("transaction_reference_no")
    val transactionId: String,

    @SerializedName("created_at")
    val DateTime: String,

    @SerializedName("target_min")
    val min: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("transaction_type")
    val txnType: String,

    @SerializedName("paymaya_reference_no")
    val paymayaRefNo: String

): Serializable
