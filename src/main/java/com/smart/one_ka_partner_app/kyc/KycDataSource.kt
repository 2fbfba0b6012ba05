/*
 * Callbacks for KYC requests; RequiredId also delivers the list of required Id types.
 */
package com.smart.one_ka_partner_app.kyc

import com.smart.one_ka_partner_app.models.Id

interface KycDataSource {
    fun onSuccess()
    fun onFailed(erMsg: String)

    interface RequiredId{
        fun onSuccess(ids: List<Id>)
        fun onFailed(errMsg: String)
    }
}
