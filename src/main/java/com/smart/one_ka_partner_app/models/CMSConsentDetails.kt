/*
 * Gson model of one consent's fields, mapping the snake_case keys "consent_id", "has_agreed" and
 * "image_src" onto camelCase properties.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class CMSConsentDetails(
    @SerializedName("consent_id")
    var consentId: String,
    var title: String,
    var slug: String,
    var body: String,
    @SerializedName("has_agreed")
    var hasAgreed: Boolean,
    var isRequired: Boolean = true,
    var version: String,
    @SerializedName("image_src")
    var imgSrc: String
) {

    /**
     * Returns the stored hasAgreed flag and reads no other state.
     */
    fun hasAgreedUpdate(): Boolean {
        return hasAgreed
    }
}
