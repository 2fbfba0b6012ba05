/*
 * Registration result: onSuccess with the RegistrationResponse, or onFailed with a message.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.RegistrationResponse

interface RegisterDataSource {
    fun onSuccess(response: RegistrationResponse)
    fun onFailed(errMsg: String)
}
