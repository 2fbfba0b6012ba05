/*
 * Holds scheme and brand strings and is Serializable for Java serialization.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class PaymayaFundSourceCardProfileDetails (val scheme: String, val brand: String) :
    Serializable
