/*
 * Single-field model that carries the token string of a login OTP response.
 */
package com.smart.one_ka_partner_app.models

data class LogInOTPResponse(val token: String)
