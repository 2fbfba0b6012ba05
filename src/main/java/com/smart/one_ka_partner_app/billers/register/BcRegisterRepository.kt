/*
 * Sends the two BC registration requests, a status lookup and an enrollment, for the user stored
 * in SessionManager. Each HTTP result is converted into a BillerDataSource callback. Both methods
 * read the session at call time and enqueue asynchronously. Failures reach the caller only as
 * strings: most are user-facing, and one is a bare status code that BcRegisterViewModel tells
 * apart.
 */
package com.smart.one_ka_partner_app.billers.register

import android.content.Context

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.models.BcRegister
import com.smart.one_ka_partner_app.models.BcRegisterStatus
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BcRegisterRepository(context: Context): SessionRepository(context){

    val TAG: String = BcRegisterRepository::class.java.simpleName

    //Context
    private val ctx = context

    fun bcRegistrationStatus(callback: BillerDataSource.RegisterStatus){

        //Session Manager
        val sessionManager = SessionManager(ctx)
        val loggedInUser = sessionManager.loggedInUser
        // min identifies the user to the status endpoint and is read fresh on every call, so a
        // session change is picked up without rebuilding the repository.
        val min = loggedInUser.min

        api.bcRegistrationStatus(min).enqueue(object : Callback<BcRegisterStatus>{

            override fun onResponse(call: Call<BcRegisterStatus>, response: Response<BcRegisterStatus>) {

                if (response.isSuccessful){

                    val status = response.body()
                    callback.onSuccess(status)

                }else{
                    //Error Body
                    if (response.code() == 400) {
                        // HTTP 400 is reported as the literal string "400" rather than a message;
                        // BcRegisterViewModel.registerStatus matches that exact text and stores it
                        // as a status.
                        callback.onFailed("400")
                    }else if(response.code() == 402){
                        // A 402 body is read as a GenericMessageResponse, and only its first
                        // error's message is forwarded.
                        val errorResponse = GsonBuilder().create().fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                        callback.onFailed(errorResponse.errors[0].message)
                    }else{
                        callback.onFailed("Unable to process. Please try again later.")
                    }

                }

            }

            override fun onFailure(call: Call<BcRegisterStatus>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })

    }

    fun bcRegistration(callback: BillerDataSource.Register){

        //Session Manager
        val sessionManager = SessionManager(ctx)
        val loggedInUser = sessionManager.loggedInUser
        val min = loggedInUser.min
        val business_address = sessionManager.keyFullAddress

        val jsonObject = JsonObject()
        // The request has three fields: name from first and last name concatenated directly,
        // business_address from the saved full address, and mobile from min.
        jsonObject.addProperty("name", "${loggedInUser.firstName}${loggedInUser.lastName}")
        jsonObject.addProperty("business_address", business_address)
        jsonObject.addProperty("mobile", min)

        api.paybillsenrollment(jsonObject).enqueue(object : Callback<BcRegister>{

            override fun onResponse(call: Call<BcRegister>, response: Response<BcRegister>) {

                if (response.isSuccessful){

                    val register = response.body()
                    callback.onSuccess(register)

                }else{
                    //Error Body

                    if (response.code() == 504) {
                        callback.onFailed("Unable to process. Please try again later.")
                    }else if (response.code() == 502){
                        callback.onFailed("Unable to process. Please try again later.")
                    }else{
                        try {
                            // Other error bodies are parsed with the BcRegister model itself. Gson
                            // returns null for a null string, and the safe-call chain falls back
                            // to the generic message if any part is missing. The let returns Unit,
                            // never null, so the fallback cannot also fire after a message was
                            // sent.
                            val errorResponse = GsonBuilder().create().fromJson(response.errorBody()?.string(), BcRegister::class.java)
                            errorResponse?.error?.get(0)?.message?.let { message -> callback.onFailed(message) }
                                ?: callback.onFailed("Unable to process. Please try again later.")
                        } catch (e: Exception){
                            // Malformed JSON or an empty error list throws and lands here with the
                            // same generic text.
                            callback.onFailed("Unable to process. Please try again later.")
                        }

                    }
                }

            }

            override fun onFailure(call: Call<BcRegister>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })

    }


}
