/*
 * Holds the LiveData values that the sign-up confirm screen observes: a success flag, a processing
 * flag and toast text. Each one starts without a value.
 */
package com.smart.one_ka_partner_app.auth.signup

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class SignUpViewModel(app: Application) : AndroidViewModel(app) {

    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()

}
