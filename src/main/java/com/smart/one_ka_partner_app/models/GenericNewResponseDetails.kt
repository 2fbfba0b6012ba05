/*
 * Shares the code-and-detail shape of GenericNewErrorResponseDetails and fills
 * GenericSuccessNewMessageResponse lists.
 */
package com.smart.one_ka_partner_app.models

data class GenericNewResponseDetails(
    val code: Int,
    val detail: String
)
