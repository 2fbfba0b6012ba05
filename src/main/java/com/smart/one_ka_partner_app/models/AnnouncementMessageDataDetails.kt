/*
 * Holds one announcement's fields as Gson maps them; SerializedName binds snake_case JSON keys
 * such as is_read and created_at to camelCase properties.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * Only image and link are typed nullable, so an announcement without them parses with those left
 * null; both timestamps stay raw strings.
 */
data class AnnouncementMessageDataDetails(
    var subject: String,
    var body: String,
    @SerializedName("is_active")
    var isActive: Boolean,
    var category: String,
    @SerializedName("created_by")
    var createdBy: Boolean,
    @SerializedName("is_read")
    var isRead: Boolean,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("updated_at")
    var updatedAt: String,
    @SerializedName("image")
    var image: AnnouncementMessageImage?,
    @SerializedName("link")
    var link: AnnouncementMessageLink?
)
