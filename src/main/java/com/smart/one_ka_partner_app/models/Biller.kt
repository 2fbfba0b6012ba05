/*
 * Describes one biller with its code, type, fee, category, an optional logo and its field
 * definitions.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class Biller(
    val name: String,
    val code: String,
    val type: String,
    val fee : String,
    val logo : String?=null,
    val category : String,
    val meta : List<BillerMeta>
): Serializable
