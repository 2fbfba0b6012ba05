/*
 * Requests rewards authentication through MVPRRepository and spreads the result over LiveData
 * fields. On success these are the URL, the header values and the registration flag; on failure,
 * an error message. isLoading stays true from the call until either callback runs.
 */
package com.smart.one_ka_partner_app.mvp_rewards

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.models.MVPRauthResponse

class MVPRViewModel(app: Application) : AndroidViewModel(app) {

    val TAG = MVPRViewModel::class.java.simpleName
    val message = MutableLiveData<String>()
    val isLoading = MutableLiveData<Boolean>()
    val mvprURL = MutableLiveData<String>()
    var mvprBearerToken = MutableLiveData<String>()
    var mvprLoginToken = MutableLiveData<String>()
    var mvprFname = MutableLiveData<String>()
    var mvprMname = MutableLiveData<String>()
    var mvprLname = MutableLiveData<String>()
    val mvprAccessToken = MutableLiveData<String>()
    val isMVPRregistered = MutableLiveData<String>()

    /**
     * A new repository is made on each call. Setting LiveData values directly requires these
     * callbacks to run on the main thread.
     */
    fun getMVPRauth(){
        isLoading.value = true
        val repo = MVPRRepository(getApplication())
        repo.getMVPRauth(object : MvpRDataSource{
            override fun onSuccess(response: MVPRauthResponse) {
                isLoading.value = false
                mvprURL.value = response.data.url
                mvprBearerToken.value = response.data.headers.Bearertoken
                mvprLoginToken.value = response.data.headers.logintoken
                mvprFname.value = response.data.headers.firstname
                mvprMname.value = response.data.headers.middlename
                mvprLname.value = response.data.headers.lastname
                isMVPRregistered.value = response.data.is_mvpr_registered
                response.data.is_mvpr_registered
                if (response.data.is_mvpr_registered != null){
                    isMVPRregistered.value = response.data.is_mvpr_registered
                }
            }
            // Only message and isLoading change on failure; the URL, token and name fields keep
            // any earlier values.
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

        })
    }

}
