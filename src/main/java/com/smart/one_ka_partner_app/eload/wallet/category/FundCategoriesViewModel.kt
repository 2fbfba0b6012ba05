/*
 * Holds the fund-category screen state as LiveData: the category groups, an error message and a
 * loading flag. loadFundCategories sets the loading flag and asks a new FundCategoriesRepository
 * for the data. On either outcome it publishes the list or the message first, then clears the
 * loading flag.
 */
package com.smart.one_ka_partner_app.eload.wallet.category

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.smart.one_ka_partner_app.data_source.ELoadDataSource
import com.smart.one_ka_partner_app.models.FundCategories

class FundCategoriesViewModel(app:Application): AndroidViewModel(app) {
    val TAG = FundCategoriesViewModel::class.java.simpleName
    val fundCategorieList =  MutableLiveData<List<FundCategories>>()
    val message = MutableLiveData<String>()
    val isLoading = MutableLiveData<Boolean>()
    fun loadFundCategories(){
        isLoading.value = true
        FundCategoriesRepository(getApplication()).getFundCategories(object:ELoadDataSource.FundCategory{
            override fun onSuccess(fundCategories: List<FundCategories>) {
                // The value is set directly, which must happen on the main thread, and the
                // repository's callbacks arrive there.
                fundCategorieList.value = fundCategories
                Log.d(TAG,"CATEGORIES ${fundCategorieList.value}")
                isLoading.value  = false
            }

            override fun onFailed(errMsg: String) {
                message.value = errMsg
                isLoading.value = false
            }

        })
    }

}
