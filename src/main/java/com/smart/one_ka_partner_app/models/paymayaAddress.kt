/*
 * Holds eight mutable String address fields, and because it is Serializable an instance can be put
 * into an Android Bundle or Intent extra and changed after construction.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class paymayaAddress(
    var txtPrimaryAddress: String,
    var txtSecondaryAddress: String,
    var txtBarangay: String,
    var txtCityAddress: String,
    var txtProvinceAddress: String,
    var txtCountryAddress: String,
    var txtZipCodeAddress: String,
    var txtPermanentAddress: String
) : Serializable
