package com.smart.one_ka_partner_app.utils

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request as a curl command under tag, then sends it on unchanged. Only the headers set
 * before this interceptor runs appear in the command.
 */
class CurlLoggerInterceptor(private val tag: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val curl = StringBuilder("curl -X ").append(request.method())
        val headers = request.headers()
        for (i in 0 until headers.size()) {
            curl.append(" -H \"").append(headers.name(i)).append(": ").append(headers.value(i)).append('"')
        }
        request.body()?.let {
            val buffer = Buffer()
            it.writeTo(buffer)
            curl.append(" -d '").append(buffer.readUtf8()).append('\'')
        }
        curl.append(" \"").append(request.url()).append('"')
        Log.d(tag, curl.toString())
        return chain.proceed(request)
    }
}
