/*
 * Shows the data privacy consents fetched through RegisterViewModel as a horizontal strip of tabs,
 * with the selected consent's title and HTML body displayed below, and records an agree or
 * disagree answer for each one. init builds the dialogs, button handlers and LiveData observers
 * before it requests consents, so results coming back from the view model find the adapter and
 * dialogs ready. The consentData observer fills consentList and rebuilds the adapter; when the
 * screen is opened from login or settings it then fetches the already agreed ids, whose observer
 * pre-checks them or skips straight to the main screen. The FROM_LOGIN and FROM_SETTINGS extras
 * decide whether finishing the last consent saves to the server, hands data on to retailer
 * registration, or does nothing. Logging out goes through LoginViewModel, and its success wipes
 * local data and restarts at the login screen.
 */
package com.smart.one_ka_partner_app.profile

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.BuildConfig
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.auth.register.RegisterRetailerActivity
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.DataHolder
import com.smart.one_ka_partner_app.utils.WipeData

import org.jetbrains.anko.startActivity

// Id of the optional data-sharing consent; it is not required to proceed
private const val DATA_SHARING_IN_KA_CONSENT = "0199367d-33f3-4ce9-b86a-838add371be3"

class DataPrivacyConsentActivity : AppCompatActivity() {

    private lateinit var viewModel : RegisterViewModel
    private lateinit var logoutViewModel: LoginViewModel
    private lateinit var regContentsAdapter: RegContentsAdapter

    /**
     * The consents actually shown, after filtering. The adapter receives a new list holding the
     * same ConsentData objects, so hasAgreed flags set here are also seen by the adapter.
     */
    private var consentList : MutableList<ConsentData> = mutableListOf()
    /**
     * Ids the server reports as already agreed. Each emission replaces the whole list.
     */
    private var agreedConsentIds : MutableList<String> = mutableListOf()

    val mimeType = "text/html"
    val encoding = "UTF-8"

    /**
     * Stays -1 until setConsents builds the adapter, and is then set to its item count.
     */
    private var contentsSize = -1
    /**
     * Index of the consent currently displayed, into both consentList and the adapter. The agree
     * and disagree buttons act on this index.
     */
    private var selectedConsentIdx = 0
    private var isFromLogin = false
    private var isFromSettings = false

    private lateinit var progressDialog: MaterialDialog
    private lateinit var warningDialog: MaterialDialog
    private lateinit var dataSharingWarningDialog: MaterialDialog

    /**
     * The adapter calls this when a tab is picked. An exception, such as a bad index or null
     * details, leaves the previous consent on screen and the index unchanged, because the index is
     * only assigned after both views load.
     */
    private val onSelectConsentCallback = object : RegContentsAdapter.OnConsentSelectedCallback {
        override fun onSelected(idx: Int) {
            try {
                (findViewById<TextView>(R.id.consentTitle)).text = consentList[idx].details!!.title
                // A null base URL renders the body string directly as HTML, using the mimeType and
                // encoding fields.
                findViewById<WebView>(R.id.consentHtml).loadDataWithBaseURL(null, consentList[idx].details!!.body, mimeType, encoding, null)
                selectedConsentIdx = idx
                findViewById<ScrollView>(R.id.consentLayout).apply {
                    // Scrolls back to the top so the new body starts at its beginning and not at
                    // the old scroll position.
                    smoothScrollTo(0,0)
                }
            } catch (ex : Exception) {
            }
        }
    }

    companion object {
        /**
         * Boolean intent extra keys. When both are missing the screen runs as part of
         * registration.
         */
        const val FROM_LOGIN = "DataPrivacyConsentActivity.FROM_LOGIN"
        const val FROM_SETTINGS = "DataPrivacyConsentActivity.FROM_SETTINGS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_consent)
        init()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        try { isFromLogin = intent.getBooleanExtra(FROM_LOGIN, false) } catch (ex : Exception) { }
        try { isFromSettings = intent.getBooleanExtra(FROM_SETTINGS, false) } catch (ex : Exception) { }
        setToolbar()
        setDialog()
        setEvents()
        subscribeUi()
        // Users who are already registered pass an empty second argument. Everyone else passes
        // "registration".
        if (SessionManager(this).isBcRegistered) {
            viewModel.getDataPrivacyConsents("kapartner-user", "")
        } else {
            viewModel.getDataPrivacyConsents("kapartner-user", "registration")
        }
    }

    private fun subscribeUi() {
        // authProcessing and isLoading both drive the same progress dialog.
        logoutViewModel.authProcessing.observe(this, Observer { loading -> loading?.let {
            if (it) progressDialog.show() else progressDialog.dismiss()
        }})
        logoutViewModel.authSuccessLogout.observe(this, Observer { logout -> logout?.let {
            if (it) {
                WipeData.LogOut(this)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so back cannot return
                // to this screen after logout.
                startActivity(
                    Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                this.finish()
            }
        }})
        // Fires after updateAgreedConsents succeeds, from the last-consent path or from the
        // settings warning dialog.
        viewModel.isUpdateSuccess.observe(this, Observer { updatedAgreedConsents -> updatedAgreedConsents?.let {
            if (it) {
                activityJump()
            }
        }})
        viewModel.isLogoutSuccess.observe(this, Observer { isDeregistered -> isDeregistered?.let {
            if (it) logout()
        }})
        viewModel.isLoading.observe(this, Observer { loading -> loading?.let {
            if (it) progressDialog.show() else progressDialog.dismiss()
        }})
        viewModel.message.observe(this, Observer { message -> })
        // The data-sharing consent is kept only when opened from settings by a pay-bills
        // registered user. Example: the server returns A, B and the sharing consent; from login
        // the list holds only A and B.
        viewModel.consentData.observe(this, Observer { consents -> consents?.let {
            consentList.clear()
            if (isFromSettings && SessionManager(this).isPayBillsRegistered) {
                consentList.addAll(it)
            } else {
                it.forEach {
                    if (it.details!!.consentId != DATA_SHARING_IN_KA_CONSENT)
                        consentList.add(it)
                }
            }

            setConsents(consentList)
            setInitialConsent()
            // From login or settings the progress dialog stays up until the agreed ids arrive. In
            // registration it is hidden now.
            if (isFromLogin || isFromSettings)
                viewModel.getAgreedConsentsById()
            else
                viewModel.isLoading.value = false
        }} )
        viewModel.agreedConsentIds.observe(this, Observer { ids -> ids?.let {
            agreedConsentIds.clear()
            agreedConsentIds.addAll(it)
            checkIfGood()
        }})
        // Both deregistration results opt out of pay bills and then log out. The second also
        // closes the sharing dialog, which stays open while its request runs.
        viewModel.isDeregisterSucess.observe(this, Observer { deregistered -> deregistered?.let{
            if (it) {
                SessionManager(this).optOutOfPayBills()
                logout()
            }
        }})
        viewModel.isBcDeregisterSucess.observe(this, Observer { deregistered -> deregistered?.let {
            if (it) {
                dataSharingWarningDialog.dismiss()
                SessionManager(this).optOutOfPayBills()
                logout()
            }

        }})
    }

    /**
     * From login, the screen is skipped entirely when every required consent is already agreed;
     * otherwise the agreed ones are pre-checked. Separate try blocks keep a failure in the first
     * check from skipping the second.
     */
    private fun checkIfGood() {
        try {
            if (isFromLogin) {
                if (areReqsAgreed()) {
                    startActivity(
                        Intent(this, NavigationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    )
                    this.finish()
                } else {
                    checkAgreedConsents()
                }
            }
        } catch (ex : Exception) { }

        try {
            if (isFromSettings) {
                checkAgreedConsents()
            }
        } catch (ex : Exception) { }
    }

    /**
     * Only ever sets flags to true. A consent missing from agreedConsentIds keeps whatever flag it
     * already had.
     */
    private fun checkAgreedConsents() {
        consentList.forEach {
            if (agreedConsentIds.contains(it.details!!.consentId))
                it.details!!.hasAgreed = true
        }
        regContentsAdapter.notifyDataSetChanged()
    }

    /**
     * True when every shown consent other than the data-sharing one is in agreedConsentIds, and
     * also true for an empty list. Example: with consents A and B, the ids [A] give false and [A,
     * B] give true.
     */
    private fun areReqsAgreed() : Boolean {
        var isGood = true
        consentList.forEach {
            if (!agreedConsentIds.contains(it.details!!.consentId) && it.details!!.consentId != DATA_SHARING_IN_KA_CONSENT)
                isGood = false
        }

        return isGood
    }

    /**
     * Built once, before the observers are registered, so show and dismiss calls always find a
     * built dialog.
     */
    private fun setDialog() {
        progressDialog = MaterialDialog.Builder(this)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()

        buildWarningDialog("Note: ")
        buildSharingDialog("Note: ")
    }

    private fun buildSharingDialog(note: String) {
        dataSharingWarningDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_warning_sharing_consent, false)
                .cancelable(false)
                .build()

        dataSharingWarningDialog.findViewById<Button>(R.id.dataSharingCancel).setOnClickListener {
            dataSharingWarningDialog.dismiss()
        }

        dataSharingWarningDialog.findViewById<Button>(R.id.dataSharingProceed).setOnClickListener {
            // The dialog is not dismissed here; the isBcDeregisterSucess observer closes it when
            // the request succeeds.
            viewModel.deregisterSharingConsent()
        }
    }

    private fun buildWarningDialog(note: String) {
        warningDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_warning_consent, false)
                .cancelable(false)
                .build()
        // SPANNABLE buffer type is needed for the cast to Spannable on the next line. The span
        // covers the first note.length characters, so with "Note: " the first 6 characters turn
        // red.
        warningDialog.findViewById<TextView>(R.id.note).setText(note + getString(R.string.warning_note), TextView.BufferType.SPANNABLE)
        (warningDialog.findViewById<TextView>(R.id.note).text as Spannable).setSpan(ForegroundColorSpan(Color.RED), 0, note.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        warningDialog.findViewById<Button>(R.id.cancel).setOnClickListener {
            warningDialog.dismiss()
        }

        // Unchecks the selected consent in the adapter, then sends the whole updated set with the
        // extra true argument. Nothing is sent when the logged-in user has no id.
        warningDialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            warningDialog.dismiss()
            regContentsAdapter.checkConsentAndMove(false, selectedConsentIdx)
            SessionManager(this).getLoggedInUser().id?.let {
                viewModel.updateAgreedConsents(it, regContentsAdapter.getUpdateConsentData(), true)
            }
        }
    }

    /**
     * Every build type calls logoutViewModel.logout(). The result arrives through the
     * authSuccessLogout observer.
     */
    private fun logout() {
        when (BuildConfig.BUILD_TYPE) {
            "staging" -> logoutViewModel.logout()
            "debug" -> logoutViewModel.logout()
            "release" -> logoutViewModel.logout()
            else -> logoutViewModel.logout()
        }
    }

    /**
     * Runs on each consentData emission and replaces the adapter, so any checks made before then
     * are discarded.
     */
    private fun setConsents(consentList : List<ConsentData>) {
        findViewById<RecyclerView>(R.id.contentList).apply {
            layoutManager = LinearLayoutManager(this@DataPrivacyConsentActivity, RecyclerView.HORIZONTAL, false)
        }

        this@DataPrivacyConsentActivity.regContentsAdapter = RegContentsAdapter(this@DataPrivacyConsentActivity, consentList.toMutableList(), onSelectConsentCallback)

        findViewById<RecyclerView>(R.id.contentList).adapter = this@DataPrivacyConsentActivity.regContentsAdapter
        contentsSize = this@DataPrivacyConsentActivity.regContentsAdapter.itemCount
    }

    private fun setInitialConsent() {
        // With no consents there is nothing to show.
        if (consentList.isEmpty()) return
        var initialConsent = consentList[0]
        (findViewById<TextView>(R.id.consentTitle)).text = initialConsent.details!!.title
        findViewById<WebView>(R.id.consentHtml).loadDataWithBaseURL(null, initialConsent.details!!.body, mimeType, encoding, null)
        selectedConsentIdx = 0
    }

    private fun setToolbar() {
        (findViewById<TextView>(R.id.toolbarTitle)).text = "Consent Page"
        findViewById<ImageView>(R.id.toolbarBack).apply {
            setOnClickListener {
                onBackPressed()
            }
        }
    }

    private fun setEvents() {
        // tryJump runs before move, so the completion check uses the index of the consent that was
        // just answered.
        findViewById<Button>(R.id.agreeBtn).setOnClickListener {
            regContentsAdapter.checkConsent(true, selectedConsentIdx)

            tryJump()
            regContentsAdapter.move(selectedConsentIdx)
        }

        // The data-sharing consent asks for confirmation first. From settings, a required consent
        // that was already agreed shows the warning instead. Any other disagree is recorded like
        // an agree.
        findViewById<Button>(R.id.disagreeBtn).setOnClickListener {
            if (regContentsAdapter.getConsent(selectedConsentIdx).details!!.consentId == DATA_SHARING_IN_KA_CONSENT)
                dataSharingWarningDialog.show()
            else if (isFromSettings && regContentsAdapter.getRequiredConsent(selectedConsentIdx).details!!.hasAgreed) {
                warningDialog.show()
            } else {
                regContentsAdapter.checkConsent(false, selectedConsentIdx)

                tryJump()
                regContentsAdapter.move(selectedConsentIdx)
            }
        }
    }

    /**
     * Acts only on the last consent and never from settings. Example: with 3 consents only index 2
     * triggers it. Registration stores the answers in DataHolder and moves on at once; login saves
     * them to the server and continues through isUpdateSuccess.
     */
    private fun tryJump() {
        if (selectedConsentIdx == regContentsAdapter.itemCount - 1 && !isFromSettings) {
            if (regContentsAdapter.areReqsChecked()) {
                if (!isFromLogin && !isFromSettings) {
                    DataHolder.
                        setAgreedConsentDataList(regContentsAdapter.getUpdateConsentData())
                    activityJump()
                } else {
                    SessionManager(this).getLoggedInUser().id?.let {
                        viewModel.updateAgreedConsents(it, regContentsAdapter.getUpdateConsentData())
                    }

                }
            } else {
                Toast.makeText(this, "Please accept required consents", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * From login the task is cleared and the main screen opens. Otherwise RegisterRetailerActivity
     * starts on top, and this screen stays on the back stack.
     */
    private fun activityJump() {
        if (isFromLogin) {
            startActivity(Intent(this, NavigationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            this.finish()
        } else {
            startActivity<RegisterRetailerActivity>()
        }
    }

    /**
     * Opens NavigationActivity on a cleared task whatever the entry point was, without calling
     * super.
     */
    override fun onBackPressed() {
        startActivity(
            Intent(this, NavigationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        this.finish()
        this.finish()
    }
}
