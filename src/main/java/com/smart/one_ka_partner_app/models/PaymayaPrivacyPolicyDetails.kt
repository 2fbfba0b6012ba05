/*
 * Carries a privacy policy version and status, and is Serializable for Java serialization.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class PaymayaPrivacyPolicyDetails(
    val version: String,
    val status: String
) : Serializable
