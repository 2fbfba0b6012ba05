/*
 * Gson-mapped content record in which three properties read snake_case JSON keys through
 * SerializedName and the rest match by name.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * All properties are non-null in Kotlin, yet Gson can leave them null if keys are absent.
 */
data class ContentDetails(
    @SerializedName("consent_id")
    var consentId:String,
    var title:String,
    var slug:String,
    var body:String,
    var link:String,
    @SerializedName("is_active")
    var isActive:Boolean,
    @SerializedName("image_src")
    var imgSrc:String,
    @SerializedName("category_id")
    var categoryID:String
)
