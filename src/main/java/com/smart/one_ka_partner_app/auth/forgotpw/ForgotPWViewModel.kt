/*
 * Builds JSON request bodies for the two forgot-password calls and reports each outcome through
 * three LiveData fields that fragments observe. Each call raises authProcessing first. Either
 * callback then sets authSuccess, lowers authProcessing and posts a toast message. Because these
 * are value assignments, the repository callbacks must arrive on the main thread.
 */
package com.smart.one_ka_partner_app.auth.forgotpw

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.repositories.UserNoneTokenRepository

class ForgotPWViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * True after a successful request and false after a failed one; the last value is kept, so an
     * observer that attaches later still receives it.
     */
    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()

    fun forgotPW(min: String, birthday: String){
        // Set before the request, so the observer shows the progress dialog while the repository
        // works.
        authProcessing.value = true
        val jsonObject = JsonObject()

        jsonObject.addProperty("mobile_identification_number", min)
        jsonObject.addProperty("bdate", birthday)

        UserNoneTokenRepository(getApplication<Application>()).forgotPW(jsonObject, object : UserDataSource.ForgotPW{
            override fun successful() {
                // Written before authProcessing is lowered, so active success observers run before
                // the dialog is dismissed.
                authSuccess.value = true
                authProcessing.value = false
                toastMessage.value = "Successfully sent code via SMS."
            }

            // The repository's message is shown unchanged; ForgotPWFragment's observer ignores the
            // false value, so no navigation follows.
            override fun failed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }

        })
    }

    /**
     * Sends the code, the number and both password fields in one body. It reports through the same
     * three fields as forgotPW, so an observer shared by both calls can tell them apart only by
     * the toast text.
     */
    fun confirmNewPW(code: String, min: String, newPassword: String, passwordConfirmation: String){
        authProcessing.value = true
        val jsonObject = JsonObject()

        jsonObject.addProperty("code", code)
        jsonObject.addProperty("mobile_identification_number", min)
        // newPassword goes to new_password and passwordConfirmation to the confirmation field;
        // they are not compared here.
        jsonObject.addProperty("new_password", newPassword)
        jsonObject.addProperty("new_password_confirmation", passwordConfirmation)

        UserNoneTokenRepository(getApplication<Application>()).confNewPW(jsonObject, object : UserDataSource.ForgotPW{
            override fun successful() {
                authSuccess.value = true
                authProcessing.value = false
                toastMessage.value = "Successfully changed password."
            }

            override fun failed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }

        })
    }
}
