/*
 * Holds a list of announcements read from the JSON key data, plus a meta block; the list is
 * mutable so it can be changed in place.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class AnnouncementMessage(
    @SerializedName("data")
    var data: MutableList<AnnouncementMessageData>,
    val meta: AnnouncementMessageSelectedMeta
)
