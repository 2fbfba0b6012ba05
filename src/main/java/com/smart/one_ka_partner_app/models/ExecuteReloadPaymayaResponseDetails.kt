/*
 * Describes the outcome of a reload, including its parties, amount, fees, balance and identifiers;
 * it implements Serializable for Java serialization.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization also requires every nested field type to be Serializable; sender and
 * recipient share one type.
 */
data class ExecuteReloadPaymayaResponseDetails(
    val status: String,
    val sender: RecipientProcessMoneyCode,
    val recipient: RecipientProcessMoneyCode,
    val amount: AmountProcessMoneyCode,
    val fees: FeesProcessMoneyCode,
    val balance: balanceExecutePaymayaDetails,
    @SerializedName("reload_id") val reloadId: String,
    @SerializedName("request_reference_no") val refNo: String
) : Serializable
