/*
 * Holds an OTP id and nested paymayasendresetdetails identity, with Gson reading both from
 * matching JSON keys.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class paymayasendresetotp(
    @SerializedName("otp_id")
    val otp_id:String,
    @SerializedName("identity")
    val identity:paymayasendresetdetails
)
