package com.smart.one_ka_partner_app.dashboard

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.ktx.logEvent
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.models.AutoReplenishData
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileActivity
import com.smart.one_ka_partner_app.threshold.ThresholdViewModel
import org.jetbrains.anko.startActivity

class DashboardFragment : Fragment()
{
    internal lateinit var thresholdViewModel: ThresholdViewModel
    internal lateinit var promoPopUpViewModel: CMSViewModel
    private lateinit var session: SessionManager
    private lateinit var updateAddressDialog: MaterialDialog

    private lateinit var validateEmailSuccessDialog: MaterialDialog
    private lateinit var warningTopUpReplenishDialog: MaterialDialog

    private fun validateEmailSuccess() {
        validateEmailSuccessDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_validate_email_success, false)
            .dismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    validateEmailSuccessDialog.dismiss()
                }
            })
            .build()

        validateEmailSuccessDialog.findViewById<Button>(R.id.homeBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                validateEmailSuccessDialog.dismiss()
            }
        })
        validateEmailSuccessDialog.show()
    }

    fun isValidEmail(target: CharSequence): Boolean {
        // An empty target returns false before the e-mail pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
            .matches()
    }

    fun callTimer() {
        timerEmail.start()
    }

    lateinit var timerEmail:CountDownTimer

    private fun inputAddress()
    {
        if(session.getKeyFullAddress().isNullOrEmpty())
        {
            System.out.println("empty address")
            updateAddressDialog.show()
        }

        this.updateAddressDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_message, false)
            .cancelable(false)
            .build()

        updateAddressDialog.findViewById<TextView>(R.id.messageLabel).text = "Update Address"
        updateAddressDialog.findViewById<Button>(R.id.okBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                requireActivity().startActivity(
                    Intent(requireActivity(), ProfileActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
                requireActivity().finish()
            }
        })
    }

    private var isThresholdBSL = false

    private fun setThreshold(balance: String) {
        session = SessionManager(context)
        val setThresholdAmount = session.getLoggedInUser().getLoadThreshold().toString()
        if (balance.isNotEmpty()) {
            // Thousands separators are stripped before parsing, so "1,250.50" becomes 1250.5. An
            // empty balance skips the comparison, but the click listener below is still attached.
            val getBalance = (balance.replace(",","")).toDouble()
            val thresholdSetByUser = setThresholdAmount.toDouble()

            // A balance equal to the threshold takes this branch, so the threshold layout stays
            // hidden and only a strictly lower balance shows it.
            if (getBalance >= thresholdSetByUser) {
                view!!.findViewById<RelativeLayout>(R.id.thresholdLayout).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.lblGood).setTextColor(Color.parseColor("#FFFFFF"))
                view!!.findViewById<TextView>(R.id.lblLoad).setTextColor(Color.parseColor("#FFFFFF"))
                isBelowSetThreshold = false
            } else if (getBalance <= thresholdSetByUser) {
                isBelowSetThreshold = true
                view!!.findViewById<RelativeLayout>(R.id.thresholdLayout).visibility = View.VISIBLE
                val sessionManager = SessionManager(requireActivity())
                if(sessionManager.is1stTimeDashboard())
                {
                    // On the first dashboard visit, prompt PayMaya login or registration after a short delay
                    Handler().postDelayed({
                        if (SessionManager(requireActivity()).getLoggedInUser().isPaymayaRegistered()) {
                            if (isAutoReplenishActive && isBelowSetThreshold && !isPaymayaActive) {
                                val sessionManager = SessionManager(requireActivity())
                                if (sessionManager.is1stTimeDashboard() && !sessionManager.isRedirectPaymayaDashboard()) {
                                    // Registered users go to PayMaya login only when
                                    // auto-replenish is on, the balance is under the threshold,
                                    // PayMaya is inactive, and the dashboard redirect flag is
                                    // unset.
                                    requireActivity().startActivity<LoginPaymaya>(
                                        "LoginPaymaya.FLAG_LOGIN_PAYMAYA" to 13
                                    )

                                }
                            }
                        } else if (isAutoReplenishActive && isBelowSetThreshold && sessionManager.is1stTimeDashboard() && !sessionManager.isRedirectPaymayaDashboard()) {
                            // Unregistered users get the registration dialog under the same
                            // auto-replenish, threshold and first-visit conditions.
                            launchRegisterPaymayaDialog()
                        }
                    }, 3_000)
                }



            }
        }

        view!!.findViewById<TextView>(R.id.textViewThreshold).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When isThresholdBSL is true, the tap restarts into AddLoadWalletActivity as a
                // fresh task and finishes this activity. Otherwise it opens the PayMaya
                // registration dialog.
                if(isThresholdBSL) {
                    requireActivity().startActivity(
                        Intent(requireActivity(), AddLoadWalletActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    )
                    requireActivity().finish()
                } else {
                    launchRegisterPaymayaDialog()
                }
            }
        })

    }

    private var isPaymayaActive = false

    private var isAutoReplenishActive = false

    private var setProductAmountID: String? = null

    private var setProductAmount: String? = null

    private var isReloadAutoLoad:Boolean = false

    private var paymayaRawBalance = 0.0
    private fun autoLoad() {
        thresholdViewModel.getReplenishData().observe(requireActivity(),
            Observer<AutoReplenishData?> { opt -> if (opt == null) return@Observer
                // Each entry overwrites the same fields, so when several entries arrive the last
                // one decides what is kept here and in the session.
                for (data in opt.getData()) {
                    isAutoReplenishActive = data.getAttributes().isEnabled()
                    setProductAmountID = data.getAttributes().getAmountCode()
                    setProductAmount = data.getAttributes().getAmount().toString()

                    SessionManager(requireActivity()).setKeyAutoLoadAmount(data.getAttributes().getAmount().toString())
                    SessionManager(requireActivity()).setKeyAllowAutoLoad(data.getAttributes().isEnabled())
                }
            })
    }

    private fun conditionalAutoLoad() {
        val paymayaToken = SessionManager(requireActivity()).getKeyPaymayaToken()
        if (isAutoReplenishActive && isBelowSetThreshold) {
            // The load is bought only when the product amount is strictly below the wallet
            // balance. An amount of 100 against a balance of 100 shows the top-up warning instead.
            // setProductAmount must already be set by autoLoad, or the !! throws.
            if (setProductAmount!!.toDouble() < paymayaRawBalance) {
                println("www->FRESH START" + isReloadAutoLoad)
                addLoadWalletViewModel.addLoad(paymayaToken, AccountManager.getAccount().email, setProductAmountID)
            } else {
                // The warning is suppressed while the after-login auto-load flag is set.
                if(!SessionManager(requireActivity()).isAfterLoginAutoLoadDashBoard())
                {
                    warningTopUpReplenishDialog.show()
                }

            }
        }
    }

    private fun conditionalReloadAutoLoad()
    {
        val paymayaToken = SessionManager(requireActivity()).getKeyPaymayaToken()
        if (isAutoReplenishActive && isBelowSetThreshold) {
            if (setProductAmount!!.toDouble() < paymayaRawBalance) {
                // This differs from conditionalAutoLoad: the load is also gated on
                // isDashboardAutoReload() equalling the string "true".
                if(SessionManager(requireActivity()).isDashboardAutoReload().equals("true")) {
                    addLoadWalletViewModel.addLoad(paymayaToken, AccountManager.getAccount().email, setProductAmountID)
                    println("www->RELOAD" + isReloadAutoLoad)
                }

            } else {
                if(!SessionManager(requireActivity()).isAfterLoginAutoLoadDashBoard())
                {
                    warningTopUpReplenishDialog.show()
                }
            }
        }
    }

    fun callTimerStart() {
        timerStart.start()
    }

    lateinit var timerStart: CountDownTimer

    private lateinit var mvprConsentViewModel:CMSViewModel

    private lateinit var paymayaConsentViewModel: CMSViewModel

    private lateinit var addLoadWalletViewModel: AddLoadWalletViewModel

    private var isBelowSetThreshold:Boolean = false

    internal fun cmsAPIresponse()
    {
        // These observers are bound to the view lifecycle, so they stop when the fragment's view
        // is destroyed. Null URLs are ignored.
        mvprConsentViewModel.bodyTopUpConsent.observe(viewLifecycleOwner, Observer { webURL ->
            if (webURL != null) {
                // The dialog is built from the URL before the analytics event is logged and the
                // dialog is shown.
                MVPRdataSharingDialog(webURL)
                firebaseAnalytics.logEvent("getMvprConsent") {
                    param("isSuccess", "true")
                }

                mvprDataSharingNoticeDialog.show()
            }
        })

        paymayaConsentViewModel.bodyTopUpConsentV2.observe(viewLifecycleOwner, Observer { webURL ->
            if (webURL != null) {
                dataPayMayaSharingDialog(webURL)
                firebaseAnalytics.logEvent("getPaymayaConsent") {
                    param("isSuccess", "true")
                }
                paymayaWalletDataShareDialog.show()

            }
        })


        campaignAds()
    }

    private fun randomCampaignID()
    {
        promoPopUpViewModel.getPopUpModalDashboard("kapartner-campaign","1")

        promoPopUpViewModel.getPopUpConsentData().observe(requireActivity(), Observer { list ->
            if (list == null) return@Observer
            // Only active entries contribute their IDs. Inactive ones are skipped.
            for (data in list) {
                if (data.getDetails().isActive()) {
                    getPopUpAdsArrayList().add(data.getId())
                }
            }
        })

        // A non-null auth token triggers the V2 pop-up request.
        promoPopUpViewModel.getAuthSuccess().observe(viewLifecycleOwner, Observer<String?> { authToken ->
            if (authToken == null) return@Observer
            promoPopUpViewModel.getPopUpModalDashboardV2(authToken)
        })

    }

    private fun campaignAds()
    {
        val sessionManager = SessionManager(requireActivity())
        // Campaign IDs are fetched only after the first dashboard visit. The promo consent
        // observer below is registered either way.
        if(!sessionManager.is1stTimeDashboard()) {
            randomCampaignID()
        } else {
            println("ads->hide")
        }

        promoPopUpViewModel.getTopUpConsentV3().observe(viewLifecycleOwner, Observer { auth ->

            if (auth == null) return@Observer
            firebaseAnalytics.logEvent("getPromoConsent") {
                param("isSuccess", "true")
            }
            dataPopUpDialogPromo(auth.getBody())

        })
    }
}
