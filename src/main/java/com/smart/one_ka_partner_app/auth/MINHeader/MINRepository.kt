/*
 * Base class for code that calls MinHeaderService through Retrofit with Gson conversion. The api
 * field starts on MHApiHostManager.apiHost. Subclasses can replace it with a service on another
 * base URL, with a custom OkHttpClient, or with both. Each rebuild creates a new Retrofit
 * instance.
 */
package com.smart.one_ka_partner_app.auth.MINHeader

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class MINRepository {
    /**
     * This is built at construction, so apiHost is read once here. A later change to apiHost takes
     * effect only when one of the rebuild methods runs.
     */
    protected var api: MinHeaderService = createRetroBuilder().build().create(MinHeaderService::class.java)

    protected fun generateNewApi(baseApi: String) {
        api = createRetroBuilder(baseApi).build().create(MinHeaderService::class.java)
    }

    private fun createRetroBuilder(): Retrofit.Builder {
        return Retrofit.Builder()
                .baseUrl(MHApiHostManager.apiHost)
                .addConverterFactory(GsonConverterFactory.create())
    }

    private fun createRetroBuilder(baseApi: String): Retrofit.Builder {
        return Retrofit.Builder()
                .baseUrl(baseApi)
                .addConverterFactory(GsonConverterFactory.create())
    }

    protected fun rebuildRetroWithClient(client: OkHttpClient) {
        api = createRetroBuilder().client(client).build().create(MinHeaderService::class.java)
    }

    protected fun rebuildRetroWithClient(baseApi: String, client: OkHttpClient) {
        api = createRetroBuilder(baseApi).client(client).build().create(MinHeaderService::class.java)
    }
}
