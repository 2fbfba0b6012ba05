/*
 * Pairs the session_id from a listing response with its parsed proposals.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class NboListingSource(
    @SerializedName("session_id")
    val sessionID:String,
    val proposals:List<NboListingDetails>
)
