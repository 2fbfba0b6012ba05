/*
 * Uploads a video file with a validation ID as a multipart request and reports to a
 * VideoDataSource listener. A successful response with a body goes to onSuccess and returns early.
 * Every other path falls through to one shared block that parses the error body into
 * GenericMessageResponse. The local flag reported keeps the listener to at most one onFailed per
 * response, whether the message came from a null response, the first parsed error, the
 * empty-errors fallback or the catch. Transport failures get a separate connectivity message.
 */
package com.smart.one_ka_partner_app.paymaya

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.paymayaVideoResponse
import com.smart.one_ka_partner_app.repositories.PaymayaUploadVideoRepository
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymayaRegUploadVideoRepository(context: Context) : PaymayaUploadVideoRepository(context) {

    fun setVideoRecording(
        filevideo: File, validationid: String,
        callback: PaymayaRegDataSource.VideoDataSource
    ) {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), validationid)
        val requestBodyFiles = RequestBody.create(MediaType.parse("video/*"), filevideo)
        val fileToUpload = MultipartBody.Part.createFormData("video", filevideo.name, requestBodyFiles)

        getApi().setVideoSelfie(fileToUpload, requestFile)
            .enqueue(object : Callback<paymayaVideoResponse> {
                override fun onResponse(
                    call: Call<paymayaVideoResponse>?,
                    response: Response<paymayaVideoResponse>?
                ) {
                    if (response != null) {
                        val responseBody = response.body()
                        // A failed status, or a 2xx with no body, skips this return and continues
                        // to the error parsing below.
                        if (response.isSuccessful && responseBody != null) {
                            callback.onSuccess(responseBody)
                            return
                        }
                    } else {
                        // Execution continues into the try block. With no error body, Gson yields
                        // null, the loop access throws and the catch skips an already reported
                        // failure, so this stays the single callback.
                        callback.onFailed("Failed to upload video, please try again later")
                    }
                    // Starts as true for a null response, because the else branch above has
                    // already sent a message.
                    var reported = response == null
                    try {
                        val gson = GsonBuilder().create()
                        val mError: GenericMessageResponse
                        val responseBodyError = response?.errorBody()
                        mError = gson.fromJson(
                            responseBodyError?.string(),
                            GenericMessageResponse::class.java
                        )

                        // Only the first error is used. Setting reported before onFailed means
                        // that if the callback itself throws, the catch does not add a second
                        // message.
                        for (err in mError.errors) {
                            reported = true
                            callback.onFailed(err.detail)
                            break
                        }
                        // Covers an error body that parses but lists no errors, such as an empty
                        // errors array.
                        if (!reported) {
                            reported = true
                            callback.onFailed("Failed to upload video, please try again later")
                        }
                    } catch (e: Exception) {
                        // A parse failure is logged and reported once if not reported yet.
                        println("DMS->setImageID->" + response?.code())
                        Log.v("logemessagerepo", response.toString())
                        if (!reported) {
                            callback.onFailed("Failed to upload video, please try again later")
                        }
                    }
                }

                // This fires only for transport errors, so its message never overlaps with the
                // onResponse messages.
                override fun onFailure(call: Call<paymayaVideoResponse>, t: Throwable) {
                    callback.onFailed("There is something wrong with your internet connection, Please try again later.")
                }
            })
    }

}
