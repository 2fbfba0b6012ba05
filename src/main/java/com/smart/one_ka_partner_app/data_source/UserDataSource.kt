/*
 * Callback types for login, PIN login, logout, MPIN, OTP, forgotten password and MPIN, address,
 * auto-replenish and generic requests. Each has a success method and a failure method that takes a
 * message. The names vary between successful and failed and onSuccess and onFailed. OnLogin,
 * OnMPIN, OTPLoginRequest, AutoReplenishData and GenericWithResponseCode also take an Int status,
 * so the caller can react to the code apart from the message.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.AddressResponse
import com.smart.one_ka_partner_app.models.LogInOTPResponse
import com.smart.one_ka_partner_app.models.LogOutDetails
import com.smart.one_ka_partner_app.models.RegistrationResponse
import com.smart.one_ka_partner_app.models.RegistrationResponsePin

/**
 * Callbacks of the user, login, OTP and profile requests.
 */
interface UserDataSource {
    interface OnLogin {
        fun successful(response: RegistrationResponse)
        fun failed(errorMessage: String)
        fun onResponseCode(code: Int)
    }

    interface OnLoginPin {
        fun successful(response: RegistrationResponsePin)
        fun failed(errorMessage: String)
    }

    interface OnLogout {
        fun onSuccess(response: LogOutDetails)
        fun onFailed(errorMessage: String)
    }

    /**
     * statusCode reports an expired session.
     */
    interface OnMPIN {
        fun onSuccess()
        fun onFailed(errorMessage: String)
        fun statusCode(errorCode: Int)
    }

    interface OTPRequest {
        fun successful()
        fun failed(errorMessage: String)
        /**
         * Apart from failed, OTPRequest has two more message outcomes, resendOtp and resendCode.
         */
        fun resendOtp(errorMessage: String)
        fun resendCode(errorMessage: String)
    }

    interface OTPLoginRequest {
        fun successful(login: LogInOTPResponse)
        fun failed(errorMessage: String)
        fun resendOtp(errorMessage: String)
        fun onResponseCode(code: Int)
    }

    interface ForgotPW {
        fun successful()
        fun failed(errorMessage: String)
    }

    interface ForgotMPIN {
        fun successful(message: String)
        fun failed(errorMessage: String)
    }

    interface OnAddress {
        fun successful(response: AddressResponse)
        fun failed(errorMessage: String)
    }

    interface AutoReplenishData {
        /**
         * The nested interface shares its name with the model, so the model type is written out in
         * full.
         */
        fun onSuccess(data: com.smart.one_ka_partner_app.models.AutoReplenishData)
        fun onFailed(errorMessage: String)
        fun onStatusCode(errorCode: Int)
    }

    interface GenericWithResponseCode {
        fun onSuccess()
        fun onFailed(errorMessage: String)
        /**
         * PaymayaTokenRepository.sendLoadPaymaya reports through this type, and the code here is
         * an Int.
         */
        fun onResponseCode(code: Int)
    }
}
