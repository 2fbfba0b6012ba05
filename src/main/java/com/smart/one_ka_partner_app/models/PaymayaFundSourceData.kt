/*
 * Holds one fund source record parsed by Gson, which maps the snake_case JSON keys onto camelCase
 * properties and reads a nested card profile object.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills fields by reflection, so a missing key leaves its non-null property null, and Java
 * serialization needs the card profile type to be Serializable too.
 */
data class PaymayaFundSourceData (
                                  val status: String,
                                  val name: String,
                                  val type: String,
                                  val id: String,
                                  @SerializedName("transaction_enabled")
                                  val transEnabled: Boolean,
                                  @SerializedName("card_profile")
                                  val cardProfile: PaymayaFundSourceCardProfileDetails
) : Serializable
