/*
 * Holds the login reply as decoded with Gson, with the profile, backup identity, identity list,
 * fund source list, privacy policy and service objects nested under one root.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class LoginPaymayaResponse(
    @SerializedName("profile_id")
    val profileID: String?,
    val profile: PaymayaProfileData,
    @SerializedName("backup_identity")
    val backUpIdentity : backUpIdentityData,
    val identities: List<PaymayaIdentitiesData>,
    @SerializedName("fund_sources")
    val fundSource: List<PaymayaFundSourceData>,
    var status: String,
    @SerializedName("account_status")
    val accountStatus: String?,
    var kyc: String,
    @SerializedName("physical_card")
    val physicalCard: String?,
    @SerializedName("can_link_card")
    val canLinkCard: Boolean,
    @SerializedName("privacy_policy")
    val privacyPolicy: PaymayaPrivacyPolicyDetails,
    var token: String,
    @SerializedName("device_token")
    val deviceToken: String,
    @SerializedName("profile_type")
    val profileType: String?,
    var services :PaymayaServiceData
)
