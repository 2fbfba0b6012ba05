/*
 * Loads province, muni and brgy lists for a location picker and exposes them as LiveData. Each
 * fetch builds a fresh LocationRepository or RegisterRepository and hands it a callback that
 * writes the response data, or the error message, into the matching field. The Reg variants write
 * to the same provinces, munis and brgys fields, so whichever response lands last is what
 * observers see. Munis need a province id and brgys both a province and a muni id, so callers load
 * top-down.
 */
package com.smart.one_ka_partner_app.auth.location

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.data_source.LocationDataSource
import com.smart.one_ka_partner_app.models.LocationData
import com.smart.one_ka_partner_app.models.LocationResponse
import com.smart.one_ka_partner_app.repositories.LocationRepository
import com.smart.one_ka_partner_app.repositories.RegisterRepository

class LocationViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * True only while a province load started with isInitial is pending; other fetches leave it
     * untouched.
     */
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()

    val provinces = MutableLiveData<List<LocationData>>()
    val munis = MutableLiveData<List<LocationData>>()
    val brgys = MutableLiveData<List<LocationData>>()

    fun getProvinces(query: String = "", isInitial: Boolean = false) {
        // Only calls with isInitial set toggle the busy flag; query refreshes run without it.
        if (isInitial) authProcessing.value = true

        LocationRepository(getApplication()).getProvinces(query, object : LocationDataSource.OnLocationReceived {
            override fun successful(response: LocationResponse) {
                if (isInitial) authProcessing.value = false
                // Assigning with value requires the main thread, so the repository must invoke
                // this callback there.
                provinces.value = response.data
            }

            override fun failed(errorMessage: String) {
                if (isInitial) authProcessing.value = false
                toastMessage.value = errorMessage
            }

        })
    }

    /**
     * provID scopes the results to one province; the previous munis value stays until the new
     * response replaces it.
     */
    fun getMunis(query: String = "", provID: String) {
        LocationRepository(getApplication()).getMunis(query, provID, object : LocationDataSource.OnLocationReceived {
            override fun successful(response: LocationResponse) {
                munis.value = response.data
            }

            override fun failed(errorMessage: String) {
                toastMessage.value = errorMessage
            }

        })
    }

    /**
     * Needs both parent ids; on failure brgys keeps its old list and only toastMessage changes.
     */
    fun getBrgys(query: String = "", provID: String, muniID: String) {
        LocationRepository(getApplication()).getBrgys(query, provID, muniID, object : LocationDataSource.OnLocationReceived {
            override fun successful(response: LocationResponse) {
                brgys.value = response.data
            }

            override fun failed(errorMessage: String) {
                toastMessage.value = errorMessage
            }

        })
    }

    fun getRegProvinces(query: String = "", isInitial: Boolean = false) {
        if (isInitial) authProcessing.value = true

        // Same flow as getProvinces but served by RegisterRepository, writing into the shared
        // provinces field.
        RegisterRepository(getApplication()).getProvinces(query, object : LocationDataSource.OnLocationReceived {
            override fun successful(response: LocationResponse) {
                if (isInitial) authProcessing.value = false
                provinces.value = response.data
            }

            override fun failed(errorMessage: String) {
                if (isInitial) authProcessing.value = false
                toastMessage.value = errorMessage
            }

        })
    }

    fun getRegMunis(query: String = "", provID: String) {
        RegisterRepository(getApplication()).getMunis(query, provID, object : LocationDataSource.OnLocationReceived {
            override fun successful(response: LocationResponse) {
                munis.value = response.data
            }

            override fun failed(errorMessage: String) {
                toastMessage.value = errorMessage
            }

        })
    }

    /**
     * Registration counterpart of getBrgys; results land in the same brgys field.
     */
    fun getRegBrgys(query: String = "", provID: String, muniID: String) {
        RegisterRepository(getApplication()).getBrgys(query, provID, muniID, object : LocationDataSource.OnLocationReceived {
            override fun successful(response: LocationResponse) {
                brgys.value = response.data
            }

            override fun failed(errorMessage: String) {
                toastMessage.value = errorMessage
            }

        })
    }
}
