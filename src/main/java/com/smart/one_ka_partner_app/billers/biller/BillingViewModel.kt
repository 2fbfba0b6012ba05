/*
 * Holds the biller selected on the payment screen, turns that screen's input views into a
 * key-value form for the biller's meta fields, and submits it for validation through
 * BillingRepository. buildFormData pairs each meta entry with the view whose tag equals that
 * entry's field, reading text inputs, spinners and wrapped inputs through getFormFieldValue.
 * validateForm raises isLoading before the request and lowers it in both outcomes, placing the
 * result in validate or the error text in message. setSelectedBiller must run first, or
 * buildFormData returns an empty map.
 */
package com.smart.one_ka_partner_app.billers.biller

import android.app.Application
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.models.Biller
import com.smart.one_ka_partner_app.models.BillerMeta
import com.smart.one_ka_partner_app.models.BillerMetaOptions
import com.smart.one_ka_partner_app.models.PaymentValidationData
import com.smart.one_ka_partner_app.models.ViewType
import com.smart.one_ka_partner_app.utils.StringHelper
import java.util.ArrayList
import java.util.HashMap

class BillingViewModel(app: Application) : AndroidViewModel(app) {
    val TAG: String = BillingViewModel::class.java.simpleName
    private val selectedBiller: MutableLiveData<Biller> = MutableLiveData()

    /**
     * Keyed by meta entry; the code here only ever clears it, on each biller change.
     */
    private val formFieldPlaceHolder: HashMap<BillerMeta, View> = HashMap()
    private val formFields: MutableLiveData<List<View>> = MutableLiveData()
    val validate: MutableLiveData<PaymentValidationData> = MutableLiveData()
    private val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val message: MutableLiveData<String> = MutableLiveData()

    fun isLoading(): MutableLiveData<Boolean> {
        return isLoading
    }

    /**
     * Each meta entry contributes at most one pair, taken from the first matching view, so with
     * duplicate tags the earliest view wins. Matching is by tag, so the order of payFormFields
     * need not follow the meta order.
     */
    fun buildFormData(payFormFields: List<View>): HashMap<String, String> {
        val data: HashMap<String, String> = HashMap()
        val biller: Biller? = selectedBiller.value
        if (biller != null) {
            for (metaData: BillerMeta in biller.meta) {
                if (metaData.hidden != null) {
                    continue; // Continue to the next MetaData if hidden is not null
                }
                for (i in payFormFields.indices) {
                    // A mobile-number meta is satisfied by the layout tagged phone_number whatever
                    // its field name is. The key comes from the inner phoneInput EditText's tag,
                    // so that tag must be set.
                    if (metaData.viewType == ViewType.MOBILE_NUMBER && payFormFields[i] is LinearLayout && payFormFields[i].tag.toString() == "phone_number") {
                        val phoneNumberLayout: LinearLayout = payFormFields[i] as LinearLayout
                        val phoneEditText: EditText = phoneNumberLayout.findViewById(R.id.phoneInput)
                        data.put(phoneEditText.tag.toString(), getFormFieldValue(phoneEditText, metaData))
                        break
                    }
                    if (payFormFields[i].tag != null) {
                        Log.d(TAG, "TAG " + payFormFields[i].tag.toString())
                        Log.d(TAG, "METADATA FIELD  " + metaData.field)
                        if (payFormFields[i].tag.toString() == metaData.field) {
                            // Three tags hold display-formatted dates, and each is passed to
                            // StringHelper.parseDate with its entry pattern (for example MMMM yyyy
                            // for bill_month) and yyyy-MM-dd. A null result throws
                            // NullPointerException out of buildFormData to its caller.
                            val formField: String = when (payFormFields[i].tag.toString()) {
                                "bill_year" ->
                                    StringHelper.parseDate(
                                        "yyyy",
                                        "yyyy-MM-dd",
                                        getFormFieldValue(payFormFields[i], metaData)
                                    ) ?: throw NullPointerException()

                                "bill_month" ->
                                    StringHelper.parseDate(
                                        "MMMM yyyy",
                                        "yyyy-MM-dd",
                                        getFormFieldValue(payFormFields[i], metaData)
                                    ) ?: throw NullPointerException()

                                "delivery_date" ->
                                    StringHelper.parseDate(
                                        "MMMM dd yyyy",
                                        "yyyy-MM-dd",
                                        getFormFieldValue(payFormFields[i], metaData)
                                    ) ?: throw NullPointerException()

                                else ->
                                    getFormFieldValue(payFormFields[i], metaData)
                            }

                            data.put(payFormFields[i].tag.toString(), formField)

                            Log.d(
                                TAG,
                                "FIELD METADATA " + getFormFieldValue(payFormFields[i], metaData)
                            )
                            break
                        }
                    }
                }
            }

            // This is added after all fields, so it overwrites any field tagged biller.
            data.put("biller", biller.code)
        }

        return data
    }

    /**
     * Dispatches on runtime type so that the smart cast selects the matching getFieldValue
     * overload. Any other view type contributes an empty string.
     */
    private fun getFormFieldValue(view: View, metaData: BillerMeta): String {
        if (view is EditText) {
            return getFieldValue(view)
        }

        if (view is Spinner) {
            return getOptionValue(view, metaData.options)
        }

        if (view is LinearLayout) {
            return getFieldValue(view)
        }

        return ""
    }

    /**
     * The spinner's selected position indexes straight into metaOptions, so the spinner items must
     * be listed in the same order as the options.
     */
    private fun getOptionValue(spinner: Spinner, metaOptions: List<BillerMetaOptions>): String {
        val selectedItemPosition: Int = spinner.selectedItemPosition
        val selectedOption: BillerMetaOptions = metaOptions[selectedItemPosition]
        return selectedOption.value
    }

    private fun getFieldValue(view: EditText): String {
        return view.text.toString()
    }

    /**
     * Reads only the first FrameLayout among the direct children, then the first EditText directly
     * inside it. Deeper nesting, or no such child, yields an empty string.
     */
    private fun getFieldValue(view: LinearLayout): String {
        for (i in 0 until view.childCount) {
            val childView = view.getChildAt(i)
            if (childView is FrameLayout) {
                return getFieldValue(childView)
            }
        }
        return ""
    }


    private fun getFieldValue(view: FrameLayout): String {
        for (i in 0 until view.childCount) {
            val childView = view.getChildAt(i)
            if (childView is EditText) {
                return childView.text.toString()
            }
        }
        return ""
    }

    /**
     * Set Selected Biller
     * @return Unit
     */
    fun setSelectedBiller(biller: Biller) {
        // Observers of formFields receive an empty list after each selection, with an extra empty
        // list posted first when the biller has meta entries. Clearing the map drops entries left
        // from the previous biller.
        val listPlaceholder: MutableList<View> = mutableListOf()
        selectedBiller.value = biller
        formFieldPlaceHolder.clear()
        if (biller.meta.isNotEmpty()) {
            formFields.value = ArrayList()
        }

        formFields.value = listPlaceholder
    }

    /**
     * Validate Biller Form
     * @return Unit
     */
    fun validateForm(formData: HashMap<String, String>) {
        Log.d(TAG, "DATA $formData")
        // isLoading is set before the request and reset in both callbacks, so a bound progress
        // indicator stops on either outcome. A new repository is created for every submission.
        isLoading.value = true
        BillingRepository(getApplication()).validateForm(
            formData,
            object : BillerDataSource.OnValidatePayFormCallback {
                override fun onValidateSuccess(data: PaymentValidationData) {
                    Log.d(TAG, "SUCCESS $data")
                    validate.value = data
                    isLoading.value = false
                }

                override fun onFail(errMessage: String) {
                    Log.d(TAG, "MESSAGE $errMessage")
                    message.value = errMessage
                    isLoading.value = false
                }
            }
        )
    }
}
