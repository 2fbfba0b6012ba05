package com.smart.one_ka_partner_app.models

/**
 * One entry of the consents body: the consent id and whether it is agreed.
 */
data class UpdateConsentData(
    val consentId: String,
    val hasAgreed: Boolean
)
