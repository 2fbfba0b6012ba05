/*
 * Builds the HTTP client behind sell-goods requests and installs it into the inherited Repository
 * through rebuildRetroWithClient. The constructor does this at once against ApiHostManager's host,
 * so every instance, subclasses included, starts out configured. Each request gets a bearer token
 * from SessionManager plus JSON headers. A 403 or 503 response opens SessionDialogActivity, and
 * the response is still returned to the caller.
 */
package com.smart.one_ka_partner_app.dashboard.Sellgoods

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.smart.one_ka_partner_app.common.SessionDialogActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.repositories.Repository
import com.smart.one_ka_partner_app.utils.ApiHostManager
import com.smart.one_ka_partner_app.utils.CurlLoggerInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

open class SellgoodsSession(context: Context) : Repository() {
    init {
        generateTokenBaseApi(context, ApiHostManager.getApiHost())
    }

    override fun generateTokenBaseApi(context: Context, baseApi: String) {
        val sessionManager = SessionManager(context)
        // The timeouts are set twice; the builder keeps only the last values, so the 180-second
        // settings below replace these 90-second ones.
        val client = OkHttpClient.Builder()
            .readTimeout(90, TimeUnit.SECONDS)
            .connectTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(CurlLoggerInterceptor("CURL"))
            .addNetworkInterceptor(StethoInterceptor())
            .addInterceptor(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request: Request = chain.request()
                    val response = chain.proceed(
                        request.newBuilder()
                            .addHeader("Authorization", "Bearer " + sessionManager.getToken())
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Accept", "application/json")
                            .addHeader("Accept-Charset", "utf-8")
                            .build()
                    )
                    // The dialog is started once for each matching response, and the response then
                    // continues to the Retrofit callback as usual.
                    if (response != null && response.code() == 403) {
                        showExpiredSessionDialog(context)
                    } else if (response != null && response.code() == 503) {
                        showExpiredSessionDialog(context)
                    }
                    return response
                }
            })
            .readTimeout(180, TimeUnit.SECONDS)
            .connectTimeout(180, TimeUnit.SECONDS)
            .build()
        rebuildRetroWithClient(baseApi, client)
    }

    fun showExpiredSessionDialog(context: Context) {
        val intent: Intent = Intent()
        intent.setClass(context, SessionDialogActivity::class.java)
        // NEW_TASK is needed because the context can be the Application passed in by the view
        // model, which is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(context, intent, null)
    }
}
