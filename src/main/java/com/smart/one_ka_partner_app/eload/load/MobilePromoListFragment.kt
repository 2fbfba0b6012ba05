/*
 * Shows the paged list of load promos for one category and number, and walks the user from picking
 * a promo to the PIN or threshold OTP screen that sends the load. onViewCreated sets things up in
 * a fixed order: it builds the dialogs, builds the list and its scroll paging, requests the first
 * page, then subscribes to ELoadViewModel and WalletViewModel LiveData. The promos observer fills
 * the shared promos list that PromosAdapter draws. The flexi amount dialog's proceed button leads
 * to proceedOnClick. That method checks the typed amounts, then compares the amount with the
 * profile's threshold to choose PinAuthActivity or ThresholdOTP.
 */
package com.smart.one_ka_partner_app.eload.load

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.intValue
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.history.WalletViewModel
import com.smart.one_ka_partner_app.models.NboListingDetails
import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.Promo
import com.smart.one_ka_partner_app.models.PromoCategory
import com.smart.one_ka_partner_app.models.PromoDetails
import com.smart.one_ka_partner_app.models.Provider
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundViewModel
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.EndlessScrollListener

import java.text.NumberFormat
import java.util.Locale

import org.jetbrains.anko.startActivity

class MobilePromoListFragment : Fragment() {
    /**
     * Set only by the meta observer, so the paging in onLoadMore depends on a page's meta having
     * arrived first.
     */
    private lateinit var metaData: PaginationMeta
    internal lateinit var viewModel: ELoadViewModel
    internal lateinit var mobileLoadActivity: MobileLoadActivity

    private lateinit var errMsgDialog: MaterialDialog
    internal lateinit var confirmDialog: MaterialDialog
    private lateinit var successDialog: MaterialDialog
    private lateinit var progressDialog: MaterialDialog
    internal lateinit var amountDialog: MaterialDialog
    private lateinit var newBestOfferDialog: MaterialDialog
    private lateinit var addFundViewModel: AddFundViewModel
    private lateinit var walletViewModel: WalletViewModel

    private lateinit var category: PromoCategory
    internal lateinit var mobileNo: String
    /**
     * The list handed to PromosAdapter; the code changes it in place (placeholder, flexi row,
     * pages) and then calls notifyDataSetChanged.
     */
    private var promos: MutableList<Promo> = mutableListOf()
    private var nboList: MutableList<NboListingDetails> = mutableListOf()
    internal lateinit var adapter: PromosAdapter

    /**
     * True from the moment a placeholder row is appended until the next promos emission. It blocks
     * duplicate page requests and tells the promos observer to drop the placeholder.
     */
    private var moreIsLoading: Boolean = false

    /**
     * Set by the swipe gesture so the listIsLoading observer drives the swipe spinner instead of
     * the centre progress bar; cleared when loading ends.
     */
    private var isRefresh: Boolean = false

    internal lateinit var profile: Profile
    /**
     * Copied from the profile at view creation and compared with the typed amount in
     * proceedOnClick to pick the PIN or threshold OTP route.
     */
    internal var AlertLoadThreshold: Double = 0.0

    /**
     * Number formatted in the default locale, e.g. a balance of "1234.5" becomes "1,234.5" under a
     * US English locale.
     */
    var loadBalance: String = ""

    internal lateinit var firebaseAnalytics: FirebaseAnalytics

    internal lateinit var provider: Provider

    /**
     * Must be assigned before proceedOnClick runs, because its elpKeyword goes into every load
     * request built there.
     */
    internal lateinit var selectedPromo: Promo

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mobile_promo_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity; the dialogs and intents
        // below all use this activity.
        mobileLoadActivity = activity as MobileLoadActivity
        viewModel = ViewModelProviders.of(this)[ELoadViewModel::class.java]
        walletViewModel = ViewModelProviders.of(this)[WalletViewModel::class.java]

        profile = SessionManager(requireContext()).loggedInUser
        // Parsed through toString, so a profile value that is not numeric throws
        // NumberFormatException here.
        AlertLoadThreshold = profile.amountThreshold.toString().toDouble()
        println("DMSS->SetLoadThreshold->"+AlertLoadThreshold)
        firebaseAnalytics = Firebase.analytics

        addFundViewModel = ViewModelProviders.of(this)[AddFundViewModel::class.java]

        // Dialogs must exist before subscribeUi, whose observers show and dismiss them.
        setDialog()

        setPromoList()
        setSwipeToRefresh()

        loadPromos()

        subscribeUi()
    }

    private fun setSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.white
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            isRefresh = true
            loadPromos()
        }
    }

    private fun loadPromos() {
        arguments?.let {
            // Arguments are read again on every call, including swipe refresh; a missing number
            // fails at the !! assertion.
            mobileNo = it.getString(MobilePromoListFragment.EXTRA_NUMBER)!!
            category = it.getSerializable(MobilePromoListFragment.EXTRA_CATEGORY) as PromoCategory

            provider = it.getSerializable(MobilePromoListFragment.EXTRA_PROVIDER) as Provider

            // No page argument is passed, so this requests the first page; later pages come from
            // onLoadMore.
            viewModel.getPromosOnCategory(category.id)
        }
    }

    private lateinit var onSelectPromoCallback: PromoSelectCallback

    init {
        // Runs at construction, before any view exists, so the adapter built in setPromoList can
        // receive the callback.
        onSelectPromoCallback = PromoSelectCallback(this@MobilePromoListFragment)
    }

    private fun setPromoList() {
        adapter = PromosAdapter(promos, onSelectPromoCallback)

        val promoList = requireView().findViewById<RecyclerView>(R.id.promoList)
        promoList.layoutManager = LinearLayoutManager(context)
        promoList.adapter = adapter

        // Placeholder row shown at the end of the list while the next page loads
        val progressItem = Promo("", PromoDetails("", "", "", "", true, "mobile"))

        promoList.addOnScrollListener(object : EndlessScrollListener(10) {
            // Requests page currentPage + 1 only when pages remain and none is in flight. For
            // example, page 2 of 5 requests "3", while page 5 of 5 does nothing.
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {

                if (metaData.pagination.currentPage < metaData.pagination.totalPages && !moreIsLoading) {
                    moreIsLoading = true
                    // The placeholder goes at the end so the observer can later remove it with
                    // removeAt(size - 1).
                    promos.add(promos.size, progressItem)
                    adapter.notifyDataSetChanged()
                    viewModel.getPromosOnCategory(
                        category.id,
                        (metaData.pagination.currentPage + 1).toString()
                    )
                }

                return true
            }

        })


    }

    /**
     * Plain flexi mode: hides the suki payment fields and enables proceed as soon as the amount
     * field has any text.
     */
    internal fun setupFlexiDialog() {
        val sukiPaymentLayout = amountDialog.findViewById<LinearLayout>(R.id.sukiPaymentLayout)
        sukiPaymentLayout.gone()
        amountDialog.findViewById<EditText>(R.id.mobileLoadValue).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkSukiFlexiBtn(!(s == null || s.isEmpty()))
            }

        })
    }

    internal fun setupSukiFlexiDialog() {
        val sukiPaymentLayout = amountDialog.findViewById<LinearLayout>(R.id.sukiPaymentLayout)
        sukiPaymentLayout.show()

        // Both watchers below capture these locals, so each knows the other field's last state.
        // Typing only an amount leaves proceed disabled; filling both enables it.
        var hasAmount = false
        var hasPayment = false

        amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                hasPayment = !(s == null || s.isEmpty())

                checkSukiFlexiBtn(hasPayment && hasAmount)
            }

        })

        amountDialog.findViewById<EditText>(R.id.mobileLoadValue).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                hasAmount = !(s == null || s.isEmpty())

                checkSukiFlexiBtn(hasPayment && hasAmount)
            }

        })
    }

    /**
     * A disabled button keeps a no-op click listener and a grey drawable rather than being
     * disabled, so taps are swallowed. Enabling swaps in the primary drawable and proceedOnClick.
     */
    private fun checkSukiFlexiBtn(isEnable: Boolean = false) {
        if (!isEnable) {
            amountDialog.findViewById<Button>(R.id.proceedBtn).background = ContextCompat.getDrawable(mobileLoadActivity, R.drawable.btn_disabled)
            amountDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener { }
        } else {
            amountDialog.findViewById<Button>(R.id.proceedBtn).background = ContextCompat.getDrawable(mobileLoadActivity, R.drawable.btn_primary)
            amountDialog.findViewById<Button>(R.id.proceedBtn).setOnClickListener {
                proceedOnClick()
            }
        }
    }

    /**
     * Starts PinAuthActivity flagged as a mobile load. Provider and number come from the fragment
     * arguments, and actualAmount carries the suki paid-amount text.
     */
    internal fun sendLoadFromPin(
        keyword: String,
        amount: String,
        isSuki: Boolean,
        actualAmount: String
    ) {
        mobileLoadActivity.startActivity<PinAuthActivity>(
            PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_MOBILE_LOAD,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_PROVIDER" to provider,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER" to mobileNo,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_METHOD_ELPKW" to keyword,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_AMOUNT" to amount,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_IS_SUKI" to isSuki,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_ACTUAL_AMOUNT" to actualAmount
        )
    }

    /**
     * Send Load Request with Threshold Amount
     */
    internal fun sendLoadFromOtpThreshold(
        securityType: Int,
        keyword: String,
        amount: String,
        isSuki: Boolean,
        actualAmount: String
    ) {
        // Same payload as sendLoadFromPin, plus the security type, sent to ThresholdOTP under its
        // own literal keys.
        mobileLoadActivity.startActivity<ThresholdOTP>(
            "ThresholdOTP.FLAG_OTP_THRESHOLD" to securityType,
            "ThresholdOTP.PROVIDER" to provider,
            "ThresholdOTP.MOBILE_NO" to mobileNo,
            "ThresholdOTP.KEYWORD" to keyword,
            "ThresholdOTP.AMOUNT" to amount,
            "ThresholdOTP.IS_SUKI" to isSuki,
            "ThresholdOTP.ACTUAL_AMOUNT" to actualAmount
        )
    }

    /**
     * Variant for next-best-offer loads: sends offer, session, experience and promo ids instead of
     * a keyword and amounts.
     */
    private fun sendLoadFromPinNBO(
        offerID: String,
        nboSessionID: String,
        experienceID: String,
        promoID: String
    ) {
        mobileLoadActivity.startActivity<PinAuthActivity>(
            PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_MOBILE_LOAD_NBO,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_PROVIDER" to provider,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER" to mobileNo,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_OFFER_ID" to offerID,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_SESSION_ID" to nboSessionID,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_EXPERIENCE_ID" to experienceID,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_PROMO_ID" to promoID
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val lifecycleRegistry = lifecycle as? LifecycleRegistry
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun onStop() {
        viewModel.clearObservers(this)
        super.onStop()
    }

    fun subscribeUi() {
        // Keeps loadBalance current for other code to read; nothing here displays it.
        walletViewModel.getLoadBalance().observe(viewLifecycleOwner, Observer {
            loadBalance = NumberFormat.getNumberInstance(Locale.getDefault()).format(it.toDouble())
        })
        viewModel.listIsLoading.observe(viewLifecycleOwner, Observer {
            // A refresh shows loading on the swipe spinner and resets isRefresh once loading
            // stops; any other load toggles the centre ProgressBar.
            it?.let {
                if (isRefresh) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = it
                    if (!it) isRefresh = false
                } else {
                    if (it) {
                        requireView().findViewById<ProgressBar>(R.id.promoListProgress).show()
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.promoListProgress).gone()
                    }
                }
            }
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) {
                    // The progress dialog cannot be cancelled, so it stays up until isLoading
                    // emits false.
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.message.observe(viewLifecycleOwner, Observer {
            it?.let {
                Toast.makeText(mobileLoadActivity, it, Toast.LENGTH_SHORT).show()
            }
        })

        viewModel.errMessage.observe(viewLifecycleOwner, Observer {
            it?.let {

                // The amount dialog is closed first so the warning is not stacked behind it.
                amountDialog.dismiss()

                errMsgDialog.findViewById<TextView>(R.id.title).text = "Loading Failed"
                errMsgDialog.findViewById<TextView>(R.id.message).text = it
                errMsgDialog.show()
            }
        })

        viewModel.meta.observe(viewLifecycleOwner, Observer {
            it?.let {
                metaData = it
            }
        })

        viewModel.loadIsSuccess.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Dismissing this dialog goes back to NavigationActivity through the listener set
                // in setDialog.
                successDialog.show()
            }
        })

        viewModel.promos.observe(viewLifecycleOwner, Observer {
            it?.let {
                // A later page replaces the trailing placeholder and is appended. A first page or
                // refresh either shows the empty state or clears the list before appending.
                if (moreIsLoading) {
                    moreIsLoading = false
                    promos.removeAt(promos.size - 1)
                } else {
                    if (it.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.promoList).gone()
                        requireView().findViewById<LinearLayout>(R.id.emptyList).show()
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.promoList).show()
                        requireView().findViewById<LinearLayout>(R.id.emptyList).gone()
                        promos.clear()

                        // The FlexiLoad row, with id "0", is prepended only for a category named
                        // "Regular Load" (case ignored) whose provider has flexi enabled.
                        if (category.details.name.equals("Regular Load", true)
                            && provider.details.isFlexiEnabled()) {
                            promos.add(
                                Promo(
                                    "0",
                                    PromoDetails(
                                        "FlexiLoad",
                                        "Amount will vary",
                                        "Airtime Load. Valid for 1 Year.",
                                        "flexi",
                                        true,
                                        "mobile"
                                    )
                                )
                            )
                        }
                    }
                }

                // Runs on both paths, so page results always land after the existing rows.
                promos.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun setDialog() {
        // Every dialog is built once here against the activity and reused. Its views are found by
        // id each time code touches them.
        progressDialog = MaterialDialog.Builder(mobileLoadActivity)
            .title("Processing Load")
            .content("Please wait..Processing Load")
            .progress(true, 0)
            .cancelable(false)
            .build()

        confirmDialog = MaterialDialog.Builder(mobileLoadActivity)
            .customView(R.layout.dialog_confirm_load, false)
            .build()

        successDialog = MaterialDialog.Builder(mobileLoadActivity)
            .customView(R.layout.dialog_successful_mobile_load, false)
            .dismissListener {
                val activity = requireActivity()
                val intent = Intent(activity, NavigationActivity::class.java)
                // Clearing the task leaves NavigationActivity as the only screen, and this
                // activity is finished as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            }
            .build()

        errMsgDialog = MaterialDialog.Builder(mobileLoadActivity)
            .customView(R.layout.dialog_warning, false)
            .build()

        amountDialog = MaterialDialog.Builder(mobileLoadActivity)
            .customView(R.layout.dialog_mobile_amount, false)
            .dismissListener { }
            .build()
    }

    companion object {
        /**
         * Argument keys read by loadPromos; the caller must supply all three.
         */
        const val EXTRA_NUMBER = "MobilePromoListFragment.EXTRA_NUMBER"
        const val EXTRA_CATEGORY = "MobilePromoListFragment.EXTRA_CATEGORY"
        const val EXTRA_PROVIDER = "MobilePromoListFragment.EXTRA_PROVIDER"
    }

    internal fun proceedOnClick() {
        // Accepts only multiples of 5 from 5 to 1000. For example, 3 fails the minimum, 1005 fails
        // the maximum, 12 fails because 12 % 5 = 2, and 15 passes.
        val loadAmount = amountDialog.findViewById<EditText>(R.id.mobileLoadValue).intValue()

        if (loadAmount < 5) {
            amountDialog.findViewById<EditText>(R.id.mobileLoadValue).error = "Amount must be more than 5"
            return
        }
        else if (loadAmount > 1000) {
            amountDialog.findViewById<EditText>(R.id.mobileLoadValue).error = "Amount must be less than 1000"
            return;
        }

        else if (loadAmount % 5 != 0) {
            amountDialog.findViewById<EditText>(R.id.mobileLoadValue).error = "Amount must be divisible by 5"
            return;
        }

        // Normalises the paid amount, e.g. " 1,200" becomes "1200.0". An empty field fails to
        // parse and falls back to "", which skips the next check.
        val sukiPaymentAmount = try {
            amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).text.toString().trim().replace(",", "").toDouble().toString()
        } catch (e: Exception) {
            amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).text.toString()
        }

        // Paying more than the load is rejected, e.g. load 100 with 120 paid.
        if (sukiPaymentAmount.isNotEmpty() && sukiPaymentAmount.toDouble() > loadAmount) {
            amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).error = "Paid amount must not be more than load amount"
            return;
        }

        val amount = amountDialog.findViewById<EditText>(R.id.mobileLoadValue).stringValue().toDouble()

        // With a threshold of 500, amount 500 goes to ThresholdOTP when PIN is enabled and to
        // PinAuthActivity otherwise. The requests pass the raw field text, not the normalised paid
        // amount.
        if (amount == AlertLoadThreshold) {
            if (profile.isPinEnabled) {
                sendLoadFromOtpThreshold(ThresholdOTP.ON_SECURITY_PIN, selectedPromo.details.elpKeyword, amountDialog.findViewById<EditText>(R.id.mobileLoadValue).stringValue(), mobileLoadActivity.isSuki, amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).stringValue())
            } else {
                sendLoadFromPin(selectedPromo.details.elpKeyword, amountDialog.findViewById<EditText>(R.id.mobileLoadValue).stringValue(), mobileLoadActivity.isSuki, amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).stringValue())
            }
        } else if (amount <= AlertLoadThreshold) { // Below Threshold
            sendLoadFromPin(selectedPromo.details.elpKeyword, amountDialog.findViewById<EditText>(R.id.mobileLoadValue).stringValue(), mobileLoadActivity.isSuki, amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).stringValue())
        } else if (AlertLoadThreshold.equals(null)) { //If Threshold is Null
            sendLoadFromPin(selectedPromo.details.elpKeyword, amountDialog.findViewById<EditText>(R.id.mobileLoadValue).stringValue(), mobileLoadActivity.isSuki, amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).stringValue())
        } else if (amount >= AlertLoadThreshold) { // Threshold Send Load
            if (profile.isPinEnabled) {
                //Threshold OTP
                sendLoadFromOtpThreshold(ThresholdOTP.ON_SECURITY_PIN, selectedPromo.details.elpKeyword, amountDialog.findViewById<EditText>(R.id.mobileLoadValue).stringValue(), mobileLoadActivity.isSuki, amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).stringValue())
            } else {
                sendLoadFromPin(selectedPromo.details.elpKeyword, amountDialog.findViewById<EditText>(R.id.mobileLoadValue).stringValue(), mobileLoadActivity.isSuki, amountDialog.findViewById<EditText>(R.id.sukiPaymentAmount).stringValue())
            }
        }
    }
}
