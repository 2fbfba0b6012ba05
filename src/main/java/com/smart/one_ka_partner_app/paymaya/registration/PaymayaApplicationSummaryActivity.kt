/*
 * Shows where the user's stored PayMaya application stands and lets them recheck it, restart after
 * a decline, or return home. init first wires the click handlers and the KYC reference section,
 * then registers LiveData observers, and finally calls verifyPaymayaRegistration. All three
 * view-model fields come from ViewModelProviders for the same activity and class, so they point to
 * one shared PaymayaViewModel and every observer sees the same LiveData. A Check Status tap runs
 * activationInquiryPaymaya, and that result's verID is passed to checkRegStatusPaymaya. Each
 * paymayaRegStatus response reveals the content and sets the status text and buttons.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hide
import com.smart.one_ka_partner_app.models.ActivationInquiryPaymayaResponse
import com.smart.one_ka_partner_app.models.PaymayaCheckRegResponse
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager
import org.jetbrains.anko.startActivity

class PaymayaApplicationSummaryActivity : AppCompatActivity() {

    /**
     * Holds the same instance as viewModelRaw and viewModelDecline, because the provider keeps one
     * PaymayaViewModel per activity. The separate names only mark which part of the code makes
     * each call.
     */
    private lateinit var viewModel: PaymayaViewModel
    private lateinit var viewModelRaw: PaymayaViewModel
    private lateinit var viewModelDecline:PaymayaViewModel
    private lateinit var progressDialog: MaterialDialog
    /**
     * Filled in init from the logged-in session; only its mobile number is shown, in tvMINreg.
     */
    private lateinit var profile: Profile
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_application_summary)

        // init must run after setContentView, because every step in it looks up views by id.
        init()
    }

    /**
     * The order matters: setEvents reads stored KYC data before the observers exist, and the
     * verification request goes out last, once every observer is registered.
     */
    private fun init() {
        setEvents()
        setToolbar()
        subscribeUI()
        subscribeUIDeclined()

        // This is assigned after the observers that log events are registered. LiveData delivers
        // values only once the activity reaches STARTED, which is after onCreate returns, so the
        // field is set before any logging observer runs.
        firebaseAnalytics = Firebase.analytics

        sessionManager = SessionManager(this)

        profile = sessionManager.loggedInUser

        findViewById<TextView>(R.id.tvMINreg).text = profile.mobile

        // Any value this posts to observed LiveData reaches the observers registered above once
        // the activity has started.
        viewModel.verifyPaymayaRegistration()

    }

    private fun setToolbar() {

        findViewById<TextView>(R.id.toolbarTitle).text = "Application Summary"

        // The back icon opens NavigationActivity without clearing the task, unlike the cancel
        // control and the back key.
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            startActivity<NavigationActivity>()
            finish()
        }

        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {

            val intent = Intent(this@PaymayaApplicationSummaryActivity, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)

            finish()

        }

        // The cancel control is hidden straight after its listener is attached, so on this screen
        // the back icon is the only toolbar action the user can reach.
        findViewById<LinearLayout>(R.id.toolbarCancel).hide()

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))
        // Window.statusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.statusBarColor = ContextCompat.getColor(this@PaymayaApplicationSummaryActivity, R.color.colorPaymayaGreen);

        }

    }

    private fun setEvents() {

        // Must run before getKYCrnn is read below.
        PaymayaRegManager.init(this)

        // The verification code section is shown only when a KYC reference number is stored
        if(PaymayaRegManager.getKYCrnn().isNullOrBlank() || PaymayaRegManager.getKYCrnn()?.length==0){

            // With no stored reference there is no code to show, so the restart button is offered
            // instead. A later DECLINED status can still change this button.
            findViewById<LinearLayout>(R.id.layoutVerificationCode).visibility = View.GONE

            findViewById<Button>(R.id.BtnToStart).visibility = View.VISIBLE

        }else{

            findViewById<LinearLayout>(R.id.layoutVerificationCode).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvValidationCodeReg).text = PaymayaRegManager.getKYCrnn()

            findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

        }

        // ACTION_DIAL opens the dialer with the number already filled in, and the user places the
        // call, so no call permission is needed.
        findViewById<ImageView>(R.id.imgBtnContactPhone1).setOnClickListener {

            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:+6328495777")
            startActivity(intent)

        }

        findViewById<ImageView>(R.id.imgBtnContactPhone2).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:15177")
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgBtnContactPhone3).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:1800-1084-57777")
            startActivity(intent)
        }

        // viewModelRaw is assigned in subscribeUI, which runs after setEvents. That is fine,
        // because this listener reads the field only when tapped, after init has finished.
        findViewById<Button>(R.id.BtnToStart).setOnClickListener {

            viewModelRaw.removePayMayaDeclinedStatus()

        }

        findViewById<Button>(R.id.btnCopyValidationCode).setOnClickListener {

            val clipboard: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            // Copies whatever the field shows at tap time: the stored KYC reference.
            val textToCopy =
                    findViewById<TextView>(R.id.tvValidationCodeReg).text.toString()

            // The first argument is the clip's description label, not the copied content.
            val clip = ClipData.newPlainText("Copied Text", textToCopy)
            clipboard.setPrimaryClip(clip)

            val toast = Toast.makeText(this,"Text Copied", Toast.LENGTH_SHORT)
            toast.show()

        }

        // Starts the status chain: the inquiry result is observed in both subscribe methods, and
        // each one passes its verID on to checkRegStatusPaymaya.
        findViewById<Button>(R.id.BtnCheckStatus).setOnClickListener {

            viewModelRaw.activationInquiryPaymaya()

        }

        findViewById<Button>(R.id.BtnBackToHomeScreen).setOnClickListener {

            startActivity(Intent(this,NavigationActivity::class.java))
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity, so the back key on the home screen cannot return here.
            finishAffinity()

        }

    }

    private fun setDialogs() {

        progressDialog = MaterialDialog.Builder(this)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()

    }

    private fun subscribeUI() {

        // Both calls return the same cached instance for this activity.
        viewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        viewModelRaw = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)

        // Null messages are ignored, so clearing the LiveData shows no empty toast.
        viewModel.toastMessage.observe(this, Observer { message ->
            message?.let {
                val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                toast.show()
            }
        })

        // success may be null. Its toString then logs "null", and the comparison with true sends
        // only an exact true on to navigation.
        viewModel.authSuccess.observe(this, Observer { success ->

            val bundle = Bundle()
            bundle.putString("isSuccess", success.toString())
            firebaseAnalytics.logEvent("paymaya_applicationsummary",bundle)

            if (success == true) {

                val intent = Intent(this@PaymayaApplicationSummaryActivity, NavigationActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so NavigationActivity
                // becomes the only activity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)

                finish()

            }

        })

        // Shows the raw inquiry status as a toast while the detailed status check is requested
        // with the returned verID.
        viewModelRaw.activationInquiryPaymaya.observe(this, Observer<ActivationInquiryPaymayaResponse> { response ->
            response?.let {
                viewModelRaw.checkRegStatusPaymaya(response.verID)
                val toast = Toast.makeText(this, "Status:"+ response.status, Toast.LENGTH_SHORT)
                toast.show()
            }

        })

        // Logs the raw status string, then maps it to screen text and button visibility.
        viewModel.paymayaRegStatus.observe(this, Observer<PaymayaCheckRegResponse> { response ->
            response?.let {

                val bundle  = Bundle()

                bundle.putString("status",response.data.attributes.status)

                firebaseAnalytics.logEvent("paymaya_applicationsummary_status",bundle)

                // Any non-null response reveals the content and hides the spinner, even when its
                // status matches no branch below. In that case tvStatus keeps its layout default.
                findViewById<LinearLayout>(R.id.llProgress).visibility = View.GONE
                findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE

                // The match is exact and case-sensitive, and pairs of server values share a label.
                // For example, "PROCESS" and "PROCESSING" both show "In Process", and "REGISTER"
                // and "REGISTERED" both show "Registered".
                when (response.data.attributes.status) {
                    "DECLINED" -> {

                        // Only the home button is set here. BtnToStart is made visible by the
                        // matching DECLINED branch in subscribeUIDeclined, which receives the same
                        // response.
                        showFailedInformation()

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.GONE

                    }
                    "IDENTITY_VALIDATION" -> {


                            findViewById<TextView>(R.id.tvStatus).text = "Identity Validated"

                            findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                            findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                    "IDENTITY_VALIDATED" -> {

                        findViewById<TextView>(R.id.tvStatus).text = "Identity Validated"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                    "FOR_VIDEO_CALL" -> {


                        findViewById<TextView>(R.id.tvStatus).text = "For Video Call"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE


                    }
                    "PROCESSING" -> {

                            findViewById<TextView>(R.id.tvStatus).text = "In Process"

                            findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                            findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                    "PROCESS" -> {

                        findViewById<TextView>(R.id.tvStatus).text = "In Process"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                }
                    "REGISTER" -> {


                        findViewById<TextView>(R.id.tvStatus).text = "Registered"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                   "REGISTERED" -> {


                        findViewById<TextView>(R.id.tvStatus).text = "Registered"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }


                }

            }
        })

    }

    /**
     * Adds a second set of observers to the same shared view model, so each emission reaches both
     * this method and subscribeUI.
     */
    private fun subscribeUIDeclined(){
        viewModelDecline = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)

        // The provider returns the same instance, so this identity check is false and no second
        // toast observer is added. Without the check, each message would appear twice.
        if (viewModelDecline !== viewModel) {
            viewModelDecline.toastMessage.observe(this, Observer { message ->
                message?.let {
                    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
                    toast.show()
                }
            })
        }

        // This observes the same inquiry LiveData as subscribeUI, so every inquiry response also
        // reaches this callback and starts a checkRegStatusPaymaya call here.
        viewModelDecline.activationInquiryPaymaya.observe(this, Observer<ActivationInquiryPaymayaResponse> { response ->
            response?.let {
                viewModel.checkRegStatusPaymaya(response.verID)
            }

        })

        // Both status observers handle each response, so their branch effects combine. For
        // DECLINED, subscribeUI applies the failed styling and this observer shows the restart
        // button.
        viewModelDecline.paymayaRegStatus.observe(this, Observer<PaymayaCheckRegResponse> { response ->
            response?.let {

                findViewById<LinearLayout>(R.id.llProgress).visibility = View.GONE
                findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE

                when (response.data.attributes.status) {

                    "DECLINED" -> {

                        // Lets a declined applicant clear the declined status through
                        // removePayMayaDeclinedStatus and start over.
                        findViewById<Button>(R.id.BtnToStart).visibility = View.VISIBLE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.GONE

                    }
                    "IDENTITY_VALIDATION" -> {


                        findViewById<TextView>(R.id.tvStatus).text = "Identity Validated"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                    "IDENTITY_VALIDATED" -> {

                        findViewById<TextView>(R.id.tvStatus).text = "Indentity Validated"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                    "FOR_VIDEO_CALL" -> {


                        findViewById<TextView>(R.id.tvStatus).text = "For Video Call"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE


                    }
                    "PROCESSING" -> {

                        findViewById<TextView>(R.id.tvStatus).text = "In Process"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                    "REGISTER" -> {


                        findViewById<TextView>(R.id.tvStatus).text = "Registered"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }
                    "REGISTERED" -> {


                        findViewById<TextView>(R.id.tvStatus).text = "Registered"

                        findViewById<Button>(R.id.BtnToStart).visibility = View.GONE

                        findViewById<Button>(R.id.BtnBackToHomeScreen).visibility = View.VISIBLE

                    }


                }

            }
        })
    }

    /**
     * Restyles the screen as a failed application: it swaps the icons and background, hides Check
     * Status and the mobile number, and shows the failure guidelines. None of this is reverted in
     * this class, so a later non-declined response changes only the status text and buttons.
     */
    private fun showFailedInformation() {

        findViewById<ImageView>(R.id.imgInProgress).setImageResource(R.drawable.progress_failed)

        findViewById<ImageView>(R.id.imgNotifWarning).setImageResource(R.drawable.failed_information)

        findViewById<RelativeLayout>(R.id.rlBackground).setBackgroundColor(ContextCompat.getColor(this@PaymayaApplicationSummaryActivity,R.color.paymaya_failed_background))

        findViewById<Button>(R.id.BtnCheckStatus).visibility = View.GONE

        findViewById<TextView>(R.id.txtTitleCellphone).visibility = View.GONE

        findViewById<TextView>(R.id.tvMINreg).visibility = View.GONE

        findViewById<TextView>(R.id.txtApplicationInfo).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.llFailedGuideline).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvStatus).text = "Failed"

        findViewById<TextView>(R.id.txtInformation).text = "Your Application was declined"

        findViewById<TextView>(R.id.txtDesc).text = "Maaaring may inconsistencies sa mga na-submit na information o documents."
        // The SP unit makes the description follow the user's font-size setting.
        findViewById<TextView>(R.id.txtDesc).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

    }


    /**
     * The back key clears the task the same way as the cancel control, so it can never return to
     * earlier registration screens.
     */
    override fun onBackPressed() {

        val intent = Intent(this@PaymayaApplicationSummaryActivity, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)

        finish()

    }

}
