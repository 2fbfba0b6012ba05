/*
 * Loads the billers of a category through BillersRepository and exposes the loading state, the
 * list and a failure message as LiveData for BillersFragment to observe.
 */
package com.smart.one_ka_partner_app.billers.billers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.models.Billers

class BillersViewModel(app: Application) : AndroidViewModel(app) {

    // View data holders
    val isLoading = MutableLiveData<Boolean>()
    val billerList = MutableLiveData<Billers>()
    val message = MutableLiveData<String>()

    fun getBillers(category: String) {

        // Set before the request starts; both callbacks clear it before publishing their result,
        // so the progress dialog closes first.
        isLoading.value = true

        // A new repository is created for each call; the callbacks assign LiveData with value,
        // which must happen on the main thread.
        BillersRepository(getApplication()).getBillers(category, object : BillerDataSource.Billers {
            override fun onFailed() {
                isLoading.value = false
                message.value = "Failed to load billers, please try again later"
            }

            override fun onSuccess(billers: Billers) {
                isLoading.value = false
                billerList.value = billers
            }
        })

    }

}
