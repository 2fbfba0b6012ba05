/*
 * Wraps a list of error details held under the key errors.
 */
package com.smart.one_ka_partner_app.models

data class RegistrationErrorResponse(val errors: List<RegistrationErrorResponseDetails>)
