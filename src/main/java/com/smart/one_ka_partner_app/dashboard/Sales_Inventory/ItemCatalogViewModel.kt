/*
 * Exposes inventory items, brands, products and product types to the UI as LiveData, filled from
 * asynchronous ItemCatalogRepository calls. Each public method sets authProcessing to true, builds
 * a new repository, and passes it an anonymous callback that writes the result or error into the
 * fields below; most callbacks then clear authProcessing. The list, add, edit, delete and by-ID
 * calls report failure through message and outcome through authSuccess. The brand, product and
 * product-type loads report failure through errorMessage and leave authSuccess untouched. The
 * fields are shared by all calls, so overlapping requests overwrite each other and the last
 * callback to run wins.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.SalesInventoryDataSource.BrandandProductResponse
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.SalesInventoryDataSource.BrandandProductResponseID
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.SalesInventoryDataSource.GenericResponse
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.SalesInventoryDataSource.ProductTypeResponse
import com.smart.one_ka_partner_app.models.BrandProductResponseID
import com.smart.one_ka_partner_app.models.ItemBrandanProductData
import com.smart.one_ka_partner_app.models.ItemBrandandProductResponse
import com.smart.one_ka_partner_app.models.ItemCatalogResponse
import com.smart.one_ka_partner_app.models.ItemProductTypeData
import com.smart.one_ka_partner_app.models.ItemProductTypeResponse
import com.smart.one_ka_partner_app.models.PaginationMeta

/**
 * Extends AndroidViewModel so getApplication() can give each new ItemCatalogRepository a context
 * without holding an Activity; LiveData setValue must run on the main thread, so repository
 * callbacks must be delivered there.
 */
class ItemCatalogViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Outcome of the last finished list, add, edit, delete or by-ID request: true on success,
     * false on failure.
     */
    val authSuccess = MutableLiveData<Boolean>()
    /**
     * Shared busy flag: with two requests in flight, the first callback that clears it sets it
     * false while the other is still pending.
     */
    val authProcessing = MutableLiveData<Boolean>()
    /**
     * Error text from list, add, edit, delete and by-ID failures; brand, product and product-type
     * failures go to errorMessage instead.
     */
    val message = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    val itemList = MutableLiveData<ItemCatalogResponse>()
    /**
     * Paging data for itemList only; product and product-type paging use their own meta fields.
     */
    val meta = MutableLiveData<PaginationMeta>()
    val productSelectionMeta = MutableLiveData<PaginationMeta>()
    val brand = MutableLiveData<List<ItemBrandanProductData>>()
    val product = MutableLiveData<List<ItemBrandanProductData>>()
    /**
     * Holds only the name string of the fetched brand, not the whole record; productbyID works the
     * same way for products.
     */
    val brandbyID = MutableLiveData<String>()
    val productbyID = MutableLiveData<String>()
    val productTypeList = MutableLiveData<List<ItemProductTypeData>>()
    val productTypeSelectionMeta = MutableLiveData<PaginationMeta>()
    /**
     * Reset to false at the start of postInventory and set true only on its success, so an
     * observer sees a false-then-true change for each successful add.
     */
    val authSuccessAddProduct = MutableLiveData<Boolean>()

    /**
     * Only ever set to true in this class and never reset, so an observer must consume the event
     * itself.
     */
    val successmessageAdd = MutableLiveData<Boolean>()
    val successmessageEdit = MutableLiveData<Boolean>()

    /**
     * Set to true by the onStatusCode path of add and edit; the numeric code is dropped, and that
     * path leaves authProcessing and authSuccess unchanged.
     */
    val statuscode = MutableLiveData<Boolean>()

    /**
     * Unlike authProcessing, only getInventoryList touches this, so it tracks the item list alone.
     */
    val listIsLoading = MutableLiveData<Boolean>()

    /**
     * Page is passed as a string; the default "1" loads the first page. On success the items,
     * paging meta and flags are all updated in the same callback.
     */
    fun getInventoryList(page: String = "1") {
        authProcessing.value = true
        listIsLoading.value = true
        val repository = ItemCatalogRepository(getApplication())
        repository.getListInventory(page,  object : SalesInventoryDataSource.ItemCatalogListResponse {
            override fun successful(response: ItemCatalogResponse, metaData: PaginationMeta) {
                itemList.value = response
                meta.value = metaData
                authSuccess.value = true
                authProcessing.value = false
                listIsLoading.value = false
            }

            override fun failed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                message.value = errorMessage
                listIsLoading.value = false
            }
        })
    }

    /**
     * Builds the request body with the keys product_id, serial_number, min, imei, expiry_date and
     * item_status; mobileNumber goes under "min". Values are sent as given, so empty strings reach
     * the server unchanged.
     */
    fun postInventory(
        productId: String,
        serialNumber: String,
        mobileNumber: String,
        imei: String,
        expiryDate: String,
        itemStatus: String
    ) {
        authProcessing.value = true
        authSuccessAddProduct.value=false
        val jsonObject = JsonObject()
        jsonObject.addProperty("product_id", productId)
        jsonObject.addProperty("serial_number", serialNumber)
        jsonObject.addProperty("min", mobileNumber)
        jsonObject.addProperty("imei", imei)
        jsonObject.addProperty("expiry_date", expiryDate)
        jsonObject.addProperty("item_status", itemStatus)

        val repository = ItemCatalogRepository(getApplication())
        repository.postInventory(jsonObject, object : GenericResponse {
            override fun onSuccess(successMessage: String) {
                authSuccess.value = true
                authProcessing.value = false
                authSuccessAddProduct.value=true
                successmessageAdd.value = true
            }

            // Only flags that a status code arrived; which code it was is not kept.
            override fun onStatusCode(errorCode: Int) {
             statuscode.value = true
            }

            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                message.value = errorMessage
                authSuccessAddProduct.value=false
            }
        })
    }

    /**
     * Sends the same six-key body as postInventory, plus the item id used by the repository to
     * choose the record. Success signals successmessageEdit rather than authSuccessAddProduct.
     */
    fun updateInventory(
        id: String,
        productId: String,
        serialNumber: String,
        mobileNumber: String,
        imei: String,
        expiryDate: String,
        itemStatus: String
    ) {
        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("product_id", productId)
        jsonObject.addProperty("serial_number", serialNumber)
        jsonObject.addProperty("min", mobileNumber)
        jsonObject.addProperty("imei", imei)
        jsonObject.addProperty("expiry_date", expiryDate)
        jsonObject.addProperty("item_status", itemStatus)

        val repository = ItemCatalogRepository(getApplication())
        repository.updateInventory(id, jsonObject, object : GenericResponse {
            override fun onSuccess(successMessage: String) {
                authSuccess.value = true
                authProcessing.value = false
                successmessageEdit.value = true
            }
            override fun onStatusCode(errorCode: Int) {
                statuscode.value = true
            }

            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                message.value = errorMessage
            }
        })
    }

    /**
     * Calls repository.updateInventory with the same body and callbacks as updateInventory, so
     * observers cannot tell the two calls apart by the fields they set.
     */
    fun updateSellsGoodInventory(
        id: String,
        productId: String,
        serialNumber: String,
        mobileNumber: String,
        imei: String,
        expiryDate: String,
        itemStatus: String
    ) {
        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("product_id", productId)
        jsonObject.addProperty("serial_number", serialNumber)
        jsonObject.addProperty("min", mobileNumber)
        jsonObject.addProperty("imei", imei)
        jsonObject.addProperty("expiry_date", expiryDate)
        jsonObject.addProperty("item_status", itemStatus)

        val repository = ItemCatalogRepository(getApplication())
        repository.updateInventory(id, jsonObject, object : GenericResponse {
            override fun onSuccess(successMessage: String) {
                authSuccess.value = true
                authProcessing.value = false
                successmessageEdit.value = true
            }
            override fun onStatusCode(errorCode: Int) {
                statuscode.value = true
            }

            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                message.value = errorMessage
            }
        })
    }

    /**
     * On success only response.data.itemBrandanProduct.name is stored; a response without that
     * nested data is not handled here.
     */
    fun getBrandById(Id: String) {
        authProcessing.value = true
        val repository = ItemCatalogRepository(getApplication())
        repository.getBrandById(Id, object : BrandandProductResponseID {
            override fun onSuccess(response: BrandProductResponseID) {
                authSuccess.value = true
                authProcessing.value = false
                brandbyID.value = response.data.itemBrandanProduct.name
            }

            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                message.value = errorMessage
            }
        })
    }

    /**
     * Same flow as getBrandById but through repository.getProductById, storing the name in
     * productbyID.
     */
    fun getProductById(Id: String) {
        authProcessing.value = true
        val repository = ItemCatalogRepository(getApplication())
        repository.getProductById(Id, object : BrandandProductResponseID {
            override fun onSuccess(response: BrandProductResponseID) {
                authSuccess.value = true
                authProcessing.value = false
                productbyID.value = response.data.itemBrandanProduct.name
            }

            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                message.value = errorMessage
            }
        })
    }

    /**
     * Success sets only authSuccess and authProcessing; no list is refreshed here, so the caller
     * must call getInventoryList again to see the removal.
     */
    fun deleteInventporyById(Id: String) {
        authProcessing.value = true
        val repository = ItemCatalogRepository(getApplication())
        repository.deleteInventoryById(Id, object : GenericResponse {
            override fun onSuccess(successMessage: String) {
                authSuccess.value = true
                authProcessing.value = false
            }
            override fun onStatusCode(errorCode: Int) {
                TODO("Not yet implemented")
            }
            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                message.value = errorMessage

            }
        })
    }

    /**
     * Replaces the whole brand list with response.itemProductandBrand; no paging meta is kept for
     * brands.
     */
    fun getInventoryBrands() {
        authProcessing.value = true
        val repository = ItemCatalogRepository(getApplication())
        repository.getInventoryBrands(object : BrandandProductResponse {
            override fun onSuccess(response: ItemBrandandProductResponse) {
                brand.value = response.itemProductandBrand
                authProcessing.value = false
            }

            override fun onFailed(message: String) {
                authProcessing.value = false
                errorMessage.value = message
            }
        })
    }

    /**
     * The type filter defaults to an empty string and is passed as is. Each call replaces product
     * with the returned page rather than appending to it, and stores that page's meta in
     * productSelectionMeta.
     */
    fun getInventoryProducts(page: String = "1", type: String = "") {
        authProcessing.value = true
        val repository = ItemCatalogRepository(getApplication())
        repository.getInventoryProducts(page, type, object : BrandandProductResponse {
            override fun onSuccess(response: ItemBrandandProductResponse) {
                product.value = response.itemProductandBrand
                authProcessing.value = false
                productSelectionMeta.value = response.meta
            }

            override fun onFailed(message: String) {
                authProcessing.value = false
                errorMessage.value = message
            }
        })
    }

    /**
     * Like getInventoryProducts, each call replaces productTypeList with the returned page and
     * records its meta in productTypeSelectionMeta; failures go to errorMessage.
     */
    fun getInventoryProductTypes(page: String = "1") {
        authProcessing.value = true
        val repository = ItemCatalogRepository(getApplication())
        repository.getInventoryProductTypes(page, object : ProductTypeResponse {
            override fun onSuccess(response: ItemProductTypeResponse) {
                productTypeList.value = response.itemProductType
                authProcessing.value = false
                productTypeSelectionMeta.value = response.meta
            }

            override fun onFailed(message: String) {
                authProcessing.value = false
                errorMessage.value = message
            }
        })
    }
}
