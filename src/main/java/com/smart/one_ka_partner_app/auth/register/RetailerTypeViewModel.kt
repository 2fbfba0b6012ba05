/*
 * Loads retailer types from RetailerTypeRepository for the UI and reports the outcome through
 * three LiveData fields. A successful call publishes the list to retailerType, and a failure
 * publishes its message to toastMessage. Only an initial load switches authProcessing on and back
 * off, so later query calls leave the progress state alone.
 */
package com.smart.one_ka_partner_app.auth.register

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.data_source.RetailerTypeDataSource
import com.smart.one_ka_partner_app.models.RetailerTypeData
import com.smart.one_ka_partner_app.models.RetailerTypesResponse
import com.smart.one_ka_partner_app.repositories.RetailerTypeRepository

class RetailerTypeViewModel(app: Application) : AndroidViewModel(app) {
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val retailerType = MutableLiveData<List<RetailerTypeData>>()

    fun getRetailerType(query: String = "", isInitial: Boolean = false) {
        if (isInitial)
            authProcessing.value = true
        val context: Context = getApplication()
        // A new repository is created on each call; both callbacks assign LiveData.value, which
        // LiveData allows only on the main thread.
        RetailerTypeRepository(context)
                .getRetailerType(query, object : RetailerTypeDataSource.OnLocationReceived {
                    override fun successful(response: RetailerTypesResponse) {
                        if (isInitial)
                            authProcessing.value = false
                        retailerType.value = response.retailerTypes
                    }

                    override fun failed(errorMessage: String) {
                        if (isInitial)
                            authProcessing.value = false
                        toastMessage.value = errorMessage
                    }
                })
    }

}
