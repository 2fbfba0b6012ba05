/*
 * Shows the signed-in user's profile as read-only enrollment fields and, once the terms box is
 * ticked, sends a PayMaya bill-payment enrollment request through RegisterViewModel. onCreate sets
 * up data, toolbar, progress dialog, LiveData observers, click handlers and the terms label, in
 * that order. The ViewModel drives the screen: isLoading shows or hides a blocking progress
 * dialog, message becomes a toast, and webUrl opens WebHostActivity tagged with the app "paymaya".
 * The request is built from the text shown on screen, so it carries the local mobile form.
 */
package com.smart.one_ka_partner_app.register.paymaya

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.mpt.android.stv.Slice
import com.mpt.android.stv.callback.OnTextClick
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.models.PayBillRegistration
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.register.RegisterViewModel
import com.smart.one_ka_partner_app.utils.WebHostActivity

import kotlinx.android.synthetic.main.activity_paymaya_registration.*

import splitties.bundle.putExtras

class PaymayaRegistrationActivity : ChildActivity() {
    private lateinit var viewModel: RegisterViewModel
    private lateinit var sessionManager: SessionManager
    private lateinit var profile: Profile
    private lateinit var progressDialog: MaterialDialog
    val TAG = PaymayaRegistrationActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_registration)
        // ViewModelProviders scopes the ViewModel to this activity, so it and its LiveData outlive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        initializeData()
        setToolbar()
        // Builds the lateinit progressDialog before subscribeUi registers the isLoading observer
        // that shows and dismisses it.
        setupDialogs()
        subscribeUi()
        attachActions()
        setupTermsAndPolicyLabel()
    }

    private fun setToolbar() {
        toolbarTitle.text = "Pay Bills Enrollment"
        toolbarBack.setOnClickListener { onBackPressed() }
    }

    private fun initializeData() {
        sessionManager = SessionManager(this)
        // The profile is read once here and kept for attachActions, which takes first and last
        // name from it directly.
        profile = sessionManager.loggedInUser
        fieldName.text = "${profile.firstName} ${profile.lastName}"
        fieldBirthdate.text = profile.birthDate
        fieldAddress.text = sessionManager.keyFullAddress

        // Show the number in local form: a leading "+63" becomes "0"
        var mobileNumber = profile.mobile
        // For example "+639171234567" gives "+63", so characters 0 to 2 become "0" and
        // "09171234567" is shown. A null or non-"+63" number is shown as is.
        if (profile.mobile?.take(3)=="+63") {
            mobileNumber = profile.mobile!!.replaceRange(0,3,"0")
        }
        fieldMobile.text = mobileNumber
    }

    private fun subscribeUi() {
        viewModel.message.observe(this, Observer { message ->
            Toast.makeText(this,message, Toast.LENGTH_SHORT).show()
        })

        viewModel.isLoading.observe(this, Observer { isLoading ->
            isLoading?.let {
                // Null loading values are ignored. True shows the dialog and false dismisses it.
                if (it) progressDialog.show() else progressDialog.dismiss()
            }
        })

        viewModel.isSuccess.observe(this, Observer { })

        viewModel.webUrl.observe(this, Observer { url ->
            Log.d(TAG, "WEB URL $url")
            val intent = Intent(this, WebHostActivity::class.java)
            // Splitties fills the intent extras through ExtraSpec. this.url is the spec's
            // property, set from the lambda's url parameter.
            intent.putExtras(WebHostActivity.ExtraSpec) {
                this.url = url
                app = "paymaya"
            }
            startActivity(intent)
        })
    }

    private fun attachActions() {
        nextBtn.setOnClickListener {
            if (termsCheckbox.isChecked) {
                // Mobile, address and birthday come from the displayed fields, not the profile.
                // The !! on the names throws if either is null.
                viewModel.paymayaBillsRegistration(
                    PayBillRegistration(
                        app = "paymaya",
                        mobile = fieldMobile.text.toString(),
                        address = fieldAddress.text.toString(),
                        birthday = fieldBirthdate.text.toString(),
                        firstName = profile.firstName!!,
                        lastName = profile.lastName!!,
                        hasAgreedTerms = "yes"
                    )
                )
            }
            else {
                // An unticked box only shows this toast, and no request is sent.
                Toast.makeText(this,"Please check the box after taking time to read the policy",Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Builds the consent sentence from five slices in order. The two bold, colored slices are
     * clickable and both show the same placeholder toast.
     */
    private fun setupTermsAndPolicyLabel() {
        termsPolicyLabel.addSlice(
            Slice.Builder(
                "By creating a PayMaya wallet, " +
                        "I agree to the  "
            ).build()
        )
        termsPolicyLabel.addSlice(
            Slice.Builder(
                "Terms and Conditions ")
                .textColor(ContextCompat.getColor(this, R.color.paymaya_color))
                .style(Typeface.BOLD)
                .setOnTextClick(object:OnTextClick{
                    override fun onTextClick(view: View, slice: Slice) {
                        Toast.makeText(this@PaymayaRegistrationActivity,"Soon...",Toast.LENGTH_SHORT).show()
                    }

                })
                .build())
        termsPolicyLabel.addSlice(
            Slice.Builder(
                "and "
            ).build()
        )
        termsPolicyLabel.addSlice(
            Slice.Builder(
                "Data Privacy Policy")
                .textColor(ContextCompat.getColor(this, R.color.paymaya_color))
                .style(Typeface.BOLD)
                .setOnTextClick(object:OnTextClick{
                    override fun onTextClick(view: View, slice: Slice) {
                        Toast.makeText(this@PaymayaRegistrationActivity,"Soon...",Toast.LENGTH_SHORT).show()
                    }

                })
                .build())
        termsPolicyLabel.addSlice(
            Slice.Builder(
                " of the PayMaya Philippines Inc."
            ).build()
        )

        // Renders the label only after every slice has been added.
        termsPolicyLabel.display()
    }


    private fun setupDialogs() {
        // progress(true, 0) makes the dialog indeterminate, and cancelable(false) means only an
        // isLoading value of false can dismiss it.
        progressDialog = MaterialDialog.Builder(this)
            .title("Processing your PayMaya registration")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
}
