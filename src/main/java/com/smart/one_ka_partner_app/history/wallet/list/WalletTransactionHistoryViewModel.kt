/*
 * Loads a retailer's wallet transaction history one page at a time, for a screen that observes the
 * LiveData fields below. Each of the six public methods marks loading, reads the logged-in user's
 * id from SessionManager, builds a fresh WalletTransactionHistoryRepository and hands it a
 * WalletDataSource.WalletHistoryPaginated callback. The methods differ only in which repository
 * query they call and which filter values they forward. Every callback clears isLoading, then on
 * success replaces transactionList and meta, or on failure posts the error text to message. All
 * queries share these fields, so whichever response arrives last decides what the observers see.
 */
package com.smart.one_ka_partner_app.history.wallet.list

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.history.WalletDataSource
import com.smart.one_ka_partner_app.models.PaginationData
import com.smart.one_ka_partner_app.models.Transaction
import com.smart.one_ka_partner_app.pref.SessionManager

class WalletTransactionHistoryViewModel(app: Application): AndroidViewModel(app) {

    val TAG = WalletTransactionHistoryViewModel::class.java.simpleName

    /**
     * True from the start of a request until its callback runs, whether the request succeeded or
     * failed.
     */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Set only on failure and never cleared by a later success, so it keeps the last error text.
     */
    val message = MutableLiveData<String>()

    /**
     * Holds only the page last returned, not an accumulation: each success replaces the list, so a
     * caller wanting a growing list must append pages itself.
     */
    val transactionList = MutableLiveData<List<Transaction>>()
    /**
     * Pagination details from the same response as transactionList; every onSuccess sets both, the
     * list first.
     */
    val meta = MutableLiveData<PaginationData>()

    /**
     * Unfiltered history; page is passed on as text and defaults to the first page, "1".
     */
    fun getTransactionList(page: String = "1"){
        isLoading.value = true

        val user = SessionManager(getApplication()).loggedInUser
        // Needs a logged-in user with a non-null id; otherwise !! throws NullPointerException
        // before any request is made, and isLoading stays true.
        val id = user.id!!

        WalletTransactionHistoryRepository(getApplication()).getTransactions(
            retailerId = id,
            page = page,
            callback = object : WalletDataSource.WalletHistoryPaginated{
                override fun onSuccess(transactions: List<Transaction>, metaData: PaginationData) {
                    // These assignments use .value, which LiveData accepts only on the main
                    // thread, so the repository has to deliver the callback there.
                    isLoading.value = false
                    transactionList.value = transactions
                    meta.value = metaData
                }

                override fun onFailed(errMsg: String) {
                    isLoading.value = false
                    message.value = errMsg
                }
            }
        )
    }

    /**
     * Same flow as getTransactionList, but it calls the repository's getFailedTransactions.
     */
    fun getFailedTransactionList(page: String = "1"){
        isLoading.value = true

        val user = SessionManager(getApplication()).loggedInUser
        val id = user.id!!

        WalletTransactionHistoryRepository(getApplication()).getFailedTransactions(
            retailerId = id,
            page = page,
            callback = object : WalletDataSource.WalletHistoryPaginated{
                override fun onSuccess(transactions: List<Transaction>, metaData: PaginationData) {
                    isLoading.value = false
                    transactionList.value = transactions
                    meta.value = metaData
                }

                override fun onFailed(errMsg: String) {
                    isLoading.value = false
                    message.value = errMsg
                }
            }
        )
    }

    /**
     * keyword is forwarded unchanged as query, and the matching page replaces the current list
     * like any other result.
     */
    fun searchTransactions(page: String = "1", keyword: String){
        isLoading.value = true

        val user = SessionManager(getApplication()).loggedInUser
        val id = user.id!!

        WalletTransactionHistoryRepository(getApplication()).searchTransactions(
            retailerId = id,
            page = page,
            query = keyword,
            callback = object : WalletDataSource.WalletHistoryPaginated{
                override fun onSuccess(transactions: List<Transaction>, metaData: PaginationData) {
                    isLoading.value = false
                    transactionList.value = transactions
                    meta.value = metaData
                }

                override fun onFailed(errMsg: String) {
                    isLoading.value = false
                    message.value = errMsg
                }
            }
        )
    }

    /**
     * dateFrom and dateTo are passed through as strings with no parsing or range check here, so
     * their format is whatever the repository expects.
     */
    fun filterByDate(page: String = "1", dateFrom: String, dateTo: String){
        isLoading.value = true

        val user = SessionManager(getApplication()).loggedInUser
        val id = user.id!!

        WalletTransactionHistoryRepository(getApplication()).filterByDate(
            retailerId = id,
            page = page,
            dateFrom = dateFrom,
            dateTo = dateTo,
            callback = object : WalletDataSource.WalletHistoryPaginated{
                override fun onSuccess(transactions: List<Transaction>, metaData: PaginationData) {
                    isLoading.value = false
                    transactionList.value = transactions
                    meta.value = metaData
                }

                override fun onFailed(errMsg: String) {
                    isLoading.value = false
                    message.value = errMsg
                }
            }
        )
    }

    /**
     * The keyword search counterpart for failed transactions, through searchTransactionsFailed.
     */
    fun searchTransactionsFailed(page: String = "1", keyword: String){
        isLoading.value = true

        val user = SessionManager(getApplication()).loggedInUser
        val id = user.id!!

        WalletTransactionHistoryRepository(getApplication()).searchTransactionsFailed(
            retailerId = id,
            page = page,
            query = keyword,
            callback = object : WalletDataSource.WalletHistoryPaginated{
                override fun onSuccess(transactions: List<Transaction>, metaData: PaginationData) {
                    isLoading.value = false
                    transactionList.value = transactions
                    meta.value = metaData
                }

                override fun onFailed(errMsg: String) {
                    isLoading.value = false
                    message.value = errMsg
                }
            }
        )
    }

    /**
     * A date-range filter through filterByDateFailed, with the same argument handling as
     * filterByDate.
     */
    fun filterByDateFailed(page: String = "1", dateFrom: String, dateTo: String){
        isLoading.value = true

        val user = SessionManager(getApplication()).loggedInUser
        val id = user.id!!

        WalletTransactionHistoryRepository(getApplication()).filterByDateFailed(
            retailerId = id,
            page = page,
            dateFrom = dateFrom,
            dateTo = dateTo,
            callback = object : WalletDataSource.WalletHistoryPaginated{
                override fun onSuccess(transactions: List<Transaction>, metaData: PaginationData) {
                    isLoading.value = false
                    transactionList.value = transactions
                    meta.value = metaData
                }

                override fun onFailed(errMsg: String) {
                    isLoading.value = false
                    message.value = errMsg
                }
            }
        )
    }

}
