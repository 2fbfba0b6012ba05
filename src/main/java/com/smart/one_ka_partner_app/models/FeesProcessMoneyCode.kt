/*
 * Holds the currency and numeric value of a fee, with the value stored as a Double.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class FeesProcessMoneyCode(
    var currency: String,
    var value: Double
) : Serializable
