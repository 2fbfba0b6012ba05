/*
 * Holds a currency string and a Double amount; being Serializable lets Java serialization write it
 * out.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class AmountProcessMoneyCode(
    var currency: String,
    var value: Double
) : Serializable
