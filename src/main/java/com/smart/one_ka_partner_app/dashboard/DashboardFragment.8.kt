package com.smart.one_ka_partner_app.dashboard

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.ktx.logEvent
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.pref.SessionManager
import java.text.NumberFormat
import java.util.Locale

class DashboardFragment : Fragment() {

    /**
     * Reading either dialog before launchRegisterPaymayaDialog assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var registerPaymayaWalletDialog: MaterialDialog
    private lateinit var closeConsentPaymayaWalletDialog: MaterialDialog
    private var isThresholdBSL: Boolean = false
    private lateinit var payMayaViewModel: PaymayaViewModel
    private lateinit var payMayaCheckRegViewModel: PaymayaViewModel
    private var isFirstLoginAt: String? = null
    private var isPaymayaActive: Boolean = false
    private var isReloadAutoLoad: Boolean = false
    private var paymayaRawBalance: Double = 0.0

    // Paymaya Auth Wallet
    private fun paymayaAPIresponse() {
        // Null emissions are ignored. Only an explicit false triggers a refresh.
        payMayaViewModel.authSuccess.observe(viewLifecycleOwner, { success ->
            if (success != null) {
                if (success) {
                    println("success")
                } else {
                    clickToRefresh()
                }
            }
        })

        payMayaViewModel.authProcessing.observe(viewLifecycleOwner, { })

        payMayaViewModel.toastMessage.observe(viewLifecycleOwner, { message ->
            if (message != null) {
                Toast.makeText(
                    requireActivity(), message, Toast.LENGTH_SHORT
                ).show()
            }
        })

        // Each non-null token is saved to the session before the registration check starts, so a
        // repeated emission saves it and checks again.
        payMayaViewModel.paymayaAccessToken.observe(viewLifecycleOwner, { accessToken ->
            if (accessToken != null) {
                val sessionManager = SessionManager(requireActivity())
                sessionManager.setKeyPaymayaAccessToken(accessToken)
                payMayaViewModel.verifyPaymayaRegistration()
            }
        })

        // Codes 422 and 401 both switch to the new-account UI. All other codes are ignored here.
        payMayaViewModel.apiResponseCode.observe(viewLifecycleOwner, { apiResponseCode ->
            if (apiResponseCode != null) {
                if (apiResponseCode == 422) {
                    newAccountUI()
                }
                if (apiResponseCode == 401) {
                    newAccountUI()
                }
            }
        })

        // A kapp registration takes priority over the first-login branches. firstLogin is cached
        // in isFirstLoginAt even when it is null.
        payMayaCheckRegViewModel.paymayaRegStatus.observe(viewLifecycleOwner, { model ->
            if (model != null) {
                val isKappRegistration =
                    model.data.attributes.isKappRegistration
                val paymayaStatus = model.data.attributes.status
                val isFirstLogginAt = model.data.attributes.firstLogin
                isFirstLoginAt = isFirstLogginAt
                if (isKappRegistration) {
                    kaapButtonStatus(paymayaStatus)
                } else if (isFirstLogginAt.isNullOrEmpty()) {
                    paymayaButtonStatus(paymayaStatus, isFirstLogginAt)
                } else {
                    paymayaButtonStatus(paymayaStatus, isFirstLogginAt)
                }
            }
        })

        // Observers are bound to viewLifecycleOwner, so requireView() runs only while the view
        // exists. With an en_US default locale, 1234.5 shows as "₱ 1,234.5". The raw double is
        // kept separately.
        payMayaViewModel.paymayaWalletBalance.observe(viewLifecycleOwner, { walletBalance ->
            if (walletBalance != null) {
                val formattedAmount = NumberFormat
                    .getNumberInstance(Locale.getDefault())
                    .format(
                        walletBalance.toDouble()
                    )

                requireView().findViewById<TextView>(R.id.lblWallet).text =
                    "₱ $formattedAmount"
                paymayaRawBalance = walletBalance.toDouble()
                firebaseAnalytics.logEvent("getPaymayaBalance") {
                    param("isSuccess", "true")
                }
                isPaymayaActive = true
                // Auto-load runs on a balance update only while isReloadAutoLoad is false.
                if (!isReloadAutoLoad) {
                    conditionalAutoLoad()
                }
            }
        })

        // A true value means the wallet needs a refresh: the balance is hidden and the refresh
        // prompt and button are shown. False marks the threshold flag and the wallet as active.
        payMayaViewModel.isLoginPaymaya().observe(viewLifecycleOwner, { isThresHold ->
            if (isThresHold != null) {
                if (isThresHold) {
                    clickToRefresh()
                    requireView().findViewById<TextView>(R.id.lblWallet).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.lblRefresh).text =
                        "Click to Refresh "
                    requireView().findViewById<TextView>(R.id.lblRefresh).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.btnRefreshPaymaya).visibility =
                        View.VISIBLE
                } else {
                    isThresholdBSL = true
                    isPaymayaActive = true
                    requireView().findViewById<ImageView>(R.id.btnRefreshPaymaya).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.lblWallet).visibility =
                        View.VISIBLE
                }
            }
        })
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. Every dismiss, including Verify,
     * fires this listener and sets the redirect flag.
     */
    private fun launchRegisterPaymayaDialog() {
        registerPaymayaWalletDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_paymaya_wallet, false)
            .dismissListener {
                SessionManager(context).setDashboardRedirectPaymaya(true)
            }
            .cancelable(false)
            .build()

        // Close and Cancel also dismiss the data-share dialog.
        registerPaymayaWalletDialog.findViewById<ImageView>(R.id.btnClosePaymayaWallet)
            .setOnClickListener {
                SessionManager(context).setDashboardRedirectPaymaya(true)
                registerPaymayaWalletDialog.dismiss()
                paymayaWalletDataShareDialog.dismiss()
            }

        registerPaymayaWalletDialog.findViewById<Button>(R.id.btnCancelPaymayaWallet)
            .setOnClickListener {
                SessionManager(context).setDashboardRedirectPaymaya(true)
                registerPaymayaWalletDialog.dismiss()
                paymayaWalletDataShareDialog.dismiss()
            }

        registerPaymayaWalletDialog.findViewById<Button>(R.id.btnVerifyWalletPaymaya)
            .setOnClickListener {
                registerPaymayaWalletDialog.dismiss()
                paymayaConsentViewModel.getTopUpConsentsV2("eaca7745-c282-4cb7-a9d1-9fa5c089f829")
            }

        registerPaymayaWalletDialog.show()

        // This warning dialog is built here but not shown. Its close button reopens the data-share
        // dialog.
        closeConsentPaymayaWalletDialog =
            MaterialDialog.Builder(requireContext())
                .customView(R.layout.dialog_warning_paymaya_wallet_data_sharing_consent, false)
                .dismissListener {
                    closeConsentPaymayaWalletDialog.dismiss()
                }
                .cancelable(false)
                .build()

        closeConsentPaymayaWalletDialog.findViewById<ImageView>(R.id.btnCloseDialogWarningPaymaya)
            .setOnClickListener {
                closeConsentPaymayaWalletDialog.dismiss()
                paymayaWalletDataShareDialog.show()
            }
    }
}
