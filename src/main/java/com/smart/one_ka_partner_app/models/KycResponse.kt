/*
 * Wrapper whose single data field holds one KycDetails object.
 */
package com.smart.one_ka_partner_app.models

data class KycResponse(val data:KycDetails)
