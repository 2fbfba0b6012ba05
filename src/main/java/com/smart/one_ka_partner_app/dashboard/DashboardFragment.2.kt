package com.smart.one_ka_partner_app.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.billers.BillersBaseActivity
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.history.WalletViewModel
import com.smart.one_ka_partner_app.mvp_rewards.MVPRViewModel
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundMainActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileViewModel
import com.smart.one_ka_partner_app.threshold.ThresholdViewModel
import org.jetbrains.anko.startActivity

/**
 * Every view model is scoped to this fragment, and the session is created here, so both are ready
 * before onCreate and before any view callback.
 */
class DashboardFragment : Fragment() {
    val TAG : String = DashboardFragment::class.java.simpleName
    /**
     * Null when no arguments were passed, and "" when arguments exist without the FROM key.
     * Neither matches a redirect constant, so neither triggers a redirect in init.
     */
    private var from: String? = null

    private lateinit var walletViewModel: WalletViewModel
    private lateinit var viewModel: RegisterViewModel
    private lateinit var viewMVPRModel: MVPRViewModel
    private lateinit var payMayaViewModel: PaymayaViewModel
    private lateinit var payMayaCheckRegViewModel : PaymayaViewModel
    private lateinit var logoutViewModel: LoginViewModel
    internal lateinit var bcRegisterStatusViewModel : BcRegisterViewModel
    internal lateinit var profileViewModel: ProfileViewModel
    /**
     * The four CMSViewModel fields come from the same provider with the same class, so they hold
     * one shared instance. The two PaymayaViewModel fields share one instance the same way.
     */
    internal lateinit var promoPopUpViewModel: CMSViewModel
    private lateinit var sliderAdsUpViewModel: CMSViewModel
    private lateinit var mvprConsentViewModel: CMSViewModel
    private lateinit var paymayaConsentViewModel: CMSViewModel
    private lateinit var addLoadWalletViewModel: AddLoadWalletViewModel
    internal lateinit var thresholdViewModel: ThresholdViewModel

    /**
     * The dialogs are assigned only in setDialog, which runs after init and attachActions. Reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: MaterialDialog
    private lateinit var progressBCDialog: MaterialDialog
    internal lateinit var validateEmailDialog: MaterialDialog
    private lateinit var registerBcDialog: MaterialDialog
    private lateinit var inactiveMoneyWalletDialog: MaterialDialog
    private lateinit var validateEmailSuccessDialog: MaterialDialog
    private lateinit var registerPaymayaWalletDialog: MaterialDialog
    private lateinit var warningTopUpReplenishDialog: MaterialDialog


    private lateinit var progressDialog: MaterialDialog
    private lateinit var session: SessionManager
    internal var isFirstOpenDashboard: Boolean = false
    internal var isSwipeRefresh: Boolean = false
    private var isPaymayaActive: Boolean = false

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    val popUpAdsArrayList: ArrayList<String> = ArrayList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModels()
        session = SessionManager(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            from = it.getString(FROM) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    /**
     * init runs before swipeRefreshLayout is assigned, so it must not touch that field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isVerified()
        init()

        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefresh)

        setupAdsCarousel()
        attachActions()
        setDialog()

    }

    private fun setDialog() {
        paybillsDialog()
        progressBCDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        progressDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        loadingDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        // The custom view is inflated by build(), so findViewById on the dialog works only after
        // this call.
        inactiveMoneyWalletDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_message, false)
            .dismissListener {
                inactiveMoneyWalletDialog.dismiss()
            }
            .build()

        val textSpan =  inactiveMoneyWalletDialog.findViewById<TextView>(R.id.messageLabel)
        textSpan.text = getString(R.string.bc_inactive_message)

        inactiveMoneyWalletDialog.findViewById<Button>(R.id.okBtn).setOnClickListener {
            inactiveMoneyWalletDialog.dismiss()
        }

        // Not cancelable, so the dialog closes only through the three handlers below.
        warningTopUpReplenishDialog = MaterialDialog.Builder(requireActivity())
                .customView(R.layout.dialog_warning_auto_replenish, false)
                .cancelable(false)
                .build()

        // Every exit from the dialog sets isAfterLoginAutoLoadDashBoard to true, whichever control
        // the user picks.
        warningTopUpReplenishDialog.findViewById<ImageView>(R.id.closeButtonWarningTopUp).setOnClickListener {
                warningTopUpReplenishDialog.dismiss()
                SessionManager(context).isAfterLoginAutoLoadDashBoard = true
        }

       warningTopUpReplenishDialog.findViewById<TextView>(R.id.tvLater).setOnClickListener{
            warningTopUpReplenishDialog.dismiss()
           SessionManager(context).isAfterLoginAutoLoadDashBoard = true
        }

        warningTopUpReplenishDialog.findViewById<Button>(R.id.proceedBtnAddFund).setOnClickListener {
            warningTopUpReplenishDialog.dismiss()
            SessionManager(context).isAfterLoginAutoLoadDashBoard = true
            if (isPaymayaActive) {
                // CLEAR_TASK together with NEW_TASK removes the current task, dashboard included,
                // before opening the add-fund screen.
                requireActivity().startActivity(Intent(requireActivity(), AddFundMainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NEW_TASK))
                })
                requireActivity().finish()
                requireActivity().finish()
            } else
                requireActivity().startActivity<LoginPaymaya>(
                    "LoginPaymaya.FLAG_LOGIN_PAYMAYA" to 12
                )
          }
    }

    private fun viewModels() {

        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        viewMVPRModel = ViewModelProviders.of(this).get(MVPRViewModel::class.java)
        payMayaViewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        payMayaCheckRegViewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        bcRegisterStatusViewModel = ViewModelProviders.of(this).get(BcRegisterViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        promoPopUpViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        sliderAdsUpViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        mvprConsentViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        paymayaConsentViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        addLoadWalletViewModel = ViewModelProviders.of(this).get(AddLoadWalletViewModel::class.java)
        thresholdViewModel = ViewModelProviders.of(this).get(ThresholdViewModel::class.java)
    }

    private fun init(){

        subscribeUi()
        paymayaAPIresponse()

       // Both flags are set on every view creation, including a return from the back stack.
       isFirstOpenDashboard = true
       isSwipeRefresh = true

        validateSession()
        firebaseAnalytics = Firebase.analytics

        // The first-time flag is cleared on the server with value 0, and only when the stored user
        // has a non-null id.
        if (session.loggedInUser.isFirstTime == true)
            session.loggedInUser.id?.let { it1 -> profileViewModel.updateIsFirstTime(it1, 0) }

        // The redirect opens on top of the dashboard, so back returns here.
        if (from == FROM_PAY_BILLS)
            requireActivity().startActivity<BillersBaseActivity>()
        else if (from == ADD_MONEY_WALLET)
            requireActivity().startActivity<AddLoadWalletActivity>()

        // The auto-reload state is reset to "failed" at the end of every init call.
        SessionManager(requireActivity()).dashboardAutoReload = "failed"
    }


}

/**
 * The key stays private, while the two values are public so callers can build the arguments
 * bundle.
 */
private const val FROM = "DashboardFragment.EXTRA_FLAG"
const val FROM_PAY_BILLS = "FROM_PAY_BILLS"
const val ADD_MONEY_WALLET = "ADD_MONEY_WALLET"
