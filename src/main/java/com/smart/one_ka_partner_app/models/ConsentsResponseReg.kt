/*
 * Same shape as ConsentsResponse: a jsonapi block and consents read from "data".
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ConsentsResponseReg(
    var jsonapi: ConsentJsonApi,
    @SerializedName("data")
    var consentList: List<ConsentData>
)
