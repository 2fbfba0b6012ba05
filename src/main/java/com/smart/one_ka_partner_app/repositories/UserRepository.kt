/*
 * Wraps Retrofit calls of the session API. Each public method takes a Call from getApi(), adds a
 * fallback message and hands both to send, which enqueues the call and routes the reply to one of
 * the callback's methods. sendOtp and verifyOtp are the two shared shapes of the OTP calls: both
 * report success without the body, and both route connection errors to a separate resend method.
 * The change and forgot methods pass on the first success entry's text, or an empty string when
 * the list is empty.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.GenericRequestCallback
import com.smart.one_ka_partner_app.data_source.UserDataSource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Calls of the signed-in user (PIN, session, logout, OTP, profile, address, password), sent with
 * the session token. The outcome reaches the caller only through the callback passed in.
 */
class UserRepository(context: Context) : SessionRepository(context) {

    /**
     * A 2xx reply with a body goes to success. Any other reply goes to failed with the error
     * body's detail (else defaultMessage), except a 401 when sessionExpired is given. A request
     * that gets no reply goes to connectionFailed.
     */
    private fun <T> send(
        call: Call<T>,
        defaultMessage: String,
        failed: (String) -> Unit,
        connectionFailed: (String) -> Unit = failed,
        sessionExpired: ((Int) -> Unit)? = null,
        success: (T) -> Unit
    ) {
        // enqueue returns at once, so every public method returns Unit, and the outcome arrives
        // later through the callback.
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A 2xx reply with no body, such as a 204, has a null body and therefore goes to
                // failed, not to success.
                if (response.isSuccessful && body != null) {
                    success(body)
                } else if (response.code() == 401 && sessionExpired != null) {
                    sessionExpired(401)
                } else {
                    failed(parseGenericErrorMessages(response, defaultMessage))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Every transport error gives this same fixed text, whether the network is down or
                // the request timed out. t is not passed on.
                connectionFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * isResend only chooses the fallback message: true gives "Failed to resend OTP.". Connection
     * errors go to resendOtp instead of failed.
     */
    private fun sendOtp(call: Call<*>, callback: UserDataSource.OTPRequest, isResend: Boolean) =
        send(call, if (isResend) "Failed to resend OTP." else "Failed to send OTP.", callback::failed, callback::resendOtp) {
            callback.successful()
        }

    /**
     * A rejected code falls back to "Please enter correct OTP". Connection errors go to
     * resendCode.
     */
    private fun verifyOtp(call: Call<*>, callback: UserDataSource.OTPRequest) =
        send(call, "Please enter correct OTP", callback::failed, callback::resendCode) { callback.successful() }

    /**
     * statusCode is called when the session has expired.
     */
    fun authenticateMPIN(body: JsonObject, callback: UserDataSource.OnMPIN) =
        send(getApi().authViaMPIN(body), "Invalid PIN", callback::onFailed, sessionExpired = callback::statusCode) {
            callback.onSuccess()
        }

    /**
     * No sessionExpired is given, so a 401 on logout reaches onFailed with the parsed message.
     */
    fun logout(callback: UserDataSource.OnLogout) =
        send(getApi().logout(), "Failed to logout", callback::onFailed, success = callback::onSuccess)

    fun logoutOTP(body: JsonObject, callback: UserDataSource.OnLogout) =
        send(getApi().logoutOTP(body), "Failed to logout", callback::onFailed, success = callback::onSuccess)

    /**
     * An expired session fails with the message "401".
     */
    fun validateSession(callback: UserDataSource.OnLogout) =
        send(getApi().validateSession(), "Failed to validate session", callback::onFailed,
            sessionExpired = { callback.onFailed(it.toString()) }, success = callback::onSuccess)

    /**
     * isResend defaults to false, so a first request shows "Failed to send OTP.".
     */
    fun requestOTPForceLogout(body: JsonObject, callback: UserDataSource.OTPRequest, isResend: Boolean = false) =
        sendOtp(getApi().requestOTPForceLogout(body), callback, isResend)

    fun requestOtp(body: JsonObject, callback: UserDataSource.OTPRequest, isResend: Boolean = false) =
        sendOtp(getApi().requestOTP(body), callback, isResend)

    fun requestEmailOTPreg(body: JsonObject, callback: UserDataSource.OTPRequest, isResend: Boolean) =
        sendOtp(getApi().requestEmailOTPreg(body), callback, isResend)

    fun sendOtpCode(body: JsonObject, callback: UserDataSource.OTPRequest) =
        verifyOtp(getApi().sendOtpCode(body), callback)

    fun sendForgotMPINVerifyOtp(body: JsonObject, callback: UserDataSource.OTPRequest) =
        verifyOtp(getApi().sendForgotMPINOtpCode(body), callback)

    fun verifyEmailValidationOTP(body: JsonObject, callback: UserDataSource.OTPRequest) =
        verifyOtp(getApi().verifyEmailValidationOTP(body), callback)

    /**
     * The profile is the signed-in user's own, so retailerId is not sent.
     */
    fun updateProfile(retailerId: String, body: JsonObject, callback: UserDataSource.OnLogin) =
        send(getApi().updateProfile(body), "Failed to update profile", callback::failed, success = callback::successful)

    fun updateProfilePin(body: JsonObject, callback: UserDataSource.OnLoginPin) =
        send(getApi().updateProfilePIN(body), "Failed to update PIN", callback::failed, success = callback::successful)

    fun getAddress(retailerId: String, callback: UserDataSource.OnAddress) =
        send(getApi().getAddress(retailerId), "Failed to get address", callback::failed, success = callback::successful)

    fun saveAddress(retailerId: String, body: JsonObject, callback: UserDataSource.OnAddress) =
        send(getApi().saveAddress(retailerId, body), "Failed to save address", callback::failed, success = callback::successful)

    fun updateAddress(retailerId: String, addressId: String, body: JsonObject, callback: UserDataSource.OnAddress) =
        send(getApi().updateAddress(retailerId, addressId, body), "Failed to update address", callback::failed,
            success = callback::successful)

    fun changePassword(body: JsonObject, callback: GenericRequestCallback) =
        send(getApi().changePassword(body), "Failed to change password", callback::onFail) {
            // Passes the detail of the first success entry, or "" when the success list is empty.
            callback.onSuccess(it.success.firstOrNull()?.detail ?: "")
        }

    fun changeMPIN(body: JsonObject, callback: GenericRequestCallback) =
        send(getApi().changeMPIN(body), "Failed to change PIN", callback::onFail) {
            callback.onSuccess(it.success.firstOrNull()?.detail ?: "")
        }

    fun sendChangeForgotMPIN(body: JsonObject, callback: GenericRequestCallback) =
        send(getApi().changeForgotMPIN(body), "Failed to change PIN", callback::onFail) {
            callback.onSuccess(it.success.firstOrNull()?.detail ?: "")
        }

    fun forgotMPIN(body: JsonObject, callback: UserDataSource.ForgotMPIN) =
        send(getApi().forgotMPIN(body), "Failed to send OTP.", callback::failed) {
            // This response type exposes details rather than detail. The same empty-string rule
            // applies.
            callback.successful(it.success.firstOrNull()?.details ?: "")
        }
}
