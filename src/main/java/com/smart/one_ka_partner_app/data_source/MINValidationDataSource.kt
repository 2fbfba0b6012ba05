package com.smart.one_ka_partner_app.data_source

/**
 * onSuccess means the number is a retailer SIM.
 */
interface MINValidationDataSource {
    fun onSuccess()
    fun onFailed(errMsg: String)
}
