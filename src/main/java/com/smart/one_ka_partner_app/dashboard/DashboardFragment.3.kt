package com.smart.one_ka_partner_app.dashboard

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.ktx.logEvent
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.billers.BillsPaymentActivity
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel
import com.smart.one_ka_partner_app.dashboard.Sellgoods.SellgoodsActivity
import com.smart.one_ka_partner_app.eload.load.MobileLoadActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.history.WalletViewModel
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.mvp_rewards.MVPRViewModel
import com.smart.one_ka_partner_app.paymaya.PaymayaQRCode
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.paymaya.moneyTopUp.AddMoneyMainActivity
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundMainActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaApplicationSummaryActivity
import com.smart.one_ka_partner_app.pref.KeyPreferences
import com.smart.one_ka_partner_app.pref.PrefManager
import com.smart.one_ka_partner_app.pref.SessionManager
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DashboardFragment : Fragment() {

    private lateinit var viewModel: RegisterViewModel
    lateinit var bcRegisterStatusViewModel: BcRegisterViewModel
    lateinit var walletViewModel: WalletViewModel
    lateinit var viewMVPRModel: MVPRViewModel
    private lateinit var addLoadWalletViewModel: AddLoadWalletViewModel
    private var isPaymayaActive = false
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    var isSwipeRefresh = false
    var isFirstOpenDashboard = false
    private var isReloadAutoLoad = false
    private lateinit var dataSharingConsent: ConsentData

    /**
     * Every call uses requireView(), so this must run only after the fragment's view exists. Each
     * navigation closes the host activity after starting its target.
     */
    private fun attachActions() {
        requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).setOnClickListener {

            launchRegisterPaymayaDialog()
        }
        requireView().findViewById<Button>(R.id.btnIdentityValidated).setOnClickListener {
            //register paymaya
            val hostActivity = requireActivity()
            val intent = Intent(hostActivity, PaymayaApplicationSummaryActivity::class.java)
            // NEW_TASK with CLEAR_TASK clears the whole task, so the summary screen becomes its
            // root and Back cannot return to this dashboard.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            hostActivity.startActivity(intent)
            hostActivity.finish()
            requireActivity().finish()
        }
        requireView().findViewById<Button>(R.id.btnDeclined).setOnClickListener {
            val hostActivity = requireActivity()
            val intent = Intent(hostActivity, PaymayaApplicationSummaryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            hostActivity.startActivity(intent)
            hostActivity.finish()
            requireActivity().finish()
        }
        requireView().findViewById<Button>(R.id.btnProcessing).setOnClickListener {
            val hostActivity = requireActivity()
            val intent = Intent(hostActivity, PaymayaApplicationSummaryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            hostActivity.startActivity(intent)
            hostActivity.finish()
            requireActivity().finish()
        }
        requireView().findViewById<TextView>(R.id.lblRefresh).setOnClickListener {
            // The extra's value differs by entry point: 1 for the refresh controls, 6 from the
            // pay-bills button.
            AnkoInternals.internalStartActivity(requireActivity(), LoginPaymaya::class.java, arrayOf("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to 1))
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.btnRefreshPaymaya).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), LoginPaymaya::class.java, arrayOf("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to 1))
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.btnTopUpPartners).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), AddFundMainActivity::class.java, emptyArray())
            requireActivity().finish()
        }
        requireView().findViewById<LinearLayout>(R.id.containerQrCode).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), PaymayaQRCode::class.java, emptyArray())
            requireActivity().finish()
        }
        requireView().findViewById<LinearLayout>(R.id.containerAddFund).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), AddMoneyMainActivity::class.java, emptyArray())
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.btnAddLoadSmart).setOnClickListener {
            firebaseAnalytics.logEvent("bsl_btn") {
                param("isClicked", "true")
            }
            val hostActivity = requireActivity()
            val intent = Intent(hostActivity, AddLoadWalletActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            hostActivity.startActivity(intent)
            hostActivity.finish()
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.btnLoad).setOnClickListener {
            val hostActivity = requireActivity()
            val intent = Intent(hostActivity, MobileLoadActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            hostActivity.startActivity(intent)
            hostActivity.finish()
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.btnGoods).setOnClickListener {
            val hostActivity = requireActivity()
            val intent = Intent(hostActivity, SellgoodsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            hostActivity.startActivity(intent)
            hostActivity.finish()
            requireActivity().finish()
        }
        // The refresh listener is attached after swipeRefreshLayout is initialised, so
        // attachActions must run after that assignment.
        swipeRefreshLayout.setOnRefreshListener {
            isSwipeRefresh = true
            // While isFirstOpenDashboard is true, a pull does not start validateSession, but
            // isSwipeRefresh is still set. The spinner follows walletViewModel.isLoading.
            if (!isFirstOpenDashboard)
                validateSession()
        }
        requireView().findViewById<ImageView>(R.id.btnMVPrewards).setOnClickListener {
            firebaseAnalytics.logEvent("mvpRewards_button") {
                param("isClicked", "true")
            }
            MVPRactions()
        }
        requireView().findViewById<ImageView>(R.id.imgPayBill).setOnClickListener {
            progressBCDialog.show()
            // Only an active wallet goes on to the registration check. Otherwise the user is sent
            // to wallet login with entry value 6, and the dashboard is closed.
            if (isPaymayaActive) {
                progressBCDialog.hide()
                bcRegisterStatusViewModel.registerStatus()
            } else {
                progressBCDialog.hide()
                AnkoInternals.internalStartActivity(requireActivity(), LoginPaymaya::class.java, arrayOf("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to 6))
                requireActivity().finish()
            }
        }
    }

    /**
     * autoLoad runs before any observer is attached.
     */
    private fun subscribeUi() {
        autoLoad()
        // A null value counts as false. On success, isSwipeRefresh is set before validateSession
        // so the reload runs like a user pull-to-refresh.
        addLoadWalletViewModel.authSuccessBSL.observe(requireActivity(), Observer {
            if (it != null && it) {
                isReloadAutoLoad = true
                callTimerStart()
                println("www->success reload" + isReloadAutoLoad)
                isSwipeRefresh = true
                validateSession()
            }
        })

        // The refresh spinner is driven only by the wallet loading state, for both pull and
        // automatic reloads.
        walletViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            swipeRefreshLayout.isRefreshing = it
        })

        walletViewModel.message.observe(viewLifecycleOwner, Observer<String> { })
        walletViewModel.paymayaBalance.observe(viewLifecycleOwner, Observer { balance ->
            val formatter = NumberFormat.getNumberInstance(Locale.getDefault())
            val bal = formatter.format(balance.toDouble())
            requireView().findViewById<TextView>(R.id.lblWallet).text =
                "₱ $bal"
        })

        walletViewModel.loadBalance.observe(viewLifecycleOwner, Observer { balance ->
            val formatter = NumberFormat.getNumberInstance(Locale.getDefault())
            val bal = formatter.format(balance.toDouble())
            requireView().findViewById<TextView>(R.id.lblSmartBalance).text =
                "₱ $bal"
            // setThreshold gets the formatted text, with grouping separators, not the raw balance.
            setThreshold(bal)
        })

        viewModel.isUpdateSuccess.observe(viewLifecycleOwner, Observer<Boolean> { })

        viewModel.message.observe(viewLifecycleOwner, Observer { message ->
            message?.let {
                requireActivity().toast(it)
            }
        })

        // The dialog is launched before the list is read, so an empty list still opens it with
        // nothing loaded. With several items, each one overwrites dataSharingConsent and reloads
        // the WebView, so the last item is what shows. One analytics event is logged per item.
        viewModel.consentData.observe(viewLifecycleOwner, Observer { list ->
            launchPaybillsDataSharingConsentDialog()
            for (data in list) {
                dataSharingConsent = data
                // A textZoom of 75 renders the consent text at 75% of the default size.
                consentDialog.findViewById<WebView>(R.id.lblConsentMessage).settings.textZoom =
                    75
                consentDialog.findViewById<WebView>(R.id.lblConsentMessage).isHorizontalScrollBarEnabled =
                    false
                consentDialog.findViewById<WebView>(R.id.lblConsentMessage).settings.javaScriptEnabled =
                    true
                // The null base URL and history URL load the consent HTML straight from the
                // string.
                consentDialog.findViewById<WebView>(R.id.lblConsentMessage).loadDataWithBaseURL(
                    null,
                    dataSharingConsent.details.body,
                    "text/html",
                    "UTF-8",
                    null
                )
                firebaseAnalytics.logEvent("getPaybillsConsent") {
                    param("isSuccess", "true")
                }
            }
        })

        viewMVPRModel.message.observe(viewLifecycleOwner, Observer { message: String? ->
            message?.let {
                MVPRlogoActions()
            }
        })

        // A non-null status means the biller account is registered. This observer receives the
        // result of the registerStatus call made from the pay-bills button.
        bcRegisterStatusViewModel.status.apply {
            observe(viewLifecycleOwner, Observer { status: String? ->
                status?.let {
                    requireView().findViewById<ImageView>(R.id.imgPayBill).setImageResource(R.drawable.icon_pay_bill_registered)
                    // An empty stored bills list sends the user to consent retrieval instead of
                    // straight into bills payment.
                    if (PrefManager(requireActivity()).getStringValue(KeyPreferences.KEY_BC_BILLS_LIST) == "")
                        viewModel.retrieveConsentData()
                    else
                        requireActivity().startActivity<BillsPaymentActivity>()
                    // activity!! throws if the fragment has already been detached when the status
                    // arrives.
                    this@DashboardFragment.activity!!.finish()
                }
            })
        }

        // Both approval observers store the same "key_reg_bc" registration. Only isApprovedUi also
        // restores the pay-bills icon.
        bcRegisterStatusViewModel.isApproved.observe(viewLifecycleOwner, Observer { approved ->
            if (approved) {
                SessionManager(requireActivity()).setRegistration("key_reg_bc")
            }
        })

        bcRegisterStatusViewModel.isApprovedUi.observe(viewLifecycleOwner, Observer { isApprovedUi ->
            if (isApprovedUi) {
                requireView().findViewById<ImageView>(R.id.imgPayBill).setImageResource(R.drawable.icon_pay_bill)
                SessionManager(requireActivity()).setRegistration("key_reg_bc")
            }
        })

        bcRegisterStatusViewModel.errMessage.observe(viewLifecycleOwner, Observer { message ->
            requireActivity().longToast(message)
        })
    }
}
