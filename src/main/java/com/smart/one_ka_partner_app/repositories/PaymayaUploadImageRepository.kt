/*
 * Builds the api used for image uploads: construction replaces the parent's plain Retrofit service
 * with one whose OkHttp client adds headers to every request. These are the session's bearer
 * token, the Paymaya access token and multipart headers. When a reply has status 503, the client
 * also opens SessionDialogActivity and still hands the reply back to the caller.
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

open class PaymayaUploadImageRepository(context:Context) : Repository() {
    init {
        // This runs after Repository's init has already built a default api, so the api that stays
        // in place is this client-backed one.
        generateTokenBaseApi(context, ApiHostManager.getApiHost())
    }

    override fun generateTokenBaseApi(context: Context, baseApi: String) {
        val session = SessionManager(context)
        // The builder keeps the last value set, so the 180-second timeouts set just before build
        // replace these 120-second ones.
        val client: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .addNetworkInterceptor(StethoInterceptor())
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The header values are taken from session each time a request goes out, not
                    // once when the client is built.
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
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(context, intent, null)
    }
}
