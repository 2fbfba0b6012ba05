/*
 * Exposes the wallet, load and Paymaya balances to the UI as LiveData by calling WalletRepository
 * and turning each callback into value updates. Every request first sets isLoading to true. Its
 * success or failure callback then clears isLoading and fills either the matching balance field or
 * message. Retrofit delivers these callbacks on the Android main thread, which is why value can be
 * set directly instead of through postValue. The user's id or mobile number is read from
 * SessionManager at each call rather than cached.
 */
package com.smart.one_ka_partner_app.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.models.PaymayaWalletCurrentBalance
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager

class WalletViewModel(app: Application) : AndroidViewModel(app) {
    val walletRepository: WalletRepository = WalletRepository(getApplication())
    val isLoading = MutableLiveData<Boolean>()
    val walletAmount = MutableLiveData<String>()
    val paymayaBalance = MutableLiveData<String>()
    val paymayaRequestFailed = MutableLiveData<Boolean>()
    val loadBalance = MutableLiveData<String>()
    val message = MutableLiveData<String>()
    val responseCode = MutableLiveData<String>()

    fun getWallet() {
        isLoading.value = true
        val id: String? = SessionManager(getApplication()).loggedInUser?.id

        walletRepository.getWallet(id!!, object : WalletDataSource {
            override fun onSuccess(wallet: String) {
                walletAmount.value = wallet
                isLoading.value = false
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            // Left empty because the repository's getWallet never invokes onResponse.
            override fun onResponse(responseCode: String) {

            }

        })
    }

    fun refreshLoadBalance() {
        isLoading.value = true
        // The mobile number is preferred, and the account email is used only when mobile is null.
        val min: String? = SessionManager(getApplication()).loggedInUser.mobile ?: AccountManager.getAccount().email
        try {
            if (min != null) {
                val jsonObject = JsonObject()
                // Drops the first character before sending, so "0123" is sent as "123". An empty
                // value throws here and is reported by the catch below as an unexpected error.
                jsonObject.addProperty("mobile", min.substring(1))
                walletRepository.getLoadBalance(jsonObject, object: WalletDataSource {
                    override fun onSuccess(load: String) {
                        loadBalance.value = load
                        isLoading.value = false
                    }

                    override fun onFailed(errMsg: String) {
                        isLoading.value = false
                        message.value = errMsg
                    }

                    // Runs right after onSuccess in the repository, so responseCode updates after
                    // loadBalance for the same response.
                    override fun onResponse(response: String) {
                        responseCode.value = response
                    }

                })
            } else {
                isLoading.value = false
                message.value = "Unexpected error. Please restart app."
            }
        } catch (exception : Exception) {
            isLoading.value = false
            message.value = "Unexpected error. Please restart app."
        }
    }

    /**
     * Read-only view of loadBalance, which both load-balance request methods fill.
     */
    fun getLoadBalance(): LiveData<String> = loadBalance

    /**
     * Sends the same request as refreshLoadBalance but with a caller-supplied number and a new
     * repository instance. Because there is no try here, an empty min throws
     * StringIndexOutOfBoundsException to the caller.
     */
    fun getLoadBalance(min : String) {
        isLoading.value = true
        val walletRepository = WalletRepository(getApplication())
        val jsonObject = JsonObject()
        jsonObject.addProperty("mobile", min.substring(1))
        walletRepository.getLoadBalance(jsonObject, object: WalletDataSource {
            override fun onSuccess(load: String) {
                loadBalance.value = load
                isLoading.value = false
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

            override fun onResponse(response: String) {
                responseCode.value = response
            }

        })
    }

    fun refreshPaymayaBalance() {
        isLoading.value = true
        val userId : String? = SessionManager(getApplication()).loggedInUser.id
        if (userId != null) {
            walletRepository.getPaymayaWallet(userId, object : WalletDataSource.PaymayaWallet{
                override fun onSuccess(wallet: PaymayaWalletCurrentBalance) {
                    paymayaBalance.value = wallet.amount.toString()
                    isLoading.value = false
                    // paymayaRequestFailed is set on both outcomes, so it reflects the latest
                    // completed Paymaya request.
                    paymayaRequestFailed.value = false
                }

                override fun onFailed(errMsg: String) {
                    message.value = errMsg
                    isLoading.value = false
                    paymayaRequestFailed.value = true
                }

            })
        }
    }
}
