package com.smart.one_ka_partner_app.dashboard

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.models.UpdateConsentData
import com.smart.one_ka_partner_app.mvp_rewards.MVPRViewModel
import com.smart.one_ka_partner_app.mvp_rewards.MVPRactivity
import com.smart.one_ka_partner_app.pay_bills.Enrollment.PaybillsEnrollmentActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import org.jetbrains.anko.startActivity

class DashboardFragment : Fragment() {
    private var isFromPaybillsEnroll: Boolean = false
    private var isFromPaymayaEnroll: Boolean = false
    private lateinit var session: SessionManager

    private lateinit var viewModel: RegisterViewModel
    private lateinit var registerBcDialog: MaterialDialog
    private lateinit var consentDialog: MaterialDialog
    private lateinit var closeConsentDialog: MaterialDialog

    private lateinit var registerPaymayaWalletDialog: MaterialDialog
    private lateinit var paymayaConsentViewModel: CMSViewModel

    lateinit var viewMVPRModel: MVPRViewModel
    private lateinit var MvprDataSharingNoticeDialog: MaterialDialog
    private lateinit var closeConsentMVPRDialog: MaterialDialog
    var MVPRLoginToken: String? = null
    var MVPRBearerToken: String? = null
    var MVPRURL: String? = null
    var MVPRFname: String? = null
    var MVPRMname: String? = null
    var MVPRLname: String? = null

    /**
     * Builds the rewards data sharing notice and its warning without showing either, so the caller
     * must show the notice afterwards. The warning is assigned below the click listeners, but they
     * only run on a click, after it is set.
     */
    private fun MVPRdataSharingDialog(URL: String?) {
        MvprDataSharingNoticeDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_mvpr_data_sharing_notice, false)
            .dismissListener {

            }
            .build()
        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).settings.useWideViewPort = true;

        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).settings.textZoom = 120;
        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).settings.defaultZoom =
            WebSettings.ZoomDensity.FAR;
        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).settings.layoutAlgorithm
        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).settings.loadWithOverviewMode =
            true;
        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).isHorizontalScrollBarEnabled =
            false;
        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).settings.defaultFontSize =
            38;

        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage).settings.javaScriptEnabled =
            true

        // With loadDataWithBaseURL, the string is rendered as HTML markup, not fetched as an
        // address. A null base URL gives it no origin.
        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage)
            .loadDataWithBaseURL(
                null,
                URL,
                "text/html",
                "UTF-8",
                null)
        MvprDataSharingNoticeDialog.findViewById<Button>(R.id.btnDisagreeMVP)
            .setOnClickListener {
                MvprDataSharingNoticeDialog.dismiss()
                // The warning is not cancelable, and its close icon reopens the notice. The user
                // can only leave this pair by agreeing or by cancelling the notice.
                closeConsentMVPRDialog.show()

            }
        MvprDataSharingNoticeDialog.findViewById<Button>(R.id.btnAgreeMVP)
            .setOnClickListener(View.OnClickListener {
                MvprDataSharingNoticeDialog.dismiss()
                // Passes whatever MVPRactions last stored. Each value stays null until an observed
                // result has a contact with the "package" logo type.
                requireActivity().startActivity<MVPRactivity>(
                    "DashboardFragment.BEARER_TOKEN" to MVPRBearerToken,
                    "DashboardFragment.FIRST_NAME" to MVPRFname,
                    "DashboardFragment.MIDDLE_NAME" to MVPRMname,
                    "DashboardFragment.LAST_NAME" to MVPRLname,
                    "DashboardFragment.LOGIN_TOKEN" to MVPRLoginToken,
                    "DashboardFragment.MVPR_URL" to MVPRURL
                )
            })
        // Back or an outside touch returns to the rewards dialog instead of closing the flow.
        MvprDataSharingNoticeDialog.setOnCancelListener {
            MvprDataSharingNoticeDialog.dismiss()
            mvpRewardsShowDialog.show()
        }
        closeConsentMVPRDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_warning_mvpr_data_sharing_consent, false)
            .dismissListener {
                closeConsentMVPRDialog.dismiss()
            }
            .cancelable(false)
            .build()
        closeConsentMVPRDialog.findViewById<ImageView>(R.id.btnCloseDialogWarningMVPR)
            .setOnClickListener(View.OnClickListener {
                closeConsentMVPRDialog.dismiss()
                MvprDataSharingNoticeDialog.show()
            })

    }

    private fun MVPRactions() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. A null or empty
        // contact list leaves both the icon and the stored fields unchanged.
        viewMVPRModel.mvprBearerToken.observe(viewLifecycleOwner, Observer {
            var mvprNewLogo = false

            if (it.contactPersonInfo != null && it.contactPersonInfo!!.isNotEmpty()) {
                it.contactPersonInfo!!.forEach { contactPerson ->
                    if (contactPerson.logoType == "package") {
                        mvprNewLogo = true
                    }
                }
                if (mvprNewLogo) {
                    if (!session.isMVPRLoggedIn()) {
                        MVPRBearerToken = it.mvprBearerToken
                        MVPRFname = it.banner
                        MVPRMname = it.BCCode
                        MVPRLname = it.mobileNo
                        MVPRLoginToken = it.message
                        MVPRURL = it.jwtToken
                        requireView().findViewById<ImageView>(R.id.btnMVPrewards)
                            .setImageResource(R.drawable.mvpr_new_logo_v1)
                    } else {

                        MVPRBearerToken = it.mvprBearerToken
                        MVPRFname = it.banner
                        MVPRMname = it.BCCode
                        MVPRLname = it.mobileNo
                        MVPRLoginToken = it.message
                        MVPRURL = it.jwtToken
                        requireView().findViewById<ImageView>(R.id.btnMVPrewards)
                            .setImageResource(R.drawable.mvpr_new_logo_v1)
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.btnMVPrewards)
                        .setImageResource(R.mipmap.mvpr_circle)
                }
            }


        })
    }



    /**
     * Throws if called before the view exists or after it is destroyed.
     */
    internal fun MVPRlogoActions() {
        if (!session.isMVPRLoggedIn()) {
            view!!.findViewById<ImageView>(R.id.btnMVPrewards)
                .setImageResource(R.drawable.mvpr_new_logo_v1)
        } else {
            view!!.findViewById<ImageView>(R.id.btnMVPrewards)
                .setImageResource(R.drawable.mvpr_new_logo_v1)
        }

    }

    /**
     * Builds a fresh dialog on every call, replacing any earlier registerBcDialog. After Verify,
     * the consent result arrives through viewModel, not here.
     */
    internal fun launchBcRegisterDialog() {
        registerBcDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_paybills_register, false)
            .dismissListener {

            }
            .build()

        registerBcDialog.findViewById<ImageView>(R.id.btnClose)
            .setOnClickListener {
                registerBcDialog.dismiss()
            }

        registerBcDialog.findViewById<Button>(R.id.btnVerify)
            .setOnClickListener {
                registerBcDialog.dismiss()
                viewModel.getConsentsByGroup("kapartner-user", "pay_bills")

            }

        registerBcDialog.findViewById<Button>(R.id.btnCancel)
            .setOnClickListener {
                registerBcDialog.dismiss()

            }
        registerBcDialog.show()
    }

    /**
     * Must run before launchPaybillsDataSharingConsentDialog, which uses consentDialog and
     * closeConsentDialog.
     */
    private fun paybillsDialog() {

        consentDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.activity_data_sharing_consent, false)
            .dismissListener {
                registerBcDialog.show()
            }
            .build()

        // launchPaybillsDataSharingConsentDialog replaces this listener with the hide-and-warn
        // one.
        consentDialog.findViewById<Button>(R.id.btnDisagree)
            .setOnClickListener(View.OnClickListener {
                consentDialog.dismiss()
                registerBcDialog.show()
            })

        closeConsentDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_warning_data_sharing_consent, false)
            .dismissListener {
                closeConsentDialog.dismiss()
            }
            .cancelable(false)
            .build()

        closeConsentDialog.findViewById<ImageView>(R.id.btnClose)
            .setOnClickListener(View.OnClickListener {
                closeConsentDialog.dismiss()
                consentDialog.show()
            })

    }

    private fun launchPaybillsDataSharingConsentDialog() {
        consentDialog.findViewById<Button>(R.id.btnAgree)
            .setOnClickListener {

                // The consent update is sent only when a user id exists. Enrollment is started
                // either way.
                session.loggedInUser.id?.let {

                    viewModel.updateAgreedConsents(it, arrayListOf(UpdateConsentData(dataSharingConsent.id, true)))
                }

                requireActivity().startActivity<PaybillsEnrollmentActivity>()
                consentDialog.dismiss()

            }

        consentDialog.findViewById<Button>(R.id.btnDisagree)
            .setOnClickListener(View.OnClickListener {
                // hide() does not fire the dismiss listener, so the register dialog stays closed
                // while the warning shows. The warning's close icon brings this dialog back.
                consentDialog.hide()
                closeConsentDialog.show()
            })

        consentDialog.show()

    }

    /**
     * Re-entry point after returning from the enrollment screens, driven by extras on the activity
     * intent.
     */
    internal fun backPaybillsEnroll() {
        // requireActivity() throws when the fragment is detached. The flag then keeps its previous
        // value.
        try {
            isFromPaybillsEnroll =
                requireActivity().intent.getBooleanExtra("DashboardFragment.PAYBILLS_ENROLL", false)
        } catch (e: Exception) {
        }

        if (isFromPaybillsEnroll) {
            // Built and hidden at once so registerBcDialog is initialised before consents are
            // fetched. The consent dialog's dismiss listener shows it later.
            launchBcRegisterDialog()
            registerBcDialog.hide()
            viewModel.getConsentsByGroup("kapartner-user", "pay_bills")
        }

        try {
            isFromPaymayaEnroll =
                requireActivity().intent.getBooleanExtra("DashboardFragment.PAYMAYA_ENROLL", false)
        } catch (e: Exception) {
        }

        if (isFromPaymayaEnroll) {
            launchRegisterPaymayaDialog()
            registerPaymayaWalletDialog.hide()
            paymayaConsentViewModel.getTopUpConsentsV2("eaca7745-c282-4cb7-a9d1-9fa5c089f829")
            // Reset so a later call does not reopen the wallet flow unless the intent is read as
            // true again.
            isFromPaymayaEnroll = false
        }

    }
}
