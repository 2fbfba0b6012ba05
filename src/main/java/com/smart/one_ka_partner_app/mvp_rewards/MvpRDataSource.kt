/*
 * Receives MVPRRepository's result: the parsed body, or a display message.
 */
package com.smart.one_ka_partner_app.mvp_rewards

import com.smart.one_ka_partner_app.models.MVPRauthResponse

interface MvpRDataSource {
    fun onSuccess(response: MVPRauthResponse)
    fun onFailed(errMsg: String)
}
