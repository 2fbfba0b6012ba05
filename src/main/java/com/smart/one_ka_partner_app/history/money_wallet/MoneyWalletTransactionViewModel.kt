/*
 * Loads money-wallet transaction history and publishes the outcome through LiveData fields that
 * the screen observes. Each public method sets isLoading, builds a new
 * MoneyWalletTransactionRepository from the Application, and passes it an anonymous
 * WalletDataSource.MoneyWalletHistory callback. On success the callback writes the list into
 * transactionList. On failure it writes the error text into message. Both outcomes clear
 * isLoading, while onResponseCode only publishes the code. All six loaders share transactionList,
 * so whichever reply arrives last is what the screen shows.
 */
package com.smart.one_ka_partner_app.history.money_wallet

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.history.WalletDataSource
import com.smart.one_ka_partner_app.models.MoneyWalletTransaction

class MoneyWalletTransactionViewModel(app: Application) : AndroidViewModel(app) {
    val TAG =MoneyWalletTransactionViewModel::class.java.simpleName
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Holds the last error text from onFailed. A later success does not clear it, and LiveData
     * hands this old value to any observer that subscribes afterwards.
     */
    val message = MutableLiveData<String>()
    val transactionList = MutableLiveData<List<MoneyWalletTransaction>>()
    /**
     * Set by onResponseCode on every request, whatever the outcome, so observers can react to the
     * code apart from message.
     */
    val APIResponseCode = MutableLiveData<Int>()

    /**
     * The callbacks write with LiveData.setValue, which throws off the main thread. The repository
     * therefore has to deliver onSuccess, onFailed and onResponseCode on the main thread.
     */
    fun getSuccessTransactionList() {
        isLoading.value = true
        MoneyWalletTransactionRepository(getApplication<Application>()).getSuccessTransactions(object : WalletDataSource.MoneyWalletHistory {
            override  fun onSuccess(transactions: List<MoneyWalletTransaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }

            override  fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            override  fun onResponseCode(code: Int) {
                APIResponseCode.value = code
            }
        })
    }

    /**
     * Same flow as getSuccessTransactionList but for failed transactions. The result replaces
     * whatever list transactionList held before.
     */
    fun getFailedTransactions() {
        isLoading.value = true
        MoneyWalletTransactionRepository(getApplication<Application>()).getFailedTransactions(object : WalletDataSource.MoneyWalletHistory {
            override  fun onSuccess(transactions: List<MoneyWalletTransaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }

            override  fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            override  fun onResponseCode(code: Int) {
                APIResponseCode.value = code
            }
        })
    }

    /**
     * Passes keyword and the date strings to the repository unchanged, with no checking or
     * formatting here.
     */
    fun searchTransactions(keyword: String, dateFrom: String, dateTo: String) {
        isLoading.value = true
        MoneyWalletTransactionRepository(getApplication<Application>()).searchMoneyTransactions(keyword, dateFrom, dateTo, object : WalletDataSource.MoneyWalletHistory {
            override  fun onSuccess(transactions: List<MoneyWalletTransaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }

            override  fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            override  fun onResponseCode(code: Int) {
                APIResponseCode.value = code
            }
        })
    }

    /**
     * Failed-transaction counterpart of searchTransactions, with the same arguments and the same
     * LiveData outputs.
     */
    fun searchFailedTransactions(keyword: String, dateFrom: String, dateTo: String) {
        isLoading.value = true
        MoneyWalletTransactionRepository(getApplication<Application>()).searchFailedMoneyTransactions(keyword, dateFrom, dateTo, object : WalletDataSource.MoneyWalletHistory {
            override  fun onSuccess(transactions: List<MoneyWalletTransaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }

            override  fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            override  fun onResponseCode(code: Int) {
                APIResponseCode.value = code
            }
        })
    }

    /**
     * A keyword-free date-range filter. An earlier request still in flight is not cancelled, so
     * its late reply can overwrite this one's list.
     */
    fun filterByDate(dateFrom: String, dateTo: String) {
        isLoading.value = true
        MoneyWalletTransactionRepository(getApplication<Application>()).filterMoneyByDate(dateFrom, dateTo, object : WalletDataSource.MoneyWalletHistory {
            override  fun onSuccess(transactions: List<MoneyWalletTransaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }

            override  fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            override  fun onResponseCode(code: Int) {
                APIResponseCode.value = code
            }
        })
    }

    /**
     * Failed-transaction variant of filterByDate, feeding the same transactionList.
     */
    fun filterFailedByDate(dateFrom: String, dateTo: String) {
        isLoading.value = true
        MoneyWalletTransactionRepository(getApplication<Application>()).filterFailedMoneyByDate(dateFrom, dateTo, object : WalletDataSource.MoneyWalletHistory {
            override  fun onSuccess(transactions: List<MoneyWalletTransaction>) {
                isLoading.value = false
                transactionList.value = transactions
            }

            override  fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            override  fun onResponseCode(code: Int) {
                APIResponseCode.value = code
            }
        })
    }

}
