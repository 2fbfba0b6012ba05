/*
 * Gson maps the JSON key forgot_password_token onto one non-null String property.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class forgotverifyotp
(@SerializedName("forgot_password_token")
 val forgot_password_token:String)
