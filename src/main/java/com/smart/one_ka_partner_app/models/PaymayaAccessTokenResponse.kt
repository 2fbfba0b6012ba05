/*
 * Holds a user_token that may be absent, so callers must handle null.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaAccessTokenResponse (
    var user_token: String?
)
