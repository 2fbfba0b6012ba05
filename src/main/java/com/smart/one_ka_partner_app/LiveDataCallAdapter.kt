/*
 * Lets a Retrofit service return LiveData. adapt wraps each call in a LiveData that enqueues the
 * call the first time it becomes active. Both callbacks post an ApiResponse, so observers get one
 * result instead of a raw callback.
 */
package com.smart.one_ka_partner_app

import androidx.lifecycle.LiveData

import com.smart.one_ka_partner_app.models.ApiResponse

import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapts a call to a LiveData that sends the request once, when it first gets an active observer,
 * and then holds its ApiResponse.
 */
class LiveDataCallAdapter<R>(private val responseType: Type) : CallAdapter<R, LiveData<ApiResponse<R>>> {

    override fun responseType() = responseType

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> = object : LiveData<ApiResponse<R>>() {
        // compareAndSet flips this only once, so an observer coming back later does not enqueue
        // the call again; a Retrofit call cannot be enqueued twice.
        private val started = AtomicBoolean(false)

        override fun onActive() {
            if (started.compareAndSet(false, true)) {
                call.enqueue(object : Callback<R> {
                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        // For a non-2xx reply this uses the error body text, or the HTTP reason
                        // phrase when there is no error body.
                        val error = if (response.isSuccessful) null else response.errorBody()?.string() ?: response.message()
                        postValue(ApiResponse(response.body(), error))
                    }

                    override fun onFailure(call: Call<R>, t: Throwable) {
                        // A network or conversion failure has no body; when the throwable has no
                        // message, its toString is used.
                        postValue(ApiResponse(null, t.message ?: t.toString()))
                    }
                })
            }
        }
    }
}
