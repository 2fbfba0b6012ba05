/*
 * Bundles the available and current balances, each read by Gson from its snake_case key into a
 * currency and value pair.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class BSLGetBalanceResponse(
    @SerializedName("available_balance") var availableBalance: BSLGetBalanceDetails,
    @SerializedName("current_balance") var currentBalance: BSLGetBalanceDetails
)
