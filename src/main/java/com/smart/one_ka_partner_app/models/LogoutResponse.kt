/*
 * Wraps the logout reply, whose details sit under a single success field.
 */
package com.smart.one_ka_partner_app.models

data class LogoutResponse(val success:LogOutDetails
)
