/*
 * Runs sell-goods lookups by serial number or by min through the Retrofit API that
 * SellgoodsSession sets up, and turns each outcome into calls on a SellgoodsviaMin callback. Both
 * methods enqueue the call, so results arrive later through onResponse or onFailure. A successful
 * response with a body goes to onSuccess. An error body is parsed with Gson as
 * GenericMessageResponse, and the detail and code of its first error are passed on. Transport
 * failures give a fixed connection message.
 */
package com.smart.one_ka_partner_app.dashboard.Sellgoods

import android.content.Context
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponseDetails
import com.smart.one_ka_partner_app.models.SellGoodsResponseviaMin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellgoodsRepository(context: Context) : SellgoodsSession(context) {
    fun getSellGoods( serialnumber:String, callback: SellgoodsDataSource.SellgoodsviaMin) {
        val getSellGoodsInit: Call<SellGoodsResponseviaMin> = getApi().getSellGoods(serialnumber)
        getSellGoodsInit.enqueue(object : Callback<SellGoodsResponseviaMin?> {
            override fun onResponse(call: Call<SellGoodsResponseviaMin?>, response: Response<SellGoodsResponseviaMin?>) {
                // A successful status with no body falls through to the error branch.
                if (response.isSuccessful && response.body() != null) {
                    callback.onSuccess(response.body() !!)
                } else {
                    try {
                        // A 404 reports only the code, onStatusCode(404), and the error body is
                        // never read.
                        if(response.code()==404){
                            callback.onStatusCode(response.code())

                        }else{
                            val gson = GsonBuilder().create()
                            val pojo: GenericMessageResponse = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            val errors = pojo.errors.iterator()

                            // If errors is empty, this response produces no callback at all.
                            if (errors.hasNext()) {
                                val error: GenericMessageResponseDetails = errors.next()
                                callback.onFailed(error.detail)
                                callback.onStatusCode(error.code)
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when reading or parsing the error body throws; the message
                        // carries the HTTP code, e.g. "Failed to load Product (500)".
                        callback.onFailed("Failed to load Product (" + response.code() + ")")
                    }
                }
            }

            // Covers requests that got no HTTP response, such as network errors, so no status code
            // is reported.
            override fun onFailure(call: Call<SellGoodsResponseviaMin?>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please " +
                        "try again later.")
            }
        })
    }

    fun getSellGoodsviaMin( min:String, callback: SellgoodsDataSource.SellgoodsviaMin) {
        val getSellGoodsInit: Call<SellGoodsResponseviaMin> = getApi().getSellGoodsviaMin(min)
        getSellGoodsInit.enqueue(object : Callback<SellGoodsResponseviaMin?> {
            override fun onResponse(call: Call<SellGoodsResponseviaMin?>, response: Response<SellGoodsResponseviaMin?>) {
                if (response.isSuccessful && response.body() != null) {
                    callback.onSuccess(response.body() !!)
                } else {
                    try {
                        // After a 412 is reported, the error body is still parsed, so one response
                        // can call onStatusCode twice, e.g. 412 followed by the parsed error's
                        // code.
                        if(response.code()==412){
                            callback.onStatusCode(412)
                        }
                            val gson = GsonBuilder().create()
                            val pojo: GenericMessageResponse = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            val errors = pojo.errors.iterator()

                            if (errors.hasNext()) {
                                val error: GenericMessageResponseDetails = errors.next()
                                callback.onFailed(error.detail)
                                callback.onStatusCode(error.code)
                            }
                    } catch (e: Exception) {
                        // Unlike getSellGoods, a parse failure here gives a plain "Failed" without
                        // the HTTP code.
                        callback.onFailed("Failed")
                    }
                }
            }

            override fun onFailure(call: Call<SellGoodsResponseviaMin?>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please " +
                        "try again later.")
            }
        })
    }
}
