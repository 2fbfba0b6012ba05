/*
 * Three strings per entry, resource_url, upload_url and content_type, each read by Gson under the
 * key of the same name.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class uploadlinksData(
    @SerializedName("resource_url")
    val resource_url:String,
    @SerializedName("upload_url")
    val upload_url:String,
    @SerializedName("content_type")
    val content_type:String
)
