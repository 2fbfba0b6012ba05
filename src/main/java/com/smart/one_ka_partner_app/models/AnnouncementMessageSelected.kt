/*
 * Holds a single announcement under the JSON key data, where AnnouncementMessage holds a list.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class AnnouncementMessageSelected(
    @SerializedName("data")
    var data: AnnouncementMessageData
)
