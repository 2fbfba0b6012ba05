/*
 * Builds the api used for video uploads: construction swaps the parent's default Retrofit service
 * for one whose client logs traffic and adds headers to each request. These are the session's
 * bearer token, the Paymaya access token and multipart headers. The client opens
 * SessionDialogActivity on any 503 reply. The reply is returned to the caller in every case, so
 * the caller still sees the 503.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.smart.one_ka_partner_app.common.SessionDialogActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.ApiHostManager

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

open class PaymayaUploadVideoRepository(context:Context) : Repository() {

    init {
        generateTokenBaseApi(context, ApiHostManager.getApiHost())
    }

    override fun generateTokenBaseApi(context: Context, baseApi: String) {
        // BODY level logs headers and full request and response bodies, upload payloads included.
        // This interceptor is added before the header interceptor, so the request it logs does not
        // yet carry those headers.
        val logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BODY
        val session = SessionManager(context)
        // Of the two timeout pairs, the 180-second values set just before build are the ones that
        // take effect.
        val client: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .addNetworkInterceptor(StethoInterceptor())
            .addInterceptor(logging)
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The header values come from session on each request, not once when the
                    // client is built.
                    val response = chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + session.token)
                            .addHeader("Paymaya-Access-Token", session.keyPaymayaAccessToken)
                            .addHeader("Content-Type", "multipart/form-data")
                            .addHeader("Accept", "multipart/form-data")
                            .addHeader("Accept-Charset", "utf-8")
                            .build()
                    )

                    if (response == null)
                        return response

                    if (response.code() == 503)
                        showExpiredSessionDialog(context)

                    return response
                }
            })
            .readTimeout(180, TimeUnit.SECONDS).connectTimeout(180, TimeUnit.SECONDS)
            .build()
        rebuildRetroWithClient(baseApi, client)
    }

    fun showExpiredSessionDialog(context: Context) {
        val intent= Intent()
        intent.setClass(context, SessionDialogActivity::class.java)
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(context, intent, null)
    }
}
