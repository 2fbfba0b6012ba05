/*
 * Gson model holding a content item's id and its "attributes" object as ContentDetails.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ContentData(
    var id: String,
    @SerializedName("attributes")
    var details : ContentDetails
)
