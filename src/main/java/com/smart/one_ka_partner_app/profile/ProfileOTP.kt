/*
 * Confirms a profile, email or address change with a one-time PIN, then saves the change and
 * returns to ProfileActivity. The edited fields and the OTP type arrive as intent extras. The PIN
 * is requested by SMS through OtpViewModel or by email through ProfileViewModel. Proceed verifies
 * the typed PIN, and LiveData observers chain the steps: verified code, then save, then
 * authSuccess, then navigation. The isProceedClicked flag and the proceed button guard against
 * double submission. While the screen is visible, an SMS User Consent receiver fills the PIN field
 * from the incoming message.
 */
package com.smart.one_ka_partner_app.profile

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.otp.OtpViewModel
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.SmsBroadcastReceiver

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_generic_otp.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ProfileOTP : AppCompatActivity() {

    private lateinit var viewModel : OtpViewModel
    private lateinit var emailViewModel : ProfileViewModel
    private lateinit var profileViewModel : ProfileViewModel
    private lateinit var sessionManager : SessionManager
    private lateinit var profile: Profile
    private lateinit var progressDialog : MaterialDialog
    private lateinit var updateProgressDialog : MaterialDialog
    val otpSent: MutableLiveData<Boolean> = MutableLiveData()
    val codeSucess : MutableLiveData<Boolean> = MutableLiveData()
    val processing : MutableLiveData<Boolean> = MutableLiveData()
    val toastMessage: MutableLiveData<String> = MutableLiveData()
    val resendOtp: MutableLiveData<String> = MutableLiveData()
    val resendCode: MutableLiveData<String> = MutableLiveData()
    val authSuccess : MutableLiveData<Boolean> = MutableLiveData()
    val authProcessing : MutableLiveData<Boolean> = MutableLiveData()
    private lateinit var firstName : String
    private lateinit var middleName : String
    private lateinit var lastName : String
    private lateinit var email : String
    private var retailerType : String = ""
    private var addressName : String = ""
    private var province : String = ""
    private var city: String = ""
    private var brgy: String = ""
    private var postal : String = ""
    private var addressID : String = ""
    /**
     * Holds "PROFILE", "EMAIL" or "ADDRESS"; every request, verify and save step branches on it.
     */
    private var FROM_OTP_TYPE : String = ""
    private var FULL_ADDRESS : String = ""
    /**
     * Always the inverse of the button's enabled state, because both are set only through
     * setProceedEnabled. True means a verification is in flight and further taps are ignored.
     */
    private var isProceedClicked : Boolean = false
    /**
     * True when restored from saved state, so a rotation does not send a fresh OTP.
     */
    private var isRecreated : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generic_otp)
        isRecreated = savedInstanceState != null
        init()
        setEvents()
        subscribeUi()
        setupDialog()
        startSmartUserConsent()

    }

    private fun init() {
        // A missing extra comes back null, and Kotlin's nullable toString() turns it into the
        // literal text "null" rather than an empty string.
        firstName = intent.getStringExtra("Profile.FIRST_NAME").toString()
        middleName = intent.getStringExtra("Profile.MIDDLE_NAME").toString()
        lastName = intent.getStringExtra("Profile.LAST_NAME").toString()
        email = intent.getStringExtra("Profile.EMAIL").toString()
        retailerType = intent.getStringExtra("Profile.RETAILER_TYPE").toString()
        addressName  = intent.getStringExtra("Profile.STREET").toString()
        province = intent.getStringExtra("Profile.PROVINCE").toString()
        city = intent.getStringExtra("Profile.CITY").toString()
        brgy = intent.getStringExtra("Profile.BRGY").toString()
        postal = intent.getStringExtra("Profile.POSTAL").toString()
        addressID = intent.getStringExtra("Profile.ADDRESS_ID").toString()
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        viewModel = ViewModelProviders.of(this).get(OtpViewModel::class.java)
        // Same owner and same class yield the same ViewModel instance, so emailViewModel and
        // profileViewModel are one object with shared LiveData.
        emailViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        sessionManager = SessionManager(this)
        // Later calls use profile.mobile and profile.id. The id is force-unwrapped, so a null id
        // throws when saving.
        profile =  sessionManager.loggedInUser
        // Empty means the session has no stored address, which later selects saveAddress over
        // updateAddress.
        FULL_ADDRESS = sessionManager.keyFullAddress
        FROM_OTP_TYPE = intent.getStringExtra("Profile.OTP_TYPE").toString()
        setProceedEnabled (true)

        // The OTP is requested here on first creation only, before subscribeUi attaches observers. LiveData still hands
        // over the latest value once the activity starts, and by then setupDialog has built
        // progressDialog.
        when(FROM_OTP_TYPE){
            "PROFILE" ->{
                if (!isRecreated) viewModel.requestOtp(profile.mobile.toString(), "profile")
            }
            "EMAIL" ->{
                textView7.text = "We sent a One-Time-PIN (OTP) \n to your retailer email address"
                textView9.text = "XXXXXX@email.com"
                if (!isRecreated) emailViewModel.requestEmailOTP(email)
            }
            "ADDRESS" ->{
                if (!isRecreated) viewModel.requestOtp(profile.mobile.toString(), "profile")
            }

        }
    }

    private fun setEvents() {
        findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            if(!isProceedClicked){
                // Disabled before dispatch so a second tap cannot send a second verification. The
                // observers re-enable it when the code is rejected or processing ends.
                setProceedEnabled(false)
                when(FROM_OTP_TYPE){
                    "PROFILE" ->{
                        // The mobile PIN is sent as typed, while the email branch trims it first.
                        viewModel.sendCode(profile.mobile.toString(), txtOtpPin.stringValue())
                    }
                    "EMAIL" ->{
                        emailViewModel.verifyEmailValidationOTP(email, txtOtpPin.stringValue().trim())
                    }
                    "ADDRESS" ->{
                        viewModel.sendCode(profile.mobile.toString(), txtOtpPin.stringValue())
                    }
                }
            }

        }



        // Resending ignores isRecreated and always requests a new code. It also restarts SMS
        // consent so the next message can be captured.
        lblResendOtp.setOnClickListener {

            when(FROM_OTP_TYPE){
                "PROFILE" ->{
                    viewModel.requestOtp(profile.mobile.toString(), "profile", true)
                    Toast.makeText(this, resources.getString(R.string.resend_otp_prompt), Toast.LENGTH_SHORT).show()
                    startSmartUserConsent()
                }
                "EMAIL" ->{
                    emailViewModel.requestEmailOTP(email)
                    Toast.makeText(this, resources.getString(R.string.resend_otp_prompt), Toast.LENGTH_SHORT).show()
                    startSmartUserConsent()
                }
                "ADDRESS" ->{
                    viewModel.requestOtp(profile.mobile.toString(), "profile", true)
                    Toast.makeText(this, resources.getString(R.string.resend_otp_prompt), Toast.LENGTH_SHORT).show()
                    startSmartUserConsent()
                }
            }

        }

    }

    /**
     * The single place where the flag and the button change together, which keeps the invariant
     * noted on isProceedClicked.
     */
    private fun setProceedEnabled(isEnabled: Boolean) {
        isProceedClicked = !isEnabled
        proceedBtn.isEnabled = isEnabled
    }

    /**
     * Both dialogs are non-cancelable, so the user cannot dismiss a spinner while a request is
     * running.
     */
    private fun setupDialog() {
        updateProgressDialog = MaterialDialog.Builder(this)
            .title("Updating Profile")
            .content("Please wait..")
            .progress(true,0)
            .cancelable(false)
            .build()

        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true,0)
            .cancelable(false)
            .build()
    }

    /**
     * Only a verified update passes "Profile.FROM_OTP" = true. In both cases finish() removes this
     * screen from the back stack.
     */
    fun updateProfile(isVerified: Boolean){
      if (isVerified){
          startActivity<ProfileActivity>("Profile.FROM_OTP" to true)
      }else{
          startActivity<ProfileActivity>()
      }

        finish()
    }


    fun subscribeUi(){

        // Null values are ignored. True keeps the button locked and saves according to the OTP
        // type; false unlocks it for another attempt.
        viewModel.codeSucess.observe(this, Observer {
            if(it != null){
                if(it){
                    setProceedEnabled (false)

                    when(FROM_OTP_TYPE){
                        "PROFILE" ->{
                            profileViewModel.updateProfile(
                                profile.id!!,
                                firstName,
                                middleName,
                                lastName,
                                email,
                                profile.mobile.toString(),
                                retailerType
                            )
                        }
                        "ADDRESS" ->{
                            // For example, an empty FULL_ADDRESS creates a new address, while a
                            // non-empty one updates the address identified by addressID.
                            if(FULL_ADDRESS.isEmpty()){
                                profileViewModel.saveAddress(profile.id!!,addressName,province,city,brgy,postal)
                            }else {
                                profileViewModel.updateAddress(profile.id!!,addressID,addressName,province,city,brgy,postal)
                            }
                        }
                    }

                }else {
                    setProceedEnabled (true)
                }
            }
        })

        // After an address save succeeds, the profile is also updated with the name and email
        // extras, so the address flow also ends through authSuccess.
        profileViewModel.authAddressSuccess.observe(this, Observer {
           if (it != null){
               if(it){
                   profileViewModel.updateProfile(
                       profile.id!!,
                       firstName,
                       middleName,
                       lastName,
                       email,
                       profile.mobile.toString(),
                       retailerType
                   )
               }
           }
        })


        // While processing, the dialog shows and the button locks. When processing ends, the
        // button is re-enabled whatever the outcome.
        viewModel.processing.observe(this, Observer {
            if(it != null){
                if (it){
                    progressDialog.show()
                    setProceedEnabled (false)
                }else {
                    progressDialog.dismiss()
                    setProceedEnabled (true)
                }
            }
        })


        viewModel.toastMessage.observe(this, Observer {
           toast(it)
        })

        // Success returns to ProfileActivity after 1000 ms with the verified flag. Failure waits
        // 1500 ms and starts ProfileActivity as the root of a fresh task, clearing the existing
        // stack. Handler() with no argument posts to the current thread's looper, which is the
        // main thread here.
        profileViewModel.authSuccess.observe(this, Observer {
           if(it != null){
               if(it){

                   Handler().postDelayed({
                       updateProfile(true)
                   }, 1000)

               }else{
                   Handler().postDelayed({

                       val intent = Intent(this, ProfileActivity::class.java)
                       // Clear all activities
                       intent.addFlags(
                           Intent.FLAG_ACTIVITY_NEW_TASK or
                                   Intent.FLAG_ACTIVITY_CLEAR_TASK
                       )
                       startActivity(intent)

                       finish()
                   }, 1500)



               }
           }
        })



        // True shows the dialog and locks the button. False only hides the dialog, leaving the
        // button to isVerifyEmailOTPSuccess.
        emailViewModel.isVerifyEmailOTP.observe(this, Observer {
            if (it != null){
                if (it){
                    progressDialog.show()
                    setProceedEnabled(false)
                }else {
                    progressDialog.dismiss()
                }
            }
        })

        // Controls only the dialog; the button state is left to the other observers.
        emailViewModel.processing.observe(this, Observer {
            if (it != null){
                if (it){
                    progressDialog.show()
                }else {
                    progressDialog.dismiss()
                }
            }
        })
        emailViewModel.toastMessage.observe(this, Observer {
            toast(it)
        })

        // On success the email is written to the profile and the button stays locked. On failure
        // the button unlocks so the PIN can be retyped.
        emailViewModel.isVerifyEmailOTPSuccess.observe(this, Observer {
            if (it != null){
                if (it){
                    profileViewModel.updateEmailProfile(profile.id!!, email)
                    progressDialog.dismiss()
                    setProceedEnabled(false)
                }else {
                    progressDialog.dismiss()
                    setProceedEnabled(true)
                }
            }
        })


    }


    /**
     * Paired with onStop, so the receiver is registered only while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the receiver most recently created, because registerBroadcastReceiver
        // replaces smsBroadcastReceiver each time.
        unregisterReceiver(smsBroadcastReceiver)
    }
    /**
     * The super call finishes the activity; updateProfile then opens ProfileActivity without the
     * verified flag.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        updateProfile(false)
    }
    /**
     * The null sender lets Play services accept a matching SMS from any number. Each call starts a
     * new listening window for one message.
     */
    private fun startSmartUserConsent() {
        val mClient = SmsRetriever.getClient(this);
        mClient.startSmsUserConsent(null);
    }

    private fun getOtpFromMessage(message: String?){
        // The empty alternative in the group always matches, so this finds the first run of six
        // digits anywhere in the text. For example, "PIN 482913." gives "482913", and "12345678"
        // gives "123456".
        val otpPattern = Pattern.compile("(|^)\\d{6}");
        val matcher = otpPattern.matcher(message)
        if (matcher.find()){
            // Only fills the field; the user still has to tap proceed to verify.
            txtOtpPin.setText(matcher.group(0))
        }

    }

    private fun registerBroadcastReceiver(){
        smsBroadcastReceiver = SmsBroadcastReceiver()
        // onSuccess receives the consent intent from the receiver. Launching it shows the system
        // prompt, and its answer comes back in onActivityResult. A failure is ignored.
        smsBroadcastReceiver!!.smsBroadcastReceiverListener = object :SmsBroadcastReceiver.SmsBroadcastReceiverListener{
            override fun onSuccess(intent: Intent) {
                startActivityForResult(intent, REQ_USER_CONSENT)
            }
            override fun onFailure() {

            }
        }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // SEND_PERMISSION limits delivery to senders holding the Play services permission.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }



    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    /**
     * Request code used to recognise the consent result in onActivityResult.
     */
    private val REQ_USER_CONSENT = 200

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT){
            // If consent is declined or no data comes back, the PIN field is left unchanged.
            if (resultCode == Activity.RESULT_OK && data != null){
                val message : String? = data!!.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                getOtpFromMessage(message)
            }
        }
    }
}
