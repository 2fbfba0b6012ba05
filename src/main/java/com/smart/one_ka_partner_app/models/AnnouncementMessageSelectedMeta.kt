package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * totalUnread is the number of unread messages, shown on the notification badge.
 */
data class AnnouncementMessageSelectedMeta(
    val pagination: PaginationData,
    @SerializedName("total_unread")
    val totalUnread: Int
)
