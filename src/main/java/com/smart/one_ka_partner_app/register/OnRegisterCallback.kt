/*
 * Receives the outcome of a registration: success, an error message, or a URL.
 */
package com.smart.one_ka_partner_app.register

interface OnRegisterCallback {
    fun onSuccess()
    fun onFailed(err : String)
    fun onWebUrl(url: String)
}
