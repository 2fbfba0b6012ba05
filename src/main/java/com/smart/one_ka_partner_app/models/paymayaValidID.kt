/*
 * Holds the selected ID type, with its number and expiration date stored as Int values.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class paymayaValidID(
    var tvSelectedID: String,
    var tvIDnumber: Int,
    var tvExpirationDate: Int
): Serializable
