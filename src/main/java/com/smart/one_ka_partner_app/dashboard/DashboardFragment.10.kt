package com.smart.one_ka_partner_app.dashboard

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.pref.SessionManager
import org.jetbrains.anko.bundleOf

class DashboardFragment : Fragment() {

    companion object {

        private const val EXTRA_FLAG = "DashboardFragment.EXTRA_FLAG"

        /**
         * The argument goes into the fragment's arguments Bundle, so it is restored when the
         * system recreates the fragment.
         */
        fun newInstance(from: String): DashboardFragment {
            return DashboardFragment().apply {
                arguments = bundleOf(EXTRA_FLAG to from)
            }
        }
    }

    /**
     * Must be assigned before getPaymayaWalletBalance() runs, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var payMayaViewModel: PaymayaViewModel

    private var from: String? = null
    private var userToken: String = ""
    private var isThresholdBSL = false


    /**
     * Status strings are matched exactly and case-sensitively. An unlisted status changes nothing
     * on screen. "funded", "REGISTERED" and "REGISTER" show the enabled wallet. Every other listed
     * status shows the load-fund container with at most one status button and disables the
     * actions.
     */
    private fun kaapButtonStatus(status: String) {

        when (status) {
            "funded" -> {
                clickToRefresh()

            }//green
            "IDENTITY_VALIDATION" -> {

                // The gray branches all hide the loader and show containerLoadFund. They differ
                // only in which of btnProcessing, btnDeclined or btnIdentityValidated stays
                // visible, so at most one of them shows.
                requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility =
                    View.VISIBLE

                grayButtonDisbaled()
            }//gray
            "REGISTERED" -> {
                clickToRefresh()
            }//green

            "IDENTITY_VALIDATED" -> {

                requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility =
                    View.VISIBLE

                grayButtonDisbaled()
            }//gray
            "FOR_VIDEO_CALL" -> {

                requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility =
                    View.GONE

                grayButtonDisbaled()
            }//gray
            "REGISTER" -> {
                clickToRefresh()
            }//green
            "PROCESS" -> {

                requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility =
                    View.GONE

                grayButtonDisbaled()
            }//gray
            "PROCESSING" -> {

                requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility =
                    View.GONE
                grayButtonDisbaled()
            }//gray
            "DECLINED" -> {

                requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility =
                    View.GONE
                grayButtonDisbaled()
            }//gray
        }
    }

    /**
     * Shows only the verify button, hides the enabled-wallet container and disables every action.
     * It also clears isThresholdBSL.
     */
    private fun newAccountUI() {
        // Every requireView() call here throws IllegalStateException if it runs before the view is
        // created or after it is destroyed.
        requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
            View.VISIBLE
        requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.containerEnabled).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.containerQrCode).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.containerAddFund).isEnabled = false
        requireView().findViewById<ImageView>(R.id.btnTopUpPartners).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgPayBill).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgPayBill)
            .setImageResource(R.drawable.icon_pay_bill_disabled)

        isThresholdBSL = false
    }

    /**
     * Touches only enabled state and the pay-bill icon. Button and container visibility is left to
     * the caller.
     */
    private fun grayButtonDisbaled() {
        requireView().findViewById<LinearLayout>(R.id.containerQrCode).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.containerAddFund).isEnabled = false
        requireView().findViewById<ImageView>(R.id.btnTopUpPartners).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgPayBill).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgPayBill)
            .setImageResource(R.drawable.icon_pay_bill_disabled)
    }


    /**
     * Changes only visibility and images. It never sets isEnabled, so actions disabled earlier
     * stay disabled until activatePaymaya() runs.
     */
    private fun clickToRefresh() {
        requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.containerLoadFund).visibility =
            View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.containerEnabled).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnProcessing).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.btnAddLoadSmart).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgVerifiedBackground)
            .setImageResource(R.drawable.enabled_background)
        requireView().findViewById<ImageView>(R.id.imgQRcode)
            .setImageResource(R.drawable.qrcode)
        requireView().findViewById<ImageView>(R.id.imgAddMoney)
            .setImageResource(R.drawable.wallet)
        requireView().findViewById<Button>(R.id.btnDeclined).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnIdentityValidated).visibility = View.GONE
    }

    /**
     * Unlike clickToRefresh(), this sets isEnabled to true on the four actions. It leaves
     * containerLoadFund and the processing, declined and validated buttons as they were.
     */
    private fun activatePaymaya() {
        requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.containerEnabled).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.btnAddLoadSmart).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imgVerifiedBackground)
            .setImageResource(R.drawable.enabled_background)
        requireView().findViewById<ImageView>(R.id.imgQRcode)
            .setImageResource(R.drawable.qrcode)
        requireView().findViewById<ImageView>(R.id.imgAddMoney)
            .setImageResource(R.drawable.wallet)
        requireView().findViewById<LinearLayout>(R.id.containerQrCode).isEnabled = true
        requireView().findViewById<LinearLayout>(R.id.containerAddFund).isEnabled = true
        requireView().findViewById<ImageView>(R.id.btnTopUpPartners).isEnabled = true
        requireView().findViewById<ImageView>(R.id.imgPayBill).isEnabled = true
    }

    // Loads the wallet balance when a Paymaya token is stored, otherwise offers a refresh.
    internal fun getPaymayaWalletBalance() {
        // This call's result is not used here. The token checked below is read from the session
        // store, not taken from this call.
        payMayaViewModel.paymayaAccessTokenDashBoard()

        // A new SessionManager is built on every call. requireActivity() throws if the fragment is
        // not attached.
        userToken = SessionManager(requireActivity()).keyPaymayaToken

        // Because userToken is a non-null String, this passes for any non-empty token,
        // whitespace-only included; only an empty stored token reaches the refresh prompt below.
        if (userToken.isNullOrEmpty().not() || userToken.isBlank().not()) {


            activatePaymaya()

            payMayaViewModel.getPaymayaWalletBalance(userToken)

            requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
        } else {
            // Marks the no-token state. newAccountUI() sets this back to false.
            isThresholdBSL = true
            requireView().findViewById<TextView>(R.id.lblWallet).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.lblRefresh).text = "Click to Refresh "
            requireView().findViewById<TextView>(R.id.lblRefresh).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnRefreshPaymaya).visibility = View.VISIBLE

        }
    }

}
