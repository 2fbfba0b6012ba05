/*
 * Builds the OkHttp client for a repository whose requests carry a Bearer token and a
 * Paymaya-Access-Token header, plus JSON and UTF-8 headers; both token values are read from
 * SessionManager on each request. The constructor reads the API host and runs
 * generateTokenBaseApi, which passes the client to the inherited rebuildRetroWithClient. Unlike
 * the other session repositories shown, it opens SessionDialogActivity on HTTP 403 as well as 503,
 * and it keeps Repository's own error parsing.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.smart.one_ka_partner_app.common.SessionDialogActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.ApiHostManager
import com.smart.one_ka_partner_app.utils.CurlLoggerInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

open class SessionPaymayaRepository(context: Context): Repository() {

    init {
        val baseUrl = ApiHostManager.apiHost
        generateTokenBaseApi(context, baseUrl)
    }

    final override fun generateTokenBaseApi(context: Context, baseApi: String ) {
        val session = SessionManager(context)
        val client = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(CurlLoggerInterceptor("CURL"))
            .addNetworkInterceptor(StethoInterceptor())
            .addInterceptor { chain ->
                val request = chain.request()
                val newRequest = request.newBuilder()
                    .addHeader("Authorization", "Bearer "+session.getToken())
                    .addHeader("Paymaya-Access-Token", session.getKeyPaymayaAccessToken())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("Accept-Charset", "utf-8")

                val response = chain.proceed(newRequest.build())

                if(response!=null){
                    // Either status opens the dialog and the response is still returned, so
                    // callers still see the error code.
                    if(response.code()==403){
                        showExpiredSessionDialog(context)
                    }else if(response!=null && response?.code() == 503){
                        showExpiredSessionDialog(context)
                    }
                }

                response
            }
            .readTimeout(180, TimeUnit.SECONDS)
            .connectTimeout(180, TimeUnit.SECONDS)
            .build()
         rebuildRetroWithClient(baseApi, client)
    }

    fun showExpiredSessionDialog(context: Context) {

        val intent = Intent()
        intent.setClass(context, SessionDialogActivity::class.java)
        // The context need not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(context, intent, null)
    }

}
