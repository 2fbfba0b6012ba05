/*
 * Holds the registration form's values as one Serializable object, with SerializedName mapping
 * properties to snake_case JSON keys and unannotated properties keeping their own names as keys.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only isEmailValidated has a default, so every other value, otp included, must be given when
 * constructing it.
 */
data class RegData (
    @SerializedName("first_name") var firstName: String,
    @SerializedName("middle_name") var middleName: String,
    @SerializedName("last_name") var lastName: String,
    @SerializedName("birth_date") var birthDate: String,
    @SerializedName("mobile_identification_number") var min: String,
    var mobile: String,
    var email: String,
    var password: String,
    @SerializedName("password_confirmation") var passwordConfirmation: String,
    @SerializedName("retailer_type") var retailerType: String,
    var mpin: String,
    var line: String,
    var barangay: String,
    var province: String,
    @SerializedName("city_municipality") var cityMuni: String,
    @SerializedName("postal_code") var postalCode: String,
    var lat: String,
    var long: String,
    @SerializedName("is_email_validated") var isEmailValidated: Boolean = false,
    var otp: String,
) : Serializable {
    /**
     * Joins the three names with single spaces, so an empty middleName yields a double space, e.g.
     * "Ana  Cruz".
     */
    fun fullName(): String {
        return "$firstName $middleName $lastName"
    }
}
