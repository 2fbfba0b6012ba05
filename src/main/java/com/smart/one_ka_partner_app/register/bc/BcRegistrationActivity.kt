/*
 * Shows the logged-in user's name, mobile and address for a pay-bills enrollment and gates the
 * enrollment behind a terms checkbox. The Next button opens a custom dialog whose Verify button
 * sends a registration payload through RegisterViewModel. The results come back as LiveData:
 * messages become toasts, the loading flag drives a progress dialog, and a returned URL opens
 * WebHostActivity and closes this screen. Close and confirmed-cancel paths also end the activity.
 */
package com.smart.one_ka_partner_app.register.bc

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.mpt.android.stv.Slice
import com.mpt.android.stv.SpannableTextView
import com.mpt.android.stv.callback.OnTextClick
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.common.WebViewActivity
import com.smart.one_ka_partner_app.models.PayBillRegistration
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.register.RegisterViewModel
import com.smart.one_ka_partner_app.utils.WebHostActivity

import splitties.bundle.putExtras
import splitties.intents.start

class BcRegistrationActivity : ChildActivity() {


    val TAG: String = BcRegistrationActivity::class.java.simpleName
    private lateinit var viewModel: RegisterViewModel
    private lateinit var sessionManager: SessionManager
    private lateinit var progressDialog: MaterialDialog
    /**
     * Assigned only when the registration dialog is launched, so code outside that path must check
     * isInitialized before touching it.
     */
    lateinit var registerPaymayaDialog: MaterialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bc_registration)
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)

        // setupDialogs runs before subscribeUi so that progressDialog is already assigned when the
        // loading observer first uses it; calling an unassigned lateinit would throw.
        initializeData()
        setToolbar()
        setupDialogs()
        subscribeUi()
        attachActions()
        setupTermsAndPolicyLabel()
    }

    private fun setToolbar() {
        val title:TextView = findViewById(R.id.toolbarTitle)
        title.text = "Pay Bills Enrollment"



        val back:ImageView = findViewById(R.id.toolbarBack)
        back.setOnClickListener { onBackPressed() }


    }



    private fun initializeData() {
        sessionManager = SessionManager(this)
        val user = sessionManager.loggedInUser

        // format the phone number
        var mobile = user.min
        // Rewrites a leading country code to a local prefix, e.g. "+63912" becomes "0912". A null
        // min stays null, because take on null yields null, which does not equal "+63".
        if (user.min?.take(3) == "+63") {
            mobile = user.min!!.replaceRange(0,3,"0")
        }

        // A null first or last name is interpolated as the text "null".
        findViewById<TextView>(R.id.fieldName).text = "${user.firstName} ${user.lastName}"
        findViewById<TextView>(R.id.fieldMobile).text = mobile
        findViewById<TextView>(R.id.fieldAddress).text = sessionManager.keyFullAddress

    }

    private fun subscribeUi(){




        // The success flag is observed but not acted on; the outcome is driven by message and
        // webUrl instead.
        viewModel.isSuccess.observe(this, Observer { })

        viewModel.message.observe(this, Observer {
            val toast = Toast.makeText(this, it, Toast.LENGTH_SHORT)
            toast.show()
        })

        viewModel.isLoading.observe(this, Observer {show ->

            if (show != null) if (show) progressDialog.show() else progressDialog.dismiss()
        })

        // Each emitted URL is passed to WebHostActivity together with a fixed app tag. The pending
        // registration dialog is dismissed before finish so that no dialog stays attached to a
        // finishing activity.
        viewModel.webUrl.observe(this, Observer { url ->
            val intent = Intent(this, WebHostActivity::class.java)
            intent.putExtras(WebHostActivity.ExtraSpec) {
                this.url = url
                app = "daldaza"
            }
            startActivity(intent)
            if (::registerPaymayaDialog.isInitialized) registerPaymayaDialog.dismiss()
            finish()
        })

    }

    private fun attachActions() {

        // The checkbox is read at click time, so the registration dialog opens only if the terms
        // box is ticked then.
        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            val checkbox = findViewById<CheckBox>(R.id.termsCheckbox)
            if(checkbox.isChecked){
                launchPaymayaRegisterDialog()
            }else{
                Toast.makeText(this,"Please check the box after taking time to read the policy", Toast.LENGTH_SHORT).show()
            }


        }
    }

    private fun setupTermsAndPolicyLabel() {
        // The label is built from three slices added in order, and only the middle one is styled
        // and clickable. display() must follow the addSlice calls for them to be rendered.
        findViewById<SpannableTextView>(R.id.termsPolicyLabel).addSlice(
            Slice.Builder("By enrolling in Pay Bills Feature, I agree and I certify that I have read the ")
                .build()
        )
        findViewById<SpannableTextView>(R.id.termsPolicyLabel).addSlice(
            Slice.Builder("Terms and Conditions and Data Privacy Policy")
                .textColor(ContextCompat.getColor(this, R.color.bc_color))
                .style(Typeface.BOLD)
                .setOnTextClick(OnTextClick { _, _ ->
                    openLegalDocsPage()
                })
                .build()
        )
        findViewById<SpannableTextView>(R.id.termsPolicyLabel).addSlice(
            Slice.Builder(" of CIS of Bayad Center Inc.")
                .build()
        )
        findViewById<SpannableTextView>(R.id.termsPolicyLabel).display()
    }

    private fun openLegalDocsPage() {
        start(WebViewActivity) { _, extrasSpec ->
            extrasSpec.destinationUrl = "https://legal.example/terms-and-condition-and-ondata-privacy-policy"
            extrasSpec.isJavascriptEnabled = true
            extrasSpec.title = "Terms and Conditions and Data Privacy Policy"
        }
    }


    /**
     * Indeterminate and not cancelable, so only a false value from isLoading closes it.
     */
    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .title("Processing your Bayad Center registration")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }


    private fun launchPaymayaRegisterDialog() {
        // Each Next click builds a fresh dialog and overwrites the field, and the observers
        // dismiss whichever instance is current.
        registerPaymayaDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_paymaya, false)
            .dismissListener(DialogInterface.OnDismissListener { })
            .build()

        // Closing the dialog abandons enrollment and ends the activity.
        registerPaymayaDialog.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            registerPaymayaDialog.dismiss()
            finish()

        }

        registerPaymayaDialog.findViewById<Button>(R.id.btnVerify).setOnClickListener {

            // create the payload
            val user = sessionManager.loggedInUser
            var phone = user.min
            if (user.min?.take(3) == "+63") {
                phone = user.min!!.replaceRange(0,3,"0")
            }

            if(user != null){
                viewModel.paymayaBillsRegistration(PayBillRegistration(
                    "paymaya",
                    phone!!,
                    "",
                    "",
                    user.firstName!!,
                    user.lastName!!,
                    "yes"))
            }


        }
        // Cancel first hides the dialog and asks for confirmation. Yes ends the activity, while No
        // reshows the same dialog instance with its listeners intact.
        registerPaymayaDialog.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            registerPaymayaDialog.dismiss()

            MaterialDialog.Builder(this)
                .content("Note: Your pay bills enrollment will be cancelled and your personal information will not be sent to CIS Bayad Center Inc.\nAre you sure you want to cancel?")
                .positiveText("Yes")
                .positiveColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .onPositive { _, _ ->
                    finish()
                }
                .negativeText("No")
                .negativeColor(ContextCompat.getColor(this, R.color.text_gray))
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                    registerPaymayaDialog.show()
                }
                .build()
                .show()


        }

        // The dialog is shown immediately after its buttons are wired.
        registerPaymayaDialog.show()

    }
}
