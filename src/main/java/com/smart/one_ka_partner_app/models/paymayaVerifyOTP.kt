/*
 * Wraps one nullable device_token string, so the value may be null.
 */
package com.smart.one_ka_partner_app.models

data class paymayaVerifyOTP(
    val device_token: String?
)
