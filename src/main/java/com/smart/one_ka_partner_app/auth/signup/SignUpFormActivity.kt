/*
 * Collects a partner's name, mobile number and a three-level address, then passes the entries to
 * SignUpConfirmActivity. Province, municipality and barangay are autocomplete fields chained
 * through LocationViewModel: picking a province requests its municipalities, and picking a
 * municipality requests its barangays. Each LiveData observer fills the matching adapter and
 * enables the next field. Typed province text is delayed by a Timer before a filtered request is
 * made, and per-field flags let each text watcher skip the change caused by its own item click.
 * init must keep its order, because observers and listeners use the dialog and adapters it
 * creates.
 */
package com.smart.one_ka_partner_app.auth.signup

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.location.LocationAdapter
import com.smart.one_ka_partner_app.auth.location.LocationViewModel
import com.smart.one_ka_partner_app.extensions.mobileTextChanged
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.LocationData
import com.smart.one_ka_partner_app.models.SignUpData
import com.smart.one_ka_partner_app.utils.FormValidator
import kotlinx.android.synthetic.main.activity_signup_form.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.Timer
import java.util.TimerTask

class SignUpFormActivity : AppCompatActivity() {

    /**
     * Backing lists handed to the adapters; the observers clear and refill them each time a
     * non-empty result arrives.
     */
    private var provList = mutableListOf<LocationData>()
    private var muniList = mutableListOf<LocationData>()
    private var brgyList = mutableListOf<LocationData>()

    private lateinit var provAdapter: LocationAdapter
    private lateinit var muniAdapter: LocationAdapter
    private lateinit var brgyAdapter: LocationAdapter

    /**
     * Ids of the chosen items; provID is reused for both the municipality and the barangay
     * request, so it must be set before a municipality is picked.
     */
    private var provID = ""
    private var muniID = ""
    private var brgyID = ""
    /**
     * Set by an item click just before its setText, so the field's text watcher can treat the next
     * change as that echo and reset the flag.
     */
    private var muniSelected = false
    private var brgySelected = false
    private var provSelected = false

    private lateinit var progressDialog: MaterialDialog
    private lateinit var formValidator: FormValidator
    lateinit var locViewModel: LocationViewModel
    /**
     * Wait in milliseconds between the last keystroke and the delayed lookup.
     */
    val addressCallDelay = 2000.toLong()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_form)
        init()
    }

    private fun init() {
        // setDialogs runs before subscribeUi because the authProcessing observer shows and
        // dismisses progressDialog. LiveData delivers only once the activity is started, so the
        // adapters created later in initAddressMethods exist before any observer fires.
        // getProvinces is called last, after every field has its adapter.
        locViewModel = ViewModelProviders.of(this).get(LocationViewModel::class.java)
        formValidator = FormValidator(
            mutableListOf(
                firstName,
                lastName,
                mobileNumber,
                addressNames,
                provInput,
                muniInput,
                brgyInputEdit,
                postalCode
            )
        )
        setDialogs()
        subscribeUi()
        setToolbar()
        setEvents()
        initAddressMethods()
        locViewModel.getProvinces()
    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun subscribeUi() {
        // A null value is ignored, leaving the dialog as it was.
        locViewModel.authProcessing.observe(this, Observer {
            if (it != null) {
                if (it) progressDialog.show() else progressDialog.dismiss()
            }
        })

        locViewModel.toastMessage.observe(this, Observer {
            if (it != null) {
                toast(it)
            }
        })

        locViewModel.provinces.observe(this, Observer {
            if (it != null) {
                // An empty result is dropped, so the old list stays and the next field is not
                // enabled.
                if (it.isNotEmpty()) {
                    provList.clear()
                    provList.addAll(it)
                    provAdapter.updateList(it)
                    provInput.showDropDown()
                }
            }
        })

        locViewModel.munis.observe(this, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    muniList.clear()
                    muniList.addAll(it)
                    muniAdapter.updateList(it)
                    // The municipality field stays disabled until a non-empty list arrives for the
                    // chosen province.
                    enableView(muniInput, true)
                    muniInput.showDropDown()
                }
            }
        })

        locViewModel.brgys.observe(this, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    brgyList.clear()
                    brgyList.addAll(it)
                    brgyAdapter.updateList(it)
                    enableView(brgyInputEdit, true)
                    brgyInputEdit.showDropDown()
                }
            }
        })
    }

    private fun setToolbar() {
        toolbarTitle.text = "Sign Up"
        toolbarBack.setOnClickListener { onBackPressed() }
    }

    private fun setEvents() {
        mobileNumber.mobileTextChanged()
        nextBtn.setOnClickListener {
            // The validator covers every required field except middleInitial, which may be left
            // blank.
            if (!formValidator.isFormValid()) return@setOnClickListener

            // Checks only the length: a 9-character entry such as 912345678 is rejected, and a
            // 10-character one passes.
            if (mobileNumber.stringValue().length < 10) {
                mobileNumber.error =  "Enter correct mobile number"
                return@setOnClickListener
            }
            // The built SignUpData travels as an intent extra under SIGN_UP_MODEL.
            startActivity<SignUpConfirmActivity>(SIGN_UP_MODEL to createModel())
        }
    }

    private fun createModel(): SignUpData {
        // The arguments are positional, so their order is exactly what SignUpData receives;
        // barangay comes before province and municipality here.
        return SignUpData(
            firstName.stringValue(),
            middleInitial.stringValue(),
            lastName.stringValue(),
            mobileNumber.stringValue(),
            addressNames.stringValue(),
            brgyInputEdit.stringValue(),
            provInput.stringValue(),
            muniInput.stringValue(),
            postalCode.stringValue()
        )
    }

    private fun initAddressMethods() {
        // Municipality and barangay start locked; each observer unlocks its field once data for
        // the parent choice arrives.
        disableViews()
        initProvinceTW()
        initMuniTW()
        initBrgyTW()
    }

    private fun disableViews() {
        enableView(muniInput, false)
        enableView(brgyInputEdit, false)
    }

    private fun initProvinceTW() {

        provAdapter = LocationAdapter(this, android.R.layout.simple_list_item_1, provList)
        provInput.setAdapter(provAdapter)
        // A threshold of 1 starts filtering after one character. The focus and click listeners
        // below open the full list while the field is empty.
        provInput.threshold = 1

        provInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && provInput.length() < 1) {
                provInput.showDropDown()
            }
        }

        provInput.setOnClickListener {
            if (provInput.hasFocus() && provInput.length() < 1) {
                provInput.showDropDown()
            }
        }

        provInput.setOnItemClickListener { parent, _, position, _ ->
            provInput.error = null
            provSelected = true
            // Reads the item from the adapter view's own data rather than provList, so it matches
            // what the dropdown showed.
            val itemAtPosition = parent.getItemAtPosition(position) as LocationData
            provInput.setText(itemAtPosition.info.name)
            // Moves the cursor to the end of the inserted name.
            provInput.setSelection(itemAtPosition.info.name.length)
            provInput.dismissDropDown()
            // A new province clears any chosen municipality and barangay. The cleared municipality
            // text fires its watcher, which disables the barangay field.
            if (muniInput.stringValue().isNotBlank()) {
                muniInput.setText("")
            }
            if (brgyInputEdit.stringValue().isNotBlank()) {
                brgyInputEdit.setText("")
            }
            provID = itemAtPosition.id
            // The empty first argument asks for every municipality of the province, with no text
            // filter.
            locViewModel.getMunis("", provID)
        }

        provInput.addTextChangedListener(object : TextWatcher {
            // One Timer per watcher. Cancelling and replacing it on each keystroke means only the
            // last keystroke's task runs.
            private var timer = Timer()

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                // When the field is cleared, count is 0 and the text is empty, so the unfiltered
                // province list is reloaded.
                if (count == 0 && charSequence.isEmpty()) {
                    locViewModel.getProvinces()
                }

                // Consumes the echo from setText in the item click, so choosing a province does
                // not start a filtered search.
                if (provSelected) {
                    timer.cancel()
                    provSelected = false
                    return
                }

                // Typing "Ce" quickly schedules a task for "C" and then replaces it, so only
                // getProvinces("Ce") is sent, 2000 ms after the last key. The task runs on a Timer
                // thread, so the call is posted back to the UI thread.
                if (charSequence.isNotEmpty()) {
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                locViewModel.getProvinces(charSequence.toString())
                            }
                        }
                    }, addressCallDelay)
                }
                else if (charSequence.isEmpty()) {
                    // An empty province locks the municipality field; it is re-enabled only when a
                    // new municipality list arrives.
                    enableView(muniInput, false)
                }
            }
        })
    }

    private fun initMuniTW() {

        muniAdapter = LocationAdapter(this, android.R.layout.simple_list_item_1, muniList)
        muniInput.setAdapter(muniAdapter)
        muniInput.threshold = 1

        muniInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && muniInput.length() < 1) {
                muniInput.showDropDown()
            }
        }

        muniInput.setOnClickListener {
            if (muniInput.hasFocus() && muniInput.length() < 1) {
                muniInput.showDropDown()
            }
        }

        muniInput.setOnItemClickListener { parent, _, position, _ ->
            muniInput.error = null
            muniSelected = true
            val itemAtPosition = parent.getItemAtPosition(position) as LocationData
            muniInput.setText(itemAtPosition.info.name)
            muniInput.setSelection(itemAtPosition.info.name.length)
            muniInput.dismissDropDown()
            if (brgyInputEdit.stringValue().isNotBlank()) {
                brgyInputEdit.setText("")
            }
            muniID = itemAtPosition.id
            // Uses the province id saved by the last province pick together with this
            // municipality's id.
            locViewModel.getBrgys("", provID, muniID)
        }

        muniInput.addTextChangedListener(object : TextWatcher {
            private var timer = Timer()

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                // Same selection echo guard as the province field: the setText from an item click
                // cancels the timer and clears the flag, so a later clear still disables barangays.
                if (muniSelected) {
                    timer.cancel()
                    muniSelected = false
                    return
                }

                if (charSequence.isNotEmpty()) {
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                            }
                        }
                    }, addressCallDelay)
                }
                else if (charSequence.isEmpty()) {
                    // An empty municipality locks the barangay field until a new barangay list
                    // arrives.
                    enableView(brgyInputEdit, false)
                }
            }
        })
    }

    private fun initBrgyTW() {

        brgyAdapter = LocationAdapter(this, android.R.layout.simple_list_item_1, brgyList)
        brgyInputEdit.setAdapter(brgyAdapter)
        brgyInputEdit.threshold = 1

        brgyInputEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && brgyInputEdit.length() < 1) {
                brgyInputEdit.showDropDown()
            }
        }

        brgyInputEdit.setOnClickListener {
            if (brgyInputEdit.hasFocus() && brgyInputEdit.length() < 1) {
                brgyInputEdit.showDropDown()
            }
        }

        brgyInputEdit.setOnItemClickListener { parent, _, position, _ ->
            brgyInputEdit.error = null
            brgySelected = true
            val itemAtPosition = parent.getItemAtPosition(position) as LocationData
            brgyInputEdit.setText(itemAtPosition.info.name)
            brgyInputEdit.setSelection(itemAtPosition.info.name.length)
            brgyInputEdit.dismissDropDown()
            brgyID = itemAtPosition.id
            postalCode.error = null
            // Choosing a barangay also fills the postal code from that item and clears any earlier
            // error on it.
            postalCode.setText(itemAtPosition.info.zipCode)
        }

        brgyInputEdit.addTextChangedListener(object : TextWatcher {
            private var timer = Timer()

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                // A change with count 0 removes characters without adding any. If text is left,
                // the watcher returns early, before the selection flag is checked.
                if (count == 0) {
                    if (charSequence.isNotEmpty()) {
                        return
                    }
                }

                // The item click's setText inserts the whole name, so count is above 0 and the
                // change reaches this echo guard.
                if (brgySelected) {
                    timer.cancel()
                    brgySelected = false
                    return
                }

                if (charSequence.isNotEmpty()) {
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                            }
                        }
                    }, addressCallDelay)
                }
            }
        })
    }

    /**
     * Setting all four flags keeps a locked field from taking focus, clicks or typing; passing
     * true undoes each of them.
     */
    fun enableView(v: View, isEnable: Boolean) {
        v.isFocusable = isEnable
        v.isFocusableInTouchMode = isEnable
        v.isClickable = isEnable
        v.isEnabled = isEnable
    }

    companion object {
        /**
         * Intent extra key under which SignUpFormActivity sends the SignUpData to
         * SignUpConfirmActivity.
         */
        const val SIGN_UP_MODEL = "SignUpFormActivity.SIGN_UP_MODEL"
    }
}
