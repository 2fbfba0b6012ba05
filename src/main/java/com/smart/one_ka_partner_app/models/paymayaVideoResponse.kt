/*
 * Maps the JSON video_upload_resource_link field through Gson into a non-null String property.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class paymayaVideoResponse(
    @SerializedName("video_upload_resource_link")
    val video_upload_resource_link: String

)
