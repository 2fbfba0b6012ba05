/*
 * Holds one proposal from a listing response as parsed by Gson; each SerializedName maps a
 * snake_case JSON key to a camelCase property, and url is the only nullable field.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * Dates and amount stay raw strings, so any parsing or formatting is left to callers.
 */
data class NboListingDetails(
    val id:String,
    @SerializedName("experience_id")
    val experienceID:String,
    @SerializedName("offer_id")
    val offerID:String,
    @SerializedName("short_description")
    val shortDesc:String,
    @SerializedName("full_description")
    val fullDesc:String,
    val url:String?,
    @SerializedName("banner_image")
    val bannerIMG:String,
    @SerializedName("start_date")
    val startDate:String,
    @SerializedName("end_date")
    val endDate:String,
    @SerializedName("action_code")
    val actionCode:String,
    @SerializedName("amount")
    val amount:String
)
