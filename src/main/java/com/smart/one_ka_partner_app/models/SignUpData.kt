/*
 * Carries a person's sign-up name, mobile number and address; mobile, line, barangay and province
 * have no annotation, so their JSON keys match the property names.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SignUpData(
    @SerializedName("first_name")
    var firstName: String,
    @SerializedName("middle_name")
    var middleName: String,
    @SerializedName("last_name")
    var lastName: String,
    var mobile: String,
    var line: String,
    var barangay: String,
    var province: String,
    @SerializedName("city_municipality")
    var cityMuni: String,
    @SerializedName("postal_code")
    var postalCode: String
): Serializable {
    /**
     * Joins the three parts with single spaces, so an empty middleName gives two spaces, as in
     * "Ana  Cruz".
     */
    fun fullName(): String {
        return "${firstName} ${middleName} ${lastName}"
    }

    /**
     * Puts a space between line and barangay, then adds city, province and postal code separated
     * by commas.
     */
    fun fullAddress(): String {
        return "${line} ${barangay}, ${cityMuni}, ${province}, ${postalCode}"
    }
}
