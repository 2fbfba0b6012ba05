/*
 * Callback reporting a payment result, with a message on failure.
 */
package com.smart.one_ka_partner_app.payment

interface PaymentDataSource {

    fun onSuccess()

    fun onFailed(errMsg: String)
}
