/*
 * Gson model for a consent list: jsonapi version plus consents from the "data" array.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ConsentsResponse(
    var jsonapi: ConsentJsonApi,
    @SerializedName("data")
    var consentList: List<ConsentData>
)
