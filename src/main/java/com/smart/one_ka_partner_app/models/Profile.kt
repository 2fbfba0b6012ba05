/*
 * Stores the user's profile in Realm and fills it from JSON through Gson. Annotations map
 * snake_case keys to camelCase fields, and the nested Address is kept as a linked Realm object.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.io.Serializable

/**
 * Realm needs an open class, since it subclasses models, and a no-argument constructor. Kotlin
 * makes one because every parameter has a default. Gson can use it too, so a missing key keeps its
 * default: isFirstTime and isEmailValidated start true, other flags false, thresholds 0.
 */
open class Profile(
    var id: String? = null,
    var photo: String? = null,
    @SerializedName("first_name")
    var firstName: String? = null,
    @SerializedName("middle_name")
    var middleName: String? = null,
    @SerializedName("last_name")
    var lastName: String? = null,
    @SerializedName("birth_date")
    var birthDate: String? = null,
    @SerializedName("mobile_identification_number")
    var min: String? = null,
    var mobile: String? = null,
    var email: String? = null,
    var wallet: String? = null,
    @SerializedName("retailer_type")
    var retailerType: String? = null,
    @SerializedName("is_pin_enabled")
    var isPinEnabled: Boolean = false,
    @SerializedName("is_verified")
    var isVerified: Boolean = false,
    @SerializedName("is_first_time")
    var isFirstTime: Boolean = true,
    @SerializedName("load_threshold")
    var loadThreshold: Int = 0,
    @SerializedName("bsl_amount_threshold")
    var amountThreshold: Int = 0,
    @SerializedName("consent_has_agreed")
    var consentHasAgreed: Boolean = false,
    @SerializedName("is_paymaya_registered")
    var isPaymayaRegistered: Boolean = false,
    @SerializedName("paymaya_token")
    var pmToken: String? = null,
    @SerializedName("is_bc_registered")
    var isBcRegistered: Boolean = false,
    var address: Address? = null,
    @SerializedName("is_email_validated")
    var isEmailValidated: Boolean = true
) : RealmObject(), Serializable {}
