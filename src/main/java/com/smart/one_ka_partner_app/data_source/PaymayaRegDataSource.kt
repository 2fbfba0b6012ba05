/*
 * Callback types for the e-wallet registration flow: access token, QR, registration, login, OTP
 * send, verify and resend, password reset, consent, the country, fund source and work dropdowns,
 * ID types, image and video upload, upload links, review and product IDs. Every type has onSuccess
 * and onFailed. A few add a hook for a code, passed as text. The repositories in the paymaya
 * package call these, mostly through their shared send helper.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.BslProductID
import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya
import com.smart.one_ka_partner_app.models.LoginPaymayaResponse
import com.smart.one_ka_partner_app.models.PaymayaAccessTokenResponse
import com.smart.one_ka_partner_app.models.PaymayaOTPResponse
import com.smart.one_ka_partner_app.models.PaymayaQrResponse
import com.smart.one_ka_partner_app.models.PaymayaRegistrationDetails
import com.smart.one_ka_partner_app.models.PaymayaRegistrationReviewResponse
import com.smart.one_ka_partner_app.models.SourceFundsDropDownPaymaya
import com.smart.one_ka_partner_app.models.UploadLinksResponse
import com.smart.one_ka_partner_app.models.WorkDropDownPaymaya
import com.smart.one_ka_partner_app.models.forgotverifyotp
import com.smart.one_ka_partner_app.models.paymayaResendOTP
import com.smart.one_ka_partner_app.models.paymayaValidIDResponse
import com.smart.one_ka_partner_app.models.paymayaVerifyOTP
import com.smart.one_ka_partner_app.models.paymayaVideoResponse
import com.smart.one_ka_partner_app.models.paymayasendresetotp
import com.smart.one_ka_partner_app.models.typeDataDetails

/**
 * Callbacks of the e-wallet registration, QR, login and product calls. onFailed gets text meant
 * for display.
 */
interface PaymayaRegDataSource {
    interface PaymayaAccessTokenDataSource {
        fun onSuccess(accessTokenLog: PaymayaAccessTokenResponse)
        fun onFailed(errMsg: String)
    }

    interface PaymayaQRDataSource {
        fun onSuccess(qrdata: PaymayaQrResponse)
        fun onFailed(errMsg: String)
    }

    /**
     * onFailedErrorCode gets the API error code, after onFailed with its detail.
     */
    interface PaymayaRegistrationDatasource {
        fun onSuccess(regResponse: PaymayaRegistrationDetails)
        fun onFailed(errMsg: String)
        /**
         * PaymayaRegRepository.setRegisterOTP reports through its own RegisterOtpCallback rather
         * than send, so the order of calls is set there.
         */
        fun onFailedErrorCode(errMsg: String)
    }

    interface LoginPaymayaDataSource {
        fun onSuccess(response: LoginPaymayaResponse)
        fun onFailed(errMsg: String)
        /**
         * PaymayaTokenRepository.authPaymaya passes the API error code here, right after onFailed,
         * only when the error body could be read.
         */
        fun onFailedErrorCode(errCode: String)
    }

    interface setPaymayaCpVerification {
        fun onSuccess(cpVerResponse: PaymayaOTPResponse)
        fun onFailed(errMsg: String)
    }

    interface setPaymayaEmailVerification {
        fun onSuccess(otpverify: paymayaVerifyOTP)
        fun onFailed(errMsg: String)
    }

    interface setresendOTP {
        fun onSuccess(otpverify: paymayaResendOTP)
        fun onFailed(errMsg: String)
    }

    interface SendResetOtp {
        fun onSuccess(sendResetOtp: paymayasendresetotp)
        fun onFailed(errMsg: String)
    }

    interface forgotVerifyOtp {
        fun onSuccess(forgotVerifyOtp: forgotverifyotp)
        fun onFailed(errMsg: String)
    }

    interface resetPassword {
        /**
         * resetPassword gets the raw reply body as text, read with string().
         */
        fun onSuccess(resetPass: String)
        fun onFailed(errMsg: String)
    }

    interface setConsent {
        fun onSuccess(successMessage: String)
        fun onFailed(errMsg: String)
    }

    /**
     * onResponseCode gets the HTTP status of every reply, as text.
     */
    interface CountryDataSource {
        /**
         * The list arrives straight from the reply, so an empty list still counts as success.
         */
        fun onSuccess(CountryData: List<GenericDropDownPaymaya>)
        fun onFailed(errMessage: String)
        /**
         * The status comes after onSuccess or onFailed, for example "200" after a successful
         * reply.
         */
        fun onResponseCode(resCode: String)
    }

    interface SourceFundsDataSource {
        fun onSuccess(sourcefundsData: List<SourceFundsDropDownPaymaya>)
        fun onFailed(errMessage: String)
    }

    interface WorkDataSource {
        fun onSuccess(workNatureData: List<WorkDropDownPaymaya>)
        fun onFailed(errMessage: String)
    }

    interface ValidIDDataSource {
        /**
         * The parameter is nullable, but send only ever passes a non-null body.
         */
        fun onSuccess(type1list: typeDataDetails?)
        fun onFailed(errMessage: String)
    }

    interface ImageDataSource {
        fun onSuccess(images: paymayaValidIDResponse)
        fun onFailed(errMsg: String)
    }

    interface VideoDataSource {
        fun onSuccess(videouploader: paymayaVideoResponse)
        fun onFailed(errMsg: String)
    }

    interface UploadLinksDataSource {
        fun onSuccess(upload: UploadLinksResponse)
        fun onFailed(errMsg: String)
    }

    interface setRegisterReviewDetailsDataSource {
        fun onSuccess(response: PaymayaRegistrationReviewResponse)
        fun onFailed(errMsg: String)
    }

    /**
     * onResponseCode gets the HTTP status of a failed reply, as text.
     */
    interface productIDDataSource {
        /**
         * PaymayaTokenRepository.bslProductID copies the reply into a MutableList before it calls
         * this.
         */
        fun onSuccess(source: MutableList<BslProductID>)
        fun onFailed(errMsg: String)
        /**
         * Example: a 404 reply calls onFailed and then onResponseCode("404"). A 200 reply does not
         * reach this.
         */
        fun onResponseCode(code: String)
    }
}
