/*
 * Exposes wallet history to the UI as LiveData: each fetch, search or date-filter method builds a
 * fresh LoadTransactionHistoryRepository and hands it an anonymous WalletDataSource.WalletHistory
 * callback. On success the callback clears isLoading and writes the list into one of three streams
 * (all, paid, unpaid). On failure it clears isLoading and writes the error into the shared
 * message. Because values are assigned through the value setter, the repository must deliver these
 * callbacks on the main thread.
 */
package com.smart.one_ka_partner_app.history.wallet.eload

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.history.WalletDataSource
import com.smart.one_ka_partner_app.models.Transaction

class LoadTransactionHistoryViewModel(app: Application): AndroidViewModel(app)  {

    val TAG = LoadTransactionHistoryViewModel::class.java.simpleName

    /**
     * Shared by getAllTransactionList, searchTransactions and filterByDate, each of which replaces
     * the whole list, so observers see whichever call completed last.
     */
    val transactionList = MutableLiveData<List<Transaction>>()
    val transactionListPaid = MutableLiveData<List<Transaction>>()
    val transactionListUnPaid = MutableLiveData<List<Transaction>>()
    /**
     * Carries the error text from any failed call; nothing resets it on success, so it changes
     * only when a failure arrives.
     */
    val message = MutableLiveData<String>()
    /**
     * True from the start of a fetch or date filter until its callback fires, whichever branch it
     * takes.
     */
    val isLoading = MutableLiveData<Boolean>()

    fun getAllTransactionList() {
        // Set before the request, so a callback that fires synchronously still leaves the flag
        // false.
        isLoading.value = true
        LoadTransactionHistoryRepository(getApplication()).getTransactions(object: WalletDataSource.WalletHistory{
            override fun onSuccess(transactions: List<Transaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }

    fun getPaidTransactionList() {
        isLoading.value = true
        LoadTransactionHistoryRepository(getApplication()).getPaidTransactions(object: WalletDataSource.WalletHistory{
            override fun onSuccess(transactions: List<Transaction>) {
                isLoading.value = false
                transactionListPaid.value = transactions
            }
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }

    fun getUnPaidTransactionList() {
        isLoading.value = true
        LoadTransactionHistoryRepository(getApplication()).getUnPaidTransactionList(object: WalletDataSource.WalletHistory{
            override fun onSuccess(transactions: List<Transaction>) {
                isLoading.value = false
                transactionListUnPaid.value = transactions
            }
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }

    /**
     * Unlike the fetch methods, the search methods never set isLoading to true; they only set it
     * false when the answer comes back. The keyword is passed on as given, with no trimming or
     * empty check here.
     */
    fun searchTransactions(keyword: String) {

        LoadTransactionHistoryRepository(getApplication()).searchTransactions(keyword, object: WalletDataSource.WalletHistory{
            override fun onSuccess(transactions: List<Transaction>) {
                isLoading.value = false
                transactionList.value = transactions

            }
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })

    }

    fun searchPaidTransactions(keyword: String) {

        LoadTransactionHistoryRepository(getApplication()).searchPaidTransactions(keyword, object: WalletDataSource.WalletHistory{
            override fun onSuccess(transactions: List<Transaction>) {
                isLoading.value = false
                transactionListPaid.value = transactions
            }
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })

    }

    fun searchUnPaidTransactions(keyword: String) {


        LoadTransactionHistoryRepository(getApplication()).searchUnPaidTransactions(keyword, object: WalletDataSource.WalletHistory{
            override fun onSuccess(transactions: List<Transaction>) {
                isLoading.value = false
                transactionListUnPaid.value = transactions

            }
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })


    }

    /**
     * Both bounds are forwarded as plain strings with no format check here.
     */
    fun filterByDate(dateFrom: String, dateTo: String){
        isLoading.value = true
        LoadTransactionHistoryRepository(getApplication()).filterByDate(dateFrom, dateTo, object: WalletDataSource.WalletHistory{
            override fun onSuccess(transactions: List<Transaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })

    }
}
