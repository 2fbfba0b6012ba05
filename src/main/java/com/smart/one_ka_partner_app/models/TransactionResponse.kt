/*
 * Holds a single transaction read from the JSON key data.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class TransactionResponse(
    @SerializedName("data")
    var transaction: Transaction
)
