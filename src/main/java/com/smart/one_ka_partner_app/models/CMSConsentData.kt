/*
 * Pairs a consent id with its "attributes" JSON object, which Gson parses into CMSConsentDetails.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class CMSConsentData(
    var id: String,
    @SerializedName("attributes")
    var details: CMSConsentDetails
)
