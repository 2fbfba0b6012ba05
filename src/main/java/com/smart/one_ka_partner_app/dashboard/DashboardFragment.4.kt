package com.smart.one_ka_partner_app.dashboard

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.mvp_rewards.MVPRViewModel
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileViewModel

// Holds the dashboard's verification state, the session-validation flow, and the email
// validation dialog with its OTP handling and observers. Members of this class declared
// elsewhere that this code uses:
//   private fun validateEmailSuccess()
//   fun isValidEmail(target: CharSequence): Boolean
//   val timerEmail: CountDownTimer
//   fun callTimer()
//   fun MVPRlogoActions()
//   private lateinit var progressDialog: MaterialDialog
class DashboardFragment : Fragment() {

    private var isPaymayaActive = false

    private var isBackEmailOTP = false

    private var isValidateEmailSuccess = false

    private lateinit var validateEmailDialog: MaterialDialog

    private lateinit var session: SessionManager

    private lateinit var logoutViewModel: LoginViewModel

    lateinit var viewMVPRModel: MVPRViewModel

    private lateinit var profileViewModel: ProfileViewModel


    /**
     * The KYC button is hidden when the Paymaya wallet is active or the user is BC-registered. If
     * either is false, the verified background turns disabled.
     */
    private fun isVerified() {
        if (isPaymayaActive) {
            requireView().findViewById<Button>(R.id.btnVerifyKyc).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnVerifyKyc).isEnabled = true
            requireView().findViewById<RelativeLayout>(R.id.containerEnabled).show()
            requireView().findViewById<ImageView>(R.id.btnAddLoadSmart).show()
        } else {
            requireView().findViewById<ImageView>(R.id.imgVerifiedBackground)
                .setImageResource(R.drawable.disabled_background)
        }

        if (session.isBcRegistered) {
            requireView().findViewById<Button>(R.id.btnVerifyKyc).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.imgDaldaZa).setImageResource(R.drawable.grey_bayad_center_logo)
            requireView().findViewById<ImageView>(R.id.imgVerifiedBackground)
                .setImageResource(R.drawable.disabled_background)
            requireView().findViewById<ImageView>(R.id.imgPayBill).setImageResource(R.drawable.icon_pay_bill_disabled)
        }


        if (session.isMVPRLoggedIn) {
            MVPRlogoActions()
        } else {
            // Logo actions run for every emitted token. Only a non-blank token is recorded in the
            // session as logged in.
            viewMVPRModel.getMvprLoginToken().observe(viewLifecycleOwner, {
                if (it.isNullOrBlank().not()) {
                    SessionManager(context).setMVPRLoggedIn(true)
                    MVPRlogoActions()
                } else if (it.equals("test")) {
                    MVPRlogoActions()
                } else {
                    MVPRlogoActions()
                }
            })
        }
    }


    /**
     * Restarts itself from onFinish, so it fires every 15 seconds until cancelled; onTick does
     * nothing.
     */
    private val timerStart: CountDownTimer = object : CountDownTimer(15000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            start()
        }
    }

    override fun onDestroyView() {
        println("www->timer end")
        // Cancelled here because the self-restart in onFinish would otherwise keep it running
        // after the view is gone.
        timerStart.cancel()
        super.onDestroyView()
        (lifecycle as? LifecycleRegistry)?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }


    private fun validateSession() {
        logoutViewModel.validateSession()
        // Observed with the activity as owner, so this observer outlives the fragment's view. Each
        // call registers another one.
        logoutViewModel.getAuthSuccessValidateSession()
            .observe(requireActivity(), ValidateSessionObserver(this))
    }


    private fun validateEmail() {

        // The dismiss listener reopens the dialog unless the close button, an earlier reopen or a
        // successful verification has set a flag first.
        validateEmailDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_validate_email, false)
            .dismissListener {
                // Closing the dialog any other way reopens it on the email entry step
                if (!isBackEmailOTP && !isValidateEmailSuccess) {
                    validateEmailDialog.dismiss()
                    validateEmailDialog.show()
                    validateEmailDialog.findViewById<LinearLayout>(R.id.enterEmailLayout).visibility =
                        View.VISIBLE
                    validateEmailDialog.findViewById<LinearLayout>(R.id.validateOTPLayout).visibility =
                        View.GONE
                    // Resets the OTP countdown, because the dialog comes back on the email step.
                    timerEmail.onFinish()
                    // Set so that a second dismissal really closes the dialog instead of reopening
                    // it again.
                    isBackEmailOTP = true
                }
            }
            .build()

        validateEmailDialog.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            isBackEmailOTP = true
            validateEmailDialog.dismiss()
        }

        validateEmailDialog.findViewById<Button>(R.id.generateBtn).setOnClickListener {

            // Clearing this means a dismissal from the OTP step sends the user back to email
            // entry.
            isBackEmailOTP = false

            if (validateEmailDialog.findViewById<EditText>(R.id.emailText)
                    .stringValue() == ""
            ) {
                validateEmailDialog.findViewById<EditText>(R.id.emailText).error = "Email Required"
            } else if (!isValidEmail(
                    validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue()
                )
            ) {
                validateEmailDialog.findViewById<EditText>(R.id.emailText).error =
                    "Invalid Email format"
                validateEmailDialog.findViewById<EditText>(R.id.emailText).requestFocus()
            } else {
                // The dialog switches to the OTP step and starts the countdown right after the
                // request is sent, without waiting for its result.
                profileViewModel.requestEmailOTP(validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue())
                validateEmailDialog.findViewById<EditText>(R.id.emailText).clearFocus()
                validateEmailDialog.findViewById<LinearLayout>(R.id.enterEmailLayout).visibility =
                    View.GONE
                validateEmailDialog.findViewById<LinearLayout>(R.id.validateOTPLayout).visibility =
                    View.VISIBLE
                callTimer()
            }
        }

        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            validateEmailDialog.findViewById<EditText>(R.id.emailOTP).clearFocus()
            // Sends whatever is in the email field now, together with the trimmed OTP.
            profileViewModel.verifyEmailValidationOTP(
                validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue(),
                validateEmailDialog.findViewById<EditText>(R.id.emailOTP).stringValue().trim()
            )
        }

        // Set before the first show so that leaving the email-entry step closes the dialog. Only
        // Generate clears this flag, which makes a later dismissal reopen the dialog.
        isBackEmailOTP = true

        validateEmailDialog.show()

        // Both buttons start disabled. The text watchers below turn them on once there is enough
        // input.
        validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = false
        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = false

        validateEmailDialog.findViewById<EditText>(R.id.emailText)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Any non-empty text enables Generate. The email format is checked only when
                    // the button is clicked.
                    if (validateEmailDialog.findViewById<EditText>(R.id.emailText).length() > 0) {
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn)
                            .setBackgroundResource(R.drawable.btn_primary)
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = true
                    } else {
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn)
                            .setBackgroundResource(R.drawable.btn_disabled)
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = false
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {

                }
            })

        validateEmailDialog.findViewById<EditText>(R.id.emailOTP)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // More than 5 characters means at least 6. The count includes spaces, but
                    // trimming happens only on submit: "12345 " enables the button and sends
                    // "12345".
                    if (validateEmailDialog.findViewById<EditText>(R.id.emailOTP).length() > 5) {
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn)
                            .setBackgroundResource(R.drawable.btn_primary)
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = true
                    } else {
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn)
                            .setBackgroundResource(R.drawable.btn_disabled)
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = false
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {

                }
            })

        // Each call to validateEmail adds another set of these observers, bound to the view
        // lifecycle. A null value is ignored.
        profileViewModel.isVerifyEmailOTPSuccess().observe(viewLifecycleOwner) {
            if (it != null) {
                if (it) {
                    val user = session.loggedInUser
                    // Throws if the logged-in user has no id. The email saved is the field's
                    // current text.
                    profileViewModel.updateEmailProfile(
                        user.id!!, validateEmailDialog.findViewById<EditText>(R.id.emailText)
                            .stringValue()
                    )
                    progressDialog.dismiss()
                } else {
                    progressDialog.dismiss()
                }
            }
        }

        profileViewModel.getProcessing().observe(viewLifecycleOwner) {
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        }

        profileViewModel.getToastMessage().observe(viewLifecycleOwner) {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        }

        profileViewModel.getAuthSuccess().observe(viewLifecycleOwner) {
            if (it != null) {
                progressDialog.dismiss()
                if (it) {
                    // Set before dismiss so the dismiss listener does not reopen the dialog.
                    isValidateEmailSuccess = true
                    validateEmailDialog.dismiss()
                    validateEmailSuccess()
                }
            }
        }
    }
}
