/*
 * Holds a user's email and PIN, plus a mecomKey that defaults to empty.
 */
package com.smart.one_ka_partner_app.pref

data class Account(
    val email: String,
    val pin: String,
    var mecomKey: String = "",
)
