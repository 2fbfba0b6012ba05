/*
 * Holds the partner top-up screen's LiveData and loads partner wallets for the logged-in user.
 * Each load turns isLoading on, reads the user id from SessionManager and passes it to a new
 * AddFundRepository with a callback. That callback turns loading off and publishes either the
 * result or the error text, which observing fragments turn into UI.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.PaymayaPartners
import com.smart.one_ka_partner_app.pref.SessionManager

class AddFundViewModel(app: Application) : AndroidViewModel(app) {

    val TAG = AddFundViewModel::class.java.simpleName

    val partnerList: MutableLiveData<List<PaymayaPartners>> = MutableLiveData()
    val partnerItem: MutableLiveData<PaymayaPartners> = MutableLiveData()
    val message: MutableLiveData<String> = MutableLiveData()
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val authSuccess: MutableLiveData<Boolean> = MutableLiveData()
    val isSuccess: MutableLiveData<Boolean> = MutableLiveData()
    var bodyTopUpConsent: MutableLiveData<String> = MutableLiveData()
    val consentData:MutableLiveData<List<ConsentData>> = MutableLiveData()

    /**
     * Loads the whole partner list into partnerList. If the logged-in user has no id, the
     * repository is never called and loading is switched straight back off, so no spinner is left
     * showing; no message is posted in that case.
     */
    fun getWallets(){
        this.isLoading.value = true
        val sessionManager = SessionManager(getApplication())
        val repository = AddFundRepository(getApplication())
        val id = sessionManager.loggedInUser.id

        // apply returns the non-null id, so the run branch executes only when id is null; inside
        // apply, this is the id, hence the this@AddFundViewModel qualifier.
        id?.apply {
            repository.getWallet(this,object : OnAddFund{
                override fun onSuccess(partners: List<PaymayaPartners>) {
                    // Assigning value is only allowed on the main thread, so these callbacks must
                    // arrive there.
                    this@AddFundViewModel.isLoading.value = false
                    partnerList.value = partners
                }

                override fun onFailed(errMsg: String) {
                    this@AddFundViewModel.isLoading.value = false
                    this@AddFundViewModel.message.value = errMsg
                }

            })
        } ?: run { this.isLoading.value = false }
    }

    /**
     * Same flow as getWallets, but fetches a single partner for the given code and publishes it to
     * partnerItem.
     */
    fun getWallet(code:String){

        this.isLoading.value = true
        val sessionManager = SessionManager(getApplication())
        val repository = AddFundRepository(getApplication())
        val id = sessionManager.loggedInUser.id

        id?.apply {
            repository.getWalletWithInstruction(this,code,object : OnAddFund.OnAddFundItem{
                override fun onSuccess(partners: PaymayaPartners) {
                    this@AddFundViewModel.isLoading.value = false
                    partnerItem.value = partners
                }

                override fun onFailed(errMsg: String) {
                    this@AddFundViewModel.isLoading.value = false
                    this@AddFundViewModel.message.value = errMsg
                }

            })
        } ?: run { this.isLoading.value = false }
    }
}
