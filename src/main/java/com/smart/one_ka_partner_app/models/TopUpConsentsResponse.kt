/*
 * Maps a response whose "data" key holds a single ContentData object, beside its jsonapi block.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class TopUpConsentsResponse(
    var jsonapi : ConsentJsonApi,
    @SerializedName("data")
    var consentList: ContentData,
)
