/*
 * Wraps one nullable otp_id string, so the value may be null.
 */
package com.smart.one_ka_partner_app.models

data class paymayaResendOTP(
    val otp_id: String?
)
