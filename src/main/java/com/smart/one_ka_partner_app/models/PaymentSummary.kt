/*
 * Serializable bill-payment summary: amounts stay strings, and only the name parts, mobile number
 * and other fees may be null.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class PaymentSummary(
    val accountNumber: String,
    val refNo: String,
    val firstName: String?,
    val middleName: String?,
    val lastName: String?,
    val mobileNo: String?,
    val otherFees: String?,
    val amount: String,
    val logo: String,
    val billerName: String,
    val totalAmount: String
): Serializable
