/*
 * Lists success entries as GenericMessageResponseDetails, the same type GenericMessageResponse
 * uses for errors.
 */
package com.smart.one_ka_partner_app.models

data class GenericSuccessMessageResponse(
    val success: List<GenericMessageResponseDetails>
)
