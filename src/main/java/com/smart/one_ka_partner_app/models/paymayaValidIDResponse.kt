/*
 * Maps the JSON front and back ID resource link fields by their Gson names; only the front link is
 * nullable.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class paymayaValidIDResponse(
    @SerializedName("front_id_resource_link")
    val front_id_resource_link: String?,
    @SerializedName("back_id_resource_link")
    val back_id_resource_link: String

)
