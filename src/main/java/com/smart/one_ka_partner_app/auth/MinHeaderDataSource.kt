/*
 * Callback contracts for asynchronous results: onSuccess carries the result and onFailed carries
 * an error message. The nested interfaces take the MinHeader and MINheaderURL model classes.
 */
package com.smart.one_ka_partner_app.auth

interface MinHeaderDataSource {
    fun onSuccess(minHeader: MinHeader)
    fun onFailed(errMsg: String)
    fun onResponse(responseCode:String)
    interface MinHeader {
        fun onSuccess(minHeader: com.smart.one_ka_partner_app.models.MinHeader)
        fun onFailed(errMsg: String)
    }
    interface MINheaderURL {
        fun onSuccess(minHeader: com.smart.one_ka_partner_app.models.MINheaderURL)
        fun onFailed(errMsg: String)
    }
}
