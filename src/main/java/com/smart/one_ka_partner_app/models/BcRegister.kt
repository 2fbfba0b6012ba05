/*
 * Carries a reply whose JSON message and errors arrays map to the lists messages and error, either
 * of which may be null.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BcRegister(
    @SerializedName("message")
    val messages: List<BcRegisters>?,
    @SerializedName("errors")
    val error: List<BcRegistersErrors>?,
) : Serializable
