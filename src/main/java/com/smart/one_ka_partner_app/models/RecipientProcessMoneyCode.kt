/*
 * Mutable, serializable pair of a type label and its string value.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class RecipientProcessMoneyCode(
    var type: String,
    var value: String
) : Serializable
