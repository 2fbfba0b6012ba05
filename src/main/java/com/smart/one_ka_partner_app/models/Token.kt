/*
 * Serializable pair of the token string and its refresh token string.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class Token (
    var token:String,
    var refreshToken:String): Serializable
