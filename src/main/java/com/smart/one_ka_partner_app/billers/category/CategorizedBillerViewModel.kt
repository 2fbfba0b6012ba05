/*
 * Drives a biller category screen with two independent remote calls that share isLoading and
 * message. getCategories and searchBillers each set isLoading to true and build a fresh repository
 * from the Application. Their callbacks clear isLoading and publish either the result or the error
 * text. Because message is shared, an observer cannot tell which call failed. Two overlapping
 * calls each clear isLoading when they finish, so the flag goes false after the first one
 * completes.
 */
package com.smart.one_ka_partner_app.billers.category

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.billers.billers.BillersRepository
import com.smart.one_ka_partner_app.models.Billers
import com.smart.one_ka_partner_app.models.CategorizedBiller
import com.smart.one_ka_partner_app.models.CategorizedBillers

class CategorizedBillerViewModel(app: Application) : AndroidViewModel(app) {

    val isLoading = MutableLiveData<Boolean>()
    val categoryList = MutableLiveData<List<CategorizedBiller>>()
    val message = MutableLiveData<String>()
    val searchResults = MutableLiveData<Billers>()

    fun getCategories() {
        isLoading.value = true
        CategorizedBillersRepository(getApplication()).getCategories(object :
            BillerDataSource.CategorizedBillers {
            override fun onSuccess(response: CategorizedBillers) {
                isLoading.value = false
                categoryList.value = response.data
            }

            override fun onFailed(errMessage: String) {
                isLoading.value = false
                message.value = errMessage
            }
        })
    }

    fun searchBillers(query: String) {
        isLoading.value = true
        BillersRepository(getApplication()).searchBillers(query, object: BillerDataSource.BillersSearch {
            override fun onSuccess(response: Billers) {
                isLoading.value = false
                searchResults.value = response
            }

            override fun onFailed(errMessage: String) {
                isLoading.value = false
                message.value = errMessage
            }

        })
    }

    fun clearSearch() {
        // Null is a valid reset state here, so observers of searchResults must handle it.
        searchResults.value = null
    }
}
