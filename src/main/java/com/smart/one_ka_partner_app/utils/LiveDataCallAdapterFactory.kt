/*
 * Lets Retrofit service methods return LiveData<ApiResponse<T>> by giving Retrofit a
 * LiveDataCallAdapter for T. Retrofit calls get once for each method's return type. Returning null
 * leaves non-LiveData types to other factories. A LiveData that does not wrap a parameterized
 * ApiResponse fails with IllegalArgumentException.
 */
package com.smart.one_ka_partner_app.utils

import androidx.lifecycle.LiveData

import com.smart.one_ka_partner_app.LiveDataCallAdapter
import com.smart.one_ka_partner_app.models.ApiResponse

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {

        // verify return type is LiveData
        if (CallAdapter.Factory.getRawType(returnType) != LiveData::class.java) {
            return null
        }

        // The cast assumes LiveData carries a type argument; a raw LiveData return type fails
        // here.
        val observableType = CallAdapter.Factory.getParameterUpperBound(
            0,
            returnType as ParameterizedType
        )

        val rawObservableType = CallAdapter.Factory.getRawType(observableType)

        // check if response is enclosed in API Response
        if (rawObservableType !=  ApiResponse::class.java) {
            throw IllegalArgumentException("type must be a resource")
        }

        // check if response has type
        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException("resource must be parameterized")
        }

        // For LiveData<ApiResponse<User>>, observableType is ApiResponse<User> and bodyType is
        // User.
        val bodyType: Type = CallAdapter.Factory.getParameterUpperBound(0, observableType)

        return LiveDataCallAdapter<Any>(bodyType)
    }
}
