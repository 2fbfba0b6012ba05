/*
 * Single-field model holding mobile_last_digits as a string, so any leading zeros are kept.
 */
package com.smart.one_ka_partner_app.models

data class LogInOTPResponseDataDetails(val mobile_last_digits: String)
