/*
 * Wraps a list of GenericNewErrorResponseDetails in a single errors property.
 */
package com.smart.one_ka_partner_app.models

data class ChangePassErrorResponse(val errors: List<GenericNewErrorResponseDetails>)
