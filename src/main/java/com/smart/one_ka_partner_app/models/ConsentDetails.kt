/*
 * Gson model for one consent's fields; the SerializedName annotations map snake_case JSON keys
 * such as has_agreed onto camelCase properties.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ConsentDetails(
    @SerializedName("consent_id")
    var consentId : String,
    var title: String,
    var slug : String,
    var body: String,
    @SerializedName("has_agreed")
    var hasAgreed : Boolean,
    var isRequired: Boolean = true,
    var version: String,
    @SerializedName("image_src")
    var imgSrc: String,
    @SerializedName("is_active")
    var isActive: Boolean = true
) {
    /**
     * Only returns the current hasAgreed value; nothing is updated.
     */
    fun hasAgreedUpdate():Boolean{
        return hasAgreed
    }
}
