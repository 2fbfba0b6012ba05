/*
 * Serializable holder of a single name, read from the JSON key name.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BrandandProduct(
    @SerializedName("name" ) var name : String
): Serializable
