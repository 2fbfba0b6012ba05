/*
 * Holds source of funds and nature of work; it is Serializable because paymayaPersonalInfo nests
 * it.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class paymayaWork(
    var txtSourceOfFunds: String,
    var txtNatureWork: String
): Serializable
