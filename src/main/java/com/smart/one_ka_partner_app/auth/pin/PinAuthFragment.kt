/*
 * Collects a six-digit PIN twice on an on-screen keypad and, when both entries match, registers
 * the profile passed in the fragment arguments. Results come back through LiveData observers,
 * which move the screen through a fixed chain: a successful registration shows a congratulations
 * dialog. Dismissing it opens an email verification dialog with a resend countdown. Verifying the
 * email, or backing out of it, saves the agreed consents, and saving them logs out and restarts at
 * WelcomeActivity. The PIN flags, the email-dialog flags and the shared progress dialog carry
 * state between these steps, so the dialogs must exist before any observer fires.
 */
package com.smart.one_ka_partner_app.auth.pin

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.AuthBaseActivity
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.auth.welcome.WelcomeActivity
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.RegData
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileViewModel
import com.smart.one_ka_partner_app.utils.DataHolder
import kotlinx.android.synthetic.main.fragment_pin_auth.*

class PinAuthFragment : Fragment() {

    // Drives registration and consent saving, and emits the isSuccess, authSuccess and
    // isUpdateSuccess signals that advance the flow.
    private lateinit var viewModel: RegisterViewModel
    private var loginViewModel: LoginViewModel? = null
    // Used only to log out once the consents have been saved.
    private lateinit var logoutViewModel: LoginViewModel
    private lateinit var authBaseActivity: AuthBaseActivity
    // Read from the fragment arguments; proceedPin writes the confirmed PIN into its mpin field
    // before registering.
    private lateinit var profileData: RegData
    private lateinit var profileViewModel: ProfileViewModel


    private lateinit var firebaseAnalytics :FirebaseAnalytics

    val TAG: String  = PinAuthFragment::class.java.simpleName

    private lateinit var progressDialog: MaterialDialog
    private lateinit var congratsDialog: MaterialDialog
    private lateinit var validateEmailDialog: MaterialDialog
    private lateinit var validationFailedDialog: MaterialDialog
    // True means the next dismissal of the email dialog skips verification and saves the consents.
    // False means it returns once to the email entry step.
    var isBackEmailOTP: Boolean = false
    // Set only when OTP verification succeeds, so the dismiss listener stops treating the
    // dismissal as a skip.
    private var isValidateEmailSuccess: Boolean = false
    // False while the first PIN is being typed, true while it is being confirmed.
    var isPinConfirmation: Boolean = false
    // Holds the first PIN entry for comparison with the confirmation.
    var pinPlaceholder: String = ""
    // 30-second countdown with 1-second ticks that drives the resend label. It reads
    // validateEmailDialog, so it may only start after validateEmail() has built that dialog.
    val timer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerWordInPhone).visibility = VISIBLE
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).isEnabled = false

            // For example, 9400 ms left gives 9 and the label "00:09", while 25000 ms gives
            // "00:25".
            val secondsLeft = millisUntilFinished / 1000

            val timerText = if (secondsLeft < 10) {
                "00:0$secondsLeft"
            } else {
                "00:$secondsLeft"
            }
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).text =
                timerText
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone)
                .setTextColor(Color.parseColor("#565656"))
        }

        // Also called directly from the email dialog's dismiss listener to put the label back into
        // its enabled resend state.
        override fun onFinish() {
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerWordInPhone).visibility = GONE
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).isEnabled = true
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone).text =
                "Resend Code"
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone)
                .setTextColor(Color.parseColor("#0993fc"))
            // Tapping resend restarts the countdown and requests a new code for whatever address
            // is currently in the email field.
            validateEmailDialog.findViewById<TextView>(R.id.OTPtimerInPhone)
                .setOnClickListener {
                    Toast.makeText(
                        requireContext(),
                        resources.getString(R.string.resend_otp_prompt),
                        Toast.LENGTH_SHORT
                    ).show()
                    callTimer()
                    profileViewModel.requestEmailOTP(
                        validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue
                    )
                }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes all three view models to this fragment, so they live
        // as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        profileViewModel  = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        // The cast to the non-null RegData throws if the argument is absent, so the fragment must
        // be created through newInstance.
        profileData = arguments?.getSerializable(EXTRA_PROFILE) as RegData
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pin_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must be an AuthBaseActivity, because the logout observer finishes it
        // through this reference.
        authBaseActivity = activity as AuthBaseActivity

        // setDialogs must run before subscribeData. LiveData hands an existing value to a new
        // observer straight away, and several observers show or dismiss these dialogs.
        setPin()
        setDialogs()
        subscribeData()
    }

    override fun onDestroyView() {
        // Stops the countdown so its ticks do not touch the email dialog after the view is gone.
        timer.cancel()
        super.onDestroyView()
    }

    fun setPin() {
        txtOne.setOnClickListener { updatePin(1) }
        txtTwo.setOnClickListener { updatePin(2) }
        txtThree.setOnClickListener { updatePin(3) }
        txtFour.setOnClickListener { updatePin(4) }
        txtFive.setOnClickListener { updatePin(5) }
        txtSix.setOnClickListener { updatePin(6) }
        txtSeven.setOnClickListener { updatePin(7) }
        txtEight.setOnClickListener { updatePin(8) }
        txtNine.setOnClickListener { updatePin(9) }
        txtZero.setOnClickListener { updatePin(0) }
        imgProceed.setOnClickListener {
            proceedPin()
        }
        imgCancel.setOnClickListener {
            updatePin()
        }
    }

    // Appends the digit to the current text. For example, "12345" plus 6 gives "123456", length 6,
    // which submits without tapping proceed.
    fun updatePin(code: Int) {
        pinView.setText("${pinView.text}$code")
        if (pinView.length() == 6) {
            proceedPin()
        }
    }

    // Two-phase submit. The first call stores the entry, clears the field and switches to
    // confirmation mode. Later calls compare against the stored entry, with whatever length is in
    // the field. On a mismatch the mode stays on confirmation and the typed digits remain.
    fun proceedPin() {
        if (isPinConfirmation) {
            if (pinPlaceholder == pinView.text.toString()) {
                profileData.mpin = pinView.stringValue
                val jsonObject = viewModel.generateRegData(profileData)
                // The registration result arrives asynchronously through the isSuccess,
                // authSuccess, message and isLoading observers.
                viewModel.register(jsonObject, profileData.min)
            } else {
                Toast.makeText(
                    requireContext(),
                    "PIN doesn't match, Please try again.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            pinInstruct.text = getString(R.string.mpin_message2)
            pinPlaceholder = pinView.text.toString()
            pinView.text?.clear()
            isPinConfirmation = true
        }
    }

    // Backspace: removes the last character, and on an empty field dropLast leaves it empty.
    fun updatePin() {
        pinView.setText(pinView.text.toString().dropLast(1))
    }

    fun subscribeData() {

        // The analytics event records the value as a string for both outcomes, while the toast
        // appears only on success.
        viewModel.isSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    Toast.makeText(
                        requireContext(),
                        "Congratulations! You may now login using your account!",
                        Toast.LENGTH_LONG
                    ).show()
                }
                firebaseAnalytics.logEvent("register_kapp") {
                    param("isSuccess", viewModel.isSuccess.value.toString())
                }
            }
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // Every message emission fills the warning dialog and shows it.
        viewModel.message.observe(viewLifecycleOwner, Observer {
            validationFailedDialog.findViewById<TextView>(R.id.message).text = it
            validationFailedDialog.show()
        })

        // Registration succeeded; the congratulations dialog's dismiss listener opens email
        // verification next.
        viewModel.authSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    congratsDialog.show()
                }
            }
        })

        // Consents were saved, so the session is ended before returning to the welcome screen.
        viewModel.isUpdateSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    logoutViewModel.logout()
                }
            }
        })

        // Both outcomes start WelcomeActivity with CLEAR_TASK and NEW_TASK and finish the host, so
        // the user cannot navigate back into this flow.
        logoutViewModel.authSuccessLogout.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    authBaseActivity.apply {
                        val intent = Intent(this, WelcomeActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }
                } else {
                    authBaseActivity.apply {
                        val intent = Intent(this, WelcomeActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }
                }
            }
        })

        // The flag is set before the dismiss, so the dialog's dismiss listener sees the
        // verification as done and does not save consents itself. Consent saving then follows the
        // profile update through profileViewModel.authSuccess.
        profileViewModel.isVerifyEmailOTPSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it){
                    progressDialog.dismiss()
                    isValidateEmailSuccess = true
                    validateEmailDialog.dismiss()
                    profileViewModel.updateEmailProfile("",validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue)
                }else{
                    progressDialog.dismiss()
                }
            }
        })

        // Reached after the verified email is stored on the profile. The skipped-verification path
        // reaches consent saving through the email dialog's dismiss listener instead.
        profileViewModel.authSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    authSuccessConsentSaving()
                }
            }
        })

        // This observer and the isVerifyEmailOTP observer both toggle the same progressDialog as
        // the registration observers, so whichever emits last decides whether it is visible.
        profileViewModel.processing.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        profileViewModel.isVerifyEmailOTP.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })


        profileViewModel.toastMessage.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })

    }


    // Builds and shows the two-step email dialog. The first step enters an address and requests a
    // code; the second enters the code. Called each time the congratulations dialog is dismissed.
    private fun validateEmail() {

        validateEmailDialog =   MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_validate_email, false)
            .dismissListener {
                timer.cancel()
                // A dismissal from the code step, before any back-out, re-shows the dialog on the
                // email step and resets the resend label. Any other dismissal without a verified
                // email skips verification and saves the consents.
                if (!isBackEmailOTP&&!isValidateEmailSuccess){
                    validateEmailDialog.dismiss()
                    validateEmailDialog.show()
                    validateEmailDialog.findViewById<LinearLayout>(R.id.enterEmailLayout).visibility =  VISIBLE
                    validateEmailDialog.findViewById<LinearLayout>(R.id.validateOTPLayout).visibility =  GONE
                    timer.onFinish()
                    isBackEmailOTP = true
                }else{
                    if (!isValidateEmailSuccess){
                        authSuccessConsentSaving()
                    }
                }
            }
            .build()
        validateEmailDialog.apply {
                findViewById<ImageView>(R.id.closeButton).setOnClickListener {
                    // Marks the dismissal as a deliberate exit, so the dismiss listener goes
                    // straight to consent saving.
                    isBackEmailOTP = true
                    validateEmailDialog.dismiss()
                }


                validateEmailDialog.findViewById<Button>(R.id.generateBtn).setOnClickListener {

                    // Cleared so that dismissing from the code step returns once to the email step
                    // instead of exiting.
                    isBackEmailOTP = false

                    // Checks the address for emptiness first, then for format. A code is
                    // requested, and the dialog switched to the code step, only when both checks
                    // pass.
                    if(validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue ==""){
                        validateEmailDialog.findViewById<EditText>(R.id.emailText).error = "Email Required"
                    } else if (!isValidEmail(validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue)){
                        validateEmailDialog.findViewById<EditText>(R.id.emailText).error = "Invalid Email format"
                        validateEmailDialog.findViewById<EditText>(R.id.emailText).requestFocus()
                    }else{
                    //request message
                        profileViewModel.requestEmailOTP(validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue)
                    validateEmailDialog.findViewById<EditText>(R.id.emailText).clearFocus()
                    validateEmailDialog.findViewById<LinearLayout>(R.id.enterEmailLayout).visibility = GONE
                    validateEmailDialog.findViewById<LinearLayout>(R.id.validateOTPLayout).visibility = VISIBLE
                    callTimer()
                    }
                }

                //validate OTP
                validateEmailDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
                    validateEmailDialog.findViewById<EditText>(R.id.emailOTP).clearFocus()
                    profileViewModel.verifyEmailValidationOTP(
                        validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue,
                        validateEmailDialog.findViewById<EditText>(R.id.emailOTP).stringValue.trim())
                }

                // Starts true, so dismissing before any code is requested saves the consents.
                isBackEmailOTP = true
                show()
                // Both buttons start disabled; the text watchers below enable them as input
                // arrives.
                validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = false
                validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = false

                validateEmailDialog.findViewById<EditText>(R.id.emailText).addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Any non-empty text enables the generate button; the format is only
                        // checked on tap.
                        if (validateEmailDialog.findViewById<EditText>(R.id.emailText).length()>0){
                            validateEmailDialog.findViewById<Button>(R.id.generateBtn).setBackgroundResource(R.drawable.btn_primary)
                            validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = true

                        }else{
                            validateEmailDialog.findViewById<Button>(R.id.generateBtn).setBackgroundResource(R.drawable.btn_disabled)
                            validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = false

                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int
                    ) { }

                    override fun afterTextChanged(s: Editable?) { }



                })

                validateEmailDialog.findViewById<EditText>(R.id.emailOTP).addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // More than five characters, so six or more, enables the verify button.
                        if (validateEmailDialog.findViewById<EditText>(R.id.emailOTP).length()>5){
                            validateEmailDialog.findViewById<Button>(R.id.proceedBtn).setBackgroundResource(R.drawable.btn_primary)
                            validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = true

                        }else{
                            validateEmailDialog.findViewById<Button>(R.id.proceedBtn).setBackgroundResource(R.drawable.btn_disabled)
                            validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = false

                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int
                    ) { }

                    override fun afterTextChanged(s: Editable?) { }



                })
            }


    }

    // Rejects empty input, then matches against Android's built-in email address pattern.
    fun isValidEmail(target: CharSequence): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
            .matches()
    }

    fun callTimer(){
        timer.start()
    }

    private fun setDialogs() {
        // Indeterminate and not cancelable, so it can only be dismissed by the loading observers.
        progressDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        congratsDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_successful_pin, false)
            .dismissListener {
                validateEmail()
            }
            .build().apply {
                findViewById<ImageView>(R.id.x).setOnClickListener {
                    congratsDialog.dismiss()
                }
            }

        validationFailedDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_warning, false)
            .dismissListener { it.dismiss() }
            .build()

    }

    // Needs a logged-in user id from the session store. The consents list comes from the shared
    // DataHolder; without an id nothing is sent and the flow stops at the error toast.
    private fun authSuccessConsentSaving() {
        val id = SessionManager(requireContext()).loggedInUser.id
        if (id != null) {
            viewModel.updateAgreedConsents(
                id,
                DataHolder.agreedConsentDataList
            )
        } else {
            Toast.makeText(
                requireContext(),
                "Unexpected error. Please restart the app.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object {
        /**
         * Bundle key under which newInstance stores the profile and onCreate reads it back.
         */
        const val EXTRA_PROFILE = "OtpFragment.EXTRA_PROFILE"

        /**
         * Profile must be a RegData; it is stored in the bundle as a Serializable and cast back in
         * onCreate.
         */
        fun newInstance(profile: RegData) =
            PinAuthFragment().apply {
                arguments = bundleOf(
                    EXTRA_PROFILE to profile
                )
            }
    }
}
