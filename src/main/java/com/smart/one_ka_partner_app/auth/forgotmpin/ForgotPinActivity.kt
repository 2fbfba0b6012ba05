/*
 * Runs the forgot-PIN screen: the number field is filled from the stored account and locked, the
 * user picks a birthdate, and tapping proceed checks both before asking ForgotMPINViewModel to
 * send the request. The screen observes the view model's three LiveData fields, showing a blocking
 * progress dialog while processing, toasting each message and, on success, opening ForgotMPINOtp
 * with the number and birthdate and then finishing. The EXTRA_FROM value from the starting intent
 * is passed on only when it equals PinAuthActivity's login flag.
 */
package com.smart.one_ka_partner_app.auth.forgotmpin

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.utils.FormValidator
import com.smart.one_ka_partner_app.utils.StringHelper

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import com.smart.one_ka_partner_app.mpin.PinAuthActivity

class ForgotPinActivity : AppCompatActivity() {
    /**
     * Null when the extra is absent or not an Int; read lazily, on first use in confirmPw.
     */
    private val extraFrom by lazy {
        intent?.extras?.get(ForgotPinActivity.EXTRA_FROM) as? Int
    }

    private var profile: Profile? = null
    private var birthDateData = ""
    private lateinit var formValidator: FormValidator
    private lateinit var progressDialog: MaterialDialog

    private lateinit var viewModel: ForgotMPINViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.title).text = "Forgot Security PIN"
        findViewById<TextView>(R.id.description).text = "To reset your security PIN, enter your Retailer Mobile Number and Birthdate."
        viewModel = ViewModelProviders.of(this).get(ForgotMPINViewModel::class.java)
        formValidator = FormValidator(mutableListOf<TextInputEditText>(minText))
        minText.isEnabled = false
        AccountManager.init(this)
        // AccountManager is initialised with this activity before the account is read, and the
        // account's email value becomes the locked number that is later sent.
        minText.setText(AccountManager.getAccount().email)

        setToolbar()
        setEvents()
        // setDialog runs before subscribeUi because a view model that survived a configuration
        // change re-delivers its last values as soon as observers attach, and the processing
        // observer needs progressDialog already built.
        setDialog()
        subscribeUi()
        initializedUi()
    }

    private fun setDialog() {
        // Not cancelable, so the dialog closes only when authProcessing turns false.
        progressDialog = MaterialDialog.Builder(this).title("Sending code")
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }

    private fun setEvents() {

        proceedBtn.setOnClickListener {

            // Only minText is registered with the validator. A request goes out only when it
            // passes and holds exactly 13 characters, and a birthdate has been picked.
            if (formValidator.isFormValid()) {
                if (correctNumberLength()) {
                    if (edt_birthday.stringValue().isEmpty()) {
                        edt_birthday.error = "Please select your birthdate"
                    } else {
                        viewModel.forgotMPIN(minText.stringValue(), edt_birthday.stringValue())
                    }
                } else {
                    minText.error = "Invalid number"
                }
            }
        }
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Forgot Security PIN"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun subscribeUi() {
        viewModel.authProcessing.observe(this, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                toast(it)
            }
        })

        viewModel.authSuccess.observe(this, Observer {
            it?.let {
                // False is ignored here; the failure text reaches the user through toastMessage.
                if (it) confirmPw()
            }
        })
    }

    private fun confirmPw() {
        if (extraFrom != null && extraFrom == PinAuthActivity.EXTRA_IS_LOGIN_FORGOT_MPIN) {
            startActivity<ForgotMPINOtp>(MOBILE_NUMBER to minText.stringValue(), BIRTHDATE to edt_birthday.stringValue(),
                    ForgotMPINOtp.EXTRA_FROM to PinAuthActivity.EXTRA_IS_LOGIN_FORGOT_MPIN)
        } else {
            startActivity<ForgotMPINOtp>(MOBILE_NUMBER to minText.stringValue(), BIRTHDATE to edt_birthday.stringValue())
        }
        // Finishing removes this screen, so going back from the OTP screen does not return here.
        finish()
    }

    private fun setMobileNumberInput() {
        minText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Whenever fewer than three characters remain, the field is reset to "+63";
                // deleting down to "+6" gives s.length 2, so the cursor lands at 3, just after the
                // prefix, and the new three-character text does not trigger another reset.
                if (s.length < 3) {
                    minText.setText("+63")
                    minText.setSelection(s.length + 1)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Counts every character, prefix included: "+63" plus ten digits makes 13.
     */
    private fun correctNumberLength(): Boolean = minText.length() == 13

    private fun initializedUi() {
        edt_birthday.setOnClickListener { setDate() }
    }


    private fun setDate() {
        val myCalendar = Calendar.getInstance()
        val year = myCalendar.get(Calendar.YEAR)
        val month = myCalendar.get(Calendar.MONTH)
        val day = myCalendar.get(Calendar.DAY_OF_MONTH)

        // The picker opens on today's month and day, thirty years before the current year.
        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                { datePicker, sYear, sMonth, sDay ->
                    // e.g. "12 31 2010"
                    val dateString = "${sMonth + 1} $sDay $sYear"
                    // DatePicker months are zero-based, hence sMonth + 1; the string then goes
                    // through parseDate twice, with patterns running from "MM dd yyyy" to
                    // "MM/dd/yyyy" to "yyyy-MM-dd", and the last result is what forgotMPIN sends
                    // as bdate.
                    val date = StringHelper.parseDate("MM dd yyyy", "MM/dd/yyyy", dateString)
                    val newDate = StringHelper.parseDate("MM/dd/yyyy", "yyyy-MM-dd", date)
                    edt_birthday.setText(newDate)
                    // Clears the error that proceed sets when no birthdate was chosen.
                    edt_birthday.error = null
                },
                year - 30, month, day)

        datePickerDialog.show()

        // Calendar months are zero-based, so 11 is December and the latest selectable birthdate is
        // the last day of 2010; the limit is applied to the picker after show().
        myCalendar.set(2010, 11, 31)
        datePickerDialog.datePicker.maxDate = myCalendar.timeInMillis
    }

    companion object {
        const val EXTRA_FROM = "ForgotPinActivity.EXTRA_FROM"
        const val MOBILE_NUMBER = "ForgotPWActivity.MOBILE_NUMBER"
        const val BIRTHDATE = "ForgotPWActivity.BIRTHDATE"
        const val MIN = "ForgotPWActivity.MIN"
    }

}
