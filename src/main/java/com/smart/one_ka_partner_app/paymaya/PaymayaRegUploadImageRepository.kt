/*
 * Uploads the front and back images of an ID together with a verification ID as one multipart
 * request, then reports the outcome to an ImageDataSource listener. A successful response with a
 * body goes to onSuccess, and 413 gets a fixed message. Any other failure has its error body
 * parsed with Gson into GenericMessageResponse, and the first error's detail is sent with the
 * status code appended. Transport failures get a connectivity message instead.
 */
package com.smart.one_ka_partner_app.paymaya

import android.content.Context
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.paymayaValidIDResponse
import com.smart.one_ka_partner_app.repositories.PaymayaUploadImageRepository
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymayaRegUploadImageRepository (context: Context): PaymayaUploadImageRepository(context) {

    fun setImageID(filefront: File, fileback: File, verificationID: String, callback: PaymayaRegDataSource.ImageDataSource) {

        // The verification ID travels as a plain text part beside the two file parts, labelled
        // with the multipart/form-data media type.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), verificationID)

        val requestBodyFront = RequestBody.create(MediaType.parse("image/jpg"), filefront)
        // The form field name and the file's own name go into this part's Content-Disposition
        // header. image_back below uses the same pattern.
        val fileToUploadFront = MultipartBody.Part.createFormData("image_front", filefront.name, requestBodyFront)

        val requestBodyBack = RequestBody.create(MediaType.parse("image/jpg"), fileback)
        val fileToUploadBack = MultipartBody.Part.createFormData("image_back", fileback.name, requestBodyBack)

        // Passes the front part, then the back part, then the ID part.
        getApi().setImageID(fileToUploadFront, fileToUploadBack, requestFile)
            .enqueue(object : Callback<paymayaValidIDResponse> {
                override fun onResponse(call: Call<paymayaValidIDResponse>?, response: Response<paymayaValidIDResponse>?) {
                    if (response != null) {
                        val responseBody = response.body()
                        if (response.isSuccessful && responseBody != null) {
                            callback.onSuccess(responseBody)
                        } else {
                            // 413 is the HTTP status for a request body that is too large, and it
                            // gets the generic retry message.
                            if (response.code() == 413)
                                callback.onFailed("Unable to process. Please try again later.")
                            else {
                                try {
                                    val gson = GsonBuilder().create()
                                    val mError: GenericMessageResponse
                                    val responseBodyError = response.errorBody()
                                    mError = gson.fromJson(responseBodyError?.string(), GenericMessageResponse::class.java)

                                    for (err in mError.errors){
                                        // The status is appended after two dashes, so a detail of
                                        // Invalid ID on a 422 reaches the caller as Invalid
                                        // ID--422. The return ends onResponse after the first
                                        // error, so the line after the loop is skipped.
                                        callback.onFailed(err.detail + "--" + response.code())
                                        return
                                    }
                                    // This is reached only when the errors list is empty, so the
                                    // caller still gets exactly one failure message.
                                    callback.onFailed("Unable to process. Please try again later.")
                                } catch (e: Exception) {
                                    // Catches both a missing error body, where Gson returns null,
                                    // and malformed JSON.
                                    callback.onFailed("Unable to process. Please try again later.")
                                }
                            }
                        }
                    } else {
                        throw NullPointerException()
                    }
                }

                override fun onFailure(call: Call<paymayaValidIDResponse>, t: Throwable) {
                    callback.onFailed("There is something wrong with your internet connection, Please try again later.")
                }
            })
    }
}
