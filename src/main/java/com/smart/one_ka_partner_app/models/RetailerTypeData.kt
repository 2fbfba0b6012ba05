/*
 * Pairs an id with the RetailerType parsed from attributes; both classes are Serializable, so a
 * whole RetailerTypeData object can be serialized.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RetailerTypeData(
    var id: String,
    @SerializedName("attributes")
    var retailerType: RetailerType
): Serializable
