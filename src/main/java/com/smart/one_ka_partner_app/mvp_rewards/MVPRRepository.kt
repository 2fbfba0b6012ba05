/*
 * Fetches the rewards authentication data with one Retrofit call and passes the outcome to an
 * MvpRDataSource callback. That is onSuccess with the parsed body, or onFailed with a fixed
 * message.
 */
package com.smart.one_ka_partner_app.mvp_rewards

import android.content.Context

import com.smart.one_ka_partner_app.models.MVPRauthResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MVPRRepository(context: Context) : SessionRepository(context) {

    val TAG = MVPRRepository::class.java.simpleName


    fun getMVPRauth(callback: MvpRDataSource) {
        api.mvprAUTH().enqueue(object : Callback<MVPRauthResponse> {
            override fun onResponse(call: Call<MVPRauthResponse>, response: Response<MVPRauthResponse>) {

                // Only a successful status with a non-null body reaches onSuccess. An error status
                // or an empty body falls through to the generic failure below.
                if (response.isSuccessful) {
                    val authResponse = response.body()
                    if(authResponse!=null){
                        callback.onSuccess(authResponse)
                        return
                    }
                }
                try {
                    callback.onFailed("Unable to process KaPartner Rewards, Please try again.")
                }catch (e:Exception){
                    callback.onFailed("Unable to process KaPartner Rewards, Please try again.")
                }
            }

            // Reached when no response arrives at all, so the message points to the connection.
            override fun onFailure(call: Call<MVPRauthResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
}
