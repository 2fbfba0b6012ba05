/*
 * Callback types for listing sukis and their transactions, adding and updating a suki, and the
 * other suki calls. Every type has onSuccess and onFailed, and the list, add and update types add
 * a third outcome.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.models.SukiData
import com.smart.one_ka_partner_app.models.SukiTrans
import com.smart.one_ka_partner_app.models.Transaction

/**
 * Callbacks of the suki list requests. onEmpty means the server found nothing; onDuplicate means
 * the number is already in the list.
 */
interface SukiDataSource {
    interface GetSukiList {
        /**
         * Each page of sukis comes with its PaginationMeta.
         */
        fun onSuccess(sukis: List<SukiData>, metaData: PaginationMeta)
        fun onFailed(errMsg: String)
        fun onEmpty()
    }

    interface GetSukiListTransactions {
        fun onSuccess(transactions: List<SukiTrans>)
        fun onFailed(errMsg: String)
        fun onEmpty()
    }

    interface AddSuki {
        fun onSuccess()
        fun onFailed(errMsg: String)
        fun onDuplicate()
    }

    interface UpdateSuki {
        fun onSuccess()
        fun onFailed(errMsg: String)
        fun onDuplicate()
    }

    interface Generic {
        fun onSuccess()
        fun onFailed(errMsg: String)
    }

    interface TransactionHistory {
        /**
         * TransactionHistory gets a single Transaction, not a list.
         */
        fun onSuccess(transaction: Transaction)
        fun onFailed(errMsg: String)
    }
}
