/*
 * Maps snake_case JSON attributes onto camelCase properties through Gson's SerializedName.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson does not call this constructor's null checks, so a missing key can leave a non-null String
 * property holding null.
 */
data class PaymayaCheckRegDetails(@SerializedName("retailer_id") var retailerID: String, @SerializedName("verification_id") var verificationId: String, var status: String,
                                  @SerializedName("kyc_rrn") var kycRrn: String, @SerializedName("is_activated") var isActivated: Boolean,
                                  @SerializedName("first_login_at") var firstLogin: String, @SerializedName("is_kapp_registration") var isKappRegistration: Boolean): Serializable
