/*
 * Groups any number of GenericMessageResponseDetails under errors, and that list may be empty.
 */
package com.smart.one_ka_partner_app.models

data class GenericMessageResponse(
    val errors: List<GenericMessageResponseDetails>
)
