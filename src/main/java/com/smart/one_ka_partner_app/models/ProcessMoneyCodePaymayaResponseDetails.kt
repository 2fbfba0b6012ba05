/*
 * Holds a processed money code reply; Gson maps JSON keys to fields by name unless annotated.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only reloadId and refNo differ from their JSON keys, reload_id and request_reference_no.
 */
data class ProcessMoneyCodePaymayaResponseDetails (
        val status: String,
        val recipient: RecipientProcessMoneyCode,
        val amount: AmountProcessMoneyCode,
        val fees: FeesProcessMoneyCode,
        @SerializedName("reload_id")
        val reloadId: String,
        @SerializedName("request_reference_no")
        val refNo: String
) : Serializable
