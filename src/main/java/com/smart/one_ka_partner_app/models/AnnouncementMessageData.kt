/*
 * Wraps one announcement as a resource with a type, an id and its attributes object.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class AnnouncementMessageData(
    var type: String,
    var id: String,
    @SerializedName("attributes")
    var attributes: AnnouncementMessageDataDetails
)
