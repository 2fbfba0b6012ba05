package com.smart.one_ka_partner_app.auth.MINHeader

import android.content.Context

import com.smart.one_ka_partner_app.common.Constants
import com.smart.one_ka_partner_app.utils.CurlLoggerInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Rebuilds api for the MIN-header host that the backend named (Constants.BASE_MIN_HEADER_URL) or,
 * while none is known, MHApiHostManager.apiHost. The carrier adds the MSISDN header on the way.
 */
open class MHSessionRepository(context: Context) : MINRepository() {

    init {
        val client = OkHttpClient.Builder()
            .addInterceptor(CurlLoggerInterceptor("CURL"))
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().addHeader("Accept", "application/json").build())
            }
            .readTimeout(180, TimeUnit.SECONDS)
            .connectTimeout(180, TimeUnit.SECONDS)
            .build()
        rebuildRetroWithClient(Constants.BASE_MIN_HEADER_URL.ifEmpty { MHApiHostManager.apiHost }, client)
    }
}
