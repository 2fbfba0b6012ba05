/*
 * Drives the one-time-code step of registration: it reads the RegData passed in its arguments,
 * requests a code for its `min` on creation, and lets the user type the code or fill it from an
 * SMS through the SMS User Consent API. A typed code is sent through OtpViewModel, and the PIN
 * screen opens once `codeSucess` reports true. ViewModel LiveData also show or hide the progress
 * dialog and raise toasts and retry snackbars. The SMS receiver is registered in onStart and
 * removed in onStop. Its consent intent comes back through onActivityResult, where six digits are
 * taken from the message.
 */
package com.smart.one_ka_partner_app.auth.otp

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.pin.PinAuthFragment
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.RegData
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver
import java.util.regex.Pattern

class OtpFragment : Fragment() {

    val TAG: String = OtpFragment::class.java.simpleName
    private var firebaseAnalytics: FirebaseAnalytics? = null

    private lateinit var viewModel: OtpViewModel
    private lateinit var profileData: RegData
    private lateinit var progressDialog: MaterialDialog
    /**
     * The same code launches the consent screen and is matched in onActivityResult, so both places
     * must agree.
     */
    private val REQ_USER_CONSENT = 200
    /**
     * Stays null until onStart and is replaced by a new receiver on every onStart.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    companion object {
        const val EXTRA_PROFILE = "OtpFragment.EXTRA_PROFILE"
        /**
         * onCreate reads the profile back with getSerializable and a non-null cast, so a fragment
         * made without this argument fails there.
         */
        fun newInstance(regData: com.smart.one_ka_partner_app.models.RegData): OtpFragment {
            val fragment = OtpFragment()
            fragment.arguments = bundleOf(
                EXTRA_PROFILE to regData
            )
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: profileData is needed by the request at the end, and the dialog must
        // exist before the `processing` observer can show it.
        profileData = arguments?.getSerializable(EXTRA_PROFILE) as com.smart.one_ka_partner_app.models.RegData
        firebaseAnalytics = Firebase.analytics
        viewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        // progressDialog is lateinit and only assigned when an activity is attached.
        setDialog()
        subscribeUi()
        // Listening starts before the code is requested, so the SMS that the request triggers can
        // be caught.
        startSmartUserConsent()
        viewModel.regRequestOTP(profileData.min)
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Balances the registration made in onStart.
        requireActivity().unregisterReceiver(smsBroadcastReceiver)
    }

    // Events block
    private fun setEvents() {

        view!!.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            // The typed code is sent and also stored on profileData, which is later handed to
            // PinAuthFragment.
            viewModel.regSendOtpCode(profileData.min, view!!.findViewById<EditText>(R.id.txtOtpPin).stringValue())
            profileData.otp = view!!.findViewById<EditText>(R.id.txtOtpPin).stringValue()
        }

        view!!.findViewById<TextView>(R.id.lblResendOtp).setOnClickListener {
            // The `true` argument marks this as a resend. The countdown restarts, and consent
            // listening is armed again for the new message.
            viewModel.regRequestOTP(profileData.min, true)
            callTimer()
            activity?.let {
                Toast.makeText(it, resources.getString(R.string.resend_otp_prompt), Toast.LENGTH_SHORT).show()
            }
            startSmartUserConsent()
        }
    }

    /**
     * Counts down 30 seconds in one-second ticks, keeping the resend label disabled and grey until
     * onFinish enables it again.
     */
    val timer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so with 12,400 ms left the label reads "00:12".
            view!!.findViewById<TextView>(R.id.lblResendOtp).text = "00:${(millisUntilFinished / 1000).toString().padStart(2, '0')}"
            view!!.findViewById<TextView>(R.id.lblResendOtp).isEnabled = false
            view!!.findViewById<TextView>(R.id.lblResendOtp).setTextColor(Color.parseColor("#565656"))
        }

        override fun onFinish() {
            view!!.findViewById<TextView>(R.id.lblResendOtp).isEnabled = true
            view!!.findViewById<TextView>(R.id.lblResendOtp).text = "here"
            view!!.findViewById<TextView>(R.id.lblResendOtp).setTextColor(Color.parseColor("#00A259"))
        }
    }

    fun callTimer () {
        timer.start()
    }

    // Navigation to PIN authentication
    private fun jumpToPinAuth() {
        activity?.let {
            val transaction = it.supportFragmentManager.beginTransaction()
            // Adding the transaction to the back stack lets the back button return to this screen.
            transaction.replace(R.id.containerAuth, PinAuthFragment.newInstance(profileData))
                .addToBackStack(null)
                .commit()
        }
    }

    // progress dialog
    private fun setDialog() {
        activity?.let {
            progressDialog = MaterialDialog.Builder(it)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
        }
    }

    // View Model Observers
    fun subscribeUi() {
        // Observers use the fragment as lifecycle owner. `otpSent` is only printed here.
        viewModel.otpSent.observe(this, Observer { it ->
            it?.let {
                if (it) {
                    println(it)
                }
            }
        })

        viewModel.codeSucess.observe(this, Observer { it ->
            it?.let {
                if (it) {
                    jumpToPinAuth()
                }
            }
        })

        // Any change in processing shows or hides the blocking dialog, which cannot be cancelled
        // by the user.
        viewModel.processing.observe(this, Observer { it ->
            it?.let {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(this, Observer { it ->
            activity?.let { activity ->
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }
        })

        // The snackbar's action label is the same message text, and tapping it requests a new
        // code.
        viewModel.resendOtp.observe(this, Observer { it ->
            val snackBar =
                Snackbar.make(view!!.findViewById<ConstraintLayout>(R.id.root), it, Snackbar.LENGTH_SHORT).setAction(it) {
                    viewModel.regRequestOTP(profileData.min, true)
                }
            snackBar.show()
        })

        // Its action sends the code again, using whatever is in the field at that moment.
        viewModel.resendCode.observe(this, Observer { it ->
            val snackBar =
                Snackbar.make(view!!.findViewById<ConstraintLayout>(R.id.root), it, Snackbar.LENGTH_SHORT).setAction(it) {
                    viewModel.regSendOtpCode(profileData.min, view!!.findViewById<EditText>(R.id.txtOtpPin).stringValue())
                }
            snackBar.show()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEvents()
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away, because the tick and finish callbacks dereference
        // `view!!`.
        timer.cancel()
        super.onDestroyView()
    }

    /** start sms user consent
     * This method starts the SMS Retriever client
     * listening for an incoming message with user consent.
     */
    private fun startSmartUserConsent() {
        val client = SmsRetriever.getClient(requireContext())
        // A null sender means a message from any number can trigger the consent prompt.
        client.startSmsUserConsent(null)
    }

    /** onActivityResult
     * This method receives the result of the users consent to read the incoming msg
     * and extracts the OTP from the message when allowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_USER_CONSENT -> {
                if (resultCode == Activity.RESULT_OK && data != null) { //when user allow reading incoming sms.

                    // The consent result carries the full message text, which is parsed for the
                    // code.
                    val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    getOtpFromMessage(message)
                }
            }
        }
    }

    /** getOtpFromMessage
     * This will retrieve 6 digit number after extracting it from incoming sms string
     * @param message: text of the incoming sms.
     */
    private fun getOtpFromMessage(message: String?) {
        // The empty alternative lets a match start anywhere, so find returns the first six
        // consecutive digits. For "Code 1234567" it yields "123456".
        val otpPattern = Pattern.compile("(|^)\\d{6}")
        val matcher = otpPattern.matcher(message)
        if (matcher.find())
            // When no six-digit run exists, the field is left as it is.
            view!!.findViewById<EditText>(R.id.txtOtpPin).setText(matcher.group(0))
    }

    /** Register broadcast receiver
     * This method initialize intent filter and broadcaster.
     * Also will set event listener for user consent
     */
    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver!!.smsBroadcastReceiverListener =
            object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
                override fun onSuccess(intent: Intent) {
                    // The receiver supplies the consent intent. Its result arrives in
                    // onActivityResult under REQ_USER_CONSENT.
                    startActivityForResult(intent, REQ_USER_CONSENT)
                }

                // Failures are ignored, so the user simply types the code instead.
                override fun onFailure() {
                }
            }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // SEND_PERMISSION limits delivery to broadcasters that hold that permission.
        requireActivity().registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }
}
