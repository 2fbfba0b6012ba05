/*
 * Wraps MVPRauthDetails under a reassignable data field as a response envelope.
 */
package com.smart.one_ka_partner_app.models

data class MVPRauthResponse(
    var data: MVPRauthDetails
)
