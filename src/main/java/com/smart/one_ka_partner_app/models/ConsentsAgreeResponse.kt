/*
 * Gson model for an agree response: the jsonapi block plus consents read from "data".
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ConsentsAgreeResponse(
    var jsonapi: ConsentJsonApi,
    @SerializedName("data")
    var consentList: List<ConsentData>
)
