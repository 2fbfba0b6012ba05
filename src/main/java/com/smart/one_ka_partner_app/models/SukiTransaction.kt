/*
 * Holds one suki transaction read by Gson, with the snake_case amount keys mapped, and reports
 * whether any amount remains unpaid.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SukiTransaction (
    var id:String,
    var name:String,
    var number: String,
    var description: String,
    @SerializedName("amount_paid")
    var amountPaid: String,
    @SerializedName("amount_unpaid")
    var amountUnpaid: String?,
    var date: String,
): Serializable {
    fun isFullyPaid(): Boolean {
        // Null, empty or exactly "0" count as paid, while any other text, such as "0.00", counts
        // as unpaid.
        return amountUnpaid.isNullOrEmpty() || amountUnpaid == "0"
    }
}
