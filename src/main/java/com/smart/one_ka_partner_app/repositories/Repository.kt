/*
 * Holds the Retrofit DMSService that subclasses call through as api, and the means for them to
 * replace it. The constructor builds a default service against ApiHostManager's host with a Gson
 * converter. Subclasses then rebuild api with another base URL, a custom OkHttp client, or both,
 * and each rebuild discards the previous service.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context

import com.smart.one_ka_partner_app.api.DMSService
import com.smart.one_ka_partner_app.utils.ApiHostManager

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class Repository {
    protected var api: DMSService

    init {
        api = createRetroBuilder().build().create(DMSService::class.java)
    }

    /**
     * The JvmName avoids a JVM signature clash with the getter Kotlin generates for the api
     * property.
     */
    @JvmName("dmsApi")
    protected fun getApi() = api

    /**
     * Subclasses build api with a client that adds their headers; here baseApi only replaces the
     * host.
     */
    protected open fun generateTokenBaseApi(context: Context, baseApi: String) = generateNewApi(baseApi)

    /**
     * Subclasses read the message out of the error body; here the default is returned.
     */
    protected open fun parseGenericErrorMessage(response: retrofit2.Response<*>, defaultMessage: String) = defaultMessage

    /**
     * Like parseGenericErrorMessage, returns defaultMessage as given unless a subclass overrides
     * it.
     */
    protected open fun parseGenericErrorMessages(response: retrofit2.Response<*>, defaultMessage: String) = defaultMessage

    protected fun generateNewApi(baseApi: String) {
        api = createRetroBuilder(baseApi).build().create(DMSService::class.java)
    }

    private fun createRetroBuilder(): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(ApiHostManager.getApiHost())
            .addConverterFactory(GsonConverterFactory.create())
    }
    /**
     * Retrofit's baseUrl throws unless baseApi ends with a slash.
     */
    private fun createRetroBuilder(baseApi:String): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(baseApi)
            .addConverterFactory(GsonConverterFactory.create())
    }

    protected fun rebuildRetroWithClient(client: OkHttpClient) {
        api = createRetroBuilder().client(client).build().create(DMSService::class.java)
    }
    protected fun rebuildRetroWithClient(baseApi:String,client: OkHttpClient) {
        api = createRetroBuilder(baseApi).client(client).build().create(DMSService::class.java)
    }

}
