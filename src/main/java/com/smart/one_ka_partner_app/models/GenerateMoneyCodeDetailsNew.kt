/*
 * Holds a type, a nullable id and moneyCodeAttributes attributes; Serializable like the older
 * details class.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class GenerateMoneyCodeDetailsNew(
    val type:String,
    val id:String?,
    val attributes:moneyCodeAttributes
):Serializable
