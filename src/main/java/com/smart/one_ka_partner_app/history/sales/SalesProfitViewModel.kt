/*
 * Exposes sales and profit loading to the UI as LiveData. Each request sets isLoading to true, and
 * on completion sets it back to false and publishes either the SalesProfit in transactionList or
 * the error text in message. A new repository is built for every call from the application
 * context. Setting value directly needs the main thread, and Retrofit's Android callbacks are
 * delivered there.
 */
package com.smart.one_ka_partner_app.history.sales

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.models.SalesProfit

class SalesProfitViewModel(app: Application) : AndroidViewModel(app) {

    val TAG = SalesProfitViewModel::class.java.simpleName

    val isLoading = MutableLiveData<Boolean>()

    val message = MutableLiveData<String>()

    /**
     * Holds the whole latest SalesProfit, and a failure leaves the previous value in place.
     */
    val transactionList = MutableLiveData<SalesProfit>()

    fun getTodaySalesProfit() {
        isLoading.value = true
        SalesProfitRepository(getApplication()) .getDailySalesProfit(object : SalesProfitDataSource {
                override fun onSuccess(salesProfit: SalesProfit) {
                    isLoading.value = false
                    transactionList.value = salesProfit
                }

                override fun onFailed(errMsg: String) {
                    isLoading.value = false
                    message.value = errMsg
                }
            })
    }

    fun getFilteredSalesProfit(filterBy:String,date:String) {
        isLoading.value = true
        SalesProfitRepository(getApplication()) .getFilteredSalesProfit(filterBy,date,object : SalesProfitDataSource {
            override fun onSuccess(salesProfit: SalesProfit) {
                isLoading.value = false
                transactionList.value = salesProfit
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }
}
