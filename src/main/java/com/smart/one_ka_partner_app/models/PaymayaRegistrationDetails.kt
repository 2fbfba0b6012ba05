/*
 * Holds a nullable verification_id whose property name matches its JSON key exactly.
 */
package com.smart.one_ka_partner_app.models

data class PaymayaRegistrationDetails(
    val verification_id: String?
)
