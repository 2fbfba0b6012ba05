/*
 * Location item with an id, where Gson reads the JSON attributes object into info.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LocationData(
    var id: String,
    @SerializedName("attributes") var info: LocationInfo
) : Serializable
