/*
 * Shows the logged-in partner's profile read-only and lets the user unlock one of three edit modes
 * from the toolbar: name and retailer type, email, or address. The edited values are then handed
 * to ProfileOTP for confirmation. onCreate wires everything in a fixed order: view models and
 * validator, toolbar handlers, session profile, dialogs, LiveData observers, the save handler, and
 * the retailer-type spinner. SEND_OTP_TYPE, set by whichever toolbar button was pressed, decides
 * what the save button does. Address entry is a chain of three autocomplete fields in which each
 * pick loads the next level's list, and the codes chosen are kept for the next lookup.
 */
package com.smart.one_ka_partner_app.profile

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.location.LocationAdapter
import com.smart.one_ka_partner_app.auth.location.LocationViewModel
import com.smart.one_ka_partner_app.auth.register.RetailerTypeAdapter
import com.smart.one_ka_partner_app.auth.register.RetailerTypeViewModel
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.LocationData
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.RetailerTypeData
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.FormValidator

import kotlinx.android.synthetic.main.activity_profile.*

import java.util.Timer

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ProfileActivity : ChildActivity() {

    /**
     * Intent extra keys. FROM_OTP is read in init; OTP_TYPE and the field keys carry the edited
     * values to ProfileOTP from the save handler.
     */
    companion object {
        const val FROM_OTP_TYPE = "Profile.FROM_OTP_TYPE"
        const val OTP_TYPE = "Profile.OTP_TYPE"
        const val FROM_OTP = "Profile.FROM_OTP"
        const val FIRST_NAME = "Profile.FIRST_NAME"
        const val MIDDLE_NAME = "Profile.MIDDLE_NAME"
        const val LAST_NAME = "Profile.LAST_NAME"
        const val EMAIL = "Profile.EMAIL"
        const val RETAILER_TYPE = "Profile.RETAILER_TYPE"
        const val STREET = "Profile.STREET"
        const val PROVINCE = "Profile.PROVINCE"
        const val CITY = "Profile.CITY"
        const val BRGY = "Profile.BRGY"
        const val POSTAL = "Profile.POSTAL"
        const val ADDRESS_ID = "Profile.ADDRESS_ID"
    }


    private lateinit var viewModel: ProfileViewModel
    private lateinit var locViewModel: LocationViewModel
    private lateinit var retailerTypeViewModel: RetailerTypeViewModel
    private lateinit var profile: Profile
    private lateinit var sessionManager: SessionManager
    private lateinit var successDialog: MaterialDialog
    private lateinit var progressDialog: MaterialDialog
    private lateinit var provAdapter: LocationAdapter
    private lateinit var muniAdapter: LocationAdapter
    private lateinit var brgyAdapter: LocationAdapter
    private lateinit var retailerTypeAdapter: RetailerTypeAdapter
    /**
     * Backing lists handed to the adapters; the observers clear and refill them in place, so each
     * adapter keeps pointing at the same list object.
     */
    private var provList: MutableList<LocationData> = mutableListOf()
    private var muniList: MutableList<LocationData> = mutableListOf()
    private var brgyList: MutableList<LocationData> = mutableListOf()
    private var retailerTypeList: MutableList<RetailerTypeData> = mutableListOf()
    /**
     * Codes of the chosen province and municipality, passed as parameters to the next lookup
     * level; they stay empty until the user picks an item from the dropdown.
     */
    private var provID: String = ""
    private var muniID: String = ""
    private var brgyID: String = ""
    private var addressID: String = ""
    private var isFromEmailOTP: Boolean = false
    /**
     * Set by an item click just before the field's text is replaced, so the matching text watcher
     * can skip that one programmatic change instead of treating it as typing.
     */
    private var provSelected: Boolean = false
    private var muniSelected: Boolean = false
    private var brgySelected: Boolean = false
    private lateinit var formValidator: FormValidator
    private var isFromOTP: Boolean = false
    /**
     * Never reassigned in this class, so every field enabled from it ends up disabled.
     */
    private var isEnabled: Boolean = false
    private var currentSavedEmail: String = ""
    /**
     * Empty until a toolbar edit button sets "PROFILE", "EMAIL" or "ADDRESS"; while empty, the
     * save handler's when matches no branch and a click does nothing.
     */
    private var SEND_OTP_TYPE: String = ""
    private var selectedRetailerType: String = ""
    var selectedProvince = ""
    var selectedCity = ""
    var selectedBrgy = ""

    private val addressCallDelay = 2000L

    /**
     * init must run before setupProfile because setupProfile uses viewModel, and setupDialog must
     * run before subscribeUi because the observers show and dismiss progressDialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        init()
        setToolbar()
        setupProfile()
        setupDialog()
        subscribeUi()
        attachActions()
        setupTypeRetailerTypeSpinner()
    }


    private fun init() {
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        locViewModel = ViewModelProviders.of(this).get(LocationViewModel::class.java)
        retailerTypeViewModel = ViewModelProviders.of(this).get(RetailerTypeViewModel::class.java)
        // Only the first and last names are validated here; the email and address fields are
        // checked separately in the save handler.
        formValidator = FormValidator(
            mutableListOf(
                firstName,
                lastName
            )
        )

        // A missing extra falls back to false, so a plain launch opens the screen in view mode.
        try {
            isFromOTP = intent.getBooleanExtra(FROM_OTP, false)
        } catch (e: Exception) {
        }


        // The retailer-type spinner stays locked until Edit Profile is tapped.
        spinnerProfileRetailerType.isEnabled = false

    }

    private fun setToolbar() {
        toolbarTitle.text = "Profile Setting"
        toolbarBack.setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so NavigationActivity
            // becomes the only activity and Back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        // Profile edit mode unlocks the names and the retailer type and disables all three edit
        // buttons so modes cannot be combined. Retailer types are fetched only at this point, and
        // the observer fills the spinner when they arrive.
        toolbarEditProfile.setOnClickListener {
            SEND_OTP_TYPE = "PROFILE"
            firstName.isEnabled = true
            middleInitial.isEnabled = true
            lastName.isEnabled = true
            llCompleteAddress.visibility = View.VISIBLE
            llEditAddress.visibility = View.GONE
            emailAddress.isEnabled = false
            saveBtn.isEnabled = true
            spinnerProfileRetailerType.isEnabled = true
            saveBtn.setBackgroundResource(R.drawable.btn_primary)
            toolbarEditProfile.isEnabled = false
            toolbarEditEmail.isEnabled = false
            toolbarEditAddress.isEnabled = false
            firstName.requestFocus()
            toolbarEditProfile.visibility = View.GONE

            retailerTypeViewModel.getRetailerType()

        }

        // Email edit mode unlocks only the email field; the name fields take isEnabled and so stay
        // locked.
        toolbarEditEmail.setOnClickListener {
            SEND_OTP_TYPE = "EMAIL"
            firstName.isEnabled = isEnabled
            middleInitial.isEnabled = isEnabled
            lastName.isEnabled = isEnabled
            llCompleteAddress.visibility = View.VISIBLE
            llEditAddress.visibility = View.GONE
            emailAddress.isEnabled = true
            spinnerProfileRetailerType.isEnabled = false
            saveBtn.isEnabled = true
            saveBtn.setBackgroundResource(R.drawable.btn_primary)
            toolbarEditProfile.isEnabled = false
            toolbarEditEmail.isEnabled = false
            toolbarEditAddress.isEnabled = false
            emailAddress.requestFocus()
            toolbarEditEmail.visibility = View.GONE

        }

        // Address edit mode swaps the combined read-only address line for the separate fields,
        // requests the full province list and then wires up the autocomplete chain.
        toolbarEditAddress.setOnClickListener {
            SEND_OTP_TYPE = "ADDRESS"
            firstName.isEnabled = isEnabled
            middleInitial.isEnabled = isEnabled
            lastName.isEnabled = isEnabled
            llCompleteAddress.visibility = View.GONE
            llEditAddress.visibility = View.VISIBLE
            emailAddress.isEnabled = false
            spinnerProfileRetailerType.isEnabled = false
            saveBtn.isEnabled = true
            saveBtn.setBackgroundResource(R.drawable.btn_primary)
            locViewModel.getProvinces()
            initAddressMethods()
            toolbarEditProfile.isEnabled = false
            toolbarEditEmail.isEnabled = false
            toolbarEditAddress.isEnabled = false
            addressNames.requestFocus()
            toolbarEditAddress.visibility = View.GONE
        }

        toolbarEdit.visibility = View.GONE
    }

    /**
     * The profile comes from the session; the !! throws if the stored user has no id. The address
     * arrives later, asynchronously, through addressResponse.
     */
    private fun setupProfile() {
        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser
        firstName.setText(profile.firstName)
        middleInitial.setText(profile.middleName)
        lastName.setText(profile.lastName)
        emailAddress.setText(profile.email)
        spinnerProfileRetailerType.hint = profile.retailerType
        currentSavedEmail = profile.email.toString()
        selectedRetailerType = profile.retailerType.toString()
        viewModel.getAddress(profile.id!!)


        SessionManager(this).getKeyFullAddress()

        // Every field starts locked and the save button starts grayed out until an edit mode is
        // chosen.
        firstName.isEnabled = isEnabled
        middleInitial.isEnabled = isEnabled
        lastName.isEnabled = isEnabled
        emailAddress.isEnabled = isEnabled
        saveBtn.isEnabled = false
        saveBtn.setBackgroundResource(R.drawable.btn_primary_gray)
    }

    private fun setupDialog() {
        // An indeterminate spinner that the user cannot cancel; it is shared by every processing
        // observer.
        progressDialog = MaterialDialog.Builder(this).content("Please wait..")
            .progress(true, 0).cancelable(false).build()

        successDialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_successful_prof_upd, false)
            .cancelable(false).build()

        // Handler() binds to the looper of the thread running onCreate, which is the main thread,
        // so the runnable can touch the dialog.
        val handler = Handler()
        val runnable = Runnable {
            if (successDialog.isShowing) {
                successDialog.dismiss()
            }
        }
        // Removing the pending runnable here keeps it from firing after an earlier dismissal. Any
        // dismissal then restarts NavigationActivity as a fresh task.
        successDialog.setOnDismissListener {
            handler.removeCallbacks(runnable)
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            this.finish()
        }

        // the success dialog closes itself after two seconds
        successDialog.setOnShowListener {
            handler.postDelayed(runnable, 2000)
        }

        // Arriving with FROM_OTP set shows the success dialog straight away. Through the listeners
        // above, it closes after two seconds and leads back to NavigationActivity.
        if (isFromOTP) {
            successDialog.show()
        }
    }

    private fun subscribeUi() {
        // Fills both the combined display line and the separate edit fields, and keeps addressID
        // so an ADDRESS save can refer to the existing record.
        viewModel.addressResponse.observe(this, Observer {
            it?.let { address ->
                CompleteAddress.setText(
                    "${address.data.profile.line} ${address.data.profile.province} ${address.data.profile.municipality} ${address.data.profile.barangay} ${address.data.profile.postalCode}"
                )
                addressNames.setText(address.data.profile.line)
                provInputEdit.setText(address.data.profile.province.toString())
                muniInputEdit.setText(address.data.profile.municipality.toString())
                brgyInputEdit.setText(address.data.profile.barangay.toString())
                postalCode.setText(address.data.profile.postalCode)
                addressID = address.data.id

            }
        })
        // Profile, location and email-OTP processing all show and dismiss the same progressDialog.
        viewModel.authProfileProcessing.observe(this, Observer {
            it?.let { processing ->
                if (processing) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.toastMessage.observe(this, Observer {
            it?.let { message ->
                toast(message)
            }
        })

        viewModel.authSuccess.observe(this, Observer {
            it?.let { success ->
                if (success) {
                    authSuccess()
                }
            }
        })

        locViewModel.authProcessing.observe(this, Observer {
            it?.let { processing ->
                if (processing) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // Location messages are observed but not shown to the user.
        locViewModel.toastMessage.observe(this, Observer { })

        // An empty result leaves the previous list in place. For example, typing a name with no
        // matches keeps the last suggestions rather than clearing the dropdown.
        locViewModel.provinces.observe(this, Observer {
            it?.let { provinces ->
                if (provinces.isNotEmpty()) {
                    this.provList.clear()
                    this.provList.addAll(provinces)
                    provAdapter.updateList(provinces)
                    provAdapter.notifyDataSetChanged()
                }
            }
        })

        // The municipality field is re-enabled only when a non-empty list arrives; until then it
        // stays disabled from disableViews or the province watcher.
        locViewModel.munis.observe(this, Observer {
            it?.let { munis ->
                if (munis.isNotEmpty()) {
                    this.muniList.clear()
                    this.muniList.addAll(munis)
                    muniAdapter.updateList(munis)
                    muniAdapter.notifyDataSetChanged()
                    enableView(muniInputEdit, true)
                }
            }
        })

        locViewModel.brgys.observe(this, Observer {
            it?.let { brgys ->
                if (brgys.isNotEmpty()) {
                    this.brgyList.clear()
                    this.brgyList.addAll(brgys)
                    brgyAdapter.updateList(brgys)
                    brgyAdapter.notifyDataSetChanged()
                    enableView(brgyInputEdit, true)
                }
            }
        })

        viewModel.isRequestEmailOTP.observe(this, Observer {
            it?.let { processing ->
                if (processing) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // toMutableList hands the adapter a copy, while retailerTypeList is refilled separately.
        retailerTypeViewModel.retailerType.observe(this, Observer { retailerTypes ->
            retailerTypes?.let { rTypes ->
                if (rTypes.isNotEmpty()) {
                    this.retailerTypeList.clear()
                    this.retailerTypeList.addAll(rTypes)
                    retailerTypeAdapter.updateList(rTypes.toMutableList())
                    retailerTypeAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * The adapter wraps retailerTypeList, the same list object the retailer-type observer refills.
     */
    private fun setupTypeRetailerTypeSpinner() {
        retailerTypeAdapter =
            RetailerTypeAdapter(this, android.R.layout.simple_list_item_1, retailerTypeList)
        spinnerProfileRetailerType.setAdapter(retailerTypeAdapter)
        spinnerProfileRetailerType.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Both branches read the name of the item at the chosen position, so any selection
                // replaces the session value copied in setupProfile.
                if (position == 0) {
                    val data = (parent?.getItemAtPosition(position)) as RetailerTypeData
                    selectedRetailerType = data.retailerType.name
                }
                if (position > 0) {
                    val data = (parent?.getItemAtPosition(position)) as RetailerTypeData
                    selectedRetailerType = data.retailerType.name
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }

    }


    /**
     * Waits 1500 ms, then shows the success dialog and hides the progress dialog; the success
     * dialog's own two-second timer then closes it.
     */
    private fun authSuccess() {

        Handler().postDelayed({
            successDialog.show()
            progressDialog.dismiss()
        }, 1500)
    }


    /**
     * Order matters: all three fields are disabled first. Province is re-enabled on a timer, while
     * municipality and barangay are re-enabled only by their observers once data arrives.
     */
    private fun initAddressMethods() {
        disableViews()
        initProvinceTW()
        initMuniTW()
        initBrgyTW()
    }

    private fun disableViews() {
        enableView(provInputEdit, false)
        enableView(muniInputEdit, false)
        enableView(brgyInputEdit, false)
    }

    private fun initProvinceTW() {

        // The province field becomes usable 5500 ms after address mode opens, whether or not
        // provinces have loaded by then.
        Handler().postDelayed({
            enableView(provInputEdit, true)
        }, 5500)

        provAdapter = LocationAdapter(this, android.R.layout.simple_list_item_1, provList)
        provInputEdit.setAdapter(provAdapter)
        // A threshold of 1 makes suggestions appear after the first typed character.
        provInputEdit.threshold = 1
        provInputEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && provInputEdit.length() < 1) {
                provInput.showDropDown()
            }
        }
        provInputEdit.setOnClickListener {
            provInputEdit.showDropDown()
        }
        // Picking a province clears the municipality, barangay and postal code, which belonged to
        // the old province, then loads municipalities for the new province code.
        provInputEdit.setOnItemClickListener { parent, _, position, _ ->
            provInputEdit.error = null
            provSelected = true
            val data = parent.getItemAtPosition(position) as LocationData
            provInputEdit.setText(data.info.name)
            provInputEdit.dismissDropDown()

            if (muniInputEdit.stringValue().isNotBlank()) {
                muniInputEdit.setText("")
            }
            if (brgyInputEdit.stringValue().isNotBlank()) {
                brgyInputEdit.setText("")
            }

            postalCode.setText("")
            provID = data.info.code
            locViewModel.getMunis("", provID)

        }

        provInputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(
                charData: CharSequence, start: Int, before: Int, count: Int
            ) {
                // A change that removes characters and leaves the field empty reloads the full
                // province list.
                if (count == 0 && charData.isEmpty()) {
                    locViewModel.getProvinces()
                }

                // The setText in the item click above fires this callback once; the flag swallows
                // it so the picked name does not start a new search or disable the municipality
                // field.
                if (provSelected) {
                    provSelected = false
                    return
                }

                if (charData.isNotEmpty()) {
                    locViewModel.getProvinces(charData.toString())
                } else if (charData.isEmpty()) {
                    locViewModel.getProvinces()
                }
                // Any typed change to the province disables the municipality field until a fresh
                // municipality list arrives.
                enableView(muniInputEdit, false)

            }

            override fun afterTextChanged(editable: Editable) {

            }

            private val timer by lazy { Timer() }
        })


    }

    private fun initMuniTW() {
        muniAdapter = LocationAdapter(this, android.R.layout.simple_list_item_1, muniList)
        muniInputEdit.setAdapter(muniAdapter)
        muniInputEdit.threshold = 1
        muniInputEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && muniInputEdit.length() < 1) {
                muniInput.showDropDown()
            }
        }
        muniInputEdit.setOnClickListener {
            muniInputEdit.showDropDown()
        }
        // Picking a municipality clears the barangay field and loads barangays using both the
        // province and municipality codes.
        muniInputEdit.setOnItemClickListener { parent, _, position, rowId ->
            muniInputEdit.error = null
            muniSelected = true
            val data = parent.getItemAtPosition(position) as LocationData
            muniInputEdit.setText(data.info.name)
            muniInputEdit.dismissDropDown()

            if (brgyInputEdit.stringValue().isNotBlank()) {
                brgyInputEdit.setText("")
            }
            muniID = data.info.code
            locViewModel.getBrgys("", provID, muniID)
        }

        muniInputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charData: CharSequence, start: Int, before: Int, count: Int) {
                // Skips the one change caused by the programmatic setText of a picked
                // municipality.
                if (muniSelected) {
                    muniSelected = false
                    return
                }


                // Searches municipalities within provID; empty text triggers no request.
                if (charData.isNotEmpty()) {
                    locViewModel.getMunis(charData.toString(), provID)
                    enableView(brgyInputEdit, false)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}

            private val timer by lazy { Timer() }
        })

    }

    private fun initBrgyTW() {
        brgyAdapter = LocationAdapter(this, android.R.layout.simple_list_item_1, brgyList)
        brgyInputEdit.setAdapter(brgyAdapter)
        brgyInputEdit.threshold = 1
        brgyInputEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && brgyInputEdit.length() < 1) {
                brgyInput.showDropDown()
            }
        }
        brgyInputEdit.setOnClickListener {
            brgyInputEdit.showDropDown()
        }
        brgyInputEdit.setOnItemClickListener { parent, _, position, rowId ->
            brgyInputEdit.error = null
            brgySelected = true
            val data = parent.getItemAtPosition(position) as LocationData
            brgyInputEdit.setText(data.info.name)
            // Moves the cursor to the end of the picked name.
            brgyInputEdit.setSelection(data.info.name.length)
            brgyInputEdit.dismissDropDown()
            // Unlike the other levels, the barangay is identified by data.id rather than
            // info.code.
            brgyID = data.id
            postalCode.error = null
            // The postal code is taken from the picked barangay's zip code.
            postalCode.setText(data.info.zipCode)
        }

        brgyInputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charData: CharSequence, start: Int, before: Int, count: Int) {

                // A count of 0 means characters were removed, not added. If that leaves the field
                // empty, all barangays for the municipality are reloaded; otherwise the deletion
                // is ignored. For example, deleting from "Sa" to "S" returns without a search.
                if (count == 0 && charData.isEmpty()) {
                    locViewModel.getBrgys("", provID, muniID)
                } else if (count == 0) {
                    return
                }

                if (brgySelected) {
                    brgySelected = false
                    return
                }

                if (charData.isNotEmpty()) {
                    locViewModel.getBrgys(charData.toString(), provID, muniID)
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

    }

    /**
     * All four flags are set together so a disabled view neither takes focus nor reacts to taps.
     */
    private fun enableView(v: View, isEnabled: Boolean) {
        v.isFocusable = isEnabled
        v.isFocusableInTouchMode = isEnabled
        v.isClickable = isEnabled
        v.isEnabled = isEnabled
    }

    private fun attachActions() {
        saveBtn.setOnClickListener {

            // The email pattern is checked only when the field is not blank, so an empty email
            // passes this step.
            if (emailAddress.text.toString().trim().isNotEmpty()) {
                if (!isValidEmail(emailAddress.stringValue())) {
                    emailAddress.error = "Invalid Email"
                    return@setOnClickListener
                }
            }


            // Navigation happens only when the validator accepts the first and last names.
            if (formValidator.isFormValid()) {
                // PROFILE and EMAIL send the same five values; OTP_TYPE tells ProfileOTP which
                // kind of change to confirm.
                when (SEND_OTP_TYPE) {
                    "PROFILE" -> {
                        startActivity<ProfileOTP>(
                            OTP_TYPE to "PROFILE",

                            FIRST_NAME to firstName.stringValue(),
                            MIDDLE_NAME to middleInitial.stringValue(),
                            LAST_NAME to lastName.stringValue(),
                            EMAIL to emailAddress.stringValue(),
                            RETAILER_TYPE to selectedRetailerType
                        )
                        finish()
                    }
                    "EMAIL" -> {
                        startActivity<ProfileOTP>(
                            OTP_TYPE to "EMAIL",

                            FIRST_NAME to firstName.stringValue(),
                            MIDDLE_NAME to middleInitial.stringValue(),
                            LAST_NAME to lastName.stringValue(),
                            EMAIL to emailAddress.stringValue(),
                            RETAILER_TYPE to selectedRetailerType
                        )
                        finish()
                    }
                    "ADDRESS" -> {
                        // Checks the fields in order and toasts only the first one that is empty;
                        // the postal code is not checked.
                        if (addressNames.text.isNullOrEmpty()) {
                            toast("Street field is required")
                        } else if (provInputEdit.text.isNullOrEmpty()) {
                            toast("Select Required Field: Province")
                        } else if (muniInputEdit.text.isNullOrEmpty()) {
                            toast("Select Required Field: City/Municipality")
                        } else if (brgyInputEdit.text.isNullOrEmpty()) {
                            toast("Select Required Field: Barangay")
                        } else {
                            startActivity<ProfileOTP>(
                                OTP_TYPE to "ADDRESS",

                                FIRST_NAME to firstName.stringValue(),
                                MIDDLE_NAME to middleInitial.stringValue(),
                                LAST_NAME to lastName.stringValue(),
                                EMAIL to emailAddress.stringValue(),
                                RETAILER_TYPE to selectedRetailerType,
                                STREET to addressNames.stringValue(),
                                PROVINCE to provInputEdit.stringValue(),
                                CITY to muniInputEdit.stringValue(),
                                BRGY to brgyInputEdit.stringValue(),
                                POSTAL to postalCode.stringValue(),
                                ADDRESS_ID to addressID
                            )
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * The emptiness check runs before the platform's email regex is applied.
     */
    fun isValidEmail(target: CharSequence): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * super.onBackPressed finishes this activity, and NavigationActivity is then started as a
     * fresh task in its place.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
