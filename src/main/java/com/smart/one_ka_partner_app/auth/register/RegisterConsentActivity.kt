/*
 * Walks the user through a list of consents one at a time, records agree or disagree for each, and
 * then continues registration, opens the main screen, or saves the choices and logs out.
 * RegisterViewModel loads the consents and the already agreed slugs, and the observers registered
 * in subscribeUi react to them. RegContentsAdapter keeps the checked state of each consent, while
 * selectedConsentIdx tracks which consent is on screen. Two intent flags pick the mode: from
 * login, from settings, or neither, which means a fresh registration. regContentsAdapter exists
 * only after the first consentData emission, so button and dialog handlers rely on consents having
 * loaded.
 */
package com.smart.one_ka_partner_app.auth.register

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.BuildConfig
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.DataHolder
import com.smart.one_ka_partner_app.utils.WipeData

import kotlinx.android.synthetic.main.activity_register_consent.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity

class RegisterConsentActivity : AppCompatActivity() {
    private lateinit var viewModel: RegisterViewModel
    private lateinit var logoutViewModel: LoginViewModel
    private lateinit var regContentsAdapter: RegContentsAdapter
    private lateinit var progressDialog: MaterialDialog
    private lateinit var warningDialog: MaterialDialog
    private lateinit var dataSharingWarningDialog: MaterialDialog
    /**
     * Rebuilt on each consentData emission, and this same list object is handed to
     * RegContentsAdapter, so checkAgreedConsents edits entries here and then redraws the adapter.
     */
    private var consentList:MutableList<ConsentData> = mutableListOf()
    /**
     * Slugs the server reports as already agreed, replaced wholesale on each emission and matched
     * against details.slug.
     */
    private var agreedSlugList:MutableList<String> = mutableListOf()
    /**
     * Index into consentList and the adapter for the consent currently shown; it changes only
     * through onSelectConsentCallback and setInitialConsent.
     */
    private var selectedConsentIdx = 0
    /**
     * Both flags stay false when the extras are absent, which selects the fresh-registration flow.
     */
    private var isFromLogin = false
    private var isFromSettings = false
    private var contentsSize = -1
    /**
     * Used with a null base URL to render each consent body as HTML in consentHtml.
     */
    val mimeType = "text/html"
    val encoding = "UTF-8"

    companion object{
        const val FROM_LOGIN = "RegisterConsentActivity.FROM_LOGIN"
        const val FROM_SETTINGS = "RegisterConsentActivity.FROM_SETTINGS"
    }

    /**
     * The layout must be inflated before init, because the synthetic view accessors used there
     * resolve against it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_consent)
        init()
    }

    private fun init() {
        // Both view models are scoped to this activity, and logoutViewModel is used only for the
        // server logout and its progress.
        viewModel = ViewModelProviders.of(this@RegisterConsentActivity).get(RegisterViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(this@RegisterConsentActivity).get(LoginViewModel::class.java)
        logoutViewModel.authProcessing.observe(this@RegisterConsentActivity, Observer {
            it?.let {
                if (it) progressDialog.show() else progressDialog.dismiss()
            }
        })

        // After a server logout succeeds, local data is wiped and LoginActivity starts as a fresh
        // task, which drops this screen from the back stack.
        logoutViewModel.authSuccessLogout.observe(this@RegisterConsentActivity, Observer {
            it?.let {
                if (it) {
                    WipeData.LogOut(this@RegisterConsentActivity)
                    startActivity(intentFor<LoginActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
            }
        })
        try {
            isFromLogin = intent.getBooleanExtra(FROM_LOGIN, false)
        }catch (e:Exception){}

        try{
            isFromSettings = intent.getBooleanExtra(FROM_SETTINGS, false)
        }catch (e:Exception){}

        // setDialog runs before subscribeUi because the observers show progressDialog, and the
        // fetch comes last so its results reach registered observers.
        setToolbar()
        setDialog()
        setEvents()
        subscribeUi()
        viewModel.getRegistrationConsentsByGroup("kapartner-user", "registration")
    }

    private fun subscribeUi() {
        viewModel.isUpdateSuccess.observe(this@RegisterConsentActivity, Observer { it->
            it?.let {
                if(it) activityJump()
            }
        })
        viewModel.isLogoutSuccess.observe(this@RegisterConsentActivity, Observer { it->
            it?.let {
                if(it) logout()
            }
        })

        viewModel.isLoading.observe(this@RegisterConsentActivity, Observer {
            it?.let {
                if (it) progressDialog.show() else progressDialog.dismiss()
            }
        })

        viewModel.message.observe(this@RegisterConsentActivity, Observer {
            it?.let {
                Toast.makeText(this@RegisterConsentActivity, it, Toast.LENGTH_SHORT).show()
            }
        })

        // Both branches copy every emitted item in order, so consentList mirrors the emission
        // either way. setInitialConsent then reads index 0, so at least one consent is needed. In
        // login or settings mode, loading continues with the agreed-slug fetch, whose result
        // reaches checkIfGood.
        viewModel.consentData.observe(this@RegisterConsentActivity, Observer {
            it?.let {
                consentList.clear()
                var payBillsRegistered = false
                if(isFromSettings) payBillsRegistered = SessionManager(this).isPayBillsRegistered()
                if(payBillsRegistered){
                    consentList.addAll(it)
                }else{
                    for (data in it) consentList.add(data)
                }
                setConsents(consentList)
                setInitialConsent()
                if (!isFromLogin && !isFromSettings) {
                    viewModel.isLoading.value = false
                } else {
                    viewModel.getAgreedConsents()
                    var string = SessionManager(this).getLoggedInUser().id
                    string?.let{ Log.e("DMS-> retId: ",it)}
                }
            }
        })

        viewModel.agreedConsentsSlugs.observe(this@RegisterConsentActivity, Observer {
            it?.let {
                agreedSlugList.clear()
                agreedSlugList.addAll(it)
                checkIfGood()
            }
        })
        // A successful withdrawal of data sharing is also recorded locally as opting out of pay
        // bills before logging out.
        viewModel.isDeregisterSucess.observe(this@RegisterConsentActivity, Observer {
            it?.let {
                if (it){
                    SessionManager(this@RegisterConsentActivity).optOutOfPayBills()
                    logout()
                }
            }
        })
    }

    /**
     * From login, a user who already holds every required consent goes straight to
     * NavigationActivity; otherwise the agreed ones are marked so only the rest need answering.
     * From settings, the agreed ones are always marked. Any exception is swallowed.
     */
    private fun checkIfGood() {
        try {
            if(isFromLogin) if(areReqsAgreed()) {
                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
            } else checkAgreedConsents()

        } catch (e: Exception) {}

        try{
            if(isFromSettings) checkAgreedConsents()
        }catch (e:Exception){}
    }

    /**
     * Sets hasAgreed on every consent from slug membership alone, so a consent missing from
     * agreedSlugList is shown as not agreed.
     */
    private fun checkAgreedConsents() {
        for (data in consentList){
            data.details.hasAgreed = agreedSlugList.contains(data.details.slug)
        }
        regContentsAdapter.notifyDataSetChanged()
    }

    /**
     * Every consent except the data sharing one counts as required here. Example: slugs A, B and
     * the data sharing slug D with agreed [A, D] gives false because B is missing, and agreed [A,
     * B] gives true.
     */
    private fun areReqsAgreed(): Boolean {
        var flag = true
        for (data in consentList){
            if (!agreedSlugList.contains(data.details.slug)
                && data.details.slug != getString(R.string.data_sharing_slug)) flag = false
        }
        return flag
    }

    /**
     * The progress dialog is indeterminate and cannot be cancelled. Both warning dialogs are built
     * once and reused.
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
        // Proceeding sends the disagree request for the logged-in user; success comes back through
        // isDeregisterSucess, which leads to logout.
        dataSharingWarningDialog.findViewById<Button>(R.id.dataSharingProceed).setOnClickListener {
            var id = SessionManager(this).getLoggedInUser().id
            id?.let { it -> viewModel.disagreeDataSharingConsent(it) }
        }
    }

    private fun buildWarningDialog(note: String) {
        warningDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_warning_consent, false)
            .cancelable(false)
            .build()
        // The text is set as SPANNABLE so that the cast below can add a span. A span from 0 to
        // note.length colours just the prefix, for example the six characters of "Note: ".
        warningDialog.findViewById<TextView>(R.id.note).setText(
            note + getString(R.string.warning_note),
            TextView.BufferType.SPANNABLE
        )
        // Highlight the note prefix in red
        warningDialog.findViewById<TextView>(R.id.note).apply {
            (warningDialog.findViewById<TextView>(R.id.note).text as Spannable).setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                note.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        warningDialog.findViewById<Button>(R.id.cancel).setOnClickListener {
            warningDialog.dismiss()
        }
        // Withdrawing a non-sharing consent unchecks it, moves on, and sends the whole updated set
        // with toLogout = true.
        warningDialog.findViewById<Button>(R.id.proceed).setOnClickListener {
            warningDialog.dismiss()
            regContentsAdapter.checkConsentAndMove(false, selectedConsentIdx)
            var id = SessionManager(this).getLoggedInUser().id
            id?.let { it -> viewModel.updateAgreedConsents(
                retailerId = it,
                updateConsentData = regContentsAdapter.getUpdateConsentData(),
                toLogout = true) }
        }
    }


    /**
     * Build types other than staging, release and debug wipe data locally with no server call.
     * Those three go through logoutViewModel, whose authSuccessLogout observer performs the same
     * wipe and jump.
     */
    private fun logout() {
        if (BuildConfig.BUILD_TYPE != "staging" && BuildConfig.BUILD_TYPE != "release" && BuildConfig.BUILD_TYPE != "debug"){
            WipeData.LogOut(this@RegisterConsentActivity)
            startActivity(intentFor<LoginActivity>().newTask().clearTask())
            finish()
            finish()
        }else logoutViewModel.logout()
    }

    private fun setConsents(consentList: MutableList<ConsentData>) {
        val manager = LinearLayoutManager(
            this@RegisterConsentActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Horizontal strip of consent tabs; selecting one calls onSelectConsentCallback.
        contentList.layoutManager = manager
        // A new adapter is created on every consentData emission, replacing any earlier checked
        // state.
        regContentsAdapter = RegContentsAdapter(
            this@RegisterConsentActivity,
            consentList,
            onSelectConsentCallback
        )
        contentList.adapter = regContentsAdapter
        contentsSize = regContentsAdapter.itemCount
    }

    /**
     * Shows the first consent and resets the selection to match it.
     */
    private fun setInitialConsent(){
        val consentData = this.consentList[0]
        consentTitle.text = consentData.details.title
        consentHtml.loadDataWithBaseURL(null, consentData.details.body, mimeType, encoding, null)
        selectedConsentIdx = 0
    }

    private fun setToolbar() {
        toolbarTitle.text = "Consent Page"
        toolbarBack.setOnClickListener { onBackPressed() }
    }

    private fun setEvents() {
        // tryJump runs before move, so selectedConsentIdx still names the consent just answered
        // when the last-item check is made.
        agreeBtn.setOnClickListener {
            regContentsAdapter.checkConsent(true, selectedConsentIdx)
            tryJump()
            regContentsAdapter.move(selectedConsentIdx)
        }

        disagreeBtn.setOnClickListener {
            // In settings mode, disagreeing with an already agreed consent needs confirmation: the
            // data sharing consent opens its own dialog and the others open the warning that ends
            // in logout. Every other case simply unchecks the consent and advances.
            if(isFromSettings && regContentsAdapter.getRequiredConsent(selectedConsentIdx).details.hasAgreed){
                if (regContentsAdapter.getRequiredConsent(selectedConsentIdx).details.slug == getString(R.string.data_sharing_slug)) dataSharingWarningDialog.show()
                else warningDialog.show()
            } else {
                regContentsAdapter.checkConsent(false, selectedConsentIdx)
                tryJump()
                regContentsAdapter.move(selectedConsentIdx)
            }
        }
    }

    private fun tryJump() {
        // Acts only on the last consent and never in settings mode. Example: with 3 consents, idx
        // 2 equals itemCount - 1 and triggers the required check. A fresh registration stores the
        // choices in DataHolder and opens RegisterRetailerActivity. From login, it sends an update
        // whose isUpdateSuccess leads to NavigationActivity.
        if (this.selectedConsentIdx == regContentsAdapter.itemCount - 1 && !isFromSettings) {
            if (regContentsAdapter.areReqsChecked()) {
                if (!isFromLogin && !isFromSettings) {
                    DataHolder.setAgreedConsentDataList(regContentsAdapter.getRegConsentData())
                    activityJump()
                } else {
                    var id = SessionManager(this).getLoggedInUser().id
                    id?.let { viewModel.updateAgreedConsents(it, regContentsAdapter.getUpdateConsentData(), false) }
                }
            } else {
                Toast.makeText(
                    this@RegisterConsentActivity,
                    "Please accept required consents",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * From login, NavigationActivity replaces the task; otherwise RegisterRetailerActivity opens
     * on top of this screen, which stays in the back stack.
     */
    private fun activityJump() {
        if(isFromLogin) {
            startActivity(intentFor<NavigationActivity>().newTask().clearTask())
            finish()
        }else startActivity<RegisterRetailerActivity>()
    }

    /**
     * Called by the adapter when a consent tab is chosen. An out-of-range idx throws on the first
     * lookup and is swallowed, so the screen and selectedConsentIdx stay unchanged.
     */
    private val onSelectConsentCallback =
        object : RegContentsAdapter.OnConsentSelectedCallback {
            override fun onSelected(idx: Int) {
                try {
                    consentTitle.text = consentList[idx].details.title
                    consentHtml.loadDataWithBaseURL(null, consentList[idx].details.body, mimeType, encoding, null)
                    selectedConsentIdx = idx
                    consentLayout.smoothScrollTo(0,0)
                }catch (e:Exception){}
            }
        }
}
