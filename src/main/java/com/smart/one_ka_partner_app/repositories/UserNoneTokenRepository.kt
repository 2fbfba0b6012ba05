/*
 * Wraps the account endpoints reached through the base class's getApi(): password reset, phone and
 * email registration OTPs, registration, login OTP, password login, a header URL and registration
 * consents. Each method enqueues one asynchronous Retrofit call and turns its outcome into calls
 * on the supplied callback interface. A usable response body goes to the success callback.
 * Otherwise the errorBody JSON is parsed with Gson and the first error's text is forwarded, with a
 * fixed fallback message when parsing fails. Transport failures produce a fixed connectivity
 * message.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.auth.MinHeaderDataSource
import com.smart.one_ka_partner_app.data_source.ConsentsDataSource
import com.smart.one_ka_partner_app.data_source.RegisterDataSource
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.ChangePassErrorResponse
import com.smart.one_ka_partner_app.models.ConsentsResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.GenericSuccessNewMessageResponse
import com.smart.one_ka_partner_app.models.LogInOTPResponse
import com.smart.one_ka_partner_app.models.MINheaderURL
import com.smart.one_ka_partner_app.models.RegistrationErrorResponse
import com.smart.one_ka_partner_app.models.RegistrationResponse
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Response
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Adds no fields besides TAG, so each method call enqueues its own independent request. Results of
 * overlapping calls arrive in whatever order the server answers.
 */
class UserNoneTokenRepository(context: Context) : SessionNoneTokenRepository(context) {

    /**
     * Log tag used by authPassword's failure logging; simpleName gives the class name without its
     * package.
     */
    val TAG: String = UserNoneTokenRepository::class.java.simpleName


    /**
     * Sends the password-reset request and reports only success or a failure message to the
     * ForgotPW callback.
     */
    fun forgotPW(forgotData: JsonObject, callback: UserDataSource.ForgotPW) {
        getApi().forgotPW(forgotData).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: retrofit2.Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Success needs both a 2xx status and a non-null body. A 2xx with no body falls
                // through to error parsing: errorBody is null, Gson returns null for a null
                // string, and assigning that to the non-null mError throws, which lands in the
                // catch.
                if (response.isSuccessful && response.body() != null) {
                    callback.successful()
                    return
                }
                try {
                    val gson = GsonBuilder().create()
                    val mError: GenericMessageResponse = gson.fromJson(
                        response.errorBody()?.string(),
                        GenericMessageResponse::class.java
                    )
                    // The break makes only the first error's detail reach the callback. If the
                    // errors list is empty, neither successful nor failed is called.
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    // Catches malformed or absent error JSON, including the null-assignment
                    // failure described above, and reports a fixed message.
                    callback.failed("Problem with sending OTP")
                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Verifies the reset OTP with the same success and error handling as forgotPW, but uses a
     * different fallback message.
     */
    fun sendForgotPassVerifyOtp(jsonObject: JsonObject, callback: UserDataSource.ForgotPW) {
        getApi().sendForgotVerifyOtp(jsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: retrofit2.Call<ResponseBody>,
                response: Response<ResponseBody>?
            ) {

                // Without braces, the let runs only when the response is non-null and successful.
                // A successful response whose body is null continues into the try block.
                if (response != null && response.isSuccessful)
                    response.body()?.let {
                        callback.successful()
                        return
                    }

                // A null response makes the response!! inside this try throw NullPointerException.
                // The catch turns that into "Please enter correct OTP".
                try {
                    val gson = GsonBuilder().create()
                    val mError: GenericMessageResponse = gson.fromJson(
                        response!!.errorBody()?.string(),
                        GenericMessageResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.failed("Please enter correct OTP")
                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Submits the new password; its success check and first-error reporting match forgotPW.
     */
    fun confNewPW(forgotData: JsonObject, callback: UserDataSource.ForgotPW) {
        getApi().confirmNewPW(forgotData).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: retrofit2.Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    callback.successful()
                    return
                }
                try {
                    val gson = GsonBuilder().create()
                    val mError: GenericMessageResponse = gson.fromJson(
                        response.errorBody()?.string(),
                        GenericMessageResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.failed("Problem with setting new password")
                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Requests a registration OTP. Error bodies are read in the ChangePassErrorResponse shape.
     * isResend only changes the wording used in the catch path.
     */
    fun regRequestOTP(
        jsonObject: JsonObject,
        callback: UserDataSource.OTPRequest,
        isResend: Boolean = false
    ) {
        getApi().regRequestOTP(jsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: retrofit2.Call<ResponseBody>,
                response: Response<ResponseBody>?
            ) {
                // The success path calls successful() with no data; the body's contents are not
                // used.
                if (response != null && response.isSuccessful)
                    response.body()?.let {
                        callback.successful()
                        return
                    }

                try {
                    val gson = GsonBuilder().create()
                    val mError: ChangePassErrorResponse = gson.fromJson(
                        response?.errorBody()?.string(),
                        ChangePassErrorResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    // In this path two callbacks fire in order: failed with an OTP message, then
                    // resendOtp. For example, isResend=true gives "Failed to resend OTP." and the
                    // default false gives "Failed to send OTP.". A parsed error body only triggers
                    // failed.
                    callback.failed("Please enter correct OTP")
                    if (isResend) {
                        callback.resendOtp("Failed to resend OTP.")
                    } else {
                        callback.resendOtp("Failed to send OTP.")
                    }
                }
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                // Transport failures here are reported through resendOtp, not failed.
                callback.resendOtp("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Sends the registration OTP code. The response type is GenericSuccessNewMessageResponse, but
     * only its presence matters.
     */
    fun regSendOtpCode(jsonObject: JsonObject, callback: UserDataSource.OTPRequest) {
        getApi().regSendOtpCode(jsonObject).enqueue(object :
            Callback<GenericSuccessNewMessageResponse> {
            override fun onResponse(
                call: retrofit2.Call<GenericSuccessNewMessageResponse>,
                response: Response<GenericSuccessNewMessageResponse>?
            ) {
                if (response != null && response.isSuccessful)
                    response.body()?.let {
                        callback.successful()
                        return
                    }

                try {
                    val gson = GsonBuilder().create()
                    val mError: ChangePassErrorResponse = gson.fromJson(
                        response?.errorBody()?.string(),
                        ChangePassErrorResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.failed("Please enter correct OTP")
                }
            }

            // Connectivity failures go to resendCode, unlike the response paths, which use failed.
            override fun onFailure(call: retrofit2.Call<GenericSuccessNewMessageResponse>, t: Throwable) {
                callback.resendCode("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Submits registration data and, on a 2xx with a body, hands the parsed RegistrationResponse
     * to onSuccess.
     */
    fun registration(regData: JsonObject, callback: RegisterDataSource) {
        getApi().register(regData).enqueue(object : Callback<RegistrationResponse> {
            override fun onResponse(
                call: retrofit2.Call<RegistrationResponse>,
                response: Response<RegistrationResponse>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.onSuccess(it)
                        return
                    }
                }
                // Reached for non-2xx responses and for a 2xx with no body. A null errorBody ends
                // in the "Registration Failed" fallback.
                try {
                    val gson = GsonBuilder().create()
                    val mError: GenericMessageResponse = gson.fromJson(
                        response.errorBody()?.string(),
                        GenericMessageResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.onFailed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.onFailed("Registration Failed")
                }
            }
            override fun onFailure(call: retrofit2.Call<RegistrationResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Fetches the header URL. Error bodies are never parsed: any non-2xx status or missing body
     * yields "Failed to get header URL".
     */
    fun getMinHeaderURL(callback: MinHeaderDataSource.MINheaderURL) {
        getApi().getMinHeaderURL().enqueue(object : Callback<MINheaderURL> {
            override fun onResponse(
                call: retrofit2.Call<MINheaderURL>,
                response: Response<MINheaderURL>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.onSuccess(it)
                        return
                    }
                    response.body()?.let { callback.onSuccess(it) }
                }
                callback.onFailed("Failed to get header URL")
            }

            override fun onFailure(call: retrofit2.Call<MINheaderURL>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Requests a login OTP and passes the parsed LogInOTPResponse to successful. isResend is
     * accepted but not read here.
     */
    fun requestLoginOtp(
        jsonObject: JsonObject,
        callback: UserDataSource.OTPLoginRequest,
        isResend: Boolean = false
    ) {
        getApi().requestLoginOtp(jsonObject).enqueue(object : Callback<LogInOTPResponse> {
            override fun onResponse(
                call: retrofit2.Call<LogInOTPResponse>,
                response: Response<LogInOTPResponse>?
            ) {

                if (response != null && response.isSuccessful) {
                    response.body()?.let {
                        callback.successful(it)
                        return
                    }
                }
                // A null response throws here, outside any try. Codes 401, 404 and 400 are
                // reported through onResponseCode before the body is parsed, and parsing still
                // follows. For example, a 404 produces onResponseCode(404) and then a failed call.
                // A 500 only reaches failed.
                if (response!!.code() == 401) {
                    callback.onResponseCode(401)
                }
                if (response.code() == 404) {
                    callback.onResponseCode(404)
                }
                if (response.code() == 400) {
                    callback.onResponseCode(400)
                }

                // Error JSON uses the ChangePassErrorResponse shape. Any parse problem falls back
                // to "Invalid Credentials".
                try {

                    val gson = GsonBuilder().create()
                    val mError: ChangePassErrorResponse = gson.fromJson(
                        response.errorBody()?.string(),
                        ChangePassErrorResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.failed("Invalid Credentials")
                }
            }

            // Connectivity failures go to resendOtp, not failed.
            override fun onFailure(call: retrofit2.Call<LogInOTPResponse>, t: Throwable) {
                callback.resendOtp("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }



    /**
     * Password login: a 2xx with a body passes the RegistrationResponse to successful. Errors are
     * parsed like requestLoginOtp but without status-code reporting.
     */
    fun authPassword(jsonObject: JsonObject, callback: UserDataSource.OnLogin) {
        getApi().authLogin(jsonObject).enqueue(object :
            Callback<RegistrationResponse> {
            override fun onResponse(
                call: retrofit2.Call<RegistrationResponse>,
                response: Response<RegistrationResponse>?
            ) {

                if (response != null && response.isSuccessful)
                    response.body()?.let {
                        callback.successful(it)
                        return
                    }

                // A null response reaches this block. response?. yields null, Gson returns null,
                // and the non-null assignment throws, giving "Invalid Credentials".
                try {

                    val gson = GsonBuilder().create()
                    val mError: ChangePassErrorResponse = gson.fromJson(
                        response?.errorBody()?.string(),
                        ChangePassErrorResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.failed("Invalid Credentials")
                }
            }

            // Retrofit calls onFailure for converter exceptions as well as network errors, so a
            // body Gson cannot map onto RegistrationResponse arrives here.
            override fun onFailure(call: retrofit2.Call<RegistrationResponse>, t: Throwable) {
                Log.e(TAG, "DMS---> " + t)
                // The pattern matches Gson's message for JSON that starts with an array where an
                // object was expected. "" + t uses the throwable's toString, which includes that
                // message.
                val pattern: Pattern =
                    Pattern.compile("\\bExpected BEGIN_OBJECT but was BEGIN_ARRAY\\b")
                val matcher: Matcher = pattern.matcher("" + t)

                // A match is reported as onResponseCode(210) instead of a failure message. Any
                // other throwable, including real network errors, gets the connectivity text.
                if (matcher.find())
                    callback.onResponseCode(210)
                else
                    callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Requests an email OTP during registration. isResend is accepted but not read. Success and
     * errors are handled the same way as regSendOtpCode.
     */
    fun requestEmailOTPreg(
        jsonObject: JsonObject,
        callback: UserDataSource.OTPRequest,
        isResend: Boolean
    ) {
        getApi().requestEmailOTPreg(jsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: retrofit2.Call<ResponseBody>,
                response: Response<ResponseBody>?
            ) {

                if (response != null && response.isSuccessful)
                    response.body()?.let {
                        callback.successful()
                        return
                    }

                try {

                    val gson = GsonBuilder().create()
                    val mError: ChangePassErrorResponse = gson.fromJson(
                        response?.errorBody()?.string(),
                        ChangePassErrorResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.failed("Please enter correct OTP")
                }
            }

            // Unlike the phone OTP methods, transport failures here go to failed.
            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Verifies the email OTP. Status 401 is handled before any body parsing.
     */
    fun verifyEmailOTPreg(jsonObject: JsonObject, callback: UserDataSource.OTPRequest) {
        getApi().verifyEmailOTPreg(jsonObject).enqueue(object :
            Callback<GenericSuccessNewMessageResponse> {
            override fun onResponse(
                call: retrofit2.Call<GenericSuccessNewMessageResponse>,
                response: Response<GenericSuccessNewMessageResponse>?
            ) {
                // A null response returns without calling any callback.
                if (response == null) return

                if (response.isSuccessful)
                    response.body()?.let {
                        callback.successful()
                        return
                    }
                // A 401 ends with a fixed message, and its error body is never read.
                if (response.code() == 401) {
                    callback.failed("OTP verification failed. Please try again later")
                    return
                }

                // Other error codes are parsed as ChangePassErrorResponse. A 2xx with a null body
                // also lands here and, with no errorBody, ends in the catch message.
                try {

                    val gson = GsonBuilder().create()
                    val mError: ChangePassErrorResponse = gson.fromJson(
                        response.errorBody()?.string(),
                        ChangePassErrorResponse::class.java
                    )
                    for (error in mError.errors) {
                        callback.failed(error.detail)
                        break
                    }
                } catch (e: Exception) {
                    callback.failed("OTP Verification failed. Please try again later")
                }
            }

            override fun onFailure(call: retrofit2.Call<GenericSuccessNewMessageResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Loads consents for a category and group. Successful bodies go to successful. Errors are
     * split into three cases by status: 401, 422, and everything else.
     */
    fun getConsentsByGroup(category: String, group: String, callback: ConsentsDataSource.Consents) {
        getApi().getRegistrationConsentsByGroup(category, group).enqueue(object : Callback<ConsentsResponse> {
            override fun onResponse(call: retrofit2.Call<ConsentsResponse>, response: Response<ConsentsResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.successful(it)
                        return
                    }
                }
                // This first block finishes every status except 422. Only a 422 continues to the
                // second try.
                try {
                    if (response.code() == 401) {
                        val gson = GsonBuilder().create()
                        // Starts empty so that an empty errors list still calls failed, with an
                        // empty string.
                        var message = ""
                        val mError: RegistrationErrorResponse = gson.fromJson(
                            response.errorBody()?.string(),
                            RegistrationErrorResponse::class.java
                        )
                        for (error in mError.errors) {
                            // Assignment rather than append, and with the break only the first
                            // error's message plus a trailing newline is kept.
                            message = error.message + "\n"
                            break
                        }
                        callback.failed(message)
                        return
                    } else if (response.code() != 422) {
                        callback.failed("Failed to get consents")
                        return
                    }
                } catch (e: Exception) {
                    callback.failed("Failed to get consents")
                    return
                }
                try {
                    // A 422 body is read as GenericMessageResponse and uses its message field
                    // rather than detail, as other methods do. Returning inside the loop forwards
                    // only the first error. An empty list falls through to the generic text.
                    if (response.code() == 422) {
                        val gson = GsonBuilder().create()
                        val mError: GenericMessageResponse = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java
                        )
                        for (error in mError.errors) {
                            callback.failed(error.message)
                            return
                        }
                        callback.failed("Failed to get consents")
                        return
                    } else {
                        callback.failed("Failed to get consents")
                    }
                } catch (e: Exception) {
                    callback.failed("Failed to get consents")
                }
            }

            override fun onFailure(call: retrofit2.Call<ConsentsResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


}
