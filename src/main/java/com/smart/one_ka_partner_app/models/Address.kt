/*
 * Address persisted as a Realm object and parsed by Gson. The open class and the default null
 * values give Realm the no-argument constructor it needs, and three fields map from snake_case
 * JSON keys.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import java.io.Serializable

open class Address(
    var id : String? = null,
    var line : String? = null,
    var province : String? = null,
    @SerializedName(value = "city_municipality")
    var municipality : String? = null,
    var barangay: String? = null,
    @SerializedName(value = "postal_code")
    var postalCode : String? = null,
    @SerializedName(value = "full_address")
    var fullAddress : String? = null

): RealmObject(), Serializable
