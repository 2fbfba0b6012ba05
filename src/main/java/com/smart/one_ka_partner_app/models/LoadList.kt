/*
 * Serializable pair of an id and an amount, with the amount kept as a String rather than a number.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class LoadList (val id:String,val amount:String):Serializable
