package com.smart.one_ka_partner_app.paymaya

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.ActivationInquiryPaymayaResponse
import com.smart.one_ka_partner_app.models.BSLGetBalanceResponse
import com.smart.one_ka_partner_app.models.ExecuteReloadPaymayaResponse
import com.smart.one_ka_partner_app.models.GenerateMoneyCodeNew
import com.smart.one_ka_partner_app.models.LoginPaymayaResponse
import com.smart.one_ka_partner_app.models.PaymayaCheckRegResponse
import com.smart.one_ka_partner_app.models.ProcessMoneyCodePaymayaResponse
import com.smart.one_ka_partner_app.models.accessTokenPaymayaResponse
import com.smart.one_ka_partner_app.models.sendOtpLoginPaymayaResponse
import com.smart.one_ka_partner_app.models.verifyOtpLoginPaymayaResponse

/**
 * ViewModel of the e-wallet login, balance, money-in code and registration status calls. As in
 * PaymayaRegViewModel, each call publishes its results through LiveData, and the wallet calls
 * send the login token as user_token.
 */
class PaymayaViewModel(application: Application) : AndroidViewModel(application) {

    val authProcessing = MutableLiveData<Boolean>()
    val authTokenProcessing = MutableLiveData<Boolean>()
    val authSuccess = MutableLiveData<Boolean>()
    val authSuccessLogin = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val toastMessageFirstTime = MutableLiveData<String>()
    /**
     * The API error code of a failed login, such as NEG0019 when the device needs an OTP.
     */
    val paymayaErrorLoginCode = MutableLiveData<String>()
    val paymayaErrorLoginCodeFirstTime = MutableLiveData<String>()
    /**
     * The HTTP status that a failed call reports, such as 401, 422 or 504.
     */
    val aPIResponseCode = MutableLiveData<Int>()
    val paymayaAccessToken = MutableLiveData<String>()
    val paymayaLoginToken = MutableLiveData<String>()
    val paymayaOtpID = MutableLiveData<String>()
    val paymayaDeviceToken = MutableLiveData<String>()
    val loginPaymayaResponse = MutableLiveData<LoginPaymayaResponse>()
    val paymayaWalletBalance = MutableLiveData<String>()
    /**
     * True when the balance call failed, so the wallet needs a new login.
     */
    val isLoginPaymaya = MutableLiveData<Boolean>()
    val processMoneyCodePaymaya = MutableLiveData<ProcessMoneyCodePaymayaResponse>()
    val onErrorProcessCodeResponseCodeMessage = MutableLiveData<String>()
    val executeReloadPaymaya = MutableLiveData<ExecuteReloadPaymayaResponse>()
    val generateMoneyInCodeResponse = MutableLiveData<GenerateMoneyCodeNew>()
    val paymayaRegStatus = MutableLiveData<PaymayaCheckRegResponse>()
    val activationInquiryPaymaya = MutableLiveData<ActivationInquiryPaymayaResponse>()

    fun isLoading(): LiveData<Boolean> = authProcessing

    /**
     * Marks a call as running and returns the repository that makes it.
     */
    private fun repository(): PaymayaTokenRepository {
        authProcessing.value = true
        return PaymayaTokenRepository(getApplication())
    }

    private fun json(vararg pairs: Pair<String, String>) =
        JsonObject().apply { pairs.forEach { addProperty(it.first, it.second) } }

    private fun succeeded() {
        authSuccess.value = true
        authProcessing.value = false
    }

    private fun failed(errMsg: String) {
        authSuccess.value = false
        authProcessing.value = false
        toastMessage.value = errMsg
    }

    fun paymayaAccessToken() {
        authTokenProcessing.value = true
        PaymayaAccessTokenRepository(getApplication()).paymayaAccessToken(
            object : PaymayaTokenDataSource.PaymayaAccessTokenDataSource {
                override fun onSuccess(partners: accessTokenPaymayaResponse) {
                    authTokenProcessing.value = false
                    paymayaAccessToken.value = partners.userToken
                }

                override fun onFailed(errMsg: String) {
                    authTokenProcessing.value = false
                    authSuccess.value = false
                    toastMessage.value = errMsg
                }

                override fun onResponseCode(code: Int) {
                    aPIResponseCode.value = code
                }
            })
    }

    fun paymayaAccessTokenDashBoard() = paymayaAccessToken()

    fun authPaymaya(min: String, password: String, deviceToken: String) =
        login(min, password, deviceToken, toastMessage, paymayaErrorLoginCode)

    fun authPaymayaFirstTime(min: String, password: String, deviceToken: String) =
        login(min, password, deviceToken, toastMessageFirstTime, paymayaErrorLoginCodeFirstTime)

    /**
     * The login token is published before the response and authSuccessLogin, so it is stored
     * before the screen moves on.
     */
    private fun login(
        min: String,
        password: String,
        deviceToken: String,
        toast: MutableLiveData<String>,
        errorCode: MutableLiveData<String>
    ) {
        repository().authPaymaya(
            json("min" to min, "password" to password, "device_token" to deviceToken),
            object : PaymayaRegDataSource.LoginPaymayaDataSource {
                override fun onSuccess(response: LoginPaymayaResponse) {
                    authProcessing.value = false
                    paymayaLoginToken.value = response.token
                    loginPaymayaResponse.value = response
                    authSuccessLogin.value = true
                }

                override fun onFailed(errMsg: String) {
                    authProcessing.value = false
                    authSuccessLogin.value = false
                    toast.value = errMsg
                }

                override fun onFailedErrorCode(errCode: String) {
                    errorCode.value = errCode
                }
            })
    }

    fun sendOtpPaymaya(min: String) {
        repository().sendOtpPaymaya(json("min" to min), object : PaymayaTokenDataSource.LoginSendOTPDataSource {
            override fun onSuccess(otp: sendOtpLoginPaymayaResponse) {
                authProcessing.value = false
                paymayaOtpID.value = otp.otpId
            }

            override fun onFailed(errMsg: String) = failed(errMsg)
        })
    }

    fun verifyOtpPaymaya(otpId: String, code: String) {
        repository().verifyOtpPaymaya(json("otp_id" to otpId, "otp_code" to code),
            object : PaymayaTokenDataSource.LoginVerifyOTPDataSource {
                override fun onSuccess(otp: verifyOtpLoginPaymayaResponse) {
                    authProcessing.value = false
                    paymayaDeviceToken.value = otp.deviceToken
                }

                override fun onFailed(errMsg: String) = failed(errMsg)
            })
    }

    /**
     * A success also clears isLoginPaymaya; a failure sets it.
     */
    fun getPaymayaWalletBalance(token: String) {
        repository().getPaymayaWalletBalance(json("user_token" to token), object : PaymayaTokenDataSource.PaymayaAuthDataSource {
            override fun onSuccess(partners: BSLGetBalanceResponse) {
                paymayaWalletBalance.value = partners.availableBalance.value
                succeeded()
                isLoginPaymaya.value = false
            }

            override fun onFailed(errMsg: String) {
                failed(errMsg)
                isLoginPaymaya.value = true
            }

            override fun onResponseCode(code: Int) {
                aPIResponseCode.value = code
            }
        })
    }

    fun processMoneyCode(token: String, code: String) {
        repository().processMoneyCode(json("user_token" to token, "code" to code),
            object : PaymayaTokenDataSource.ProcessMoneyDataSource {
                override fun onSuccess(partners: ProcessMoneyCodePaymayaResponse) {
                    processMoneyCodePaymaya.value = partners
                    succeeded()
                }

                override fun onFailed(errMsg: String) = failed(errMsg)

                override fun onResponseCode(code: Int) {
                    aPIResponseCode.value = code
                }

                override fun onResponseCodeMessage(errorCodeMsg: String) {
                    onErrorProcessCodeResponseCodeMessage.value = errorCodeMsg
                }
            })
    }

    fun executeReloadPaymaya(token: String, reloadId: String) {
        repository().executeReloadPaymaya(reloadId, json("user_token" to token),
            object : PaymayaTokenDataSource.ExecuteReloadPaymayaDataSource {
                override fun onSuccess(partners: ExecuteReloadPaymayaResponse) {
                    executeReloadPaymaya.value = partners
                    succeeded()
                }

                override fun onFailed(errMsg: String) = failed(errMsg)

                override fun onResponseCode(code: Int) {
                    aPIResponseCode.value = code
                }
            })
    }

    fun generateMoneyInCode(token: String, amount: String) {
        repository().generateMoneyInCode(json("user_token" to token, "amount" to amount),
            object : PaymayaTokenDataSource.GenerateMoneyCodeResponse {
                override fun onSuccess(msg: GenerateMoneyCodeNew) {
                    generateMoneyInCodeResponse.value = msg
                    succeeded()
                }

                override fun onFailed(errMsg: String) = failed(errMsg)

                override fun onResponseCode(code: Int) {
                    authProcessing.value = false
                    aPIResponseCode.value = code
                }
            })
    }

    /**
     * The status checks leave authSuccess alone on success: the summary screen leaves on true.
     */
    private val regStatus = object : PaymayaTokenDataSource.CheckRegStatusPaymayaDataSource {
        override fun onSuccess(otp: PaymayaCheckRegResponse) {
            authProcessing.value = false
            paymayaRegStatus.value = otp
        }

        override fun onFailed(errMsg: String) = failed(errMsg)

        override fun onResponseCode(code: Int) {
            authProcessing.value = false
            aPIResponseCode.value = code
        }
    }

    fun verifyPaymayaRegistration() = repository().verifyPaymayaRegistration(regStatus)

    fun checkRegStatusPaymaya(verificationId: String) = repository().checkRegStatusPaymaya(verificationId, regStatus)

    fun activationInquiryPaymaya() {
        PaymayaNoneTokenRepository(getApplication()).activationInquiryPaymaya(
            object : PaymayaTokenDataSource.ActivationInquiryDataSource {
                override fun onSuccess(partners: ActivationInquiryPaymayaResponse) {
                    activationInquiryPaymaya.value = partners
                }

                override fun onFailed(errMsg: String) {
                    toastMessage.value = errMsg
                }

                override fun onResponseCode(code: Int) {
                    aPIResponseCode.value = code
                }
            })
    }

    fun removePayMayaDeclinedStatus() {
        PaymayaNoneTokenRepository(getApplication()).removePayMayaDeclinedStatus(
            object : PaymayaTokenDataSource.GenericResponseCode {
                override fun onSuccess() {
                    authSuccess.value = true
                }

                override fun onFailed(errMsg: String) {
                    toastMessage.value = errMsg
                }

                override fun onResponseCode(code: Int) {
                    aPIResponseCode.value = code
                }
            })
    }

    fun addConsumers(mobile: String, firstName: String, middleName: String, lastName: String) {
        repository().addConsumers(
            json("mobile" to mobile, "first_name" to firstName, "middle_name" to middleName, "last_name" to lastName),
            object : PaymayaTokenDataSource.GenericWithResponseCode {
                override fun onSuccess(msg: String) = succeeded()

                override fun onFailed(errMsg: String) = failed(errMsg)

                override fun onResponseCode(code: Int) {
                    aPIResponseCode.value = code
                }
            })
    }
}
