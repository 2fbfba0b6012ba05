/*
 * Carries registration fields as mutable strings, with Gson mapping three of them to snake_case
 * JSON keys.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * hasAgreedTerms is a String rather than a Boolean, so Gson writes it as a quoted value.
 */
data class PayBillRegistration(var app: String, var mobile: String, var address: String, var birthday: String,
                               @SerializedName("first_name") var firstName: String, @SerializedName("last_name") var lastName:String,
                               @SerializedName("has_agreed_terms") var hasAgreedTerms: String)
