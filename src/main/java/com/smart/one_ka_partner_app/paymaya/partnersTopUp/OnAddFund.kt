/*
 * Result callbacks for partner loads: the outer form returns a list, OnAddFundItem returns one
 * partner.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import com.smart.one_ka_partner_app.models.PaymayaPartners

interface OnAddFund {
    fun onSuccess(partners: List<PaymayaPartners>)
    fun onFailed(errMsg: String)

    interface OnAddFundItem{
        fun onSuccess(partner: PaymayaPartners)
        fun onFailed(errMsg: String)
    }

}
