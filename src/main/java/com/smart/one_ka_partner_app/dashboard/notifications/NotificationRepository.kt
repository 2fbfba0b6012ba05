/*
 * Wraps the notification and announcement endpoints behind callback methods. Each method enqueues
 * one asynchronous Retrofit call from getApi() and turns its result into a successful or failed
 * callback on the interface it was given. Non-2xx responses are parsed from the error body into
 * GenericMessageResponse with Gson, and the message of the first non-null error is forwarded; when
 * that parsing throws, a fixed fallback text is sent instead. Every transport failure maps to the
 * same connection message. The repository keeps no per-request state of its own, so the methods
 * can be called in any order.
 */
package com.smart.one_ka_partner_app.dashboard.notifications

import android.content.Context
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.data_source.ConsentsDataSource
import com.smart.one_ka_partner_app.data_source.SukiDataSource
import com.smart.one_ka_partner_app.models.AnnouncementMessage
import com.smart.one_ka_partner_app.models.AnnouncementMessageSelected
import com.smart.one_ka_partner_app.models.ConsentsResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.TopUpConsentsResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Inherits getApi() from SessionRepository, which supplies the Retrofit service used by every
 * method below; the Context is handed straight to that parent.
 */
class NotificationRepository(context: Context):SessionRepository(context){

    val TAG = NotificationRepository::class.java.simpleName

    /**
     * Delivers the announcement list for a retailer, filtered by category and active flag. A 2xx
     * with a body goes to successful and returns early; anything else falls through to the error
     * parsing below.
     */
    fun getListAnnouncement(retailerID:String,category:String,isActive:Boolean, callback:ConsentsDataSource.Consents){
        // enqueue returns at once; the result arrives later in onResponse or onFailure on
        // Retrofit's callback executor, which on Android defaults to the main thread.
        getApi().getListAnnouncement(retailerID, category, isActive).enqueue(object : Callback<ConsentsResponse> {
            // The Throwable is not inspected, so timeouts, DNS errors and response conversion
            // failures all produce the same connection message.
            override fun onFailure(call: Call<ConsentsResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(
                call: Call<ConsentsResponse>,
                response: Response<ConsentsResponse>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.successful(it)
                        return
                    }
                }

                // A successful response without a body is handled like an error
                try {
                    // On a 2xx with no body, errorBody() is null, Gson returns null for a null
                    // string, and mError!! throws, so that case ends in the catch with the fixed
                    // text. Example: an error body whose errors list holds null and then an entry
                    // with message "Not found" sends "Not found" once.
                    val gson = GsonBuilder().create()
                    val mError: GenericMessageResponse?
                    mError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                    // Only the first non-null entry is forwarded; break stops the loop so the
                    // callback sees at most one failure per response.
                    for (error in mError!!.errors) {
                        if (error != null) {
                            callback.failed(error.message)
                            break
                        }
                    }
                }catch (e:Exception){
                    callback.failed("Failed to get announcement")
                }
            }
        })
    }

    /**
     * Same flow as getListAnnouncement, but against the selected-user endpoint; retailerId,
     * category and isActive are passed through unchanged.
     */
    fun getAnnouncementToSelectedUser(retailerId:String,category:String,isActive:Boolean, callback:ConsentsDataSource.Consents){
        getApi().getAnnouncementToSelectedUser(retailerId, category, isActive).enqueue(object : Callback<ConsentsResponse> {
            override fun onFailure(call: Call<ConsentsResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(
                call: Call<ConsentsResponse>,
                response: Response<ConsentsResponse>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.successful(it)
                        return
                    }
                }

                // A successful response without a body is handled like an error
                try {
                    val gson = GsonBuilder().create()
                    val mError: GenericMessageResponse?
                    mError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                    for (error in mError!!.errors) {
                        if (error != null) {
                            callback.failed(error.message)
                            break
                        }
                    }
                }catch (e:Exception){
                    // The fallback text matches getListAnnouncement, so callers cannot tell the
                    // two endpoints apart from this message.
                    callback.failed("Failed to get announcement")
                }
            }
        })
    }

    /**
     * Loads one announcement by ID into a TopUpConsents callback. Unlike the two methods above,
     * error parsing runs only for non-2xx responses, and a 2xx without a body produces no callback
     * at all.
     */
    fun getSelectedAnnouncementMessage(messageID:String, callback: ConsentsDataSource.TopUpConsents){
        getApi().getSelectedAnnouncementMessage(messageID).enqueue(object : Callback<TopUpConsentsResponse> {
            override fun onFailure(call: Call<TopUpConsentsResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(
                call: Call<TopUpConsentsResponse>,
                response: Response<TopUpConsentsResponse>
            ) {
                // There is no return after failed here; the separate isSuccessful check below
                // keeps the success path from running for the same response.
                if (!response.isSuccessful) {
                    try {
                        val gson = GsonBuilder().create()
                        val mError: GenericMessageResponse?
                        mError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                        for (error in mError!!.errors) {
                            if (error != null) {
                                callback.failed(error.message)
                                break
                            }
                        }
                    }catch (e:Exception){
                        callback.failed("Failed to load content")
                    }
                }

                // Rechecks isSuccessful instead of using else, so a response that already reached
                // failed cannot also reach successful.
                if (response.isSuccessful) {
                    response.body()?.let { callback.successful(it) }
                }
            }
        })
    }

    /**
     * Fetches one page of messages for a category. The service call takes category first and page
     * second, the reverse of this method's parameters. successful receives both the body and its
     * meta field.
     */
    fun getListAllMessage(page:String, category:String, callback: AnnouncementDataSource.OnListAllMessage){
        getApi().getListAllMessage(category, page).enqueue(object :Callback<AnnouncementMessage>{
            override fun onFailure(call: Call<AnnouncementMessage>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(
                call: Call<AnnouncementMessage>,
                response: Response<AnnouncementMessage>
            ) {
                // Both the parsed-message branch and the catch return, so control reaches the code
                // check below only after a 2xx response.
                if (!response.isSuccessful) {
                    try {
                        val gson = GsonBuilder().create()
                        val mError: GenericMessageResponse?
                        mError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                        for (error in mError!!.errors) {
                            if (error != null) {
                                callback.failed(error.message)
                                break
                            }
                        }
                        return
                    } catch (e: java.lang.Exception) {
                        callback.failed("Unable to process. Please try again later.")
                        return
                    }
                } else{
                    // A 2xx with a null body sends nothing to the callback.
                    response.body()?.let { body->
                        callback.successful(body,body.meta)
                    }
                }

                // isSuccessful covers only 2xx, and both error paths above return once a failure
                // has been sent, so the caller gets failed only once.
                if (response.code() == 500) {
                    callback.failed("Unable to process. Please try again later.")
                }
            }
        })
    }

    /**
     * Requests the dashboard notification data and reports through the same OnListAllMessage
     * callback as the paged list, so callers read the result from the AnnouncementMessage body and
     * its meta rather than from a separate type.
     */
    fun getNotificationCountDashboard( callback: AnnouncementDataSource.OnListAllMessage){
        getApi().getNotificationCountDashboard("").enqueue(object :Callback<AnnouncementMessage>{
            override fun onFailure(call: Call<AnnouncementMessage>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(
                call: Call<AnnouncementMessage>,
                response: Response<AnnouncementMessage>
            ) {
                // Error handling mirrors getListAllMessage: the first non-null error message, or
                // the fixed text when the error body cannot be parsed, and then a return.
                if (!response.isSuccessful) {
                    try {
                        val gson = GsonBuilder().create()
                        val mError: GenericMessageResponse?
                        mError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                        for (error in mError!!.errors) {
                            if (error != null) {
                                callback.failed(error.message)
                                break
                            }
                        }
                        return
                    } catch (e: java.lang.Exception) {
                        callback.failed("Unable to process. Please try again later.")
                        return
                    }
                } else{
                    response.body()?.let { body->
                        callback.successful(body,body.meta)
                    }
                }

                // Both error paths above return once failed has been called, so the caller
                // receives failed only once.
                if (response.code() == 500) {
                    callback.failed("Unable to process. Please try again later.")
                }
            }
        })
    }

    /**
     * Loads a single notification by ID and passes only the data field of the response to
     * successful, not the wrapper.
     */
    fun getSelectedNotificationMessage(messageID:String, callback: AnnouncementDataSource.OnSelectedMessage){
        getApi().getSelectedNotificationMessage(messageID).enqueue(object :Callback<AnnouncementMessageSelected>{
            override fun onFailure(call: Call<AnnouncementMessageSelected>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(
                call: Call<AnnouncementMessageSelected>,
                response: Response<AnnouncementMessageSelected>
            ) {
                // Both failure outcomes end the method because the success branch sits in the
                // else. There is no code-500 check here, and a 2xx with a null body produces no
                // callback.
                if (!response.isSuccessful) {
                    try {
                        val gson = GsonBuilder().create()
                        val mError: GenericMessageResponse?
                        mError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                        for (error in mError!!.errors) {
                            if (error != null ) {
                                callback.failed(error.message)
                                break
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        callback.failed("Failed to load content")
                    }
                } else{
                    response.body()?.let { callback.successful(it.data) }
                }
            }
        })
    }

    /**
     * Deletes a notification by ID. The response is read as a raw ResponseBody and never parsed on
     * success, and this callback uses onSuccess and onFailed instead of successful and failed.
     */
    fun removeNotification(messageID: String, callback: SukiDataSource.Generic){
        getApi().removeNotification(messageID).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (!response.isSuccessful) {
                    try {
                        // A 500 is not a 2xx, so it is handled here. Its message comes from the
                        // first non-null error or, if the body is not valid error JSON, from the
                        // catch.
                        val gson = GsonBuilder().create()
                        val mError: GenericMessageResponse?
                        mError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                        for (error in mError!!.errors) {
                            if (error != null ) {
                                callback.onFailed(error.message)
                                break
                            }
                        }
                        return
                    } catch (e: java.lang.Exception) {
                        callback.onFailed("Unable to process. Please try again later.")
                        return
                    }
                } else{
                    // onSuccess takes no body, so a 2xx is reported whether or not one is
                    // present.
                    callback.onSuccess()
                }

                // Both error paths above return once onFailed has been called, so the caller
                // gets onFailed only once. Both branches send the same text.
                if (response.code() == 500) {
                    if (response.body() != null) {
                        callback.onFailed("Unable to process. Please try again later.")
                    } else {
                        callback.onFailed("Unable to process. Please try again later.")
                    }
                }
            }
        })
    }
}
