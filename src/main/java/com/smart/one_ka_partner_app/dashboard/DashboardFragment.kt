package com.smart.one_ka_partner_app.dashboard

import android.os.CountDownTimer
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.smart.one_ka_partner_app.AdvertiseAdapter
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel
import com.smart.one_ka_partner_app.history.WalletViewModel
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.TopUpListPartnerMeta
import com.smart.one_ka_partner_app.mvp_rewards.MVPRViewModel
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.ProfileViewModel
import com.smart.one_ka_partner_app.threshold.ThresholdViewModel
import org.jetbrains.anko.bundleOf

class DashboardFragment : Fragment() {

    companion object {
        /**
         * Keys are prefixed with the class name so they stay distinct from other extras carried in
         * the same bundle.
         */
        const val EXTRA_FLAG = "DashboardFragment.EXTRA_FLAG"
        const val LOGIN_TOKEN = "DashboardFragment.LOGIN_TOKEN"
        const val BEARER_TOKEN = "DashboardFragment.BEARER_TOKEN"
        const val MVPR_URL = "DashboardFragment.MVPR_URL"
        const val FIRST_NAME = "DashboardFragment.FIRST_NAME"
        const val MIDDLE_NAME = "DashboardFragment.MIDDLE_NAME"
        const val LAST_NAME = "DashboardFragment.LAST_NAME"
        const val PAYBILLS_ENROLL = "DashboardFragment.PAYBILLS_ENROLL"
        const val PAYMAYA_ENROLL = "DashboardFragment.PAYMAYA_ENROLL"

        /**
         * The only argument set is the caller's origin under EXTRA_FLAG; passing an empty string
         * is allowed and stored as is.
         */
        fun newInstance(from: String) =
            DashboardFragment().apply {
                arguments = bundleOf(
                    EXTRA_FLAG to from
                )
            }

    }

    private val TAG = DashboardFragment::class.java.simpleName

    //region Define ViewModels
    lateinit var thresholdViewModel: ThresholdViewModel
    lateinit var bcRegisterStatusViewModel: BcRegisterViewModel
    private lateinit var payMayaViewModel: PaymayaViewModel
    /**
     * Several fields share the CMSViewModel type and are kept in separate fields; one must not be
     * used in place of another.
     */
    private lateinit var sliderAdsUpViewModel: CMSViewModel
    lateinit var promoPopUpViewModel: CMSViewModel
    private lateinit var paymayaConsentViewModel: CMSViewModel
    private lateinit var mvprConsentViewModel: CMSViewModel
    lateinit var viewMVPRModel: MVPRViewModel
    private lateinit var registerBcDialog: MaterialDialog
    private lateinit var progressDialog: MaterialDialog
    private lateinit var consentDialog: MaterialDialog
    private lateinit var closeConsentDialog: MaterialDialog
    private lateinit var inactiveMoneyWalletDialog: MaterialDialog
    private lateinit var closeConsentPaymayaWalletDialog: MaterialDialog
    private lateinit var closeConsentMVPRDialog: MaterialDialog
    private lateinit var PaymayaWalletDataShareDialog: MaterialDialog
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
    private lateinit var PopUpPromoDialog: MaterialDialog
    lateinit var bcPendingStatusDialog: MaterialDialog
    private lateinit var warningTopUpReplenishDialog: MaterialDialog
    private lateinit var validateEmailSuccessDialog: MaterialDialog
    lateinit var validateEmailDialog: MaterialDialog
    private lateinit var loadingDialog: MaterialDialog
    lateinit var walletViewModel: WalletViewModel

    //endregion

    private lateinit var adAdapter: AdvertiseAdapter
    private lateinit var session: SessionManager
    private lateinit var runnable: Runnable
    private lateinit var handler: Handler
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Starts empty, so any code reading it must handle a list with no items.
     */
    private val bannerList: MutableList<ConsentData> = ArrayList()
    private val popUpAdsArrayList = ArrayList<String>()
    private var from = ""
    private var userToken = ""

    private var isFirstLoginAt: String = ""
    private var isPaymayaActive = false
    private var isAutoReplenishActive =  false
    private var isBelowSetThreshold = false
    var isSwipeRefresh =  false
    var isFirstOpenDashboard = false
    private var isValidateEmailSuccess = false
    private var  isBackEmailOTP =  false
    private var isThresholdBSL = false
    private var isFromPaybillsEnroll =  false
    private var isFromPaymayaEnroll =  false
    private var isReloadAutoLoad = false
    /**
     * Written as 0.00, so this is a Double; the balance is not held as an exact decimal.
     */
    private var paymayaRawBalance = 0.00
    private var setProductAmount = ""
    private var setProductAmountID = ""

    private lateinit var swipeRefreshLayout : SwipeRefreshLayout
    private lateinit var metaData: TopUpListPartnerMeta
    private lateinit var dataSharingConsent: ConsentData


    /**
     * Runs once, 30,000 ms after start; the 1,000 ms ticks do nothing, so only onFinish has an
     * effect.
     */
    private val timerEmail = object: CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {

            // The fragment must still be attached when this fires, because requireActivity()
            // throws IllegalStateException otherwise.
            SessionManager(requireActivity()).getDashboardThreshold("true")

        }
    }

    // After one minute, flags the dashboard for auto-reload and reloads if the conditions allow it.
    private val timerStart = object: CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {

            // The flag is stored as the string "true", not a Boolean, and a new SessionManager is
            // built from the activity on each finish.
            SessionManager(requireActivity()).setDashboardAutoReload("true")
            // The same state is kept both in the session and in memory, and both are set before
            // the reload is attempted.
            isReloadAutoLoad = true
            // Start reloading auto-load
            conditionalReloadAutoLoad()
        }
    }

    /**
     * These are public and mutable, start empty, and match the MVPR keys in the companion object.
     */
    var MVPRLoginToken = ""
    var MVPRBearerToken = ""
    var MVPRURL = ""
    var MVPRFname = ""
    var MVPRMname = ""
    var MVPRLname = ""

}
