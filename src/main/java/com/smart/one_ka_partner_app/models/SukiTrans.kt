/*
 * Serializable Gson model of one transaction: an id plus its "attributes" details.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SukiTrans(
    var id: String,
    @SerializedName("attributes")
    var info: SukiTransInfo
): Serializable
