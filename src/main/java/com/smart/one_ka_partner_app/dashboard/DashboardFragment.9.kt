package com.smart.one_ka_partner_app.dashboard

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaInitialRegistrationActivity

import org.jetbrains.anko.startActivity

class DashboardFragment : Fragment() {

    /* AGREEMENT */
    private lateinit var PaymayaWalletDataShareDialog : MaterialDialog
    /**
     * Builds the consent dialog without showing it. Agree opens registration; Disagree and cancel
     * each show another dialog, which must already be built when the user acts.
     */
    private fun dataPayMayaSharingDialog(webURL: String) {
        PaymayaWalletDataShareDialog =  MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_paymaya_wallet_data_shared, false).dismissListener { }.build()
        PaymayaWalletDataShareDialog.findViewById<Button>(R.id.btnDisagreePaymayaWallet).setOnClickListener {
            PaymayaWalletDataShareDialog.dismiss()
            closeConsentPaymayaWalletDialog.show()
        }
        // This runs only on back press or an outside touch. The dismiss() calls in the button
        // handlers do not trigger it, so Disagree leads to the close-consent dialog and cancelling
        // returns to the register dialog.
        PaymayaWalletDataShareDialog.setOnCancelListener {
            PaymayaWalletDataShareDialog.dismiss()
            registerPaymayaWalletDialog.show()
        }
        PaymayaWalletDataShareDialog.findViewById<Button>(R.id.btnAgreePaymayaWallet).setOnClickListener {
            PaymayaWalletDataShareDialog.dismiss()
            requireActivity().startActivity<PaymayaInitialRegistrationActivity>()
        }
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.setUseWideViewPort(true)
        // textZoom is a percentage, so 120 scales all text to 1.2 times; a 16px paragraph renders
        // near 19px.
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.textZoom = 120
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.defaultZoom = WebSettings.ZoomDensity.FAR
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.layoutAlgorithm
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.loadWithOverviewMode = true
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).isHorizontalScrollBarEnabled = false
        // This size applies only where the HTML sets no font size of its own, and the 120 zoom
        // above still scales it.
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.defaultFontSize=40
        // Scripts inside the consent markup run only because of this flag.
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.javaScriptEnabled = true
        // The string is rendered as inline HTML markup rather than fetched from a URL. With a null
        // base URL, relative links and images in it have no base to resolve against.
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).loadDataWithBaseURL(null,webURL, "text/html", "UTF-8",null)
    }



    /**
     * Matching is exact and case-sensitive, so "funded" must arrive lowercase and the other states
     * uppercase. An unknown status leaves every view as it was. view!! throws if this runs before
     * the view exists or after it is destroyed.
     */
    private fun paymayaButtonStatus(applicationStatus: String, firstLoginDate: String?) {
        /* REGISTERED STATUS - CHECK FIRST LOGIN */
        if(applicationStatus.equals("REGISTERED")){
            if(firstLoginDate.isNullOrEmpty()){
                view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
                view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
                view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            } else {
                clickToRefresh()
            }
        } else if(applicationStatus.equals("PROCESSING")) {
            view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            grayButtonDisbaled()
        } else if(applicationStatus.equals("FOR_VIDEO_CALL")) {
            view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            grayButtonDisbaled()
        } else if(applicationStatus.equals("DECLINED")) {
            view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            grayButtonDisbaled()
        } else if(applicationStatus.equals("REGISTER")) {
            if(firstLoginDate.isNullOrEmpty()){
                view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
                view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
                view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            } else {
                clickToRefresh()
            }
        } else if(applicationStatus.equals("IDENTITY_VALIDATION")) {
            view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            grayButtonDisbaled()
        } else if(applicationStatus.equals("IDENTITY_VALIDATED")) {
            view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            grayButtonDisbaled()
        } else if(applicationStatus.equals("PROCESS")) {
            view!!.findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.containerLoadFund).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
            view!!.findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
            grayButtonDisbaled()
        } else if(applicationStatus.equals("funded")) {
            clickToRefresh()
        }
    }
}
