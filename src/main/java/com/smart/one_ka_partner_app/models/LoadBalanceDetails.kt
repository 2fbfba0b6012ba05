/*
 * Gson maps response_code, reference_id and current_balance onto renamed fields, and all three,
 * including the balance, stay strings.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class LoadBalanceDetails(@SerializedName("response_code")val responseCode:String, @SerializedName("reference_id")val requestReferenceNo:String, @SerializedName("current_balance")val walletBalance:String)
