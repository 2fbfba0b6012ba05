/*
 * Holds a person's names, birth date, birthplace, country, nationality and nested work details as
 * one mutable Serializable value.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class paymayaPersonalInfo(
    var txtFname: String,
    var txtMname: String,
    var txtLname: String,
    var txtBdate: String,
    var txtPlaceOfBirth: String,
    var txtCountry: String,
    var txtNationality: String,
    var work: paymayaWork
): Serializable
