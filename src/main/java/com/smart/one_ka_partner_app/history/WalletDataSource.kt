/*
 * Declares the callback contracts that WalletRepository uses to hand back wallet results
 * asynchronously. The outer interface carries a plain balance string plus a response code. The
 * nested interfaces carry a transaction list, a paginated list with its metadata, or a Paymaya
 * balance object.
 */
package com.smart.one_ka_partner_app.history

import com.smart.one_ka_partner_app.models.MoneyWalletTransaction
import com.smart.one_ka_partner_app.models.PaginationData
import com.smart.one_ka_partner_app.models.PaymayaWalletCurrentBalance
import com.smart.one_ka_partner_app.models.Transaction

interface WalletDataSource {
    interface MoneyWalletHistory {
        fun onSuccess(trnx_list: List<MoneyWalletTransaction>)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    interface WalletHistory {
        fun onSuccess(transactions: List<Transaction>)
        fun onFailed(errMsg: String)
    }

    interface WalletHistoryPaginated {
        fun onSuccess(transactions: List<Transaction>, metaData: PaginationData)
        fun onFailed(errMsg: String)
    }

    interface PaymayaWallet {
        fun onSuccess(wallet: PaymayaWalletCurrentBalance)
        fun onFailed(errMsg: String)
    }

    /**
     * getWallet in the repository calls only onSuccess or onFailed, while getLoadBalance calls
     * onSuccess and then onResponse.
     */
    fun onSuccess(wallet: String)
    fun onFailed(errMsg: String)
    fun onResponse(responseCode: String)
}
