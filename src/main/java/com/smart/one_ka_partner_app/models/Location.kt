/*
 * Flat location model that Gson fills from JSON, mapping the key zip_code onto zipCode; it is
 * Java-serializable.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Location(
    var id: String,
    var name: String,
    var code: String,
    @SerializedName("zip_code") var zipCode: String
) : Serializable
