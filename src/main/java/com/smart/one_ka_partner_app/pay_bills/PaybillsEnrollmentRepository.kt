/*
 * Repository for the three Pay Bills enrollment requests, each taking a JSON body and a Generic
 * callback. It builds on SessionPaymayaRepository with the given Context, and the view model
 * creates a new instance for every call.
 */
package com.smart.one_ka_partner_app.pay_bills

import android.content.Context

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaybillsEnrollmentDataSource
import com.smart.one_ka_partner_app.repositories.SessionPaymayaRepository

class PaybillsEnrollmentRepository (context: Context) : SessionPaymayaRepository(context) {
    fun paybillsenrollment(jsonObject: JsonObject, callback: PaybillsEnrollmentDataSource.Generic) {
    }
    fun paybillsenrollmentPrivacynotice(jsonObject: JsonObject, callback: PaybillsEnrollmentDataSource.Generic) {
    }
    fun paybillsenrollmentTermsandCondition(jsonObject: JsonObject, callback: PaybillsEnrollmentDataSource.Generic) {
    }
}
