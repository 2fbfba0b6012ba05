/*
 * Maps a payment validation JSON object through Gson, renaming snake_case keys to camelCase
 * properties; every value is a string.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PaymentValidationData(
    @SerializedName("account_number") val accountNumber: String,
	@SerializedName("amount") val amount: String,
	@SerializedName("biller") val biller: String,
	@SerializedName("other_fees") val otherFees: String,
	@SerializedName("total_amount") val totalAmount: String
)
