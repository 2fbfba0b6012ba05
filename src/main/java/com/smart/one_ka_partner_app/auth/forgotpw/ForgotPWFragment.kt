/*
 * Collects a mobile number and a birth date, validates them, and asks ForgotPWViewModel to send a
 * reset code. The view model's LiveData drives a blocking progress dialog and toast messages. On
 * success it swaps in ForgotPasswordOTPFragment with the entered values. The host
 * ForgotPWBaseActivity is told this step is showing, so its back button leads to login. Its
 * toolbar is set up here and hidden when moving on.
 */
package com.smart.one_ka_partner_app.auth.forgotpw

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.utils.FormValidator
import com.smart.one_ka_partner_app.utils.StringHelper
import kotlinx.android.synthetic.main.fragment_forgot_p_w.*
import java.util.Calendar

class ForgotPWFragment : Fragment() {

    private lateinit var viewModel: ForgotPWViewModel
    private lateinit var formValidator: FormValidator
    private lateinit var progressDialog: MaterialDialog
    private lateinit var baseActivity: ForgotPWBaseActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_p_w, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException under any other activity, since the toolbar and step callbacks
        // live in ForgotPWBaseActivity.
        baseActivity = activity as ForgotPWBaseActivity

        init()
    }

    private fun init(){
        viewModel = ViewModelProviders.of(this).get(ForgotPWViewModel::class.java)
        // Only the number field goes to the validator; the birth date field is not in its list.
        formValidator = FormValidator(mutableListOf(minTextfrag))

        setEvents()
        // The dialog must exist before any authProcessing value reaches the observer below,
        // because that observer reads this lateinit field.
        setDialog()
        subscribeUi()
        setMobileNumberInput()
        initializedUi()

        baseActivity.setToolbar()
        baseActivity.setFragmentTag(ForgotPWBaseActivity.TAG_FRAGMENT)

    }

    private fun setDialog(){
        progressDialog = MaterialDialog.Builder(requireContext())
            .title("Sending code")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false).build()
    }

    private fun setEvents(){
        proceedBtnfrag.setOnClickListener {
            if (formValidator.isFormValid()) {
                // Reached only when the validator passes; this length check then turns away input
                // such as "+6391234" (8 characters) with an inline error instead of a request.
                if (correctNumberLength())
                {
                    viewModel.forgotPW(
                        minTextfrag.stringValue(),
                        edt_birthdayfrag.stringValue()
                    )
                } else {
                    minTextfrag.error = "Invalid number"
                }
            }
        }
    }

    private fun subscribeUi(){
        viewModel.authProcessing.observe(viewLifecycleOwner, Observer {
            it?.let {
                when (it) {
                    true -> progressDialog.show()
                    false -> progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(viewLifecycleOwner, Observer {
            it?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        })

        viewModel.authSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                // A false value, posted on failure, leaves the user on this form with only the
                // toast.
                if (it) {
                    confirmPw()
                }
            }
        })
    }

    private fun confirmPw(){
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.container_forgotpass, ForgotPasswordOTPFragment.newInstance(
                minTextfrag.stringValue(),
                edt_birthdayfrag.stringValue()
            )).addToBackStack(null).commit()

        baseActivity.setToolbarGone()

    }

    private fun setMobileNumberInput(){

        // Keeps the "+63" country prefix in the number field
        minTextfrag.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Deleting into the prefix, e.g. leaving "+6" of length 2, resets the text to
                // "+63" and moves the cursor to the end. The setText call re-enters this method
                // with length 3 and stops there. Only the length is checked, not whether the
                // prefix is still "+63".
                if (s.length < 3) {
                    minTextfrag.setText("+63")
                    minTextfrag.setSelection(minTextfrag.length())
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    // "+63" followed by ten digits
    private fun correctNumberLength(): Boolean{
        return minTextfrag.length() == 13
    }

    private fun initializedUi(){
        edt_birthdayfrag.setOnClickListener {
            setDate()
        }
    }

    private fun setDate(){
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val datePickerDialog = DatePickerDialog(requireContext(), AlertDialog.THEME_HOLO_LIGHT,
            DatePickerDialog.OnDateSetListener { datePicker, selectedYear, selectedMonth, selectedDay ->


                val chosenDate = "${selectedMonth + 1} $selectedDay $selectedYear"
                val parseToMMDDYYYY = StringHelper.parseDate("MM dd yyyy", "MM/dd/yyyy", chosenDate)
                // The value passes through the pattern pairs "MM dd yyyy" to "MM/dd/yyyy" and then
                // "MM/dd/yyyy" to "yyyy-MM-dd". This last result is what the field shows and what
                // forgotPW sends as bdate.
                val parseToyyyymmdd = StringHelper.parseDate("MM/dd/yyyy", "yyyy-MM-dd", parseToMMDDYYYY)

                edt_birthdayfrag.setText(parseToyyyymmdd)
                edt_birthdayfrag.error = null
            }
            , year - 30, month, day
        )

        datePickerDialog.show()

        // The same Calendar is reused for the upper bound and applied after show(); its time of
        // day stays at the current time.
        calendar.set(2010, Calendar.DECEMBER, 31)

        datePickerDialog.datePicker.maxDate = calendar.timeInMillis



    }

    companion object{
        const val MOBILE_NUMBER = "Mobile Number"
        const val MIN = "ForgotPWActivity.MIN"
        const val BIRTHDATE = "ForgotPWActivity.BIRTHDATE"
    }
}
