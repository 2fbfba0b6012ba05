/*
 * Exposes the Paymaya account flows to the screens as LiveData: access-token exchange, QR display,
 * sign-up with mobile and email OTP, OTP verification and resend, password reset, dropdown lists,
 * ID image and video uploads, upload links, and the final review submission. Each public method
 * builds a Gson JsonObject body where one is sent. It then creates a fresh repository bound to the
 * Application and passes it an anonymous callback that writes the outcome into the fields declared
 * beside that method. Many methods share authProcessing, authSuccess and toastMessage, so a screen
 * observing those sees whichever call answered last; the mobile OTP, email OTP, reset OTP, video
 * and review steps have their own progress flags. No method reads another method's result field,
 * so ids and tokens such as verification_id, otp_id or the upload URLs must be passed back in by
 * the caller as arguments.
 */
package com.smart.one_ka_partner_app.paymaya

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya
import com.smart.one_ka_partner_app.models.PaymayaAccessTokenResponse
import com.smart.one_ka_partner_app.models.PaymayaOTPResponse
import com.smart.one_ka_partner_app.models.PaymayaQrResponse
import com.smart.one_ka_partner_app.models.PaymayaRegistrationDetails
import com.smart.one_ka_partner_app.models.PaymayaRegistrationReviewResponse
import com.smart.one_ka_partner_app.models.PrimaryListDetails
import com.smart.one_ka_partner_app.models.RegisterReviewDetails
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

import java.io.File

class PaymayaRegViewModel(application: Application) : AndroidViewModel(application) {

    // Access Token
    val authSuccess = MutableLiveData<Boolean>()
    /**
     * Shared busy flag. A call sets it true when it starts and false in its callback. Because many
     * methods write it, two overlapping calls clear it as soon as the first one answers, even
     * while the second is still pending.
     */
    val authProcessing = MutableLiveData<Boolean>()
    /**
     * Carries the error text of every onFailed callback in this class, and also the review status
     * from registerReviewDetailsV2.
     */
    val toastMessage = MutableLiveData<String>()

    /**
     * Read-only view of the same toastMessage instance. Observers see identical values but cannot
     * post through it.
     */
    val readOnlyToastMessage: LiveData<String> get() = toastMessage

    /**
     * Only displayQRcode writes this flag. It sets it false when the call starts and true only
     * when that call fails.
     */
    val isLoginPaymaya= MutableLiveData<Boolean>()
    /**
     * Holds user_token from getAccessToken. That call leaves authSuccess untouched on both paths.
     */
    val AccessToken = MutableLiveData<String>()

    /**
     * Sends the retailer token and publishes the returned user_token in AccessToken. A failure
     * publishes its message in toastMessage.
     */
    fun getAccessToken(retailerToken: String) {

        // Raised before the request and lowered in both callbacks below.
        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("token", retailerToken)

        // A new repository is built on every call. The callback object is the only way its result
        // reaches this view model.
        PaymayaAccessTokenRepository((getApplication())).getAccessToken(
            jsonObject,
            object : PaymayaRegDataSource.PaymayaAccessTokenDataSource {

                override fun onFailed(errMsg: String) {
                    // These writes use setValue, which LiveData accepts only on the main thread,
                    // so the repository must deliver the callbacks there.
                    authProcessing.value = false
                    toastMessage.value = errMsg
                }

                override fun onSuccess(accessTokenLog: PaymayaAccessTokenResponse) {

                    authProcessing.value = false
                    AccessToken.value= accessTokenLog.user_token
                }


            }
        )

    }


    //  Display the QR Code
    val QrID = MutableLiveData<String>()
    val QrLocation = MutableLiveData<String>()
    val QrName =MutableLiveData<String>()

    /**
     * Holds the whole QR response, while the three fields below hold single values copied out of
     * it.
     */
    val QrDataAll = MutableLiveData<com.smart.one_ka_partner_app.models.PaymayaQrResponse>()

    /**
     * Sends the token under user_token and publishes the QR response. isLoginPaymaya is reset to
     * false first, so a later true means this attempt failed.
     */
    fun displayQRcode(devicetoken: String) {

        authProcessing.value = true
        isLoginPaymaya.value = false
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_token", devicetoken)
        PaymayaTokenRepository((getApplication())).displayQRcode(
            jsonObject, object : PaymayaRegDataSource.PaymayaQRDataSource {

                override fun onSuccess(qrdata: PaymayaQrResponse) {

                    authSuccess.value = true
                    authProcessing.value = false


                    // QrDataAll is set first. setValue notifies active observers at once, so an
                    // observer of QrDataAll fires before QrID, QrLocation and QrName hold the new
                    // values.
                    QrDataAll.value=qrdata

                    // Copies three fields of qrdata.m, one into each LiveData, without any checks.
                    QrID.value=qrdata.m.v
                    QrLocation.value=qrdata.m.t
                    QrName.value=qrdata.m.n

                }

                override fun onFailed(errMsg: String) {
                    authSuccess.value = false
                    authProcessing.value = false
                    toastMessage.value = errMsg
                    // Set last, after the toast, so a screen reacting to this flag already has the
                    // error message available.
                    isLoginPaymaya.value = true
                }


            }
        )


    }

    //  Register
    val verification_id = MutableLiveData<String>()
    /**
     * Receives the text from onFailedErrorCode, a path separate from onFailed that does not show a
     * toast.
     */
    val errorCodeCheckReg = MutableLiveData<String>()

    /**
     * Sends the five sign-up fields and, on success, publishes the returned verification_id. The
     * later methods that take a verification id as an argument do not read this field, so the
     * caller must pass it along.
     */
    fun setRegister(
        Fname: String,
        Lname: String,
        CpNumber: String,
        email: String,
        pass: String
    ) {

        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("first_name", Fname)
        jsonObject.addProperty("last_name", Lname)
        jsonObject.addProperty("mobile", CpNumber)
        jsonObject.addProperty("email", email)
        jsonObject.addProperty("password", pass)
        PaymayaRegRepository(getApplication())
            .setRegisterOTP(
                jsonObject,
                object : PaymayaRegDataSource.PaymayaRegistrationDatasource {
                    // Only errorCodeCheckReg and the console change on this path. authProcessing
                    // and authSuccess keep whatever values they had.
                    override fun onFailedErrorCode(errMsg: String) {
                        errorCodeCheckReg.value = errMsg
                        println("DMS->errorCodeCheckReg->$errMsg")
                    }

                    override fun onSuccess(regResponse: PaymayaRegistrationDetails) {
                        authSuccess.value = true
                        authProcessing.value = false
                        // authSuccess is set before this, so an observer of authSuccess that reads
                        // verification_id still sees the previous id.
                        verification_id.value = regResponse.verification_id
                        println("DMS-> 1stReg->" + regResponse.verification_id)
                    }

                    override fun onFailed(errMsg: String) {
                        authSuccess.value = false
                        authProcessing.value = false
                        toastMessage.value = errMsg
                    }
                }
            )
    }


    // -----------------------------end of register function  --------

    //  otp code
    val otp_id = MutableLiveData<String>()

    /**
     * Requests an OTP for the mobile number through sendOTP. The body carries min, where
     * setOTPEmailver carries email instead. The verification_id parameter shadows the field of the
     * same name, so the argument is what gets sent.
     */
    fun setOTP(
        verification_id: String,
        identity_type: String,
        min: String,
        otp_type: String
    ) {
        // Uses its own flag instead of authProcessing, so a mobile and an email OTP request are
        // tracked separately.
        authProcessingMinOTP.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("verification_id", verification_id)
        jsonObject.addProperty("identity_type", identity_type)
        jsonObject.addProperty("min", min)
        jsonObject.addProperty("otp_type", otp_type)

        PaymayaRegRepository(getApplication())
            .sendOTP(
                jsonObject,
                object : PaymayaRegDataSource.setPaymayaCpVerification {
                    override fun onSuccess(cpVerResponse: PaymayaOTPResponse) {
                        authProcessingMinOTP.value = false
                        // Only otp_id receives the result. Email_otp_id is left unchanged.
                        otp_id.value = cpVerResponse.otpId

                    }

                    override fun onFailed(errMsg: String) {
                        authProcessingMinOTP.value = false
                        // The failure path leaves authSuccess unchanged.
                        toastMessage.value = errMsg
                    }
                }
            )


    }
    /**
     * Declared below setOTP but initialised when the instance is constructed, before any method
     * can run.
     */
    val authProcessingMinOTP = MutableLiveData<Boolean>()


    // set otp for email
    val Email_otp_id = MutableLiveData<String>()
    /**
     * Email counterpart of setOTP. It uses the same sendOTP call and callback type, but publishes
     * into Email_otp_id and authProcessingEmailOTP, so its result never overwrites the mobile one.
     */
    fun setOTPEmailver(regVerID: String, identity_type: String,  otp_type: String, email: String) {
        authProcessingEmailOTP.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("verification_id", regVerID)
        jsonObject.addProperty("otp_type", otp_type)

        jsonObject.addProperty("identity_type", identity_type)
        jsonObject.addProperty("email", email)

        PaymayaRegRepository(getApplication())
            .sendOTP(
                jsonObject,
                object : PaymayaRegDataSource.setPaymayaCpVerification {
                    override fun onSuccess(cpVerResponse: PaymayaOTPResponse) {
                        authProcessingEmailOTP.value = false
                        Email_otp_id.value = cpVerResponse.otpId
                    }

                    override fun onFailed(errMsg: String) {
                        authProcessingEmailOTP.value = false
                        toastMessage.value = errMsg
                    }
                }
            )


    }
    /**
     * Initialised with the instance, like authProcessingMinOTP.
     */
    val authProcessingEmailOTP = MutableLiveData<Boolean>()

    //  --------------------     verify otp     -----------------------
    val device_token = MutableLiveData<String>()

    /**
     * Posts otp_id and otp_code and publishes device_token on success. The otp_id parameter
     * shadows the field of the same name, so neither otp_id nor Email_otp_id is read here.
     */
    fun verifyOTP(otp_id: String, otp_code: String) {
        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("otp_id", otp_id)
        jsonObject.addProperty("otp_code", otp_code)

        PaymayaRegRepository(getApplication())
            .verifyOTP(

                jsonObject, object : PaymayaRegDataSource.setPaymayaEmailVerification {
                    override fun onSuccess(otpverify: paymayaVerifyOTP) {
                        authSuccess.value = true
                        authProcessing.value = false
                        // authSuccess and authProcessing are set first, so observers of those
                        // flags run before device_token changes.
                        device_token.value = otpverify.device_token
                    }

                    override fun onFailed(errMsg: String) {
                        authSuccess.value = false
                        authProcessing.value = false
                        toastMessage.value = errMsg
                    }
                }
            )
    }

 //------------------- end of verify otp function -----------------------------

    //  resend otp
    val resendOTPCode = MutableLiveData<String>()

    /**
     * Asks for the code behind an existing otp_id to be sent again. The otp_id in the response
     * goes to resendOTPCode, not to otp_id or Email_otp_id, so observers of those fields see no
     * change.
     */
    fun resendotp(otp_id: String) {

        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("otp_id", otp_id)

        PaymayaRegRepository(getApplication())
            .resendOTP(
                jsonObject, object : PaymayaRegDataSource.setresendOTP {
                    override fun onSuccess(otpverify: paymayaResendOTP) {
                        authSuccess.value = true
                        authProcessing.value = false
                        // resendOTPCode is written after both flags, so an observer of authSuccess
                        // still reads the previous code.
                        resendOTPCode.value = otpverify.otp_id
                    }

                    override fun onFailed(errMsg: String) {
                        authSuccess.value = false
                        authProcessing.value = false
                        toastMessage.value = errMsg
                    }
                }
            )


    }

    // send reset otp function

    val otpid = MutableLiveData<String>()
    /**
     * Progress flag used only by sendresetotp.
     */
    val processingotp = MutableLiveData<Boolean>()
    /**
     * Filled from identity.email in the sendresetotp response.
     */
    val email = MutableLiveData<String>()


    /**
     * Sends no request body, because the repository call takes only the callback. It reports
     * progress through processingotp, not authProcessing, and leaves authSuccess untouched.
     */
    fun sendresetotp() {
        processingotp.value = true
        PaymayaRegRepository(getApplication())
            .sendresetotp(
                object : PaymayaRegDataSource.SendResetOtp {
                    override fun onSuccess(sendResetOtp: paymayasendresetotp) {
                        // otpid and email are both set before processingotp drops, so an observer
                        // of processingotp can read both.
                        otpid.value = sendResetOtp.otp_id
                        email.value = sendResetOtp.identity.email
                        processingotp.value = false
                        Log.v("otpcode -> ", sendResetOtp.otp_id)
                    }

                    override fun onFailed(errMsg: String) {
                        processingotp.value = false
                        toastMessage.value = errMsg
                    }
                }
            )
    }

    // forgot verify otp

    val forgotpasswordtoken = MutableLiveData<String>()

    /**
     * Takes the same body shape as verifyOTP, otp_id plus otp_code. It uses a different repository
     * call, and its result, forgot_password_token, lands in forgotpasswordtoken.
     */
    fun forgotverifyotp(otp_id: String, otp_code: String) {

        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("otp_id", otp_id)
        jsonObject.addProperty("otp_code", otp_code)

        PaymayaRegRepository(getApplication())
            .forgotverifyotp(
                jsonObject, object : PaymayaRegDataSource.forgotVerifyOtp {
                    override fun onSuccess(forgotVerifyOtp: forgotverifyotp) {
                        authSuccess.value = true
                        authProcessing.value = false
                        // forgotpasswordtoken is the only output of this call. No method here
                        // reads it back.
                        forgotpasswordtoken.value = forgotVerifyOtp.forgot_password_token

                    }

                    override fun onFailed(errMsg: String) {
                        authSuccess.value = false
                        authProcessing.value = false
                        toastMessage.value = errMsg
                    }
                }
            )
    }

    // reset password

    fun resetpassword(min: String, new_password: String, token: String) {

        // The token argument is sent under the key reset_password_token, next to min and
        // new_password. Success sets authSuccess and only logs the returned string.
        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("min", min)
        jsonObject.addProperty("new_password", new_password)
        jsonObject.addProperty("reset_password_token", token)

        PaymayaRegRepository(getApplication())
            .resetPassword(
                jsonObject, object : PaymayaRegDataSource.resetPassword {
                    override fun onSuccess(resetPass: String) {
                        authSuccess.value = true
                        authProcessing.value = false
                        Log.v("resetverifyotp -> ", resetPass)

                    }

                    override fun onFailed(errMsg: String) {
                        authSuccess.value = false
                        authProcessing.value = false
                        toastMessage.value = errMsg
                    }
                }
            )
    }


    // set consent api
    fun setConsent() {

        // No body is sent. The failure path uses the shared authSuccess, authProcessing and
        // toastMessage trio.
        authProcessing.value = true
        PaymayaRegRepository(getApplication())
            .setConsent(
                object : PaymayaRegDataSource.setConsent {
                    override fun onSuccess(successMessage: String) {
                        TODO("Not yet implemented")
                    }

                    override fun onFailed(errMsg: String) {
                        authSuccess.value = false
                        authProcessing.value = false
                        toastMessage.value = errMsg
                    }
                }
            )
    }


    // Dropdown Spinner
    // country list
    val CountryList = MutableLiveData<List<GenericDropDownPaymaya>>()
    /**
     * Written by loadCountry's onResponseCode, which is a separate callback from onSuccess and
     * onFailed.
     */
    val APIResponseCode = MutableLiveData<String>()



    /**
     * Fetches the country dropdown. CountryList is set before authSuccess, so an observer of
     * authSuccess that reads CountryList sees the new list.
     */
    fun loadCountry() {
        authProcessing.value = true
        PaymayaRegRepository(getApplication()).getCountry(
            object : PaymayaRegDataSource.CountryDataSource {
                override fun onSuccess(CountryData: List<GenericDropDownPaymaya>) {
                    authProcessing.value = false
                    CountryList.value = CountryData
                    authSuccess.value = true
                }

                override fun onFailed(errMessage: String) {
                    authProcessing.value = false
                    authSuccess.value = false
                    toastMessage.value = errMessage
                }

                override fun onResponseCode(resCode:String){
                    // Only APIResponseCode changes here. The busy and success flags are left to
                    // the other two callbacks.
                    APIResponseCode.value = resCode

                }


            }
        )
    }
    // end of function of country list

    // sources list

    val SourceList = MutableLiveData<List<SourceFundsDropDownPaymaya>>()
    /**
     * Outcome flag for loadSourcefunds alone, kept apart from authSuccess.
     */
    val SourceAuthSuccess = MutableLiveData<Boolean>()

    /**
     * Does not touch authProcessing. Progress and outcome are reported only through SourceList,
     * SourceAuthSuccess and, on failure, toastMessage.
     */
    fun loadSourcefunds() {
        PaymayaRegRepository(getApplication()).getSourcefunds(
            object : PaymayaRegDataSource.SourceFundsDataSource {
                override fun onSuccess(sourcefundsData: List<SourceFundsDropDownPaymaya>) {
                    // The list is published before the flag, so an observer of SourceAuthSuccess
                    // finds SourceList already filled.
                    SourceList.value = sourcefundsData
                    SourceAuthSuccess.value = true

                }

                override fun onFailed(errMessage: String) {
                    toastMessage.value = errMessage
                    SourceAuthSuccess.value = false

                }
            }
        )
    }


    /**
     * Filled only by loadWorkNature.
     */
    val WorkNature = MutableLiveData<List<WorkDropDownPaymaya>>()
    /**
     * Outcome flag for loadWorkNature alone.
     */
    val workAuthSuccess = MutableLiveData<Boolean>()

    /**
     * Follows the same pattern as loadSourcefunds: no shared busy flag, the list is set before
     * workAuthSuccess, and errors go to toastMessage.
     */
    fun loadWorkNature() {
        PaymayaRegRepository(getApplication()).getWorkNature(
            object : PaymayaRegDataSource.WorkDataSource {
                override fun onSuccess(workNatureData: List<WorkDropDownPaymaya>) {
                    WorkNature.value = workNatureData
                    workAuthSuccess.value = true

                }

                override fun onFailed(errMessage: String) {
                    toastMessage.value = errMessage
                    workAuthSuccess.value = false

                }
            }
        )
    }


    // validID card primary


    val ValidID = MutableLiveData<List<PrimaryListDetails>>()

    /**
     * No success or busy flag is written on either path. A null response leaves ValidID unchanged,
     * and the console print below runs in both cases.
     */
    fun loadValidID() {
        PaymayaRegRepository(getApplication()).getValidID(
            object : PaymayaRegDataSource.ValidIDDataSource {
                override fun onSuccess(type1list: typeDataDetails?) {
                    type1list?.apply {
                        // Inside apply, type1 is read from the non-null response, and only its
                        // primary list is published.
                        ValidID.value = type1.primary
                    }
                    println("loadValidID > onSuccess - $type1list")
                }

                override fun onFailed(errMessage: String) {
                    toastMessage.value = errMessage

                }
            }
        )
    }



    // upload image for valid credentials
    val front_id_resource_link = MutableLiveData<String>()
    /**
     * Together with front_id_resource_link, holds the two links returned by setImageFrontBack.
     */
    val back_id_resource_link = MutableLiveData<String>()
    /**
     * Uploads both ID images with the verification id in one repository call and, on success,
     * publishes the front and back resource links.
     */
    fun setImageFrontBack(filefront: File, fileback: File, verification_id: String){

        authProcessing.value = true
        PaymayaRegUploadImageRepository(getApplication()).setImageID(
            filefront,
            fileback,
            verification_id,
            object : PaymayaRegDataSource.ImageDataSource {
                override fun onSuccess(images: paymayaValidIDResponse) {
                    authSuccess.value = true
                    authProcessing.value = false
                    // The two links are concatenated with no separator, for the log only.
                    Log.v("logmessagereviewmodel", images.front_id_resource_link + images.back_id_resource_link)
                    front_id_resource_link.value = images.front_id_resource_link
                    back_id_resource_link.value = images.back_id_resource_link
                }


                override fun onFailed(errMsg: String) {
                    authSuccess.value = false
                    authProcessing.value = false
                    toastMessage.value = errMsg
                }
            }
        )
    }

    //------------------------------------------------------------------------------------
    //-- Video Recording --

    val video_upload_resource_link = MutableLiveData<String>()
    /**
     * Read-only view of video_upload_resource_link.
     */
    val videoUrl: LiveData<String> get() = video_upload_resource_link

    val authVideoUploadProcessing = MutableLiveData<Boolean>()
    /**
     * Read-only view of authVideoUploadProcessing.
     */
    val isProcessing: LiveData<Boolean> get() = authVideoUploadProcessing

    /**
     * Uses authVideoUploadProcessing and authSuccessVideoUpload instead of the shared flags, so an
     * ID upload running at the same time does not clear the video spinner.
     */
    fun setVideo(
        filevideo: File, validationId: String
    ) {

        authVideoUploadProcessing.value = true
        PaymayaRegUploadVideoRepository(getApplication()).setVideoRecording(
            filevideo,
            validationId,
            object : PaymayaRegDataSource.VideoDataSource {
                override fun onSuccess(videouploader: paymayaVideoResponse) {
                    authSuccessVideoUpload.value = true
                    authVideoUploadProcessing.value = false
                    Log.v("videoviewmodelsuccess", videouploader.toString())

                    // Both flags are set first, so an observer of isProcessing that reads videoUrl
                    // still sees the previous link.
                    video_upload_resource_link.value = videouploader.video_upload_resource_link
                }


                override fun onFailed(errMsg: String) {
                    authSuccessVideoUpload.value = false
                    authVideoUploadProcessing.value = false
                    toastMessage.value = errMsg
                    Log.v("videoviewmodelerror", errMsg)
                }
            }
        )
    }

    /**
     * Declared after setVideo but initialised with the instance, so it exists before any upload
     * can start.
     */
    val authSuccessVideoUpload = MutableLiveData<Boolean>()

    // upload link

    val ID_FRONT_PRIMARY_URL = MutableLiveData<String>()
    /**
     * This field and the next three, together with ID_FRONT_PRIMARY_URL, hold the five resource
     * URLs from getUploadlink.
     */
    val ID_BACK_PRIMARY_URL = MutableLiveData<String>()
    val LIVENESS = MutableLiveData<String>()
    val ID_FRONT_SECONDARY_URL = MutableLiveData<String>()
    val ID_BACK_SECONDARY_URL = MutableLiveData<String>()
    /**
     * Posts the verification id and publishes five resource URLs taken from uploadlinks. On
     * failure authSuccess keeps its previous value, unlike in displayQRcode or setImageFrontBack.
     */
    fun getUploadlink(verification_id: String) {
        authProcessing.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("verification_id", verification_id)
        PaymayaRegRepository(getApplication())
            .getUploadLink(
                jsonObject,
                object : PaymayaRegDataSource.UploadLinksDataSource {
                    override fun onSuccess(upload: UploadLinksResponse) {
                        authProcessing.value = false
                        authSuccess.value = true
                        // Every success reads all five named entries of uploadlinks, each through
                        // its resource_url.
                        ID_FRONT_PRIMARY_URL.value = upload.uploadlinks.ID_FRONT_PRIMARY.resource_url
                        ID_BACK_PRIMARY_URL.value = upload.uploadlinks.ID_BACK_PRIMARY.resource_url
                        LIVENESS.value = upload.uploadlinks.LIVENESS.resource_url
                        ID_FRONT_SECONDARY_URL.value = upload.uploadlinks.ID_FRONT_SECONDARY.resource_url
                        ID_BACK_SECONDARY_URL.value = upload.uploadlinks.ID_BACK_SECONDARY.resource_url

                        Log.v("uploadlinksucess", upload.uploadlinks.toString())
                    }

                    override fun onFailed(errMsg: String) {
                        authProcessing.value = false
                        toastMessage.value = errMsg
                        Log.v("uploadlinksucess", errMsg)
                    }
                }
            )
    }


    // Register Review function

    val authRegReviewSuccess = MutableLiveData<Boolean>()
    /**
     * Busy flag shared by registerReviewDetails and registerReviewDetailsV2, and by no other
     * method.
     */
    val authRegReviewProcessing = MutableLiveData<Boolean>()
    /**
     * Only builds and returns a request body. It calls no repository and changes no LiveData. The
     * keys and their order match those sent by registerReviewDetailsV2, but the consent values
     * keep whatever types RegisterReviewDetails holds, while V2 always sends them as strings.
     */
    fun generateRegisterReviewDetails(
        regReviewDetailsData: RegisterReviewDetails
    ): JsonObject {

        val jsonObject = JsonObject()
        jsonObject.addProperty("verification_id", regReviewDetailsData.verification_id)
        jsonObject.addProperty("first_name", regReviewDetailsData.first_name)
        jsonObject.addProperty("middle_name", regReviewDetailsData.middle_name)
        jsonObject.addProperty("last_name", regReviewDetailsData.last_name)
        jsonObject.addProperty("birth_date", regReviewDetailsData.birth_date)
        jsonObject.addProperty("birth_city", regReviewDetailsData.birth_city)
        jsonObject.addProperty("birth_country", regReviewDetailsData.birth_country)
        jsonObject.addProperty("nationality", regReviewDetailsData.nationality)
        jsonObject.addProperty("present_line1", regReviewDetailsData.present_line1)
        jsonObject.addProperty("present_line2", regReviewDetailsData.present_line2)
        jsonObject.addProperty("present_barangay", regReviewDetailsData.present_barangay)
        jsonObject.addProperty("present_city", regReviewDetailsData.present_city)
        jsonObject.addProperty("present_state", regReviewDetailsData.present_state)
        jsonObject.addProperty("present_zip_code", regReviewDetailsData.present_zip_code)
        jsonObject.addProperty("present_country", regReviewDetailsData.present_country)
        jsonObject.addProperty("permanent_line1", regReviewDetailsData.permanent_line1)
        jsonObject.addProperty("permanent_line2", regReviewDetailsData.present_line2)
        jsonObject.addProperty("permanent_barangay", regReviewDetailsData.permanent_barangay)
        jsonObject.addProperty("permanent_city", regReviewDetailsData.permanent_city)
        jsonObject.addProperty("permanent_state", regReviewDetailsData.permanent_state)
        jsonObject.addProperty("permanent_zip_code", regReviewDetailsData.permanent_zip_code)
        jsonObject.addProperty("permanent_country", regReviewDetailsData.permanent_country)
        jsonObject.addProperty("income_source", regReviewDetailsData.income_source)
        jsonObject.addProperty("work_nature", regReviewDetailsData.work_nature)
        jsonObject.addProperty("employment_detail", regReviewDetailsData.employment_detail)
        jsonObject.addProperty("liveness_video_url", regReviewDetailsData.liveness_video_url)
        jsonObject.addProperty("id_type", regReviewDetailsData.id_type)
        jsonObject.addProperty("id_front_url", regReviewDetailsData.id_front_url)
        jsonObject.addProperty("id_back_url", regReviewDetailsData.id_back_url)
        jsonObject.addProperty("id_number", regReviewDetailsData.id_number)
        jsonObject.addProperty("id_expire_date", regReviewDetailsData.id_expire_date)
        jsonObject.addProperty("advertising", regReviewDetailsData.advertising)
        jsonObject.addProperty("profiling", regReviewDetailsData.profiling)
        jsonObject.addProperty("profile_sharing", regReviewDetailsData.profile_sharing)
        jsonObject.addProperty("credit_scoring", regReviewDetailsData.credit_scoring)
        jsonObject.addProperty(
            "third_party_advertising",
            regReviewDetailsData.third_party_advertising
        )

        // Each key is added exactly once, so the returned object has 36 properties.
        return jsonObject
    }

    /**
     * Sends a prebuilt body as is. Success sets authRegReviewSuccess and only logs the response,
     * whereas registerReviewDetailsV2 also shows response.status through toastMessage.
     */
    fun registerReviewDetails(regDataReviewDetails: JsonObject) {
        authRegReviewProcessing.value = true
        PaymayaRegRepository(getApplication()).setRegisterReviewDetails(
            regDataReviewDetails,
            object : PaymayaRegDataSource.setRegisterReviewDetailsDataSource {
                override fun onSuccess(response: PaymayaRegistrationReviewResponse) {
                    authRegReviewSuccess.value = true
                    authRegReviewProcessing.value = false
                    Log.v("success->", "registerReviewDetails->$response")
                }

                override fun onFailed(errMsg: String) {
                    authRegReviewSuccess.value = false
                    authRegReviewProcessing.value = false
                    Log.v("errorregister", errMsg)
                    toastMessage.value = errMsg

                }
            }
        )
    }


// registerReviewDetailsV2

    fun registerReviewDetailsV2(
        verification_id: String,
        first_name: String,
        middle_name: String,
        last_name: String,
        birth_date: String,
        birth_city: String,
        birth_country: String,
        nationality: String,
        present_line1: String,
        present_line2: String,
        present_barangay: String,
        present_city: String,
        present_state: String,
        present_zip_code: String,
        present_country: String,
        permanent_line1: String,
        permanent_line2: String,
        permanent_barangay: String,
        permanent_city: String,
        permanent_state: String,
        permanent_zip_code: String,
        permanent_country: String,
        income_source: String,
        work_nature: String,
        employment_detail: String,
        liveness_video_url: String,
        id_type: String,
        id_front_url: String,
        id_back_url: String,
        id_number: String,
        id_expire_date: String,
        advertising: Boolean,
        profiling: Boolean,
        profile_sharing: Boolean,
        credit_scoring: Boolean,
        third_party_advertising: Boolean
    ) {
        // Builds the body from 36 separate arguments, using the same key order as
        // generateRegisterReviewDetails.
        val jsonObject = JsonObject()
        jsonObject.addProperty("verification_id", verification_id)
        jsonObject.addProperty("first_name", first_name)
        jsonObject.addProperty("middle_name", middle_name)
        jsonObject.addProperty("last_name", last_name)
        jsonObject.addProperty("birth_date", birth_date)
        jsonObject.addProperty("birth_city", birth_city)
        jsonObject.addProperty("birth_country", birth_country)
        jsonObject.addProperty("nationality", nationality)
        jsonObject.addProperty("present_line1", present_line1)
        jsonObject.addProperty("present_line2", present_line2)
        jsonObject.addProperty("present_barangay", present_barangay)
        jsonObject.addProperty("present_city", present_city)
        jsonObject.addProperty("present_state", present_state)
        jsonObject.addProperty("present_zip_code", present_zip_code)
        jsonObject.addProperty("present_country", present_country)
        jsonObject.addProperty("permanent_line1", permanent_line1)
        jsonObject.addProperty("permanent_line2", permanent_line2)
        jsonObject.addProperty("permanent_barangay", permanent_barangay)
        jsonObject.addProperty("permanent_city", permanent_city)
        jsonObject.addProperty("permanent_state", permanent_state)
        jsonObject.addProperty("permanent_zip_code", permanent_zip_code)
        jsonObject.addProperty("permanent_country", permanent_country)
        jsonObject.addProperty("income_source", income_source)
        jsonObject.addProperty("work_nature", work_nature)
        jsonObject.addProperty("employment_detail", employment_detail)
        jsonObject.addProperty("liveness_video_url", liveness_video_url)
        jsonObject.addProperty("id_type", id_type)
        jsonObject.addProperty("id_front_url", id_front_url)
        jsonObject.addProperty("id_back_url", id_back_url)
        jsonObject.addProperty("id_number", id_number)
        jsonObject.addProperty("id_expire_date", id_expire_date)
        // consent flags are sent as "true" / "false" strings
        jsonObject.addProperty("advertising", advertising.toString())
        jsonObject.addProperty("profiling", profiling.toString())
        jsonObject.addProperty("profile_sharing", profile_sharing.toString())
        jsonObject.addProperty("credit_scoring", credit_scoring.toString())
        jsonObject.addProperty(
            "third_party_advertising",
            third_party_advertising.toString()
        )
        println("DMS->PaymayaReg->jsonObject->$jsonObject")
        // Raised only after the body is built, right before the repository is called.
        authRegReviewProcessing.value = true

        PaymayaRegRepository(getApplication()).setRegisterReviewDetails(
            jsonObject,
            object : PaymayaRegDataSource.setRegisterReviewDetailsDataSource {
                override fun onSuccess(response: PaymayaRegistrationReviewResponse) {
                    authRegReviewSuccess.value = true
                    authRegReviewProcessing.value = false
                    println("DMS->registerReviewDetails->$response")
                    // Success also writes toastMessage, the channel errors use.
                    // authRegReviewSuccess is the field that separates the two outcomes.
                    toastMessage.value = response.status

                }

                override fun onFailed(errMsg: String) {
                    authRegReviewSuccess.value = false
                    authRegReviewProcessing.value = false
                    Log.v("errorregister", errMsg)
                    // Both flags are lowered before the message is posted, so a toast observer
                    // sees the finished state.
                    toastMessage.value = errMsg

                }
            }
        )
    }
}
