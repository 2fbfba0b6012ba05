/*
 * Groups the listener interfaces that the Paymaya repositories call back into once a request
 * finishes. Most nested interfaces pair an onSuccess carrying the typed response model with an
 * onFailed carrying a ready-to-show message. Most also add onResponseCode, so a repository can
 * pass a raw HTTP status, such as 401 or 422 from PaymayaNoneTokenRepository, for the caller to
 * handle itself. A repository chooses the interface whose callbacks match the outcomes it reports.
 */
package com.smart.one_ka_partner_app.paymaya

import com.smart.one_ka_partner_app.models.ActivationInquiryPaymayaResponse
import com.smart.one_ka_partner_app.models.BSLGetBalanceResponse
import com.smart.one_ka_partner_app.models.ExecuteReloadPaymayaResponse
import com.smart.one_ka_partner_app.models.GenerateMoneyCodeNew
import com.smart.one_ka_partner_app.models.PaymayaCheckRegResponse
import com.smart.one_ka_partner_app.models.PaymayaTokenResponse
import com.smart.one_ka_partner_app.models.PaymayaWalletCurrentBalance
import com.smart.one_ka_partner_app.models.ProcessMoneyCodePaymayaResponse
import com.smart.one_ka_partner_app.models.accessTokenPaymayaResponse
import com.smart.one_ka_partner_app.models.checkRegisteredPaymayaResponse
import com.smart.one_ka_partner_app.models.sendOtpLoginPaymayaResponse
import com.smart.one_ka_partner_app.models.verifyOtpLoginPaymayaResponse

/**
 * The outer interface reports a status through onResponse as a String, while the nested ones use
 * an Int in onResponseCode.
 */
interface PaymayaTokenDataSource{

    fun onSuccess(wallet:String)
    fun onFailed(errMsg: String)
    fun onResponse(responseCode:String)

    interface PaymayaTokenResponseDataSource{
        fun onSuccess(partners: PaymayaTokenResponse)
        fun onFailed(errMsg: String)
    }

    interface CheckRegisteredPaymayaDataSource{
        fun onSuccess(partners: checkRegisteredPaymayaResponse)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    interface ActivationInquiryDataSource{
        fun onSuccess(partners: ActivationInquiryPaymayaResponse)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    /**
     * Besides the bare code, this listener can also receive a status message through
     * onResponseCodeMessage.
     */
    interface ProcessMoneyDataSource{
        fun onSuccess(partners: ProcessMoneyCodePaymayaResponse)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
        fun onResponseCodeMessage(errorCodeMsg: String)
    }

    interface PaymayaAuthDataSource{
        fun onSuccess(partners: BSLGetBalanceResponse)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    interface ExecuteReloadPaymayaDataSource{
        fun onSuccess(partners: ExecuteReloadPaymayaResponse)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    interface CheckRegStatusPaymayaDataSource{
        fun onSuccess(otp: PaymayaCheckRegResponse)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    /**
     * The two OTP listeners have no onResponseCode, so every failure reaches them as text only.
     */
    interface LoginSendOTPDataSource{
        fun onSuccess(otp: sendOtpLoginPaymayaResponse)
        fun onFailed(errMsg: String)
    }

    interface LoginVerifyOTPDataSource{
        fun onSuccess(otp: verifyOtpLoginPaymayaResponse)
        fun onFailed(errMsg: String)
    }

    /**
     * paymayaAccessToken calls onFailed and then onResponseCode(504) on a gateway timeout, so both
     * callbacks fire for one request.
     */
    interface PaymayaAccessTokenDataSource{
        fun onSuccess(partners: accessTokenPaymayaResponse)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    /**
     * removePayMayaDeclinedStatus uses this listener, and its onSuccess takes no value because the
     * response body is not read.
     */
    interface GenericResponseCode{
        fun onSuccess()
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    /**
     * Success here carries only a String rather than a response model.
     */
    interface GenericWithResponseCode{
        fun onSuccess(msg: String)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    interface GenerateMoneyCodeResponse{
        fun onSuccess(msg: GenerateMoneyCodeNew)
        fun onFailed(errMsg: String)
        fun onResponseCode(code: Int)
    }

    /**
     * This listener has no status-code callback, so failures arrive only as messages.
     */
    interface PaymayaWallet{
        fun onSuccess(wallet: PaymayaWalletCurrentBalance)
        fun onFailed(errMsg: String)
    }
}
