/*
 * Holds a retailer's auto-replenish settings decoded by Gson; each annotated property reads the
 * snake_case JSON key given in its SerializedName.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable so an instance can be passed whole; amount has no annotation, so it binds to the
 * JSON key amount as written.
 */
data class AutoReplenishDetails(
    @SerializedName("retailer_id") var retailerId: String,
    @SerializedName("payment_provider") var paymentProvider: String,
    @SerializedName("is_enabled") var isEnabled: Boolean,
    @SerializedName("amount_code") var  amountCode: String,
    @SerializedName("is_agreed") var isAgreed: Boolean,
    @SerializedName("replenish_agreed_at") var replenishAgreed: Boolean,
    var amount: Int,
    @SerializedName("created_at") var  createdAt: String,
    @SerializedName("updated_at") var updatedAt: String
): Serializable
