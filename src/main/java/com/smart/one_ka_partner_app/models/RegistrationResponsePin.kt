/*
 * Wraps a single RetailerDataPin under the JSON key data and reads nothing else.
 */
package com.smart.one_ka_partner_app.models

data class RegistrationResponsePin (
    val data: RetailerDataPin

)
