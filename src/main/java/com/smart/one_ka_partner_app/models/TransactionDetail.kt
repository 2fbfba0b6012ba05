/*
 * Holds the details of one transaction as Gson reads them from JSON, with each property bound to a
 * snake_case key through @SerializedName. Amounts, commission, fees, balances and dates all arrive
 * as strings, so any arithmetic, comparison or date formatting needs parsing first. Because the
 * class is Serializable, an instance can be put into an Android Intent or Bundle.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TransactionDetail(
    @SerializedName("payment_channel")
    val paymentChannel: String,

    @SerializedName("payment_biller")
    val biller: String,

    @SerializedName("account_number")
    val accountNumber: String,

    @SerializedName("created_at")
    val transactionDate: String,

    @SerializedName("transaction_reference")
    val refNo: String,

    @SerializedName("transaction_type")
    val transactionType: String,

    @SerializedName("promo_name")
    val promoName: String,

    @SerializedName("promo_description")
    val promoDescription: String,

    @SerializedName("amount_loaded")
    val amountLoaded: String,

    @SerializedName("amount_deducted")
    val amountDeducted: String,

    @SerializedName("remaining_balance")
    val remainingBalance: String,

    @SerializedName("transaction_timestamp")
    val transactionTimestamp: String,

    @SerializedName("target_mobile")
    val targetMobile: String,

    @SerializedName("debt_remaining")
    var debtRemaining: String,

    @SerializedName("retailer_name")
    var retailerName: String,

    @SerializedName("payment_status")
    var paymentStatus: String,

    @SerializedName("payment_reference_number")
    var paymentReferenceNo: String,

    @SerializedName("provider")
    val brand: String,

    @SerializedName("other_fees")
    val otherFees: String?,

    @SerializedName("amount")
    val amount: String,
    @SerializedName("commission")
    val commission: String,

    @SerializedName("total")
    val total: String,

    @SerializedName("status")
    val status: String,

    val logo: String?,

    @SerializedName("customer_phone")
    var customerPhone: String? = null

): Serializable
