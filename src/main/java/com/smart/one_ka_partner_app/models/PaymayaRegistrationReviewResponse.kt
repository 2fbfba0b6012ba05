/*
 * Gson fills id and status from the same-named JSON keys; the annotations repeat the property
 * names.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PaymayaRegistrationReviewResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("status")
    val status: String,
)
