/*
 * Holds the state of the suki screens as LiveData fields and fills them through a new
 * SukiRepository for each request. Each request method sets isLoading to true, builds any JSON
 * body, and passes an anonymous callback to the repository. That callback writes its result into
 * one or two outcome fields (a success flag, a list with its meta, a transaction, a duplicate
 * marker or errMessage) and then sets isLoading back to false. Screens observe the fields and call
 * clearObservers when done, which detaches that owner and queues null into every field, so a later
 * observer gets null rather than the last result.
 */
package com.smart.one_ka_partner_app.suki_list

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.SukiDataSource
import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.models.SukiData
import com.smart.one_ka_partner_app.models.SukiTrans
import com.smart.one_ka_partner_app.models.Transaction
import com.smart.one_ka_partner_app.repositories.SukiRepository

class SukiViewModel(app: Application) : AndroidViewModel(app) {

    val TAG = SukiViewModel::class.java.simpleName

    /**
     * These outcome flags and the empty and duplicate flags below are only ever set to true by a
     * callback and reset to null by nullValues, never set to false.
     */
    val addSukiSuccess = MutableLiveData<Boolean>()
    val removeSukiSuccess = MutableLiveData<Boolean>()
    val updateSukiSuccess = MutableLiveData<Boolean>()
    val sukiList = MutableLiveData<List<SukiData>>()
    /**
     * On an empty result sukiList is left as it was, so an observer may still hold the previous
     * list and must use this flag to tell the cases apart.
     */
    val emptyList = MutableLiveData<Boolean>()
    val sukiTransaction = MutableLiveData<Transaction>()
    val sukiTransactions = MutableLiveData<List<SukiTrans>>()
    val updateTransaction = MutableLiveData<Boolean>()
    val emptyTransactions = MutableLiveData<Boolean>()
    /**
     * Only getSukiList's success callback sets this, together with sukiList; transaction lists
     * come back without pagination data.
     */
    val meta = MutableLiveData<PaginationMeta>()
    val errMessage = MutableLiveData<String>()
    /**
     * Every request sets this to true first, and every one of its callback branches sets it back
     * to false.
     */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Holds the rejected mobile number, while duplicateSukiUpdate only carries a flag.
     */
    val duplicateSukiNumber = MutableLiveData<String>()
    val duplicateSukiUpdate = MutableLiveData<Boolean>()



    /**
     * Only observers of the given owner are removed; other owners stay attached and will receive
     * the nulls queued by nullValues.
     */
    fun clearObservers(owner: LifecycleOwner){
        addSukiSuccess.removeObservers(owner)
        removeSukiSuccess.removeObservers(owner)
        updateSukiSuccess.removeObservers(owner)
        sukiList.removeObservers(owner)
        emptyList.removeObservers(owner)
        sukiTransaction.removeObservers(owner)
        sukiTransactions.removeObservers(owner)
        updateTransaction.removeObservers(owner)
        emptyTransactions.removeObservers(owner)
        isLoading.removeObservers(owner)
        meta.removeObservers(owner)
        errMessage.removeObservers(owner)
        duplicateSukiNumber.removeObservers(owner)
        duplicateSukiUpdate.removeObservers(owner)

        nullValues()
    }

    /**
     * postValue applies the null later on the main thread, so a setValue made in the same
     * main-thread pass (for example isLoading = true from a request started right after
     * clearObservers) is overwritten by the queued null.
     */
    fun nullValues(){
        addSukiSuccess.postValue(null)
        removeSukiSuccess.postValue(null)
        updateSukiSuccess.postValue(null)
        sukiList.postValue(null)
        emptyList.postValue(null)
        sukiTransaction.postValue(null)
        sukiTransactions.postValue(null)
        updateTransaction.postValue(null)
        emptyTransactions.postValue(null)
        isLoading.postValue(null)
        meta.postValue(null)
        errMessage.postValue(null)
        duplicateSukiNumber.postValue(null)
        duplicateSukiUpdate.postValue(null)
    }

    fun addSuki(targetMobile: String){
        // setValue must run on the main thread, so these methods must be called there, and the
        // repository must invoke the callbacks there as well.
        isLoading.value = true

        val json = JsonObject()
        json.addProperty("target_mobile", targetMobile)

        // A fresh repository is built for each call, so no state carries over between requests.
        val repository = SukiRepository(getApplication<Application>())
        repository.addSuki(json, object : SukiDataSource.AddSuki{
            override fun onDuplicate() {
                // The number sent is kept so the screen can show which mobile was already added.
                duplicateSukiNumber.value = targetMobile
                isLoading.value = false
            }

            override fun onSuccess() {
                addSukiSuccess.value = true
                isLoading.value = false
            }
            override fun onFailed(errMsg: String) {
                errMessage.value = errMsg
                isLoading.value = false
            }
        })
    }

    fun removeSuki(targetMobile: String){
        isLoading.value = true

        val repository = SukiRepository(getApplication<Application>())
        repository.removeSuki(targetMobile, object : SukiDataSource.Generic{
            override fun onSuccess() {
                removeSukiSuccess.value = true
                isLoading.value = false
            }
            override fun onFailed(errMsg: String) {
                errMessage.value = errMsg
                isLoading.value = false
            }
        })
    }

    /**
     * targetMobile identifies the existing suki and goes to the repository separately; the
     * replacement number goes in the body under the same "target_mobile" key.
     */
    fun updateSuki(targetMobile: String, newMobile: String){
        isLoading.value = true

        val json = JsonObject()
        json.addProperty("target_mobile", newMobile)

        val repository = SukiRepository(getApplication<Application>())
        repository.updateSuki(targetMobile, json, object : SukiDataSource.UpdateSuki{
            override fun onDuplicate() {
                duplicateSukiUpdate.value = true
                isLoading.value = false
            }

            override fun onSuccess() {
                updateSukiSuccess.value = true
                isLoading.value = false
            }
            override fun onFailed(errMsg: String) {
                errMessage.value = errMsg
                isLoading.value = false
            }
        })
    }

    fun updateSukiTransaction(transactionId: String, amountPaid: String){
        isLoading.value = true

        val json = JsonObject()
        // The amount is sent as the string it was given; no parsing or range check happens here.
        json.addProperty("actual_amount", amountPaid)

        val repository = SukiRepository(getApplication<Application>())
        repository.updateSukiTransaction(transactionId, json, object : SukiDataSource.Generic{
            override fun onSuccess() {
                updateTransaction.value = true
                isLoading.value = false
            }
            override fun onFailed(errMsg: String) {
                errMessage.value = errMsg
                isLoading.value = false
            }
        })
    }

    /**
     * The page number is a string and defaults to "1"; the repository takes it after the callback.
     */
    fun getSukiList(page: String = "1"){
        isLoading.value = true

        val repository = SukiRepository(getApplication<Application>())
        repository.getSukiList(object : SukiDataSource.GetSukiList{
            override fun onEmpty() {
                emptyList.value = true
                isLoading.value = false
            }
            override fun onSuccess(sukis: List<SukiData>, metaData: PaginationMeta) {
                sukiList.value = sukis
                meta.value = metaData
                isLoading.value =false
            }
            override fun onFailed(errMsg: String) {
                errMessage.value = errMsg
                isLoading.value = false
            }
        }, page)
    }

    fun getSukiListTransactions(targetMobile: String, page: String = "1"
                                , dateFrom: String = "", dateTo: String = "", paymentStatus: String = ""){
        isLoading.value = true

        val repository = SukiRepository(getApplication<Application>())
        repository.getSukiListTransactions(targetMobile, object : SukiDataSource.GetSukiListTransactions{
            override fun onEmpty() {
                emptyTransactions.value = true
                isLoading.value = false
            }
            // Unlike getSukiList, no pagination meta is delivered here, so meta keeps whatever
            // value it last had.
            override fun onSuccess(transactions: List<SukiTrans>) {
                sukiTransactions.value = transactions
                isLoading.value = false
            }
            override fun onFailed(errMsg: String) {
                errMessage.value = errMsg
                isLoading.value = false
            }
        }, page, dateFrom, dateTo, paymentStatus)
    }

    /**
     * This request has no empty branch: it either stores the transaction or reports an error.
     */
    fun getTransaction(transactionId: String){
        isLoading.value = true

        val repository = SukiRepository(getApplication<Application>())
        repository.getTransaction(transactionId, object : SukiDataSource.TransactionHistory{
            override fun onSuccess(transaction: Transaction) {
                sukiTransaction.value = transaction
                isLoading.value = false
            }
            override fun onFailed(errMsg: String) {
                errMessage.value = errMsg
                isLoading.value = false
            }
        })
    }
}
