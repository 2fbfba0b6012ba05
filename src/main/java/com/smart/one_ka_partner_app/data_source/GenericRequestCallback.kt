package com.smart.one_ka_partner_app.data_source

/**
 * Callback for a request that answers with a message.
 */
interface GenericRequestCallback {
    fun onSuccess(message: String)
    fun onFail(message: String)
}
