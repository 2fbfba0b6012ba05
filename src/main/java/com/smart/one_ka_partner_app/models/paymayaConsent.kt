/*
 * Both fields are nullable Strings, so either one can be null.
 */
package com.smart.one_ka_partner_app.models

data class paymayaConsent
    (val otp_id: String?,
     val otp_code: String?)
