/*
 * Defines callback contracts for biller operations: each nested interface pairs a success method
 * receiving the loaded model with a failure method, and callers pass an implementation to learn
 * which outcome occurred.
 */
package com.smart.one_ka_partner_app.billers

import com.smart.one_ka_partner_app.models.BcRegister
import com.smart.one_ka_partner_app.models.BcRegisterStatus
import com.smart.one_ka_partner_app.models.PaymentValidationData

interface BillerDataSource {
    interface CategorizedBillers{
        fun onSuccess(categories: com.smart.one_ka_partner_app.models.CategorizedBillers)
        fun onFailed(errMessage:String)
    }

    interface Billers{
        fun onSuccess(billers: com.smart.one_ka_partner_app.models.Billers)
        /**
         * Unlike the other failure callbacks, this one carries no message, so implementers have no
         * error text to show.
         */
        fun onFailed()
    }

    interface BillersSearch{
        fun onSuccess(billers: com.smart.one_ka_partner_app.models.Billers)
        fun onFailed(errMessage:String)
    }

    interface Register{
        /**
         * The result is nullable, so a success call may arrive without a body.
         */
        fun onSuccess(register: BcRegister?)
        fun onFailed(message: String)
    }
    interface RegisterStatus{
        fun onSuccess(register: BcRegisterStatus?)
        fun onFailed(message: String)
    }

    interface OnValidatePayFormCallback {
        fun onValidateSuccess(data: PaymentValidationData)
        fun onFail(errMessage: String)
    }
}
