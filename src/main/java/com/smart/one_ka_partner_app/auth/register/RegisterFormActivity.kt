/*
 * Collects the first part of a registration form and passes it on as a RegData bundle to
 * RegisterFormPart2Activity. init reads the required "SignUpFormActivity.MIN" extra, builds the
 * view models, adapters and listeners, and then asks for provinces and retailer types. LiveData
 * observers copy each non-empty result into the backing lists and adapters, and they re-enable the
 * next address field. The prov, muni and brgy fields form a cascade: picking one entry clears the
 * fields below it and asks for their lists using the picked code, while typing disables the lower
 * fields until new results arrive. The muni and brgy watchers delay their lookups through Timers
 * that onDestroy cancels.
 */
package com.smart.one_ka_partner_app.auth.register

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.location.LocationAdapter
import com.smart.one_ka_partner_app.auth.location.LocationViewModel
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.extensions.hasPermission
import com.smart.one_ka_partner_app.extensions.requestPermission
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.LocationData
import com.smart.one_ka_partner_app.models.RegData
import com.smart.one_ka_partner_app.models.RetailerTypeData
import com.smart.one_ka_partner_app.utils.FormValidator
import com.smart.one_ka_partner_app.utils.StringHelper

import kotlinx.android.synthetic.main.activity_register_form.*

import java.util.Calendar
import java.util.Timer

import kotlin.concurrent.timerTask

class RegisterFormActivity : ChildActivity() {

    val TAG: String = RegisterFormActivity::class.java.simpleName
    /**
     * Indeterminate dialog that cannot be cancelled, shown and dismissed by the authProcessing
     * observer in subscribeUi.
     */
    private lateinit var progressDialog: MaterialDialog
    private lateinit var formValidator: FormValidator

    /**
     * Value of the "SignUpFormActivity.MIN" extra, shown in minText and passed as the fifth
     * RegData argument in createModel.
     */
    private lateinit var min: String

    private lateinit var locViewModel: LocationViewModel
    private lateinit var retailerTypeViewModel: RetailerTypeViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Blank string shared by the selection flags below: each flag is set by an item click just
     * before setText, so the watcher skips exactly that one programmatic text change and clears
     * the flag.
     */
    private var birthDateData: String = ""

    private val types: MutableList<String> = mutableListOf()

    private lateinit var retailerTypeAdapter: RetailerTypeAdapter
    private lateinit var provAdapter: LocationAdapter
    private lateinit var muniAdapter: LocationAdapter
    private lateinit var brgyAdapter: LocationAdapter

    private var retailerTypeList: MutableList<RetailerTypeData> = mutableListOf()
    private var provList: MutableList<LocationData> = mutableListOf()
    private var muniList: MutableList<LocationData> = mutableListOf()
    private var brgyList: MutableList<LocationData> = mutableListOf()

    /**
     * Blank string shared by the ID fields below: they hold the code of the last picked entry and
     * are read by the later lookups, so muni and brgy queries use whatever prov and muni were
     * picked most recently.
     */
    private var provSelected = false
    private var muniSelected = false
    private var brgySelected = false
    private var reTypeSelected = false

    private var retailerTypeID = ""
    private var provID = ""
    private var muniID = ""
    private var brgyID = ""

    /**
     * Delay in milliseconds between the last keystroke in the muni or brgy field and its lookup.
     */
    private val addressCallDelay = 2000.toLong()

    /**
     * Holders for the most recent Timer of each watcher, so onDestroy can cancel a lookup that is
     * still waiting.
     */
    private var muniTimer: Timer? = null
    private var brgyTimer: Timer? = null

    /**
     * Set by the spinner listener to the selected entry's name and used by createModel.
     */
    var selectedRetailerType = ""
    var selectedProvince = ""
    var selectedCity = ""
    var selectedBrgy = ""

    /**
     * Request code shared by checkPermissionForLocation and onRequestPermissionsResult.
     */
    private val mapReqCode = 1111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_form)

        firebaseAnalytics = Firebase.analytics
        // If the extra is missing, finish() is called but the rest of init still runs in this same
        // call.
        init()
    }

    private fun init() {
        val minExtra = intent.getStringExtra("SignUpFormActivity.MIN")
        if (minExtra != null) {
            min = minExtra
            minText.text = min
        } else {
            Toast.makeText(this, "Oops something went wrong", Toast.LENGTH_SHORT).show()
            finish()
        }

        // ViewModelProviders scopes both view models to this activity, so they and their LiveData
        // survive a configuration change.
        locViewModel = ViewModelProviders.of(this).get(LocationViewModel::class.java)
        retailerTypeViewModel = ViewModelProviders.of(this).get(RetailerTypeViewModel::class.java)

        // These are the fields that isFormValid checks when Next is pressed; middleInitial and
        // mobileNumber are not in the list.
        formValidator = FormValidator(
            mutableListOf(
                firstName,
                lastName,
                birthDate,
                addressNames,
                provInput,
                muniInput,
                brgyInput,
                postalCode
            )
        )

        // Order matters: the observers registered in subscribeUi use adapters created by the next
        // two calls. LiveData only delivers values once the activity is started, which is after
        // onCreate returns, so the adapters exist by then. The two requests run last, after every
        // listener is in place.
        setDialogs()
        subscribeUi()
        setToolbar()
        setupTypeRetailerTypeSpinner()
        initAddressMethods()
        setEvents()

        locViewModel.getRegProvinces()
        retailerTypeViewModel.getRetailerType()
    }

    private fun setupTypeRetailerTypeSpinner() {
        retailerTypeAdapter = RetailerTypeAdapter(
            this, android.R.layout.simple_list_item_1, retailerTypeList
        )
        spinnerRetailerType2.adapter = retailerTypeAdapter
        spinnerRetailerType2.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                // Both branches do the same thing, so any selected position, including 0, stores
                // that entry's name.
                if (position == 0) {
                    val data = parent?.getItemAtPosition(position) as RetailerTypeData
                    selectedRetailerType = data.retailerType.name.toString()
                }
                if (position > 0) {
                    val data = parent?.getItemAtPosition(position) as RetailerTypeData
                    selectedRetailerType = data.retailerType.name.toString()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    // Rejects input that contains surrogate characters such as emoji
    val filter: InputFilter = object : InputFilter {
        // Returning "" drops the whole inserted chunk, and returning null keeps it unchanged.
        // Character.getType reports SURROGATE for either half of a pair, so pasting "ab" followed
        // by one emoji rejects all three characters, not just the emoji.
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (index in start until end) {
                if (Character.getType(source[index]) == Character.SURROGATE.toInt()) {
                    return ""
                }
            }
            return null
        }
    }

    private fun subscribeUi() {
        locViewModel.authProcessing.observe(this, Observer {
            it?.let {
                // A true value shows the progress dialog and a false value hides it; null is
                // ignored.
                if(it) progressDialog.show() else progressDialog.dismiss()
            }
        })

        locViewModel.toastMessage.observe(this, Observer {
            it?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        // Each list observer replaces its list only when the result is non-empty, so an empty
        // response leaves the previous suggestions in place.
        retailerTypeViewModel.retailerType.observe(this, Observer {
            it?.let {
                if(it.isNotEmpty()) {
                    retailerTypeList.clear()
                    retailerTypeList.addAll(it)
                    retailerTypeAdapter.updateList(it)
                    retailerTypeAdapter.notifyDataSetChanged()
                }
            }
        })

        locViewModel.provinces.observe(this, Observer {
            it?.let {
                if(it.isNotEmpty()) {
                    provList.clear()
                    provList.addAll(it)
                    provAdapter.updateList(it)
                    provAdapter.notifyDataSetChanged()
                }
            }
        })
        locViewModel.munis.observe(this, Observer {
            it?.let {
                if(it.isNotEmpty()) {
                    muniList.clear()
                    muniList.addAll(it)
                    muniAdapter.updateList(it)
                    muniAdapter.notifyDataSetChanged()

                    // This is the only place muniInput is turned back on after the prov watcher
                    // disables it; brgyInput works the same way in the next observer.
                    enableView(muniInput, true)
                }
            }
        })
        locViewModel.brgys.observe(this, Observer {
            it?.let {
                if(it.isNotEmpty()) {
                    brgyList.clear()
                    brgyList.addAll(it)
                    brgyAdapter.updateList(it)
                    brgyAdapter.notifyDataSetChanged()

                    enableView(brgyInput, true)
                }
            }
        })
    }

    private fun setToolbar() {
        toolbarTitle.text = "Register your Retailer SIM"
        toolbarBack.setOnClickListener { onBackPressed() }
    }

    private fun setEvents() {
        nextBtn.setOnClickListener {
            if (formValidator.isFormValid() && spinnerRetailerType2.selectedItemPosition in retailerTypeList.indices) {
                    // Every empty required field gets its error first. The selected spinner
                    // position indexes retailerTypeList directly, so nothing happens until the
                    // list is loaded. A null id on the selected entry throws at the !!.
                    this.startActivityTransition(RegisterFormPart2Activity::class.java, Bundle().also { data ->
                        val regData = createModel()
                        // This overwrites the retailer type that createModel took from
                        // selectedRetailerType, using the list entry at the spinner position.
                        regData.retailerType = retailerTypeList[spinnerRetailerType2.selectedItemPosition].retailerType.name.toString()
                        retailerTypeID = retailerTypeList[spinnerRetailerType2.selectedItemPosition].id!!
                        // putSerializable needs RegData to be Serializable; the next screen reads
                        // it back under REG_MODEL.
                        data.putSerializable(REG_MODEL, regData)
                    })
            }
        }

        birthDate.setOnClickListener {
            setDate()
        }
    }

    private fun setDate() {
        // This Calendar is reused below for the maximum date, after it has supplied the initial
        // picker values.
        val currentDate = Calendar.getInstance()
        val year = currentDate.get(Calendar.YEAR)
        val month = currentDate.get(Calendar.MONTH)
        val day = currentDate.get(Calendar.DAY_OF_MONTH)
        val datePicker = DatePickerDialog(
            this, AlertDialog.THEME_HOLO_LIGHT, DatePickerDialog.OnDateSetListener { view, y, m, d ->
                val dat = "${m+1} $d $y"
                val data = StringHelper.parseDate("MM dd yyyy", "MM/dd/yyyy", dat)
                birthDate.setText(StringHelper.parseDate("MM/dd/yyyy", "yyyy-MM-dd", data))
                birthDate.error = null
            }, year-30, month, day)
        datePicker.show()

        // set changes only the date fields, so the limit is 31 December 2010 at the current time
        // of day; it is applied after show().
        currentDate.set(2010, Calendar.DECEMBER, 31)
        datePicker.datePicker.maxDate = currentDate.timeInMillis
    }

    private fun createModel(): RegData {
        // The arguments are positional. The mobile number gets a leading "0", so a typed "123" is
        // stored as "0123".
        return RegData(
            firstName.stringValue(), middleInitial.stringValue(),
            lastName.stringValue(), birthDate.stringValue(),
            min, "0".plus(mobileNumber.stringValue()),
            "", "", "",
            selectedRetailerType, "", addressNames.stringValue(),
            brgyInput.stringValue(), provInput.stringValue(),
            muniInput.stringValue(), postalCode.stringValue(),
            "", "", false, ""
        )
    }

    /**
     * Position 0, or -1 when the spinner is empty, counts as no choice: it sets an error on the
     * spinner and returns false.
     */
    private fun areSpinnersGood() : Boolean {
        return (
                if (spinnerRetailerType2.selectedItemPosition < 1) {
                    spinnerRetailerType2.error = "Please select a retailer type"
                    false
                } else true
                )
    }

    /*
        Address related
     */

    private fun initAddressMethods() {
        // All three address fields start disabled: prov is enabled by a delayed handler, and muni
        // and brgy are enabled by their observers.
        disableViews()
        initProvinceTW()
        initMuniTW()
        initBrgyTW()
    }

    private fun disableViews() {
        enableView(provInput, false)
        enableView(muniInput, false)
        enableView(brgyInput, false)
    }

    private fun initProvinceTW() {
        // The no-argument Handler binds to the UI thread's looper here. prov is enabled after 5500
        // ms whether or not the provinces have arrived.
        Handler().postDelayed({
            enableView(provInput, true)
        }, 5500)

        provAdapter = LocationAdapter(
            this, android.R.layout.simple_list_item_1, provList
        )
        provInput.setAdapter(provAdapter)
        // Suggestions appear after one typed character, and a click shows the list even when the
        // field is empty.
        provInput.threshold = 1
        provInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, focused: Boolean) {
                if (focused) {
                    provInput.length()
                }
            }
        }
        provInput.setOnClickListener { provInput.showDropDown() }
        provInput.setOnItemClickListener { parent, view, position, l ->
            provInput.error = null
            // The flag must be set before setText so that the watcher treats this change as a
            // pick, not as typing.
            provSelected = true
            val data = parent.getItemAtPosition(position) as LocationData

            provInput.setText(data.info.name)
            provInput.dismissDropDown()

            // Clearing muni and brgy fires their watchers. For example, muni sees empty text
            // without focus, so it makes no request but still disables brgyInput.
            if (muniInput.stringValue().isNotBlank()) {
                muniInput.setText("")
            }

            if (brgyInput.stringValue().isNotBlank()) {
                brgyInput.setText("")
            }

            provID = data.info.code
            // An empty filter with the new prov code asks for the full muni list of that prov.
            locViewModel.getRegMunis("", provID)
        }

        provInput.addTextChangedListener(object : TextWatcher {
            val timer = Timer()
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Clearing the field reloads the full province list.
                if (count == 0 && charSequence.isEmpty()) {
                    locViewModel.getRegProvinces()
                }

                if (provSelected) {
                    provSelected = false
                    timer.cancel()
                } else {
                    if (charSequence.isNotEmpty()) {
                                // Typing here queries at once on every change, with no Timer
                                // delay, unlike muni and brgy.
                                locViewModel.getRegProvinces(charSequence.toString())
                    } else {
                        if (charSequence.isEmpty()) {
                            locViewModel.getRegProvinces()
                        }
                    }

                    // Any typed change disables muniInput until the munis observer gets a
                    // non-empty result.
                    enableView(muniInput, false)
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }

    private fun initMuniTW() {
        muniAdapter = LocationAdapter(
            this, android.R.layout.simple_list_item_1, muniList
        )
        muniInput.setAdapter(muniAdapter)
        muniInput.threshold = 1
        muniInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, focused: Boolean) {
                if (focused) {
                    muniInput.length()
                }
            }
        }

        muniInput.setOnClickListener { muniInput.showDropDown() }
        muniInput.setOnItemClickListener { parent, view, position, l ->
            muniInput.error = null
            muniSelected = true
            val data = parent.getItemAtPosition(position) as LocationData

            muniInput.setText(data.info.name)
            muniInput.dismissDropDown()

            if (brgyInput.stringValue().isNotBlank()) {
                brgyInput.setText("")
            }

            muniID = data.info.code
            locViewModel.getRegBrgys("", provID, muniID)
        }

        muniInput.addTextChangedListener(object : TextWatcher {
            // Declared var so that each new lookup can replace the Timer it has just cancelled.
            var timer = Timer()
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (count == 0 && charSequence.isEmpty()) {
                    timer.cancel()
                }

                // A change caused by an item pick cancels any pending typed lookup and makes no
                // request.
                if (muniSelected) {
                    muniSelected = false
                    timer.cancel()
                } else {
                    if (charSequence.isNotEmpty()) {
                        // A cancelled Timer cannot be reused, so a new one is started for each delayed lookup
                        timer.cancel()
                        timer = Timer()
                        // Keeping the latest Timer here lets onDestroy cancel a lookup that has
                        // not run yet.
                        muniTimer = timer
                        // For example, typing "a" and then "ab" within 2000 ms cancels the first
                        // task, so only one request runs, 2000 ms after the last keystroke.
                        // TimerTask runs on the Timer's own thread, so the view-model call is
                        // posted back with runOnUiThread.
                        timer.schedule(timerTask {
                            runOnUiThread {
                                locViewModel.getRegMunis(charSequence.toString(), provID)
                            }
                        }, addressCallDelay)
                    } else {
                        // Empty text fetches the full list only while the field has focus, so
                        // clears made by the prov pick make no request.
                        if (charSequence.isEmpty() && muniInput.hasFocus()) {
                            locViewModel.getRegMunis("", provID)
                        }
                    }


                    // brgyInput stays disabled until the brgys observer gets a non-empty result.
                    enableView(brgyInput, false)
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }

    private fun initBrgyTW() {
        brgyAdapter = LocationAdapter(
            this, android.R.layout.simple_list_item_1, brgyList
        )
        brgyInput.setAdapter(brgyAdapter)
        brgyInput.threshold = 1
        brgyInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, focused: Boolean) {
                if (focused) {
                    brgyInput.length()
                }
            }
        }

        brgyInput.setOnClickListener { brgyInput.showDropDown() }
        brgyInput.setOnItemClickListener { parent, view, position, l ->
            brgyInput.error = null
            brgySelected = true
            val data = parent.getItemAtPosition(position) as LocationData

            brgyInput.setText(data.info.name)
            // This moves the caret to the end of the inserted name.
            brgyInput.setSelection(data.info.name.length)
            brgyInput.dismissDropDown()

            // Unlike prov and muni, which store info.code, the brgy pick stores the entry's id.
            brgyID = data.id

            postalCode.error = null
            // Picking a brgy fills postalCode from the entry's zipCode and clears its error.
            postalCode.setText(data.info.zipCode)
        }

        brgyInput.addTextChangedListener(object : TextWatcher {
            var timer = Timer()
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (count == 0 && charSequence.isEmpty()) {
                    timer.cancel()
                }

                if (brgySelected) {
                    brgySelected = false
                    timer.cancel()
                } else {
                    if (charSequence.isNotEmpty()) {
                        // A cancelled Timer cannot be reused, so a new one is started for each delayed lookup
                        timer.cancel()
                        timer = Timer()
                        brgyTimer = timer
                        timer.schedule(timerTask {
                            runOnUiThread {
                                // provID and muniID are read when the task runs, after the 2000 ms
                                // delay, not when the key was pressed.
                                locViewModel.getRegBrgys(charSequence.toString(), provID, muniID)
                            }
                        }, addressCallDelay)
                    } else {
                        if (charSequence.isEmpty() && brgyInput.hasFocus()) {
                            locViewModel.getRegBrgys("", provID, muniID)
                        }
                    }


                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }

    private fun enableView(view: View, isEnabled: Boolean) {
        // Disabling also removes focusability and clickability, so the field can neither be tapped
        // nor reached by keyboard focus.
        view.isFocusable = isEnabled
        view.isFocusableInTouchMode = isEnabled
        view.isClickable = isEnabled
        view.isEnabled = isEnabled
    }

    private fun isGPSEnabled() : Boolean {
        // This returns false at once while the dialog is still open, so the user's choice never
        // changes the result. "Go to Settings" opens the location settings screen, and "Cancel"
        // acts like Back.
        return if(!isLocationEnabled()) {
            MaterialDialog.Builder(this)
                .title("Location Service")
                .content("Location Service or GPS must be turned on to continue.")
                .cancelable(true)
                .positiveText("Go to Settings")
                .negativeText("Cancel")
                .positiveColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .negativeColor(ContextCompat.getColor(this, R.color.text_gray))
                .onPositive { _, _ ->
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
                .onNegative { _, _ ->
                    this.onBackPressed()
                }
                .show()
            false
        }
        else true
    }

    private fun isLocationEnabled() : Boolean {
        // From API 28, LocationManager reports the switch directly. Before that the secure
        // LOCATION_MODE setting is read, and a missing value defaults to 0, which is
        // LOCATION_MODE_OFF, so the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return lm.isLocationEnabled
        } else {
            val mode = Settings.Secure.getInt(
                this.contentResolver, Settings.Secure.LOCATION_MODE,
                0
            )
            return mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    private fun checkPermissionForLocation() : Boolean {
        var permissionGranted = false
        // Fine location is requested first, and coarse is checked only once fine is held. The
        // result is true only when both are already granted; after a request it returns false, and
        // the answer arrives later in onRequestPermissionsResult.
        if(!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, mapReqCode)
        } else {
            if(!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, mapReqCode)
            } else {
                permissionGranted = true
            }
        }

        return permissionGranted
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is read, and only for mapReqCode with a non-empty array.
        if (requestCode == mapReqCode && grantResults.isNotEmpty()) {
            val granted = grantResults[0]
        }
    }

    override fun onDestroy() {
        // Cancelling discards tasks that are still scheduled, so no delayed lookup runs after the
        // activity is gone.
        muniTimer?.cancel()
        brgyTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Key under which the RegData is passed to RegisterFormPart2Activity.
         */
        const val REG_MODEL = "RegisterFormActivity.REG_MODEL"
    }
}
