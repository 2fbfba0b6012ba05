/*
 * Each method builds one e-wallet call from getApi and reports to the caller's callback. It goes
 * through send where the reply maps straight onto the callback, and through dedicated Callback
 * classes otherwise. The send calls differ in which codes they pass on: authPaymaya passes the API
 * error code, bslProductID and addConsumers pass only non-2xx statuses, and executeReloadPaymaya
 * passes only 401 and 422.
 */
package com.smart.one_ka_partner_app.paymaya

import android.content.Context
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.repositories.SessionPaymayaRepository

/**
 * E-wallet login and wallet calls; they send the stored Paymaya-Access-Token, and the wallet
 * calls also carry the login token in their body.
 */
class PaymayaTokenRepository(context: Context) : SessionPaymayaRepository(context) {

    fun authPaymaya(json: JsonObject, callback: PaymayaRegDataSource.LoginPaymayaDataSource) {
        // onErrorCode is passed by name because onCode is skipped. onFailedErrorCode follows
        // onFailed only when the error body could be read.
        getApi().authPaymaya(json).send(callback::onSuccess, callback::onFailed, onErrorCode = callback::onFailedErrorCode)
    }

    fun sendOtpPaymaya(json: JsonObject, callback: PaymayaTokenDataSource.LoginSendOTPDataSource) {
        getApi().sentOtpPaymaya(json).enqueue(SentOtpPaymayaCallback(callback))
    }

    fun verifyOtpPaymaya(json: JsonObject, callback: PaymayaTokenDataSource.LoginVerifyOTPDataSource) {
        getApi().verifyOtpPaymaya(json).enqueue(VerifyOtpPaymayaCallback(callback))
    }

    fun displayQRcode(json: JsonObject, callback: PaymayaRegDataSource.PaymayaQRDataSource) {
        getApi().getQR(json).send(callback::onSuccess, callback::onFailed)
    }

    fun getPaymayaWalletBalance(json: JsonObject, callback: PaymayaTokenDataSource.PaymayaAuthDataSource) {
        getApi().getPaymayaWalletBalance(json).enqueue(WalletBalanceCallback(callback))
    }

    fun sendLoadPaymaya(json: JsonObject, callback: UserDataSource.GenericWithResponseCode) {
        getApi().sendLoadPaymaya(json).enqueue(SendLoadPaymayaCallback(callback))
    }

    fun bslProductID(callback: PaymayaRegDataSource.productIDDataSource) {
        // The list is copied into the MutableList the callback expects. A status such as 404
        // reaches onResponseCode as "404" after onFailed.
        getApi().bslProductID().send({ callback.onSuccess(it.toMutableList()) }, callback::onFailed,
            { if (it !in 200..299) callback.onResponseCode(it.toString()) })
    }

    fun generateMoneyInCode(json: JsonObject, callback: PaymayaTokenDataSource.GenerateMoneyCodeResponse) {
        getApi().generateMoneyInCode(json).enqueue(GenerateMoneyInCodeCallback(callback))
    }

    fun processMoneyCode(json: JsonObject, callback: PaymayaTokenDataSource.ProcessMoneyDataSource) {
        getApi().processMoneyCode(json).enqueue(ProcessMoneyCodeCallback(callback))
    }

    fun executeReloadPaymaya(reloadId: String, json: JsonObject, callback: PaymayaTokenDataSource.ExecuteReloadPaymayaDataSource) {
        // A 401 calls onFailed and then onResponseCode(401), while a 500 calls only onFailed.
        getApi().executeReloadPaymaya(reloadId, json).send(callback::onSuccess, callback::onFailed,
            { if (it == 401 || it == 422) callback.onResponseCode(it) })
    }

    fun verifyPaymayaRegistration(callback: PaymayaTokenDataSource.CheckRegStatusPaymayaDataSource) {
        getApi().verifyPaymayaRegistration().enqueue(VerifyPaymayaRegistrationCallback(callback))
    }

    fun checkRegStatusPaymaya(verificationId: String, callback: PaymayaTokenDataSource.CheckRegStatusPaymayaDataSource) {
        // Uses the same VerifyPaymayaRegistrationCallback as verifyPaymayaRegistration, but asks
        // about a given verificationId.
        getApi().checkRegStatusPaymaya(verificationId).enqueue(VerifyPaymayaRegistrationCallback(callback))
    }

    fun addConsumers(json: JsonObject, callback: PaymayaTokenDataSource.GenericWithResponseCode) {
        // The body text goes to onSuccess, and a non-2xx status goes to onResponseCode as an Int
        // after onFailed.
        getApi().addConsumers(json).send({ callback.onSuccess(it.string()) }, callback::onFailed,
            { if (it !in 200..299) callback.onResponseCode(it) })
    }
}
