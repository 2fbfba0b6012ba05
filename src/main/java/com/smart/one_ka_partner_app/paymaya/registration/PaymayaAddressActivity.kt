/*
 * Collects a present and a permanent address for the registration flow. Saved values from
 * PaymayaRegManager prefill the fields, and Next writes both addresses back to it, then opens
 * PaymayaValidIdSelectionActivity. init runs setup in a fixed order: it builds the validator and
 * view model, wires the click handlers and toolbar, then registers observers and creates both
 * country adapters. Only after that does it ask the view model to load countries. Both country
 * spinners share one Country list refreshed from CountryList, and when authSuccess turns true they
 * are locked at position 174 with listeners that record code and name into the selectedItem
 * fields.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.utils.FormValidator
import kotlinx.android.synthetic.main.activity_paymaya_address.*
import org.jetbrains.anko.startActivity

class PaymayaAddressActivity : AppCompatActivity() {

    /**
     * Single backing list handed to both adapters; the CountryList observer clears and refills it,
     * so both spinners index the same entries in the same order.
     */
    private val Country: MutableList<GenericDropDownPaymaya> = mutableListOf()
    private lateinit var GenericAdapter: GenericAdapter
    private lateinit var PermanentGenericAdapter: GenericAdapter
    private lateinit var viewModel: PaymayaRegViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Covers primary address, barangay, city, province and zip code only; secondary address and
     * every permanent field are checked by hand in the Next handler.
     */
    private lateinit var formValidator: FormValidator

    /**
     * Country codes and display names picked from the spinners. They stay empty unless authSuccess
     * attaches the listeners or the checkbox copies present into permanent, and in that case empty
     * strings are what gets saved.
     */
    var selectedItemPresentCountry = ""
    var selectedItemPermanentCountry = ""
    var selectedItemNamePresentCountry = ""
    var selectedItemNamePermanentCountry = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_address)
        init()
    }

    private fun init() {

        formValidator = FormValidator(
            mutableListOf(
                tvPrimaryAddress,
                tvBrgy,
                tvCityAddress,
                tvProvinceAddress,
                tvZipCodeAddress
            )
        )

        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        setEvents()
        setToolbar()
        subscribeUI()
        // Requested only after subscribeUI has registered the observers and assigned both
        // adapters, which the CountryList observer dereferences.
        viewModel.loadCountry()

        // Called before reading any saved value here, and called again in the Next handler before
        // writing.
        PaymayaRegManager.init(this)
        tvPrimaryAddress.setText(PaymayaRegManager.getPrimaryAddress().toString())
        tvSecondaryAddress.setText(PaymayaRegManager.getSecondaryAddress().toString())
        tvBrgy.setText(PaymayaRegManager.getBrgy().toString())
        tvCityAddress.setText(PaymayaRegManager.getCity().toString())
        tvProvinceAddress.setText(PaymayaRegManager.getProvince().toString())
        tvZipCodeAddress.setText(PaymayaRegManager.getZipCode().toString())

        tvPemanentAddressline1.setText(PaymayaRegManager.getPermanentAddress().toString())
        tvPemanentBarangay.setText(PaymayaRegManager.getPermanentBrgy().toString())
        tvPemanentCity.setText(PaymayaRegManager.getPermanentCity().toString())
        tvPemanentState.setText(PaymayaRegManager.getPermanentState().toString())
        tvPemanentZipcode.setText(PaymayaRegManager.getPermanentZipCode().toString())
        // Assigned last; it is read only in the Next handler, which cannot run until onCreate has
        // returned.
        firebaseAnalytics = Firebase.analytics


    }

    private fun setToolbar() {
        toolbarTitle.text = "Address"
        // Opens the personal-info screen as a new activity without finishing this one.
        toolbarBack.setOnClickListener { startActivity<PaymayaPersonalInfoActivity>() }
        toolbarCancel.setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            // NEW_TASK together with CLEAR_TASK empties the back stack, so after cancelling, Back
            // cannot reach any registration screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))
        // statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    private fun setEvents() {

        // Ticking hides the permanent section and copies present text and country into it.
        // Unticking shows the section and blanks the text fields but keeps the copied permanent
        // country code and name until the permanent spinner listener replaces them.
        checkboxAddress.setOnClickListener({
            if (checkboxAddress.isChecked) {

                linearlayout_permanent.visibility = View.GONE
                tvPemanentAddressline1.setText(tvPrimaryAddress.stringValue())
                tvPemanentBarangay.setText(tvBrgy.stringValue())
                tvPemanentCity.setText(tvCityAddress.stringValue())
                tvPemanentState.setText(tvProvinceAddress.stringValue())

                tvPemanentZipcode.setText(tvZipCodeAddress.stringValue())
                selectedItemPermanentCountry = selectedItemPresentCountry
                selectedItemNamePermanentCountry = selectedItemNamePresentCountry
            } else {
                linearlayout_permanent.visibility = View.VISIBLE
                tvPemanentAddressline1.setText("")
                tvPemanentBarangay.setText("")
                tvPemanentCity.setText("")
                tvPemanentState.setText("")
                tvPemanentZipcode.setText("")


            }
        })

        BtnNextPaymaya.setOnClickListener {

            // formValidator runs first, and anything it rejects stops here before the checks
            // below.
            if (!formValidator.isFormValid())
                return@setOnClickListener

            // Each of these sets an error, focuses the field and returns only when the field is
            // empty and hasValue() also returns true for it; otherwise flow continues.
            if (tvPrimaryAddress.length() < 1) {
                if (tvPrimaryAddress.hasValue()) {
                    tvPrimaryAddress.error = "Required Field"
                    tvPrimaryAddress.requestFocus()
                    return@setOnClickListener
                }
            }
            if (tvSecondaryAddress.length() < 1) {
                if (tvSecondaryAddress.hasValue()) {
                    tvSecondaryAddress.error = "Required Field"
                    tvSecondaryAddress.requestFocus()
                    return@setOnClickListener
                }
            }
            if (tvBrgy.length() < 1) {
                if (tvBrgy.hasValue()) {
                    tvBrgy.error = "Required Field"
                    tvBrgy.requestFocus()
                    return@setOnClickListener
                }
            }
            if (tvCityAddress.length() < 1) {
                if (tvCityAddress.hasValue()) {
                    tvCityAddress.error = "Required Field"
                    tvCityAddress.requestFocus()
                    return@setOnClickListener
                }
            }

            // Records the checkbox state as the string checked or uncheck, saved alongside the
            // address.
            var checkValue: String?

            if (checkboxAddress.isChecked) {
                // Copies again at submit time so edits made to present fields after ticking the
                // box reach the permanent fields and the saved data.
                linearlayout_permanent.visibility = View.GONE
                tvPemanentAddressline1.setText(tvPrimaryAddress.stringValue())
                tvPemanentBarangay.setText(tvBrgy.stringValue())
                tvPemanentCity.setText(tvCityAddress.stringValue())
                tvPemanentState.setText(tvProvinceAddress.stringValue())

                tvPemanentZipcode.setText(tvZipCodeAddress.stringValue())
                selectedItemPermanentCountry = selectedItemPresentCountry
                selectedItemNamePermanentCountry = selectedItemNamePresentCountry
                checkValue = "checked"
            } else {

                checkValue = "uncheck"

            }

            // Only the first empty permanent field gets an error, without focus, and nothing is
            // saved. For example, a filled address line with an empty barangay marks only
            // tvPemanentBarangay.
            if (tvPemanentAddressline1.length() < 1) {
                tvPemanentAddressline1.error = "Required Field: Permanent Address"
            } else if (tvPemanentBarangay.length() < 1) {
                tvPemanentBarangay.error = "Required Field"
            } else if (tvPemanentCity.length() < 1) {
                tvPemanentCity.error = "Required Field"
            } else if (tvPemanentState.length() < 1) {
                tvPemanentState.error = "Required Field"
            } else if (tvPemanentZipcode.length() < 1) {
                tvPemanentZipcode.error = "Required Field"
            } else {
                // Every field is written only when all five permanent fields are non-empty.
                PaymayaRegManager.init(this)

                PaymayaRegManager.savePrimaryAddress(tvPrimaryAddress.stringValue())
                PaymayaRegManager.saveSecondaryAddress(tvSecondaryAddress.stringValue())
                PaymayaRegManager.saveBrgy(tvBrgy.stringValue())
                PaymayaRegManager.saveCity(tvCityAddress.stringValue())
                PaymayaRegManager.saveProvince(tvProvinceAddress.stringValue())
                // Country codes come from the selectedItem fields, not read from the spinners.
                PaymayaRegManager.saveCountryAds(selectedItemPresentCountry)
                PaymayaRegManager.saveZipCode(tvZipCodeAddress.stringValue())

                PaymayaRegManager.savePermanentAddress(tvPemanentAddressline1.stringValue())
                PaymayaRegManager.savePermanentBrgy(tvPemanentBarangay.stringValue())
                PaymayaRegManager.savePermanentCity(tvPemanentCity.stringValue())
                PaymayaRegManager.savePermanentState(tvPemanentState.stringValue())
                PaymayaRegManager.savePermanentZipCode(tvPemanentZipcode.stringValue())
                PaymayaRegManager.savePermanentCountry(selectedItemPermanentCountry)
                PaymayaRegManager.saveNamePresentCountry(selectedItemNamePresentCountry)
                PaymayaRegManager.saveNamePermanentCountry(selectedItemNamePermanentCountry)
                PaymayaRegManager.saveCheckedValueAddress(checkValue)


                // Logged only after a completed save, so each event marks a successful submit.
                firebaseAnalytics.logEvent("paymaya_address") {
                    param("isSuccess", "true")
                }

                // This activity is not finished, so Back from the next screen returns here.
                startActivity<PaymayaValidIdSelectionActivity>()
            }
        }
    }

    private fun subscribeUI() {

        // LiveData delivers only once the activity is started, which is after subscribeUI has
        // assigned both lateinit adapters, so the !! dereferences find them set. Null emissions
        // leave the current list untouched.
        viewModel.CountryList.observe(this, Observer {
            if (it != null) {
                Country.clear()
                Country.addAll(it)
                GenericAdapter!!.updateList(it)
                PermanentGenericAdapter!!.updateList(it)
            }
        })

        viewModel.authSuccess.observe(this, Observer {
            if (it != null && it) {
                // Selects position 174 of the shared list, in whatever order CountryList delivered
                // it, and disables the spinner so the user cannot change it.
                tvCountry.setSelection(174);
                tvCountry.setEnabled(false);
                // Set after setSelection yet still notified for position 174, because a spinner
                // reports selection during its next layout pass rather than inside setSelection.
                tvCountry!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>,
                        view: View?,
                        defaultPosition: Int,
                        l: Long
                    ) {
                        // The ==0 and >0 branches do the same thing, so every reported position
                        // updates the present code and name; model.code!! throws if that entry has
                        // no code.
                        if (defaultPosition == 0) {
                            val model =
                                adapterView.getItemAtPosition(defaultPosition) as GenericDropDownPaymaya
                            selectedItemPresentCountry = model.code!!
                            selectedItemNamePresentCountry = model.name.toString()
                        }

                        if (defaultPosition > 0) {
                            val model =
                                adapterView.getItemAtPosition(defaultPosition) as GenericDropDownPaymaya
                            selectedItemPresentCountry = model.code!!
                            selectedItemNamePresentCountry = model.name.toString()
                        }

                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }

                // Mirrors the present spinner: locked at position 174, with its listener filling
                // the permanent code and name.
                spinnerPermanentCountry.setSelection(174);
                spinnerPermanentCountry.setEnabled(false);
                spinnerPermanentCountry!!.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>,
                        view: View?,
                        defaultPosition: Int,
                        l: Long
                    ) {
                        if (defaultPosition == 0) {

                            val model =
                                adapterView.getItemAtPosition(defaultPosition) as GenericDropDownPaymaya
                            selectedItemPermanentCountry = model.code!!
                            selectedItemNamePermanentCountry = model.name.toString()
                        }

                        if (defaultPosition > 0) {

                            val model =
                                adapterView.getItemAtPosition(defaultPosition) as GenericDropDownPaymaya
                            selectedItemPermanentCountry = model.code!!
                            selectedItemNamePermanentCountry = model.name.toString()
                        }

                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            }
        })


        // Both adapters wrap the same Country instance, so refilling it in the observer changes
        // what both spinners show.
        GenericAdapter = GenericAdapter(this, android.R.layout.simple_list_item_1, Country)
        tvCountry.setAdapter(GenericAdapter)

        PermanentGenericAdapter = GenericAdapter(
            this,
            android.R.layout.simple_list_item_1,
            Country
        )
        spinnerPermanentCountry.setAdapter(PermanentGenericAdapter)



    }

    fun saving() {}
}
