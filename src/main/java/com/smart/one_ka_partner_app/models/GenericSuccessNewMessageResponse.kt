/*
 * Lists success entries of the shorter code-and-detail GenericNewResponseDetails type.
 */
package com.smart.one_ka_partner_app.models

data class GenericSuccessNewMessageResponse(
    val success: List<GenericNewResponseDetails>
)
