/*
 * Exposes sell-goods lookups to the UI as LiveData. Each method sets authProcessing to true,
 * starts a SellgoodsRepository request and maps its callbacks onto fields: onSuccess stores the
 * response and sets authSuccess to true, onFailed sets authSuccess to false and fills message, and
 * onStatusCode sets statuscode to false and fills errorStatuscode. Serial-number lookups fill
 * sellgoodsData and the min lookup fills sellgoodsDataviaMin, while the other fields are shared,
 * so observers cannot tell which request last set them.
 */
package com.smart.one_ka_partner_app.dashboard.Sellgoods

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.smart.one_ka_partner_app.models.SellGoodsResponseviaMin

class SellgoodsViewModel(app: Application) : AndroidViewModel(
    app!!
) {
    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val sellgoodsData = MutableLiveData<SellGoodsResponseviaMin>()
    /**
     * This class only ever sets it to false, as a signal that an error code arrived.
     */
    val statuscode = MutableLiveData<Boolean>()
    val errorStatuscode = MutableLiveData<Int>()
    val sellgoodsDataviaMin = MutableLiveData<SellGoodsResponseviaMin>()

    fun getSellGoods(serialNumber:String) {
        // setValue must run on the main thread. On Android, Retrofit delivers enqueue callbacks on
        // the main thread, so the callbacks below can use setValue as well.
        authProcessing.setValue(true)
        // Each call builds a new repository, and with it a new HTTP client.
        val repository: SellgoodsRepository = SellgoodsRepository(getApplication())
        repository.getSellGoods(serialNumber, object : SellgoodsDataSource.SellgoodsviaMin {
            override fun onSuccess(response: SellGoodsResponseviaMin) {
                    sellgoodsData.setValue(response)
                authSuccess.setValue(true)
                authProcessing.setValue(false) }

            override fun onFailed(errorMessage: String) {
                authSuccess.setValue(false)
                authProcessing.setValue(false)
                message.setValue(errorMessage) }

            // When the error body parses, onFailed runs first, so message is set before
            // errorStatuscode.
            override fun onStatusCode(errorCode: Int) {
                statuscode.setValue(false)
                errorStatuscode.setValue(errorCode)
                authProcessing.setValue(false)
            }
        })

    }

    /**
     * Same request as getSellGoods; a 404, which sends only a code, clears authProcessing and
     * sets errorStatuscode.
     */
    fun getSellGoodsConfirmation(serialNumber:String) {
        authProcessing.setValue(true)
        val repository: SellgoodsRepository = SellgoodsRepository(getApplication())
        repository.getSellGoods(serialNumber, object : SellgoodsDataSource.SellgoodsviaMin {
            override fun onSuccess(response: SellGoodsResponseviaMin) {
                sellgoodsData.setValue(response)
                authSuccess.setValue(true)
                authProcessing.setValue(false) }

            override fun onFailed(errorMessage: String) {
                authSuccess.setValue(false)
                authProcessing.setValue(false)
                message.setValue(errorMessage) }

            override fun onStatusCode(errorCode: Int) {
                statuscode.setValue(false)
                errorStatuscode.setValue(errorCode)
                authProcessing.setValue(false)
            }
        })

    }

    fun getSellGoodsviaMin(min:String) {
        authProcessing.setValue(true)
        val repository: SellgoodsRepository = SellgoodsRepository(getApplication())
        repository.getSellGoodsviaMin(min, object : SellgoodsDataSource.SellgoodsviaMin {
            override fun onSuccess(response: SellGoodsResponseviaMin) {
                sellgoodsDataviaMin.setValue(response)
                authSuccess.setValue(true)
                authProcessing.setValue(false) }

            override fun onFailed(errorMessage: String) {
                authSuccess.setValue(false)
                authProcessing.setValue(false)
                message.setValue(errorMessage) }

            // For a 412 this can run twice, first with 412 and then with the parsed error's code,
            // so errorStatuscode ends up with the second value.
            override fun onStatusCode(errorCode: Int) {
                authProcessing.setValue(false)
                statuscode.setValue(false)
                errorStatuscode.setValue(errorCode)
            }
        })

    }
}
