/*
 * Holds optional status and message text plus a required flag that Gson reads from the JSON key
 * is_bc_registered.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BcRegisterStatus(
    val status: String?,
    val message: String?,
    @SerializedName("is_bc_registered")
    val isBcRegistered: Boolean
) : Serializable
