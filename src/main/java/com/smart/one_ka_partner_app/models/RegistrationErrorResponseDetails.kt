/*
 * Carries one error's message, field and validation strings under those same keys.
 */
package com.smart.one_ka_partner_app.models

data class RegistrationErrorResponseDetails(val message: String, val field: String, val validation: String)
