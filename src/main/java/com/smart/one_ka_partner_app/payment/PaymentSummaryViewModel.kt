/*
 * Backs the payment summary screen: it builds the rows to show for a payer and runs the payment,
 * exposing progress, outcome and error text as LiveData. transact sets isLoading to true. The
 * repository callback then clears isLoading and sets paymentSuccessfull, and on failure it also
 * sets message.
 */
package com.smart.one_ka_partner_app.payment

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.models.PaymentSummary
import com.smart.one_ka_partner_app.models.PaymentSummaryDetails

import java.util.HashMap

class PaymentSummaryViewModel(
    app: Application
): AndroidViewModel(app){

    val TAG = PaymentSummaryViewModel::class.java.simpleName
    val paymentSuccessfull = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()

    /**
     * Returns four rows in a fixed order: first name, middle name, last name, then mobile number.
     */
    fun getPaymentSummary(paymentSummary: PaymentSummary): List<PaymentSummaryDetails>{
        val list = mutableListOf<PaymentSummaryDetails>()
        list.add(PaymentSummaryDetails("First Name",paymentSummary.firstName))
        list.add(PaymentSummaryDetails("Middle Name",paymentSummary.middleName))
        list.add(PaymentSummaryDetails("Last Name",paymentSummary.lastName))
        list.add(PaymentSummaryDetails("Mobile Number",paymentSummary.mobileNo))
        return list
    }

    fun transact(formedData: HashMap<String, String>) {
        // Setting value must happen on the main thread. Retrofit's enqueue delivers the repository
        // callbacks on the Android main thread, so the callbacks below can set values directly.
        isLoading.value = true
        val context: Context = getApplication<Application>()
        val repo = PaymentSummaryRepository(context)
        repo.transact(formedData, object : PaymentDataSource{
            override fun onSuccess() {
                isLoading.value = false
                paymentSuccessfull.value = true
            }
            // message is set only on failure, so observers may still hold an older error after a
            // later success.
            override fun onFailed(errMsg: String) {
                isLoading.value = false
                paymentSuccessfull.value = false
                message.value = errMsg
            }

        })
    }

}
