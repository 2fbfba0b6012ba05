/*
 * Drives the code-entry step of password recovery. The fragment reads the mobile number and birth
 * date from its arguments and sends typed or SMS-captured codes to ForgotPasswordOtpViewModel. It
 * reacts to the view model's LiveData with a progress dialog, toasts and snackbars, or by moving
 * on to ForgotPWChangePWFragment. For SMS capture, startSmartUserConsent arms the consent
 * listener, the receiver registered in onStart turns the retrieved broadcast into a consent
 * activity, and onActivityResult copies a six-digit code into the PIN field.
 */
package com.smart.one_ka_partner_app.auth.forgotpw

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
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
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver

import java.util.regex.Pattern

class ForgotPasswordOTPFragment : Fragment() {

    lateinit var viewModel: ForgotPasswordOtpViewModel

    private lateinit var baseActivity: ForgotPWBaseActivity
    private lateinit var progressDialog: MaterialDialog
    /**
     * Created again on each onStart and unregistered in onStop, so it is live only while the
     * fragment is started.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null


    /**
     * Tags the consent activity started by the receiver so onActivityResult can tell its result
     * apart from others.
     */
    private val REQ_USER_CONSENT = 200

    /**
     * Both lateinit values are set only from the arguments in onViewCreated, so the click handlers
     * depend on the fragment having been built through newInstance.
     */
    lateinit var mobileNumber: String
    lateinit var birthDate: String

    companion object {
        const val MOBILE_NUMBER = "Mobile Number"
        const val CODE = "ForgotPasswordOtp.CODE"
        const val MIN = "Min"
        const val BIRTHDATE = "Birthdate"

        /**
         * Stores both strings under MIN and BIRTHDATE, the exact keys onViewCreated reads back
         * with getSerializable.
         */
        fun newInstance(min: String, bdate: String): ForgotPasswordOTPFragment {
            val args = bundleOf(
                MIN to min,
                BIRTHDATE to bdate
            )

            val newFragment = ForgotPasswordOTPFragment()
            newFragment.arguments = args

            return newFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the LiveData values outlive a view rebuild but not the
        // fragment itself.
        viewModel = ViewModelProviders.of(this)
            .get(ForgotPasswordOtpViewModel::class.java)

        // Must run before subscribeUi, because the processing observer calls show or dismiss on
        // progressDialog.
        setDialog()

        subscribeUi()
        setEvents()
        startSmartUserConsent()

        baseActivity = activity as ForgotPWBaseActivity
        baseActivity.setToolbarGone()

        arguments?.let {
            mobileNumber = it.getSerializable(MIN) as String
            birthDate = it.getSerializable(BIRTHDATE) as String
        }

        baseActivity.setFragmentTag(ForgotPWBaseActivity.TAG_FRAGMENT_OTP)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password_o_t_p, container, false)
    }

    fun subscribeUi(){
        // Only prints a true value, and null or false are ignored.
        viewModel.otpSent.observe(viewLifecycleOwner, Observer {
            if (it != null && it) {
                println(it)
            }
        })

        // A success already held when this view subscribes was handled by an earlier view.
        var staleCodeSuccess = viewModel.codeSucess.value == true
        viewModel.codeSucess.observe(viewLifecycleOwner, Observer {
            if (staleCodeSuccess) {
                staleCodeSuccess = false
                return@Observer
            }
            if (it != null && it) {

                // The code sent to the change-password step is read from the PIN field at the
                // moment of success, not from the value passed to verifyOtp.
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container_forgotpass,
                        ForgotPWChangePWFragment.newInstance(
                            requireView().findViewById<EditText>(R.id.txtOtpPin).stringValue(),
                            mobileNumber
                        )
                    )
                    .addToBackStack(null)
                    .commit()
                baseActivity.setToolbar()
            }
        })

        viewModel.processing.observe(viewLifecycleOwner, Observer {
            // A null value leaves the dialog as it is.
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(viewLifecycleOwner, Observer { message ->
            activity?.let {
                Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
            }
        })

    // The message text is reused as the action label, and the action does nothing.
    viewModel.resendOtp.observe(viewLifecycleOwner, Observer {
        Snackbar.make(
            requireView().findViewById<ConstraintLayout>(R.id.root),
            it,
            Snackbar.LENGTH_SHORT
        )
            .setAction(it) { }
            .show()

    })

    viewModel.resendCode.observe(viewLifecycleOwner, Observer {
        Snackbar.make(
            requireView().findViewById<ConstraintLayout>(R.id.root),
            it,
            Snackbar.LENGTH_SHORT
        )
            .setAction(it) {
                // The snackbar action retries with the same number and birth date taken from the
                // arguments.
                viewModel.resendOtp(mobileNumber, birthDate)
            }
            .show()

    })
}

private fun setDialog(){
    activity?.let {
        progressDialog = MaterialDialog.Builder(it)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
}

private fun setEvents(){
    requireView().findViewById<Button>(R.id.proceedBtn).setOnClickListener {
        viewModel.verifyOtp(
            requireView().findViewById<EditText>(R.id.txtOtpPin).stringValue(),
            mobileNumber
        )
    }

    requireView().findViewById<TextView>(R.id.lblResendOtp).setOnClickListener {
        viewModel.resendOtp(mobileNumber, birthDate)
        // The Toast is shown right away, before the repository call has returned.
        Toast.makeText(requireContext(), resources.getString(R.string.resend_otp_prompt), Toast.LENGTH_SHORT)
            .show()
        // Re-arms consent listening so the SMS carrying the new code can be captured as well.
        startSmartUserConsent()
    }
}

private fun startSmartUserConsent() {
    val client = SmsRetriever.getClient(requireContext())
    // A null sender tells Play services to accept a consent prompt for a message from any sender.
    client.startSmsUserConsent(null)
}

override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == REQ_USER_CONSENT) {
        // Only an accepted consent with data reaches the parser, while a denial or cancel leaves
        // the PIN field unchanged.
        if (resultCode == Activity.RESULT_OK  && data != null) {
            //That gives all message to us.
            // We need to get the code from inside with regex
            val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            getOtpFromMessage(message!!)
        }
    }
}

private fun getOtpFromMessage(message: String) {
    // This will match any 6 digit number in the message
    val pattern = Pattern.compile("(|^)\\d{6}")
    val matcher = pattern.matcher(message)
    if (matcher.find()) {
        requireView().findViewById<EditText>(R.id.txtOtpPin).setText(matcher.group(0))
    }
}

private fun registerBroadcastReceiver() {
    smsBroadcastReceiver = SmsBroadcastReceiver()

    // set google activity trigger code
    smsBroadcastReceiver!!.smsBroadcastReceiverListener =
        object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(intent: Intent) {
                // The intent here is the consent prompt, and its result comes back with
                // REQ_USER_CONSENT.
                startActivityForResult(intent, REQ_USER_CONSENT)
            }

            override fun onFailure() {}
        }

    val intentFilter = IntentFilter()
    intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
    // With SEND_PERMISSION as the broadcast permission, only senders holding that permission can
    // deliver SMS_RETRIEVED_ACTION to this receiver.
    requireActivity().registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
}

override fun onStart() {
    super.onStart()
    registerBroadcastReceiver()
}

override fun onStop() {
    super.onStop()
    // Pairs with the registration in onStart, so the activity never keeps a receiver for a stopped
    // fragment.
    requireActivity().unregisterReceiver(smsBroadcastReceiver)
}

}
