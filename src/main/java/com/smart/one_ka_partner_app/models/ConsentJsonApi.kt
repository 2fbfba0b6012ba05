/*
 * Gson model for a response's jsonapi object, holding only its version string.
 */
package com.smart.one_ka_partner_app.models

data class ConsentJsonApi(
    var version: String
)
