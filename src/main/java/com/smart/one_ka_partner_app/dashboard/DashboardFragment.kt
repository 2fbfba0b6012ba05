package com.smart.one_ka_partner_app.dashboard

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.AdvertiseAdapter
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.billers.BillersBaseActivity
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel
import com.smart.one_ka_partner_app.dashboard.Sellgoods.SellgoodsActivity
import com.smart.one_ka_partner_app.eload.load.MobileLoadActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletActivity
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.history.WalletViewModel
import com.smart.one_ka_partner_app.kyc.KycActivity
import com.smart.one_ka_partner_app.models.AutoReplenishData
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.TopUpListPartnerMeta
import com.smart.one_ka_partner_app.models.UpdateConsentData
import com.smart.one_ka_partner_app.mvp_rewards.MVPRViewModel
import com.smart.one_ka_partner_app.mvp_rewards.MVPRactivity
import com.smart.one_ka_partner_app.pay_bills.Enrollment.PaybillsEnrollmentActivity
import com.smart.one_ka_partner_app.paymaya.PaymayaQRCode
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.paymaya.moneyTopUp.AddMoneyMainActivity
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundMainActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaApplicationSummaryActivity
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaInitialRegistrationActivity
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileActivity
import com.smart.one_ka_partner_app.profile.ProfileViewModel
import com.smart.one_ka_partner_app.threshold.ThresholdViewModel
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Suppresses the deprecation warnings raised by ViewModelProviders.of, the no-argument Handler
 * constructor and the WebSettings zoom-density calls used throughout the class.
 */
@Suppress("DEPRECATION")
class DashboardFragment : Fragment() {

    companion object {
        /**
         * Holds the same text as the file-level FROM constant, which onCreate uses to read the
         * argument back, so the two must change together.
         */
        const val EXTRA_FLAG = "DashboardFragment.EXTRA_FLAG"
        /**
         * LOGIN_TOKEN through LAST_NAME hold the same text as the literal extra names passed to
         * MVPRactivity in registerMVPR and in the consent Agree handler; changing a value here
         * without changing those literals makes the two sides disagree.
         */
        const val LOGIN_TOKEN = "DashboardFragment.LOGIN_TOKEN"
        const val BEARER_TOKEN = "DashboardFragment.BEARER_TOKEN"
        const val MVPR_URL = "DashboardFragment.MVPR_URL"
        const val FIRST_NAME = "DashboardFragment.FIRST_NAME"
        const val MIDDLE_NAME = "DashboardFragment.MIDDLE_NAME"
        const val LAST_NAME = "DashboardFragment.LAST_NAME"
        /**
         * PAYBILLS_ENROLL and PAYMAYA_ENROLL hold the same text as the literal extra names that
         * backPaybillsEnroll reads from the host activity's intent.
         */
        const val PAYBILLS_ENROLL = "DashboardFragment.PAYBILLS_ENROLL"
        const val PAYMAYA_ENROLL = "DashboardFragment.PAYMAYA_ENROLL"

        /**
         * The only argument set is the caller's origin under EXTRA_FLAG; passing an empty string
         * is allowed and stored as is. The argument goes into the fragment's arguments Bundle, so
         * it is restored when the system recreates the fragment.
         */
        fun newInstance(from: String): DashboardFragment {
            return DashboardFragment().apply {
                arguments = bundleOf(EXTRA_FLAG to from)
            }
        }

    }

    val TAG : String = DashboardFragment::class.java.simpleName

    //region Define ViewModels
    lateinit var thresholdViewModel: ThresholdViewModel
    lateinit var bcRegisterStatusViewModel: BcRegisterViewModel
    private lateinit var payMayaViewModel: PaymayaViewModel
    /**
     * Several fields share the CMSViewModel type and are kept in separate fields; one must not be
     * used in place of another. The promo pop-up gets its own keyed instance, because the slider
     * load also sets authSuccess; the other three CMSViewModel fields come from the same provider
     * with the same class, so they hold one shared instance. The two PaymayaViewModel fields share
     * one instance the same way.
     */
    private lateinit var sliderAdsUpViewModel: CMSViewModel
    lateinit var promoPopUpViewModel: CMSViewModel
    private lateinit var paymayaConsentViewModel: CMSViewModel
    private lateinit var mvprConsentViewModel: CMSViewModel
    lateinit var viewMVPRModel: MVPRViewModel
    /**
     * Built in launchBcRegisterDialog; the consent dialog's dismiss listener and Disagree handler
     * call show() on it, so launchBcRegisterDialog must have run before the consent dialog is
     * dismissed.
     */
    private lateinit var registerBcDialog: MaterialDialog
    /**
     * Shown and dismissed by the profileViewModel observers that validateEmail registers, driven
     * by the processing flag and the OTP verification result.
     */
    private lateinit var progressDialog: MaterialDialog
    /**
     * Built once in paybillsDialog; launchPaybillsDataSharingConsentDialog rebinds its Agree and
     * Disagree buttons each time the pay-bills consent list arrives.
     */
    private lateinit var consentDialog: MaterialDialog
    private lateinit var closeConsentDialog: MaterialDialog
    private lateinit var inactiveMoneyWalletDialog: MaterialDialog
    /**
     * Reading either this dialog or registerPaymayaWalletDialog before launchRegisterPaymayaDialog
     * assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var closeConsentPaymayaWalletDialog: MaterialDialog
    private lateinit var closeConsentMVPRDialog: MaterialDialog
    /* AGREEMENT */
    private lateinit var PaymayaWalletDataShareDialog: MaterialDialog
    /**
     * Rebuilt in MVPRdataSharingDialog each time the rewards consent body arrives, then shown by
     * the cmsAPIresponse observer.
     */
    private lateinit var MvprDataSharingNoticeDialog: MaterialDialog
    lateinit var profileViewModel: ProfileViewModel
    private lateinit var addLoadWalletViewModel: AddLoadWalletViewModel
    private lateinit var payMayaCheckRegViewModel: PaymayaViewModel
    private lateinit var viewModel: RegisterViewModel
    private lateinit var progressBCDialog: MaterialDialog
    private lateinit var registerPaybillsDataSharing: MaterialDialog
    private lateinit var registerPaymayaDialog: MaterialDialog
    private lateinit var registerPaymayaWalletDialog: MaterialDialog
    private lateinit var updateAddressDialog: MaterialDialog
    private lateinit var logoutViewModel: LoginViewModel
    private lateinit var mvpRewardsDialog: MaterialDialog
    private lateinit var mvpRewardsShowDialog: MaterialDialog
    /**
     * Rebuilt for every promo body in dataPopUpDialogPromo; webViewSetup and
     * setWebViewWithImageFit read it, so they may only run after that assignment.
     */
    private lateinit var PopUpPromoDialog: MaterialDialog
    lateinit var bcPendingStatusDialog: MaterialDialog
    /**
     * Built once in setDialog and shown by conditionalAutoLoad or conditionalReloadAutoLoad when
     * the wallet balance cannot cover the auto-load amount.
     */
    private lateinit var warningTopUpReplenishDialog: MaterialDialog
    private lateinit var validateEmailSuccessDialog: MaterialDialog
    /**
     * Rebuilt on every validateEmail call; its dismiss listener reads isBackEmailOTP and
     * isValidateEmailSuccess to decide whether to reopen it.
     */
    lateinit var validateEmailDialog: MaterialDialog
    private lateinit var loadingDialog: MaterialDialog
    lateinit var walletViewModel: WalletViewModel

    //endregion

    private lateinit var adAdapter: AdvertiseAdapter
    /**
     * Set from the attaching context in onAttach and replaced with a fresh SessionManager on every
     * setThreshold call.
     */
    private lateinit var session: SessionManager
    private lateinit var runnable: Runnable
    private lateinit var handler: Handler
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The list object handed to AdvertiseAdapter at construction; the slider observer appends to
     * it.
     */
    private val bannerList: MutableList<ConsentData> = ArrayList()
    /**
     * Ids of campaigns whose details are active, appended in randomCampaignID; it is public, so
     * code holding the fragment can read it.
     */
    val popUpAdsArrayList: ArrayList<String> = ArrayList()
    /**
     * Read from the arguments in onCreate; init compares it with FROM_PAY_BILLS and
     * ADD_MONEY_WALLET, and a null value matches neither.
     */
    private var from: String? = null
    private var userToken: String = ""

    private var isFirstLoginAt: String? = null
    /**
     * Stays false until a wallet balance arrives or isLoginPaymaya emits false; it chooses between
     * the status check and the login screen for pay bills, and the destination of the replenish
     * warning's proceed button.
     */
    private var isPaymayaActive = false
    /**
     * Taken from the replenish settings in autoLoad; when several entries arrive, the last one
     * decides.
     */
    private var isAutoReplenishActive =  false
    /**
     * Set by setThreshold: true when the load balance is below the user's threshold, false when it
     * is equal or above.
     */
    private var isBelowSetThreshold = false
    /**
     * Both flags are set to true in init and are public; this class never sets
     * isFirstOpenDashboard back to false, and the swipe listener calls validateSession only while
     * it is false.
     */
    var isSwipeRefresh =  false
    var isFirstOpenDashboard = false
    /**
     * Together with isBackEmailOTP this decides whether the email dialog's dismiss listener
     * reopens it; a successful verification sets it first so the final dismiss closes the dialog.
     */
    private var isValidateEmailSuccess = false
    private var  isBackEmailOTP =  false
    /**
     * When true, the threshold link opens AddLoadWalletActivity; when false, it opens the wallet
     * registration dialog. It becomes true when no wallet token is stored or isLoginPaymaya emits
     * false, and newAccountUI sets it false.
     */
    private var isThresholdBSL = false
    private var isFromPaybillsEnroll =  false
    private var isFromPaymayaEnroll =  false
    /**
     * Set once an automatic load succeeds or the reload timer finishes; after that, wallet-balance
     * updates stop calling conditionalAutoLoad and reloads wait for the timer.
     */
    private var isReloadAutoLoad = false
    /**
     * The unformatted wallet balance, compared against setProductAmount to decide whether an
     * automatic load can be paid for.
     */
    private var paymayaRawBalance = 0.00
    /**
     * Written in the same replenish loop that sets isAutoReplenishActive, so by the time
     * conditionalAutoLoad parses it (only when that flag is true) it holds the amount text from
     * the settings.
     */
    private var setProductAmount = ""
    private var setProductAmountID = ""

    /**
     * Assigned in onViewCreated after init has registered the isLoading observer that writes to
     * it; this works because that observer first runs only after the view lifecycle starts.
     */
    private lateinit var swipeRefreshLayout : SwipeRefreshLayout
    private lateinit var metaData: TopUpListPartnerMeta
    /**
     * Holds the last entry of the pay-bills consent list; the Agree button sends its id when the
     * user accepts.
     */
    private lateinit var dataSharingConsent: ConsentData


    /**
     * Email OTP countdown shown in the validate-email dialog: 30,000 ms in 1,000 ms ticks, then
     * the "Resend Code" link (EmailOtpTimer).
     */
    private val timerEmail = EmailOtpTimer(this, 30000, 1000)

    // After one minute, flags the dashboard for auto-reload and reloads if the conditions allow it.
    private val timerStart = object: CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {

            // Writes "true" to the session flag that conditionalReloadAutoLoad checks before
            // adding load; init writes "failed", so a freshly created dashboard reloads only after
            // this timer has finished once.
            SessionManager(requireActivity()).setDashboardAutoReload("true")
            isReloadAutoLoad = true
            // Start reloading auto-load
            conditionalReloadAutoLoad()
        }
    }

    /**
     * Written by the MVPR observer chain started in MVPRactions and read when MVPRactivity is
     * launched; each starts as an empty string.
     */
    var MVPRLoginToken = ""
    var MVPRBearerToken = ""
    var MVPRURL = ""
    var MVPRFname = ""
    var MVPRMname = ""
    var MVPRLname = ""

    /**
     * ViewModels are created here, before onCreate, and session is built from the attaching
     * context, so both exist before any view code runs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModels()
        session = SessionManager(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing string under the key becomes an empty string; if there are no arguments at
            // all, from stays null. Either way init's comparisons fail and no activity is started.
            from = it.getString(FROM) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before init, so on first creation isPaymayaActive is still false and the disabled
        // background is applied; later balance and status observers switch the screen to its
        // enabled state.
        isVerified()
        init()

        // Looked up only after init, which is possible because the observers that use it do not
        // run until the view lifecycle is started.
        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefresh)

        setupAdsCarousel()
        attachActions()
        // Runs last, but still before any click or LiveData delivery, so the warning dialog and
        // progress dialogs exist by the time observers or handlers show them.
        setDialog()

    }

    private fun setDialog() {
        // Called first so consentDialog and closeConsentDialog exist before the pay-bills consent
        // observer can show them.
        paybillsDialog()
        // Three separate indeterminate progress dialogs with the same text; none can be cancelled
        // by the user, so code must hide or dismiss them.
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

        inactiveMoneyWalletDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_message, false)
            .dismissListener {
                inactiveMoneyWalletDialog.dismiss()
            }
            .build()

        // The custom view is inflated at build(), so its child views can be looked up and filled
        // in right away.
        val textSpan =  inactiveMoneyWalletDialog.findViewById<TextView>(R.id.messageLabel)
        textSpan.text = getString(R.string.bc_inactive_message)

        inactiveMoneyWalletDialog.findViewById<Button>(R.id.okBtn).setOnClickListener {
            inactiveMoneyWalletDialog.dismiss()
        }

        warningTopUpReplenishDialog = MaterialDialog.Builder(requireActivity())
                .customView(R.layout.dialog_warning_auto_replenish, false)
                .cancelable(false)
                .build()

        // All three buttons set isAfterLoginAutoLoadDashBoard to true; conditionalAutoLoad and
        // conditionalReloadAutoLoad check that flag, so once the user answers, the warning is not
        // shown again.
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
            // With an active wallet the user goes straight to AddFundMainActivity in a cleared
            // task; otherwise LoginPaymaya opens with the add-funds flag so the login step comes
            // first.
            if (isPaymayaActive) {
                requireActivity().startActivity(Intent(requireActivity(), AddFundMainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NEW_TASK))
                })
                requireActivity().finish()
                requireActivity().finish()
            } else
                requireActivity().startActivity<LoginPaymaya>(
                    LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_AUTO_LOAD_REPLENISH_SETTINGS_ADD_FUNDS
                )
          }
    }

    private fun viewModels() {

        // Every ViewModel comes from the fragment's own provider, so the same instances survive a
        // configuration change and a request for the same class returns the same object unless a
        // key is given.
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        viewMVPRModel = ViewModelProviders.of(this).get(MVPRViewModel::class.java)
        payMayaViewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        // Since this is the same object as payMayaViewModel, any value set on its paymayaRegStatus
        // reaches the observer registered through this field in paymayaAPIresponse.
        payMayaCheckRegViewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        bcRegisterStatusViewModel = ViewModelProviders.of(this).get(BcRegisterViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        promoPopUpViewModel = ViewModelProviders.of(this).get("promoPopUp", CMSViewModel::class.java)
        sliderAdsUpViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        mvprConsentViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        paymayaConsentViewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        addLoadWalletViewModel = ViewModelProviders.of(this).get(AddLoadWalletViewModel::class.java)
        thresholdViewModel = ViewModelProviders.of(this).get(ThresholdViewModel::class.java)
    }

    private fun init(){

        // Observers are registered before validateSession sends its request, so a quick result is
        // not missed.
        subscribeUi()
        paymayaAPIresponse()

       isFirstOpenDashboard = true
       isSwipeRefresh = true

        validateSession()
        // Assigned after subscribeUi has registered observers that call logEvent; this works
        // because those observers run only once the view lifecycle is started.
        firebaseAnalytics = Firebase.analytics

        // The comparison with true treats a null flag as false; the update is sent only when the
        // logged-in user has an id.
        if (session.loggedInUser.isFirstTime == true)
            session.loggedInUser.id?.let { userId -> profileViewModel.updateIsFirstTime(userId, 0) }

        // Lets a caller reopen a flow straight from the dashboard: the value passed to newInstance
        // picks the pay-bills screen or the add-load-wallet screen, and any other value opens
        // neither.
        if (from == FROM_PAY_BILLS)
            requireActivity().startActivity<BillersBaseActivity>()
        else if (from == ADD_MONEY_WALLET)
            requireActivity().startActivity<AddLoadWalletActivity>()

        // Resets the auto-reload flag, so conditionalReloadAutoLoad adds no load until timerStart
        // has finished and written "true".
        SessionManager(requireActivity()).setDashboardAutoReload("failed")
    }


    private fun attachActions() {
        // Opens the wallet registration dialog, which also builds closeConsentPaymayaWalletDialog.
        requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).setOnClickListener {

            launchRegisterPaymayaDialog()
        }
        // The three status buttons open the application summary with NEW_TASK and CLEAR_TASK,
        // which removes the current task, so Back does not return to this dashboard.
        requireView().findViewById<Button>(R.id.btnIdentityValidated).setOnClickListener {
            //register paymaya
            val hostActivity = requireActivity()
            val intent = Intent(hostActivity, PaymayaApplicationSummaryActivity::class.java)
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
            // Anko starts LoginPaymaya with the LOGIN_DASHBOARD flag as an extra and the host is
            // finished, so the login screen replaces the dashboard.
            AnkoInternals.internalStartActivity(requireActivity(), LoginPaymaya::class.java, arrayOf(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_DASHBOARD))
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.btnRefreshPaymaya).setOnClickListener {
            AnkoInternals.internalStartActivity(requireActivity(), LoginPaymaya::class.java, arrayOf(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_DASHBOARD))
            requireActivity().finish()
        }
        requireView().findViewById<ImageView>(R.id.btnTopUpPartners).setOnClickListener {
            // These start without clear-task flags; it is the finish() call that removes the
            // dashboard's activity from the back stack.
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
            // The analytics event is logged before the navigation, while the fragment is still
            // attached.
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
        // A pull-to-refresh revalidates the session only while isFirstOpenDashboard is false;
        // otherwise it just sets isSwipeRefresh.
        swipeRefreshLayout.setOnRefreshListener {
            isSwipeRefresh = true
            if (!isFirstOpenDashboard)
                validateSession()
        }
        requireView().findViewById<Button>(R.id.btnVerifyKyc).setOnClickListener {
            requireActivity().startActivity<KycActivity>()
        }
        requireView().findViewById<ImageView>(R.id.btnMVPrewards).setOnClickListener {
            firebaseAnalytics.logEvent("mvpRewards_button") {
                param("isClicked", "true")
            }
            MVPRactions()
        }
        requireView().findViewById<ImageView>(R.id.imgPayBill).setOnClickListener {
            // The progress dialog is hidden again at once in both branches. With an active wallet
            // the registration status is requested and the status observer decides what to show;
            // otherwise the user is sent to log in with the pay-bills flag.
            progressBCDialog.show()
            if (isPaymayaActive) {
                progressBCDialog.hide()
                bcRegisterStatusViewModel.registerStatus()
            } else {
                progressBCDialog.hide()
                AnkoInternals.internalStartActivity(requireActivity(), LoginPaymaya::class.java, arrayOf(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_PAYBILLS))
                requireActivity().finish()
            }
        }
    }

    private fun subscribeUi() {
        // Registers the replenish-settings observer first, so the auto-load amount and flag can
        // arrive before any balance that reads them.
        autoLoad()
        // A successful automatic load marks reload mode, starts the 60-second reload timer and
        // revalidates the session so the balances are fetched again.
        addLoadWalletViewModel.authSuccessBSL.observe(viewLifecycleOwner, Observer {
            if (it != null && it) {
                isReloadAutoLoad = true
                callTimerStart()
                println("www->success reload" + isReloadAutoLoad)
                isSwipeRefresh = true
                validateSession()
            }
        })

        walletViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            // Drives the pull-to-refresh spinner straight from the wallet loading state.
            swipeRefreshLayout.isRefreshing = it
        })

        walletViewModel.message.observe(viewLifecycleOwner, Observer<String> { })
        // Formats with grouping in the default locale; in an English locale a balance of 1250.5
        // shows as "₱ 1,250.5", since the number format keeps up to three fraction digits and
        // drops trailing zeros.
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
            // The formatted text, not the raw number, goes to setThreshold, which parses it back
            // with the same locale format.
            setThreshold(bal)
        })

        viewModel.isUpdateSuccess.observe(viewLifecycleOwner, Observer<Boolean> { })

        viewModel.message.observe(viewLifecycleOwner, Observer { message ->
            message?.let {
                requireActivity().toast(it)
            }
        })

        // The dialog is shown before its content is loaded, then every entry is loaded into the
        // same WebView in turn, so the last entry's body stays on screen and its consent id is the
        // one Agree sends; an empty list still shows the dialog but leaves dataSharingConsent as
        // it was.
        viewModel.consentData.observe(viewLifecycleOwner, Observer { list ->
            launchPaybillsDataSharingConsentDialog()
            for (data in list) {
                dataSharingConsent = data
                // Text zoom 75 shrinks the consent HTML to 75 percent of its normal size.
                consentDialog.findViewById<WebView>(R.id.lblConsentMessage).settings.textZoom =
                    75
                consentDialog.findViewById<WebView>(R.id.lblConsentMessage).isHorizontalScrollBarEnabled =
                    false
                consentDialog.findViewById<WebView>(R.id.lblConsentMessage).settings.javaScriptEnabled =
                    true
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

        // Any non-null message from the rewards ViewModel refreshes the rewards logo; the text
        // itself is not shown.
        viewMVPRModel.message.observe(viewLifecycleOwner, Observer { message: String? ->
            message?.let {
                MVPRlogoActions()
            }
        })

        // This observer receives the result of the registerStatus call made from the pay-bills
        // button: approved, pending, or not registered.
        bcRegisterStatusViewModel.status.observe(viewLifecycleOwner, SubscribeUiStatusObserver(this))

        // isApproved only records the registration key; isApprovedUi also switches the pay-bills
        // icon back to its enabled image.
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

    // The dashboard's verification state, the session-validation flow, and the email
    // validation dialog with its OTP handling and observers. Members declared in other parts of
    // this class that this code uses:
    //   private fun validateEmailSuccess()
    //   fun isValidEmail(target: CharSequence): Boolean
    //   val timerEmail: CountDownTimer
    //   fun callTimer()
    //   fun MVPRlogoActions()
    //   private lateinit var progressDialog: MaterialDialog

    private fun isVerified() {
        // Reads only local state and session flags, so it reflects what is known when it runs; the
        // observers registered later change the same views again as results arrive.
        if (isPaymayaActive) {
            requireView().findViewById<Button>(R.id.btnVerifyKyc).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnVerifyPaymayaWallet).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnVerifyKyc).isEnabled = true
            requireView().findViewById<RelativeLayout>(R.id.containerEnabled).show()
            requireView().findViewById<ImageView>(R.id.btnAddLoadSmart).show()
        } else {
            requireView().findViewById<ImageView>(R.id.imgVerifiedBackground)
                .setImageResource(R.drawable.disabled_background)
        }

        // A registered user loses the KYC button; otherwise the logo, background and pay-bills
        // icon switch to their grey, disabled images.
        if (session.isBcRegistered) {
            requireView().findViewById<Button>(R.id.btnVerifyKyc).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.imgDaldaZa).setImageResource(R.drawable.grey_bayad_center_logo)
            requireView().findViewById<ImageView>(R.id.imgVerifiedBackground)
                .setImageResource(R.drawable.disabled_background)
            requireView().findViewById<ImageView>(R.id.imgPayBill).setImageResource(R.drawable.icon_pay_bill_disabled)
        }


        // When not yet logged in to rewards, the token LiveData is observed: only a non-blank
        // token sets the logged-in session flag, and every emission refreshes the logo.
        if (session.isMVPRLoggedIn) {
            MVPRlogoActions()
        } else {
            viewMVPRModel.mvprLoginToken.observe(viewLifecycleOwner, {
                if (it.isNullOrBlank().not()) {
                    SessionManager(context).setMVPRLoggedIn(true)
                    MVPRlogoActions()
                } else if (it.equals("test")) {
                    MVPRlogoActions()
                } else {
                    MVPRlogoActions()
                }
            })
        }
    }


    override fun onDestroyView() {
        println("www->timer end")
        // Cancelled here so the auto-reload timer does not fire after the view is gone.
        timerStart.cancel()
        super.onDestroyView()
    }

    /**
     * After super.onDestroy, the fragment's own lifecycle is pushed to DESTROYED if it is a
     * LifecycleRegistry; otherwise the cast yields null and nothing happens.
     */
    override fun onDestroy() {
        super.onDestroy()
        (lifecycle as? LifecycleRegistry)?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }


    private fun validateSession() {
        // The request goes out before the observer is replaced; the result still reaches the new
        // observer because LiveData gives an active observer the latest value.
        logoutViewModel.validateSession()
        // Observed with the view as owner. Earlier observers from this view are removed first, so
        // only one stays registered.
        logoutViewModel.authSuccessValidateSession.removeObservers(viewLifecycleOwner)
        logoutViewModel.authSuccessValidateSession
            .observe(viewLifecycleOwner, ValidateSessionObserver(this))
    }


    private fun validateEmail() {

        validateEmailDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_validate_email, false)
            .dismissListener {
                // Closing the dialog any other way reopens it on the email entry step
                if (!isBackEmailOTP && !isValidateEmailSuccess) {
                    validateEmailDialog.dismiss()
                    validateEmailDialog.show()
                    validateEmailDialog.findViewById<LinearLayout>(R.id.enterEmailLayout).visibility =
                        View.VISIBLE
                    validateEmailDialog.findViewById<LinearLayout>(R.id.validateOTPLayout).visibility =
                        View.GONE
                    // Finishing the OTP timer by hand shows the resend state, and setting
                    // isBackEmailOTP means the next dismissal closes the dialog instead of
                    // reopening it again.
                    timerEmail.onFinish()
                    isBackEmailOTP = true
                }
            }
            .build()

        // Setting isBackEmailOTP before dismiss() is what lets the close button really close the
        // dialog.
        validateEmailDialog.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            isBackEmailOTP = true
            validateEmailDialog.dismiss()
        }

        // Checks run in order: an empty field shows "Email Required", a malformed address shows a
        // format error and keeps focus, and only a valid address requests the OTP, switches to the
        // code layout and starts the 30-second timer.
        validateEmailDialog.findViewById<Button>(R.id.generateBtn).setOnClickListener {

            // Clearing the flag here means that, once a code has been requested, an outside
            // dismissal reopens the dialog on the email step.
            isBackEmailOTP = false

            if (validateEmailDialog.findViewById<EditText>(R.id.emailText)
                    .stringValue() == ""
            ) {
                validateEmailDialog.findViewById<EditText>(R.id.emailText).error = "Email Required"
            } else if (!isValidEmail(
                    validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue()
                )
            ) {
                validateEmailDialog.findViewById<EditText>(R.id.emailText).error =
                    "Invalid Email format"
                validateEmailDialog.findViewById<EditText>(R.id.emailText).requestFocus()
            } else {
                profileViewModel.requestEmailOTP(validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue())
                validateEmailDialog.findViewById<EditText>(R.id.emailText).clearFocus()
                validateEmailDialog.findViewById<LinearLayout>(R.id.enterEmailLayout).visibility =
                    View.GONE
                validateEmailDialog.findViewById<LinearLayout>(R.id.validateOTPLayout).visibility =
                    View.VISIBLE
                callTimer()
            }
        }

        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
            validateEmailDialog.findViewById<EditText>(R.id.emailOTP).clearFocus()
            // The email is read again from the field at click time, and the OTP is trimmed, so
            // leading or trailing spaces in the code do not fail verification.
            profileViewModel.verifyEmailValidationOTP(
                validateEmailDialog.findViewById<EditText>(R.id.emailText).stringValue(),
                validateEmailDialog.findViewById<EditText>(R.id.emailOTP).stringValue().trim()
            )
        }

        // Set before the first show, so dismissing the dialog before any code is requested closes
        // it normally.
        isBackEmailOTP = true

        validateEmailDialog.show()

        // Both buttons start disabled; the text watchers below enable them once the fields hold
        // enough input.
        validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = false
        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = false

        validateEmailDialog.findViewById<EditText>(R.id.emailText)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Any text at all enables Generate; its format is checked only on click.
                    if (validateEmailDialog.findViewById<EditText>(R.id.emailText).length() > 0) {
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn)
                            .setBackgroundResource(R.drawable.btn_primary)
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = true
                    } else {
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn)
                            .setBackgroundResource(R.drawable.btn_disabled)
                        validateEmailDialog.findViewById<Button>(R.id.generateBtn).isEnabled = false
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {

                }
            })

        validateEmailDialog.findViewById<EditText>(R.id.emailOTP)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // The Proceed button turns on at six or more characters: "12345" keeps it
                    // disabled and "123456" enables it.
                    if (validateEmailDialog.findViewById<EditText>(R.id.emailOTP).length() > 5) {
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn)
                            .setBackgroundResource(R.drawable.btn_primary)
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = true
                    } else {
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn)
                            .setBackgroundResource(R.drawable.btn_disabled)
                        validateEmailDialog.findViewById<Button>(R.id.proceedBtn).isEnabled = false
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {

                }
            })

        // On a verified OTP the email is saved to the profile for the logged-in user's id, which
        // must not be null here; the progress dialog is dismissed on both outcomes.
        profileViewModel.isVerifyEmailOTPSuccess.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it) {
                    val user = session.loggedInUser
                    profileViewModel.updateEmailProfile(
                        user.id!!, validateEmailDialog.findViewById<EditText>(R.id.emailText)
                            .stringValue()
                    )
                    progressDialog.dismiss()
                } else {
                    progressDialog.dismiss()
                }
            }
        }

        profileViewModel.processing.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        }

        profileViewModel.toastMessage.observe(viewLifecycleOwner) {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        }

        // The success flag is set before the dialog is dismissed so its dismiss listener does not
        // reopen it; then the success dialog is shown.
        profileViewModel.authSuccess.observe(viewLifecycleOwner) {
            if (it != null) {
                progressDialog.dismiss()
                if (it) {
                    isValidateEmailSuccess = true
                    validateEmailDialog.dismiss()
                    validateEmailSuccess()
                }
            }
        }
    }

    private fun validateEmailSuccess() {
        // Rebuilt on every call; the home button only dismisses it, and nothing else happens after
        // success.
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
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
            .matches()
    }

    fun callTimer() {
        // Restarts the 30-second countdown each time a code is requested.
        timerEmail.start()
    }


    private fun inputAddress()
    {
        // Cannot be cancelled, so the only way out is OK, which opens the profile in a cleared
        // task and finishes the host.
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

        // The dialog is shown only when the stored full address is null or empty.
        if(session.getKeyFullAddress().isNullOrEmpty())
        {
            System.out.println("empty address")
            updateAddressDialog.show()
        }
    }

    private fun setThreshold(balance: String) {
        // The threshold comes from the logged-in user's loadThreshold, turned into text here and
        // parsed back as a double below.
        session = SessionManager(context)
        val setThresholdAmount = session.getLoggedInUser().loadThreshold.toString()
        if (balance.isNotEmpty()) {
            // Parsed with the same locale format that produced it, so "1,250.50" becomes 1250.5. An
            // empty balance skips the comparison, but the click listener below is still attached.
            val getBalance = NumberFormat.getNumberInstance(Locale.getDefault()).parse(balance).toDouble()
            val thresholdSetByUser = setThresholdAmount.toDouble()

            // Equal counts as not below: with a threshold of 500, a balance of "500" hides the
            // threshold layout, while "300" shows it and sets isBelowSetThreshold.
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
                        // After three seconds the fragment may no longer be attached; returning
                        // early keeps requireActivity from throwing.
                        if (!isAdded) return@postDelayed
                        // A registered user without an active wallet goes to login with the
                        // replenish-dashboard flag; an unregistered user gets the registration
                        // dialog; both need auto-replenish on, a low balance and no earlier
                        // redirect.
                        if (SessionManager(requireActivity()).getLoggedInUser().isPaymayaRegistered) {
                            if (isAutoReplenishActive && isBelowSetThreshold && !isPaymayaActive) {
                                val sessionManager = SessionManager(requireActivity())
                                if (sessionManager.is1stTimeDashboard() && !sessionManager.isRedirectPaymayaDashboard()) {
                                    requireActivity().startActivity<LoginPaymaya>(
                                        LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD
                                    )

                                }
                            }
                        } else if (isAutoReplenishActive && isBelowSetThreshold && sessionManager.is1stTimeDashboard() && !sessionManager.isRedirectPaymayaDashboard()) {
                            launchRegisterPaymayaDialog()
                        }
                    }, 3_000)
                }



            }
        }

        // Re-attached on every load-balance update, replacing the earlier listener; isThresholdBSL
        // is read at click time, not when the listener is attached.
        view!!.findViewById<TextView>(R.id.textViewThreshold).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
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


    private fun autoLoad() {
        // Each entry overwrites the fields and session keys, so with several entries the last one
        // decides; a null value is ignored.
        thresholdViewModel.replenishData.observe(viewLifecycleOwner,
            Observer<AutoReplenishData?> { opt -> if (opt == null) return@Observer
                for (data in opt.data) {
                    isAutoReplenishActive = data.attributes.isEnabled
                    setProductAmountID = data.attributes.amountCode
                    setProductAmount = data.attributes.amount.toString()

                    SessionManager(requireActivity()).setKeyAutoLoadAmount(data.attributes.amount.toString())
                    SessionManager(requireActivity()).setKeyAllowAutoLoad(data.attributes.isEnabled)
                }
            })
    }

    private fun conditionalAutoLoad() {
        val paymayaToken = SessionManager(requireActivity()).getKeyPaymayaToken()
        // Only acts when auto-replenish is on and the balance is below the threshold. With an
        // amount of 100, a wallet balance of 250 adds load; a balance of 100 or 80 shows the
        // warning instead, because the check is strictly less than.
        if (isAutoReplenishActive && isBelowSetThreshold) {
            if (setProductAmount!!.toDouble() < paymayaRawBalance) {
                println("www->FRESH START" + isReloadAutoLoad)
                // The load uses the stored wallet token, the account email and the amount code
                // from the replenish settings.
                addLoadWalletViewModel.addLoad(paymayaToken, AccountManager.getAccount().email, setProductAmountID)
            } else {
                // The warning is skipped once the user has answered it, since all of its buttons
                // set this flag.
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
                // Unlike conditionalAutoLoad, load is added only after the reload timer has
                // written "true"; the warning branch does not check that flag.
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
        // Starts the one-minute timer whose finish writes the reload flag and calls
        // conditionalReloadAutoLoad.
        timerStart.start()
    }


    internal fun cmsAPIresponse()
    {
        // mvprConsentViewModel and paymayaConsentViewModel are the same object, so the separate
        // LiveData fields, bodyTopUpConsent and bodyTopUpConsentV2, are what keep the rewards and
        // wallet consent flows apart.
        mvprConsentViewModel.bodyTopUpConsent.observe(viewLifecycleOwner, Observer { webURL ->
            if (webURL != null) {
                // A new notice dialog is built around each non-null body, then the success event
                // is logged and the dialog is shown.
                MVPRdataSharingDialog(webURL)
                firebaseAnalytics.logEvent("getMvprConsent") {
                    param("isSuccess", "true")
                }

                MvprDataSharingNoticeDialog.show()
            }
        })

        paymayaConsentViewModel.bodyTopUpConsentV2.observe(viewLifecycleOwner, Observer { webURL ->
            if (webURL != null) {
                // Each non-null body rebuilds the wallet data-sharing dialog before it is shown,
                // replacing any earlier one.
                dataPayMayaSharingDialog(webURL)
                firebaseAnalytics.logEvent("getPaymayaConsent") {
                    param("isSuccess", "true")
                }
                PaymayaWalletDataShareDialog.show()

            }
        })


        campaignAds()
    }

    private fun randomCampaignID()
    {
        // Requests the campaign list, then drops earlier observers of the list from this view so
        // repeated calls keep only one.
        promoPopUpViewModel.getPopUpModalDashboard("kapartner-campaign","1")

        promoPopUpViewModel.popUpConsentData.removeObservers(viewLifecycleOwner)
        promoPopUpViewModel.popUpConsentData.observe(viewLifecycleOwner, Observer { list ->
            if (list == null) return@Observer
            for (data in list) {
                // Only campaigns marked active are collected; inactive ones are skipped.
                if (data.details.isActive) {
                    popUpAdsArrayList.add(data.id)
                }
            }
        })

        // A loaded campaign list triggers the pop-up request for a random campaign.
        promoPopUpViewModel.authSuccess.observe(viewLifecycleOwner, RandomCampaignObserver(this))

    }

    private fun campaignAds()
    {
        val sessionManager = SessionManager(requireActivity())
        // The campaign request is made only while is1stTimeDashboard() is false;
        // dataPopUpDialogPromo sets that flag, so once a pop-up has been built no further campaign
        // list is requested.
        if(!sessionManager.is1stTimeDashboard()) {
            randomCampaignID()
        } else {
            println("ads->hide")
        }

        // Registered whether or not a campaign was requested; a null value is ignored and any
        // content body opens the promo pop-up.
        promoPopUpViewModel.topUpConsentV3.observe(viewLifecycleOwner, Observer { content ->

            if (content == null) return@Observer
            firebaseAnalytics.logEvent("getPromoConsent") {
                param("isSuccess", "true")
            }
            dataPopUpDialogPromo(content.body)

        })
    }


    private fun dataPopUpDialogPromo(webURL: String) {
        PopUpPromoDialog = MaterialDialog.Builder(requireContext()).customView(
            R.layout.dialog_promo_dashboard_pop_up, false
        ).dismissListener {
                // Every dismissal marks the flag and then runs the same redirect rules as the
                // delayed threshold check: login for a registered user without an active wallet,
                // or the registration dialog otherwise, both only when auto-replenish is on and
                // the balance is low.
                SessionManager(context).set1stTimeDashboard(true)
                PopUpPromoDialog.dismiss()
                val user : Profile = SessionManager(requireActivity()).loggedInUser
                if (user.isPaymayaRegistered){
                    PopUpPromoDialog.dismiss()
                    if(isAutoReplenishActive&&isBelowSetThreshold){
                        if(!isPaymayaActive&&!SessionManager(requireActivity()).isRedirectPaymayaDashboard){
                            requireActivity().startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_AUTO_LOAD_REPLENISH_DASHBOARD)
                        }
                    }
                }else{
                    PopUpPromoDialog.dismiss()
                    if(isAutoReplenishActive&&isBelowSetThreshold){
                        launchRegisterPaymayaDialog()
                    }
                }
            }.cancelable(true).build()

        // dismiss() fires the dismiss listener above, so closing the promo also runs those
        // redirect checks.
        PopUpPromoDialog.findViewById<ImageView>(R.id.closeAds).setOnClickListener{
            PopUpPromoDialog.dismiss()
            PopUpPromoDialog.hide()
            SessionManager(context).set1stTimeDashboard(true)
        }
        // Content that is a single figure is shown as an image, anything else as HTML
        if(webURL.startsWith("<figure class")){
            // The wrapper text is cut away to leave the image address: <figure class="image"><img
            // src="X" /></figure> becomes X. Markup that differs in any way is left unchanged, and
            // Glide then shows the error drawable if it cannot load it.
            val imgUrl = webURL.replace("<figure class=\"image\"><img src=\"","").replace("\" /></figure>","")
            val options: RequestOptions = RequestOptions().apply {
                error(R.drawable.logo_smart)
            }
            Glide.with(requireActivity())
                .load(imgUrl)
                .apply(options)
                .into(PopUpPromoDialog.findViewById<ImageView>(R.id.imgAds))
            PopUpPromoDialog.findViewById<ImageView>(R.id.imgAds).visibility = View.VISIBLE
            PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).visibility = View.GONE
        }else{
            webViewSetup(webURL)
            PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).isEnabled = false
        }
        // The flag is set as soon as the pop-up is built, before it is shown, so it is set even if
        // the delayed show never takes effect.
        SessionManager(context).set1stTimeDashboard(true)
        // Shown half a second later; the dialog object is read when the delay ends, so a newer
        // pop-up built in between is the one shown.
        Handler().postDelayed({
            PopUpPromoDialog.show()
        }, 500L)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun webViewSetup(url:String){
        val builtInZoomControlsState = false
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.setDefaultZoom(
            WebSettings.ZoomDensity.FAR
        )
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.layoutAlgorithm
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.builtInZoomControls =
            builtInZoomControlsState
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.useWideViewPort = true
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.loadWithOverviewMode =
            true
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.javaScriptEnabled =
            true
        setWebViewWithImageFit(url)
    }


    private fun setWebViewWithImageFit(content: String) {
        val newContent = StringBuilder(content)
        // i starts at 0 and each search begins at i + 1, so an occurrence of "src" at the very
        // start of the content is not found.
        var  i = 0;var count =0

        // Each earlier insertion shifts later positions by the 13 characters of the attribute
        do {
            i = content.indexOf("src", i+1, ignoreCase = false)
            if (i != -1) {
                // Example: with "src" at 5 and 19 in the original text, the first insert goes at 5
                // and the second at 19 + 13 = 32, because each attribute inserted before it adds
                // 13 characters.
                newContent.insert(((count++) *13) + i, "width=\"100%\" ")
            }
        } while (i != -1)

        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).loadDataWithBaseURL(null, newContent.toString(),
            "text/html", "UTF-8", null)
    }


    private fun setupAdsCarousel() {

        // The request is sent before the observer is attached; the latest list still arrives once
        // the view is started.
        sliderAdsUpViewModel.getSliderAdsDashboard("kapartner-ads","1")
        sliderAdsUpViewModel.sliderAdsConsentData.observe(viewLifecycleOwner, Observer { adList ->
            adList?.forEach { ads ->
                adList.let { bannerList.addAll(it) }
                adAdapter.updateList(adList)
            }
        })
        adAdapter = AdvertiseAdapter(requireContext(), bannerList)
        // A horizontal, non-reversed list makes the ads scroll sideways.
        requireView().findViewById<RecyclerView>(R.id.sliderAds).layoutManager = LinearLayoutManager(requireContext(),  LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.sliderAds).adapter = adAdapter
    }

    fun registerMVPR(){
        // Logged-in users go straight to MVPRactivity with the six stored values; everyone else
        // gets the rewards dialog, which leads to the consent notice.
        if(session.isMVPRLoggedIn){
            requireActivity().startActivity<MVPRactivity>(
                "DashboardFragment.BEARER_TOKEN" to MVPRBearerToken,
                "DashboardFragment.FIRST_NAME" to MVPRFname,
                "DashboardFragment.MIDDLE_NAME" to MVPRMname,
                "DashboardFragment.LAST_NAME" to MVPRLname,
                "DashboardFragment.LOGIN_TOKEN" to MVPRLoginToken,
                "DashboardFragment.MVPR_URL" to MVPRURL)
        }else{
            launchMVPrewardsDialog()
        }
    }

    private fun launchMVPrewardsDialog() {
        // It cannot be cancelled, so only its three buttons close it; Verify requests the rewards
        // consent, and the body comes back through the bodyTopUpConsent observer in
        // cmsAPIresponse.
        mvpRewardsShowDialog = MaterialDialog.Builder(requireContext()).customView(
            R.layout.dialog_mvp_rewards, false
        ).dismissListener { }.cancelable(false).build()
        mvpRewardsShowDialog.show()
        mvpRewardsShowDialog.findViewById<ImageView>(R.id.btnCloseMVPR).setOnClickListener{
            mvpRewardsShowDialog.dismiss()
        }
        mvpRewardsShowDialog.findViewById<Button>(R.id.btnCancelMVPR).setOnClickListener{
            mvpRewardsShowDialog.dismiss()
        }
        mvpRewardsShowDialog.findViewById<Button>(R.id.btnVerifyMVP).setOnClickListener{
            mvpRewardsShowDialog.dismiss()
            mvprConsentViewModel.getTopUpConsents("d36ddc91-0e24-461b-8d54-3d1ca7882746")
        }

    }


    private fun MVPRdataSharingDialog(URL: String?) {
        MvprDataSharingNoticeDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_mvpr_data_sharing_notice, false)
            .dismissListener {

            }
            .build()
        // The parameter holds HTML markup, not an address; it is loaded as data with no base URL
        // and shown zoomed out at text zoom 120 with a default font size of 38.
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

        MvprDataSharingNoticeDialog.findViewById<WebView>(R.id.lblMVPRConsentMessage)
            .loadDataWithBaseURL(
                null,
                URL,
                "text/html",
                "UTF-8",
                null)
        // Disagree swaps the notice for closeConsentMVPRDialog, which is built further down; that
        // works because the click can only happen after this method returns.
        MvprDataSharingNoticeDialog.findViewById<Button>(R.id.btnDisagreeMVP)
            .setOnClickListener {
                MvprDataSharingNoticeDialog.dismiss()
                closeConsentMVPRDialog.show()

            }
        MvprDataSharingNoticeDialog.findViewById<Button>(R.id.btnAgreeMVP)
            .setOnClickListener(View.OnClickListener {
                MvprDataSharingNoticeDialog.dismiss()
                // Passes whatever the MVPR observers last stored. Each value stays empty until the
                // rewards auth result has arrived.
                requireActivity().startActivity<MVPRactivity>(
                    "DashboardFragment.BEARER_TOKEN" to MVPRBearerToken,
                    "DashboardFragment.FIRST_NAME" to MVPRFname,
                    "DashboardFragment.MIDDLE_NAME" to MVPRMname,
                    "DashboardFragment.LAST_NAME" to MVPRLname,
                    "DashboardFragment.LOGIN_TOKEN" to MVPRLoginToken,
                    "DashboardFragment.MVPR_URL" to MVPRURL
                )
            })
        // The notice is cancelable, so Back or an outside touch cancels it and the rewards dialog
        // is shown again.
        MvprDataSharingNoticeDialog.setOnCancelListener {
            MvprDataSharingNoticeDialog.dismiss()
            mvpRewardsShowDialog.show()
        }
        // Cannot be cancelled; its close button is the only way out and leads back to the consent
        // notice.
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
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. The observer
        // chain stores the six MVPR header fields, then calls registerMVPR().
        viewMVPRModel.mvprBearerToken.observe(viewLifecycleOwner, MvprBearerTokenObserver(this))
    }



    internal fun MVPRlogoActions() {
        if (!session.isMVPRLoggedIn()) {
            view!!.findViewById<ImageView>(R.id.btnMVPrewards)
                .setImageResource(R.drawable.mvpr_new_logo_v1)
        } else {
            view!!.findViewById<ImageView>(R.id.btnMVPrewards)
                .setImageResource(R.drawable.mvpr_new_logo_v1)
        }

    }

    internal fun launchBcRegisterDialog() {
        // Rebuilt on every call. Verify dismisses it and requests the pay-bills consent group; the
        // answer arrives in the consentData observer, which opens the consent dialog.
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

    private fun paybillsDialog() {

        // Every dismissal of the consent dialog, Agree included, reopens registerBcDialog, so that
        // dialog must already be built.
        consentDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.activity_data_sharing_consent, false)
            .dismissListener {
                registerBcDialog.show()
            }
            .build()

        // This Disagree handler is replaced when launchPaybillsDataSharingConsentDialog sets a new
        // listener on the same button.
        consentDialog.findViewById<Button>(R.id.btnDisagree)
            .setOnClickListener(View.OnClickListener {
                consentDialog.dismiss()
                registerBcDialog.show()
            })

        // Cannot be cancelled; closing it returns the user to the consent dialog.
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
        // Agree records consent for the stored consent id only when the user has an id, but
        // enrollment starts either way, and the dismissal then triggers the dismiss listener set
        // in paybillsDialog.
        consentDialog.findViewById<Button>(R.id.btnAgree)
            .setOnClickListener {

                session.loggedInUser.id?.let {

                    viewModel.updateAgreedConsents(it, arrayListOf(UpdateConsentData(dataSharingConsent.id, true)))
                }

                requireActivity().startActivity<PaybillsEnrollmentActivity>()
                consentDialog.dismiss()

            }

        consentDialog.findViewById<Button>(R.id.btnDisagree)
            .setOnClickListener(View.OnClickListener {
                // hide() rather than dismiss() keeps the consent dialog's dismiss listener from
                // reopening registerBcDialog on top of the warning.
                consentDialog.hide()
                closeConsentDialog.show()
            })

        consentDialog.show()

    }

    internal fun backPaybillsEnroll() {
        // A failure while reading the extra leaves the flag at its earlier value.
        try {
            isFromPaybillsEnroll =
                requireActivity().intent.getBooleanExtra("DashboardFragment.PAYBILLS_ENROLL", false)
        } catch (e: Exception) {
        }

        if (isFromPaybillsEnroll) {
            // The register dialog is built and then hidden only so that it exists for the consent
            // dialog's dismiss listener; the consent group is then requested again.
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
            // Builds the registration dialog, which also builds closeConsentPaymayaWalletDialog,
            // hides it, requests the wallet consent again and clears the flag so the flow runs
            // once.
            launchRegisterPaymayaDialog()
            registerPaymayaWalletDialog.hide()
            paymayaConsentViewModel.getTopUpConsentsV2("eaca7745-c282-4cb7-a9d1-9fa5c089f829")
            isFromPaymayaEnroll = false
        }

    }


    // Paymaya Auth Wallet
    private fun paymayaAPIresponse() {
        payMayaViewModel.authSuccess.observe(viewLifecycleOwner, { success ->
            if (success != null) {
                if (success) {
                    println("success")
                } else {
                    // A failed wallet auth switches to the enabled refresh layout through
                    // clickToRefresh.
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

        payMayaViewModel.paymayaAccessToken.observe(viewLifecycleOwner, { accessToken ->
            if (accessToken != null) {
                // The token is saved to the session before registration is verified, so later
                // steps can read it.
                val sessionManager = SessionManager(requireActivity())
                sessionManager.setKeyPaymayaAccessToken(accessToken)
                payMayaViewModel.verifyPaymayaRegistration()
            }
        })

        payMayaViewModel.aPIResponseCode.observe(viewLifecycleOwner, { apiResponseCode ->
            if (apiResponseCode != null) {
                // Both 422 and 401 lead to the new-account layout with the verify button and
                // disabled actions.
                if (apiResponseCode == 422) {
                    newAccountUI()
                }
                if (apiResponseCode == 401) {
                    newAccountUI()
                }
            }
        })

        payMayaCheckRegViewModel.paymayaRegStatus.observe(viewLifecycleOwner, { model ->
            if (model != null) {
                val isKappRegistration =
                    model.data.attributes.isKappRegistration
                val paymayaStatus = model.data.attributes.status
                val isFirstLogginAt = model.data.attributes.firstLogin
                isFirstLoginAt = isFirstLogginAt
                // Registrations made in the app go through kaapButtonStatus; all others go through
                // paymayaButtonStatus with the first-login value, which may be null.
                if (isKappRegistration) {
                    kaapButtonStatus(paymayaStatus)
                } else if (isFirstLogginAt.isNullOrEmpty()) {
                    paymayaButtonStatus(paymayaStatus, isFirstLogginAt)
                } else {
                    paymayaButtonStatus(paymayaStatus, isFirstLogginAt)
                }
            }
        })

        payMayaViewModel.paymayaWalletBalance.observe(viewLifecycleOwner, { walletBalance ->
            if (walletBalance != null) {
                val formattedAmount = NumberFormat
                    .getNumberInstance(Locale.getDefault())
                    .format(
                        walletBalance.toDouble()
                    )

                requireView().findViewById<TextView>(R.id.lblWallet).text =
                    "₱ $formattedAmount"
                // The raw value is stored before conditionalAutoLoad runs, because that method
                // compares it with the auto-load amount.
                paymayaRawBalance = walletBalance.toDouble()
                firebaseAnalytics.logEvent("getPaymayaBalance") {
                    param("isSuccess", "true")
                }
                isPaymayaActive = true
                // Only before reload mode; once isReloadAutoLoad is true, the one-minute timer
                // drives further automatic loads.
                if (!isReloadAutoLoad) {
                    conditionalAutoLoad()
                }
            }
        })

        payMayaViewModel.isLoginPaymaya.observe(viewLifecycleOwner, { isLoginPaymaya ->
            if (isLoginPaymaya != null) {
                // True means a login is needed: the balance is hidden and the refresh prompt
                // shown. False marks the wallet active and sets isThresholdBSL, so the threshold
                // link goes to the load screen.
                if (isLoginPaymaya) {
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

    private fun launchRegisterPaymayaDialog() {
        // Cannot be cancelled; any dismissal, Verify included, sets the redirect flag, which stops
        // the automatic prompts in setThreshold and the promo pop-up from opening this flow again.
        registerPaymayaWalletDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_paymaya_wallet, false)
            .dismissListener {
                SessionManager(context).setDashboardRedirectPaymaya(true)
            }
            .cancelable(false)
            .build()

        // Close and Cancel also dismiss the data-share dialog, once Verify has built it.
        registerPaymayaWalletDialog.findViewById<ImageView>(R.id.btnClosePaymayaWallet)
            .setOnClickListener {
                SessionManager(context).setDashboardRedirectPaymaya(true)
                registerPaymayaWalletDialog.dismiss()
                if (::PaymayaWalletDataShareDialog.isInitialized) PaymayaWalletDataShareDialog.dismiss()
            }

        registerPaymayaWalletDialog.findViewById<Button>(R.id.btnCancelPaymayaWallet)
            .setOnClickListener {
                SessionManager(context).setDashboardRedirectPaymaya(true)
                registerPaymayaWalletDialog.dismiss()
                if (::PaymayaWalletDataShareDialog.isInitialized) PaymayaWalletDataShareDialog.dismiss()
            }

        // Verify requests the wallet consent; its body arrives through the bodyTopUpConsentV2
        // observer, which builds and shows the data-sharing dialog.
        registerPaymayaWalletDialog.findViewById<Button>(R.id.btnVerifyWalletPaymaya)
            .setOnClickListener {
                registerPaymayaWalletDialog.dismiss()
                paymayaConsentViewModel.getTopUpConsentsV2("eaca7745-c282-4cb7-a9d1-9fa5c089f829")
            }

        registerPaymayaWalletDialog.show()

        // Built after the register dialog is shown; it is only ever shown from the data-sharing
        // dialog's Disagree button, so PaymayaWalletDataShareDialog exists when its close button
        // shows it again.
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
                PaymayaWalletDataShareDialog.show()
            }
    }

    private fun dataPayMayaSharingDialog(webURL: String) {
        PaymayaWalletDataShareDialog =  MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_paymaya_wallet_data_shared, false).dismissListener { }.build()
        // Disagree swaps to the warning dialog, a cancel returns to the register dialog, and Agree
        // opens PaymayaInitialRegistrationActivity without finishing the host.
        PaymayaWalletDataShareDialog.findViewById<Button>(R.id.btnDisagreePaymayaWallet).setOnClickListener {
            PaymayaWalletDataShareDialog.dismiss()
            closeConsentPaymayaWalletDialog.show()
        }
        PaymayaWalletDataShareDialog.setOnCancelListener {
            PaymayaWalletDataShareDialog.dismiss()
            registerPaymayaWalletDialog.show()
        }
        PaymayaWalletDataShareDialog.findViewById<Button>(R.id.btnAgreePaymayaWallet).setOnClickListener {
            PaymayaWalletDataShareDialog.dismiss()
            requireActivity().startActivity<PaymayaInitialRegistrationActivity>()
        }
        // The consent markup is shown zoomed out at text zoom 120 with a default font size of 40,
        // with JavaScript on and no base URL.
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.setUseWideViewPort(true)
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.textZoom = 120
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.defaultZoom = WebSettings.ZoomDensity.FAR
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.layoutAlgorithm
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.loadWithOverviewMode = true
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).isHorizontalScrollBarEnabled = false
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.defaultFontSize=40
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).settings.javaScriptEnabled = true
        PaymayaWalletDataShareDialog.findViewById<WebView>(R.id.lblConsentMessagePaymayaWallet).loadDataWithBaseURL(null,webURL, "text/html", "UTF-8",null)
    }



    private fun paymayaButtonStatus(applicationStatus: String, firstLoginDate: String?) {
        /* REGISTERED STATUS - CHECK FIRST LOGIN */
        if(applicationStatus.equals("REGISTERED")){
            // A registered user with no first login yet sees the verify button; once a first login
            // is recorded, the enabled refresh layout is used.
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



    private fun kaapButtonStatus(status: String) {

        // Unlike paymayaButtonStatus, the two identity statuses show btnIdentityValidated, and
        // REGISTERED or REGISTER enable the wallet layout whatever the first login; an unknown
        // status changes nothing.
        when (status) {
            "funded" -> {
                clickToRefresh()

            }//green
            "IDENTITY_VALIDATION" -> {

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

    private fun newAccountUI() {
        // Used for 401 and 422 responses: shows the verify button, hides the enabled container and
        // disables the wallet actions and pay bills.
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

        // Cleared so that the threshold link opens the registration dialog instead of the load
        // screen.
        isThresholdBSL = false
    }

    private fun grayButtonDisbaled() {
        // Only the enabled state and the pay-bills icon change; visibility is left to the caller.
        requireView().findViewById<LinearLayout>(R.id.containerQrCode).isEnabled = false
        requireView().findViewById<LinearLayout>(R.id.containerAddFund).isEnabled = false
        requireView().findViewById<ImageView>(R.id.btnTopUpPartners).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgPayBill).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgPayBill)
            .setImageResource(R.drawable.icon_pay_bill_disabled)
    }


    private fun clickToRefresh() {
        // Changes visibility and images only, so actions disabled earlier by grayButtonDisbaled or
        // newAccountUI stay disabled until activatePaymaya runs.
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

    private fun activatePaymaya() {
        // Unlike clickToRefresh, this also re-enables the QR code, add-fund, top-up and pay-bills
        // actions.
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
        payMayaViewModel.paymayaAccessTokenDashBoard()

        // Read right after the access-token request is made, so it is the token already stored in
        // the session, not one from that request.
        userToken = SessionManager(requireActivity()).keyPaymayaToken

        // A token that is whitespace only is not empty, so the first check passes and the wallet
        // is treated as active.
        if (userToken.isNullOrEmpty().not() || userToken.isBlank().not()) {


            activatePaymaya()

            payMayaViewModel.getPaymayaWalletBalance(userToken)

            requireView().findViewById<LinearLayout>(R.id.loaderButton).visibility = View.GONE
        } else {
            // With no stored token, isThresholdBSL is set and the balance is replaced by the
            // refresh prompt.
            isThresholdBSL = true
            requireView().findViewById<TextView>(R.id.lblWallet).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.lblRefresh).text = "Click to Refresh "
            requireView().findViewById<TextView>(R.id.lblRefresh).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btnRefreshPaymaya).visibility = View.VISIBLE

        }
    }

}

/**
 * Private alias of EXTRA_FLAG used in onCreate; FROM_PAY_BILLS and ADD_MONEY_WALLET are the two
 * values passed to newInstance that make init open a screen right away.
 */
private const val FROM = "DashboardFragment.EXTRA_FLAG"
const val FROM_PAY_BILLS = "FROM_PAY_BILLS"
const val ADD_MONEY_WALLET = "ADD_MONEY_WALLET"
