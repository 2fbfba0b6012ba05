/*
 * Sets up the OkHttp client for a repository that sends the stored Bearer token with JSON and
 * UTF-8 headers, and converts Retrofit error bodies into messages. Construction reads the API host
 * and runs generateTokenBaseApi, which builds the client and hands it to the inherited
 * rebuildRetroWithClient. A 503 response starts SessionDialogActivity and is then returned
 * unchanged. Both parse methods return the caller's default text when parsing fails.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.common.SessionDialogActivity
import com.smart.one_ka_partner_app.models.GenericErrorMessageResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.ApiHostManager
import com.smart.one_ka_partner_app.utils.CurlLoggerInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

open class SessionRepository(context: Context): Repository() {

    /**
     * Runs during construction, so the client exists before any call is made; because
     * generateTokenBaseApi is final, a subclass of this open class cannot override it and have
     * that override run before the subclass's own fields are set.
     */
    init {
        val baseUrl = ApiHostManager.apiHost
        generateTokenBaseApi(context, baseUrl)
    }

    final override fun generateTokenBaseApi(context: Context, baseApi: String ) {
        val session = SessionManager(context)
        val client = OkHttpClient.Builder()
            .readTimeout(90, TimeUnit.SECONDS)
            .connectTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(CurlLoggerInterceptor("CURL"))
            .addNetworkInterceptor(StethoInterceptor())
            .addInterceptor { chain ->
                val request = chain.request()
                val newRequest = request.newBuilder()
                    .addHeader("Authorization", "Bearer "+session.getToken())
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("Accept-Charset", "utf-8")

                val response = chain.proceed(newRequest.build())

                if(response!=null){
                    if(response.code()==503){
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

    final override fun parseGenericErrorMessage(response: retrofit2.Response<*>, defaultMessage: String): String {
        try {
            var gson = GsonBuilder().create();
            // An empty or missing error body makes Gson return null, so reading message throws and
            // the default is returned.
            val apiError = gson.fromJson(response.errorBody()?.string(), GenericErrorMessageResponse::class.java)
            return apiError.message
        } catch (e: Exception) {

        }
        return defaultMessage
    }

    final override fun parseGenericErrorMessages(response: retrofit2.Response<*>, defaultMessage: String): String {
        try {
            var gson = GsonBuilder().create();
            val apiError = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
            var message = ""
            if(apiError.errors.size == 1){
                message = apiError.errors.get(0).detail
                return message
            }else{
                // Each detail gets a trailing newline, so the joined text also ends with one.
                for(m in apiError.errors){
                    message += m.detail+"\n"
                }
                return message
            }
        } catch (e: Exception) {

        }
        return defaultMessage
    }

    fun showExpiredSessionDialog(context: Context) {

        val intent = Intent()
        intent.setClass(context, SessionDialogActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ContextCompat.startActivity(context, intent, null)
    }

}
