/*
 * Wraps each inventory API call in an asynchronous Retrofit request and turns its outcome into
 * calls on the matching SalesInventoryDataSource callback. Every method follows the same path: it
 * enqueues the call and passes the parsed body on success. Otherwise it parses the error body as
 * GenericMessageResponse with Gson and reports the first error's text, or a fixed fallback message
 * if that parsing throws. A fixed connection message comes from onFailure. The methods share no
 * state beyond the API returned by getApi(), so they can be called in any order, and results
 * arrive later through the callbacks rather than as return values.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.models.BrandProductResponseID
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.ItemBrandandProductResponse
import com.smart.one_ka_partner_app.models.ItemCatalogResponse
import com.smart.one_ka_partner_app.models.ItemProductTypeResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Needs a Context only to hand to SessionRepository. Callers must cope with the cases noted below
 * where a callback gets no call at all.
 */
class ItemCatalogRepository(context: Context) : SessionRepository(context) {

    /**
     * Requests one page of the inventory list. On success the body and its meta are passed as
     * separate arguments, so the callback gets paging data without unpacking the body itself.
     */
    fun getListInventory(page:String, callback:SalesInventoryDataSource.ItemCatalogListResponse){
        getApi().getListInventory(page).enqueue(object :Callback<ItemCatalogResponse>{
            override fun onResponse(
                call: Call<ItemCatalogResponse>,
                response: Response<ItemCatalogResponse>
            ) {
                val res = response.body()
                // Success needs both a 2xx status and a non-null body. A 2xx with no body takes
                // the error branch, where the missing error body ends in the catch and the fixed
                // message.
                if (response.isSuccessful && res != null){
                    callback.successful(res,res.meta)
                }else{
                    try {
                        val gson = GsonBuilder().create()
                        // errorBody() is null for a successful response and for a null response,
                        // which makes Gson return null. The errors access below then throws and
                        // control moves to the catch, as it also does for malformed JSON.
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        // only the first reported error is shown
                        for (i in errorResponse.errors){
                            // If errors is empty, the loop never runs and no callback method is
                            // called. Otherwise the detail field of the first entry is passed on.
                            callback.failed(i.detail)
                            break
                        }
                    }catch (E:Exception){
                        callback.failed("Failed to load data, Please try again later")
                    }
                }
            }
            // Retrofit calls this when the request could not complete or its response could not be
            // processed. t is ignored and the same connection message is sent every time.
            override fun onFailure(call: Call<ItemCatalogResponse>?, t: Throwable?) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    } 
    
    /**
     * Sends a new inventory item as raw JSON. The reply body is never read, only its presence is
     * checked, so onSuccess always receives the literal "success".
     */
    fun postInventory(jsonObject: JsonObject, callback:SalesInventoryDataSource.GenericResponse){
        getApi().postInventory(jsonObject).enqueue(object :Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>?,
                response: Response<ResponseBody>?
            ) {
                val res = response?.body()
                // Here the response is declared nullable, so every use is guarded. A null response
                // goes to the error branch and ends in the catch through the null error body.
                if (response != null && response.isSuccessful && res != null){
                    callback.onSuccess("success")
                }else{
                    try {
                        // A 422 is reported through onStatusCode before the error body is parsed.
                        // So a 422 with a parsable error gives onStatusCode then onFailed, an
                        // unparsable one gives onStatusCode then the fixed message, and an empty
                        // errors list gives only onStatusCode.
                        if (response!= null && response.code() == 422){
                            callback.onStatusCode(422)
                        }
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response?.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            // Create and update pass the first error's message field, while the
                            // read and delete methods pass detail.
                            callback.onFailed(i.message)
                            break
                        }
                    }catch (E:Exception){
                        // The fallback text names the add action so the user can tell which
                        // request failed.
                        callback.onFailed("Add product failed, Please try again later")
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
    
    /**
     * Follows the same flow as postInventory, with Id selecting the item to change. The 422
     * handling and use of message are identical; only the fallback text differs.
     */
    fun updateInventory(Id:String, jsonObject: JsonObject, callback:SalesInventoryDataSource.GenericResponse){
        getApi().updateInventory(Id,jsonObject).enqueue(object :Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>?,
                response: Response<ResponseBody>?
            ) {
                val res = response?.body()
                if (response != null && response.isSuccessful && res != null){
                    callback.onSuccess("success")
                }else{
                    try {
                        if (response!= null && response.code() == 422){
                            callback.onStatusCode(422)
                        }
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response?.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            callback.onFailed(i.message)
                            break
                        }
                    }catch (E:Exception){
                        callback.onFailed("Update failed, Please try again later")
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
    
    /**
     * Fetches one brand and passes the whole body on success. Unlike create and update, no status
     * code is reported separately, so a 422 here produces only onFailed.
     */
    fun getBrandById(Id:String, callback:SalesInventoryDataSource.BrandandProductResponseID){
        getApi().getBrandById(Id).enqueue(object :Callback<BrandProductResponseID>{
            override fun onResponse(
                call: Call<BrandProductResponseID>?,
                response: Response<BrandProductResponseID>?
            ) {
                val res = response?.body()
                if (response != null && response.isSuccessful && res != null){
                    callback.onSuccess(res)
                }else{
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response?.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            callback.onFailed(i.detail)
                            break
                        }
                    }catch (E:Exception){
                        callback.onFailed("Request failed, Please try again later")
                    }
                }
            }
            override fun onFailure(call: Call<BrandProductResponseID>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }  
    
    /**
     * Same as getBrandById, sharing its callback type and response model; only the endpoint
     * differs.
     */
    fun getProductById(Id:String, callback:SalesInventoryDataSource.BrandandProductResponseID){
        getApi().getProductById(Id).enqueue(object :Callback<BrandProductResponseID>{
            override fun onResponse(
                call: Call<BrandProductResponseID>?,
                response: Response<BrandProductResponseID>?
            ) {
                val res = response?.body()
                if (response != null && response.isSuccessful && res != null){
                    callback.onSuccess(res)
                }else{
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response?.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            callback.onFailed(i.detail)
                            break
                        }
                    }catch (E:Exception){
                        callback.onFailed("Request failed, Please try again later")
                    }
                }
            }
            override fun onFailure(call: Call<BrandProductResponseID>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
    
    /**
     * Deletes by Id. As in postInventory, success requires a non-null body, and onSuccess always
     * receives "success" rather than anything from the reply.
     */
    fun deleteInventoryById(Id:String, callback:SalesInventoryDataSource.GenericResponse){
        getApi().deleteInventoryById(Id).enqueue(object :Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>?,
                response: Response<ResponseBody>?
            ) {
                val res = response?.body()
                if (response != null && response.isSuccessful && res != null){
                    callback.onSuccess("success")
                }else{
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response?.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            callback.onFailed(i.detail)
                            break
                        }
                    }catch (E:Exception){
                        callback.onFailed("Request failed, Please try again later")
                    }
                }
            }
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
    
    /**
     * Loads the brand list with no paging argument. It reports through BrandandProductResponse,
     * the same callback type and model that getInventoryProducts uses.
     */
    fun getInventoryBrands(callback:SalesInventoryDataSource.BrandandProductResponse){
        getApi().getInventoryBrands().enqueue(object :Callback<ItemBrandandProductResponse>{
            override fun onResponse(
                call: Call<ItemBrandandProductResponse>,
                response: Response<ItemBrandandProductResponse>
            ) {
                // The success check is split here, unlike the methods above. A 2xx reply is never
                // sent to the error branch, whatever its body holds.
                if (response.isSuccessful){
                    val res = response.body()
                    // With a 2xx status and a null body, neither onSuccess nor onFailed is called,
                    // so the caller is left waiting with no result.
                    if (res != null){
                        callback.onSuccess(res)
                    }
                }else{
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            callback.onFailed(i.detail)
                            break
                        }
                    }catch (E:Exception){
                        callback.onFailed("Failed to load Brand, Please try again later")
                    }
                }
                
            }
            override fun onFailure(call: Call<ItemBrandandProductResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
    
    /**
     * Both page and type are passed to the API as strings. The result uses the same model and
     * callback type as the brand list, so one callback can serve both.
     */
    fun getInventoryProducts(page:String,type:String, callback:SalesInventoryDataSource.BrandandProductResponse){
        getApi().getInventoryProducts(page,type).enqueue(object :Callback<ItemBrandandProductResponse>{
            override fun onResponse(
                call: Call<ItemBrandandProductResponse>,
                response: Response<ItemBrandandProductResponse>
            ) {
                if (response.isSuccessful){
                    val res = response.body()
                    // A 2xx with a null body again calls no callback method, as in
                    // getInventoryBrands.
                    if (res != null){
                        callback.onSuccess(res)
                    }
                }else{
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            // Only the first error's detail reaches the caller. An empty errors
                            // list produces no call.
                            callback.onFailed(i.detail)
                            break
                        }
                    }catch (E:Exception){
                        callback.onFailed("Failed to load Product, Please try again later")
                    }
                }
            }
            override fun onFailure(call: Call<ItemBrandandProductResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
    
    /**
     * Loads product types into ProductTypeResponse, using the same split success check as the
     * brand and product lists.
     */
    fun getInventoryProductTypes(page:String, callback:SalesInventoryDataSource.ProductTypeResponse){
        getApi().getInventoryProductTypes().enqueue(object :Callback<ItemProductTypeResponse>{
            override fun onResponse(
                call: Call<ItemProductTypeResponse>,
                response: Response<ItemProductTypeResponse>
            ) {
                if (response.isSuccessful){
                    val res = response.body()
                    if (res != null){
                        // This is reached only for a 2xx with a non-null body. A null body calls
                        // neither callback method.
                        callback.onSuccess(res)
                    }
                }else{
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        errorResponse = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java)
                        for (i in errorResponse.errors){
                            callback.onFailed(i.detail)
                            break
                        }
                    }catch (E:Exception){
                        // Reached when the error body is absent or cannot be read as
                        // GenericMessageResponse.
                        callback.onFailed("Failed to load Product Type, Please try again later")
                    }
                }
            }
            // Sends the same connection text as every other method, so the message alone does not
            // say which request lost its connection.
            override fun onFailure(call: Call<ItemProductTypeResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
    
    
}
