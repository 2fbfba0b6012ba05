/*
 * Gson model of a consent list response, read from the JSON "data" array.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class CMSConsentsResponse(
    @SerializedName("data")
    var consentList: List<CMSConsentData>
)
