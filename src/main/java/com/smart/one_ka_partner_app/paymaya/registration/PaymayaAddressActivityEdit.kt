/*
 * Lets the user edit a PayMaya registration's present and permanent addresses, and saves them
 * through PaymayaRegManager before returning to the review screen. On creation the screen fills
 * its fields from PaymayaRegManager and asks PaymayaRegViewModel for countries. It then wires the
 * toolbar and the Next button, and finally observes the view model so the two country spinners can
 * be filled and locked. The "same as present address" checkbox links the two halves: when it is
 * checked, the permanent fields and country are copied from the present ones, and the permanent
 * section is hidden. The selectedItem* fields carry the chosen country codes and names from the
 * spinner listeners to the Next handler, which writes everything back to PaymayaRegManager.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.utils.FormValidator
import kotlinx.android.synthetic.main.activity_paymaya_address_edit.*
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity

/**
 * Both country spinners share one country list, and no country choice is saved until Next is
 * pressed.
 */
class PaymayaAddressActivityEdit : AppCompatActivity() {

    /**
     * Scoped to this activity by ViewModelProviders; supplies CountryList and authSuccess, both
     * observed in subscribeUI.
     */
    private lateinit var viewModel: PaymayaRegViewModel
    /**
     * Assigned in init and assigned again in setEvents, so the validator built in setEvents is the
     * one the Next button checks.
     */
    private lateinit var formValidator: FormValidator

    private lateinit var GenericAdapter: GenericAdapter
    /**
     * The one list that backs both spinner adapters; the CountryList observer clears and refills
     * it.
     */
    private val Country = mutableListOf<GenericDropDownPaymaya>()
    private lateinit var PermanentGenericAdapter: GenericAdapter

    /**
     * Country codes for each address: first read from PaymayaRegManager in init, then overwritten
     * by spinner selection or by saveCheckedValue, and saved as they stand when Next is pressed.
     */
    var selectedItemPresentCountry = ""
    var selectedItemPermanentCountry = ""

    /**
     * Display names that match the codes above. They are kept apart because the manager stores
     * code and name under separate keys.
     */
    var selectedItemNamePresentCountry = ""
    var selectedItemNamePermanentCountry = ""

    /**
     * Order matters: init reads the views and starts the country load, setToolbar and setEvents
     * attach click handlers, and subscribeUI registers observers before it creates the adapters
     * they update.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_address_edit)

        init()
        setToolbar()
        setEvents()
        subscribeUI()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
        // The result is not returned here; it arrives through viewModel.CountryList, which
        // subscribeUI observes.
        viewModel.loadCountry()

        // Covers all eleven text fields, including EtvSecondaryAddress. It is replaced in
        // setEvents by a list that leaves that field out.
        formValidator = FormValidator(
            mutableListOf(
                EtvPrimaryAddress,
                EtvSecondaryAddress,
                EtvBrgy,
                EtvCityAddress,
                EtvProvinceAddress,
                EtvZipCodeAddress,
                EtvPemanentAddressline1,
                EtvPemanentBarangay,
                EtvPemanentCity,
                EtvPemanentState,
                EtvPemanentZipcode
            )
        )

        // Must run before any PaymayaRegManager getter below.
        PaymayaRegManager.init(this)
        EtvPrimaryAddress.setText(PaymayaRegManager.getPrimaryAddress().toString())
        EtvSecondaryAddress.setText(PaymayaRegManager.getSecondaryAddress().toString())
        EtvBrgy.setText(PaymayaRegManager.getBrgy().toString())
        EtvCityAddress.setText(PaymayaRegManager.getCity().toString())
        EtvProvinceAddress.setText(PaymayaRegManager.getProvince().toString())
        EtvZipCodeAddress.setText(PaymayaRegManager.getZipCode().toString())
        // Only the saved country name is shown, as a hint. No spinner position is restored, so the
        // saved code is kept in selectedItemPresentCountry until the user picks again.
        EspinnerCountry.setHint(PaymayaRegManager.getNamePresentCountry().toString())
        selectedItemPresentCountry = PaymayaRegManager.getCountryAds().toString()
        selectedItemPermanentCountry = PaymayaRegManager.getPermanentCountry().toString()
        selectedItemNamePresentCountry = PaymayaRegManager.getNamePresentCountry().toString()
        selectedItemNamePermanentCountry = PaymayaRegManager.getNamePermamentCountry().toString()


        // The stored value is compared as an exact string. On a match the checkbox starts checked,
        // the permanent section is hidden, and the present address is written into the permanent
        // keys at once. Any other value, including empty, loads the stored permanent fields into
        // the views.
        if (PaymayaRegManager.getCheckedValueAddress().toString() == "Same as present address") {
            EcheckboxAddress.isChecked = true
            Linearlayout_permanent.visibility = View.GONE

            PaymayaRegManager.savePermanentAddress(PaymayaRegManager.getPrimaryAddress().toString())
            PaymayaRegManager.savePermanentBrgy(PaymayaRegManager.getBrgy().toString())
            PaymayaRegManager.savePermanentCity(PaymayaRegManager.getCity().toString())
            PaymayaRegManager.savePermanentState(PaymayaRegManager.getProvince().toString())
            PaymayaRegManager.savePermanentZipCode(PaymayaRegManager.getZipCode().toString())
            PaymayaRegManager.savePermanentCountry(PaymayaRegManager.getCountryAds().toString())

            // Keeps the in-memory permanent code matching the permanent country just saved, so
            // Next does not overwrite it with a stale value.
            selectedItemPermanentCountry = selectedItemPresentCountry

        } else {
            EtvPemanentAddressline1.setText(PaymayaRegManager.getPermanentAddress().toString())
            EtvPemanentBarangay.setText(PaymayaRegManager.getPermanentBrgy().toString())
            EtvPemanentCity.setText(PaymayaRegManager.getPermanentCity().toString())
            EtvPemanentState.setText(PaymayaRegManager.getPermanentState().toString())
            EtvPemanentZipcode.setText(PaymayaRegManager.getPermanentZipCode().toString())
            EspinnerPermanentCountry.setHint(PaymayaRegManager.getNamePermamentCountry().toString())
        }

        // The click listener runs after the checkbox has toggled, so isChecked already holds the
        // new state.
        EcheckboxAddress.setOnClickListener {
            if (EcheckboxAddress.isChecked == true){

                Linearlayout_permanent.visibility = View.GONE
                saveCheckedValue()
            } else {
                Linearlayout_permanent.visibility = View.VISIBLE
                saveUnCheckedValue()
            }
        }

    }


   /**
    * Mirrors the current present-address text into the hidden permanent fields, so they pass the
    * validator and are saved as they are. For example, if EtvCityAddress holds "Makati",
    * EtvPemanentCity becomes "Makati". The country code and name are copied too. The Next handler
    * calls this again, so edits made after ticking the box are still copied.
    */
   fun saveCheckedValue(){
       PaymayaRegManager.saveCheckedValueAddress("checked")
       EtvPemanentAddressline1.setText("${EtvPrimaryAddress.stringValue()}".toString())
       EtvPemanentBarangay.setText("${EtvBrgy.stringValue()}".toString())
       EtvPemanentCity.setText("${EtvCityAddress.stringValue()}".toString())
       EtvPemanentState.setText("${EtvProvinceAddress.stringValue()}".toString())
       EtvPemanentZipcode.setText("${EtvZipCodeAddress.stringValue()}".toString())
       selectedItemPermanentCountry = selectedItemPresentCountry
       selectedItemNamePermanentCountry = selectedItemNamePresentCountry



   }


    /**
     * Empties the permanent fields so the user must enter them again. Once they are visible, the
     * validator and the Next checks require them to be filled.
     */
    fun saveUnCheckedValue(){
        PaymayaRegManager.saveCheckedValueAddress("uncheck")
        EtvPemanentAddressline1.setText("")
        EtvPemanentBarangay.setText("")
        EtvPemanentCity.setText("")
        EtvPemanentState.setText("")
        EtvPemanentZipcode.setText("")
        EtvPemanentCountry.setText("")

    }


    /**
     * Back opens PaymayaReviewDetailsActivity without finishing this activity. Cancel starts
     * NavigationActivity with newTask and clearTask, which clears the existing back stack, and
     * then finishes this activity.
     */
    private fun setToolbar() {
        toolbarTitle.text = "Edit Address"

        toolbarBack.setOnClickListener {
            startActivity<PaymayaReviewDetailsActivity>()
        }
        toolbarCancel.setOnClickListener {
            startActivity(intentFor<NavigationActivity>().newTask().clearTask())
            finish()
        }

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))

        // Window.statusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    private fun setEvents() {
        // This validator leaves out EtvSecondaryAddress, so the secondary line is optional when
        // Next is pressed.
        formValidator = FormValidator(
            mutableListOf(
                EtvPrimaryAddress,
                EtvBrgy,
                EtvCityAddress,
                EtvProvinceAddress,
                EtvZipCodeAddress,
                EtvPemanentAddressline1,
                EtvPemanentBarangay,
                EtvPemanentCity,
                EtvPemanentState,
                EtvPemanentZipcode
            )
        )
        BtnNextPaymaya.setOnClickListener {

            // The mirror copy runs before validation, so the copied permanent fields hold the
            // present values at the moment they are checked.
            if ( EcheckboxAddress.isChecked == true){
                saveCheckedValue()
            } else {
                PaymayaRegManager.saveCheckedValueAddress("uncheck")
            }

            // Nothing is saved and no navigation happens unless FormValidator accepts every listed
            // field.
            if (!formValidator.isFormValid()) return@setOnClickListener

            // Each check below flags a field only when length() < 1 and hasValue() are both true.
            // The checks run in form order, present fields first, so the first field that
            // qualifies gets the error and focus, and the handler returns before the later fields
            // are checked.
            if (EtvPrimaryAddress.length() < 1) {

                EtvPrimaryAddress.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }

            if (EtvBrgy.length() < 1) {

                EtvBrgy.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }
            if (EtvCityAddress.length() < 1) {

                EtvCityAddress.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }

            if (EtvProvinceAddress.length() < 1) {

                EtvProvinceAddress.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }



            if (EtvZipCodeAddress.length() < 1) {

                EtvZipCodeAddress.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }

            if (EtvPemanentAddressline1.length() < 1) {

                EtvPemanentAddressline1.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }

            if (EtvPemanentBarangay.length() < 1) {

                EtvPemanentBarangay.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }
            if (EtvPemanentCity.length() < 1) {

                EtvPemanentCity.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }

            if (EtvPemanentState.length() < 1) {

                EtvPemanentState.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }



            if (EtvPemanentZipcode.length() < 1) {

                EtvPemanentZipcode.apply {
                    if (hasValue()) {
                        error = "Required Field"
                        requestFocus()
                        return@setOnClickListener
                    }
                }
            }



            // Runs again before saving, because the manager must be initialized before the save
            // calls.
            PaymayaRegManager.init(this)
            PaymayaRegManager.savePrimaryAddress("${EtvPrimaryAddress.stringValue()}")
            PaymayaRegManager.saveSecondaryAddress("${EtvSecondaryAddress.stringValue()}")
            PaymayaRegManager.saveBrgy("${EtvBrgy.stringValue()}")
            PaymayaRegManager.saveCity("${EtvCityAddress.stringValue()}")
            PaymayaRegManager.saveProvince("${EtvProvinceAddress.stringValue()}")
            // Country codes come from the selectedItem fields, not from any view, so they reflect
            // the last spinner pick, the checkbox copy, or the values loaded in init.
            PaymayaRegManager.saveCountryAds("${selectedItemPresentCountry}")
            PaymayaRegManager.saveZipCode("${EtvZipCodeAddress.stringValue()}")
            PaymayaRegManager.savePermanentAddress("${EtvPemanentAddressline1.stringValue()}")
            PaymayaRegManager.savePermanentBrgy("${EtvPemanentBarangay.stringValue()}")
            PaymayaRegManager.savePermanentCity("${EtvPemanentCity.stringValue()}")
            PaymayaRegManager.savePermanentState("${EtvPemanentState.stringValue()}")
            PaymayaRegManager.savePermanentZipCode("${EtvPemanentZipcode.stringValue()}")
            PaymayaRegManager.savePermanentCountry("${selectedItemPermanentCountry}")
            PaymayaRegManager.saveNamePresentCountry("${selectedItemNamePresentCountry}")
            PaymayaRegManager.saveNamePermanentCountry("${selectedItemNamePermanentCountry}")

            // Navigates forward without finishing this activity.
            startActivity<PaymayaReviewDetailsActivity>()
        }


    }


    /**
     * LiveData delivers values only once the lifecycle is at least STARTED, so neither observer
     * runs before the two lateinit adapters are assigned at the end of this method.
     */
    private fun subscribeUI() {

        // A null list is ignored. Otherwise Country is replaced with the new list, and both
        // adapters receive it through updateList.
        viewModel.CountryList.observe(this, Observer { list ->
            if (list == null) return@Observer
            Country.clear()
            Country.addAll(list)
            GenericAdapter.updateList(list)
            PermanentGenericAdapter.updateList(list)
        })

        // Only the value true acts here: both spinners are moved to position 174, disabled, and
        // given selection listeners. False or null changes nothing, so the spinners stay enabled
        // without listeners, and the selected codes keep the values loaded in init.
        viewModel.authSuccess.observe(this, Observer { authSuccess ->
            when (authSuccess) {
                true -> {
                    // Preselect a fixed country entry and lock both spinners on it
                    EspinnerCountry.setSelection(174)
                    EspinnerCountry.isEnabled = false
                    EspinnerCountry.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {

                            // Both branches store the same two fields, so any position of 0 or
                            // more yields the code and name of the item at that position. The cast
                            // relies on the adapter holding GenericDropDownPaymaya items from
                            // Country.
                            if (position == 0) {
                                val selectedItem =
                                    parent.getItemAtPosition(position) as GenericDropDownPaymaya

                                selectedItemPresentCountry = selectedItem.code
                                selectedItemNamePresentCountry = selectedItem.name.toString()
                            }
                            if (position > 0) {
                                val selectedItem =
                                    parent.getItemAtPosition(position) as GenericDropDownPaymaya

                                selectedItemPresentCountry = selectedItem.code
                                selectedItemNamePresentCountry = selectedItem.name.toString()

                            }
                        }
                    })


                    // The same preset, lock and listener as for the present-country spinner, but
                    // this one fills the permanent selection fields.
                    EspinnerPermanentCountry.setSelection(174)
                    EspinnerPermanentCountry.isEnabled = false
                    EspinnerPermanentCountry.setOnItemSelectedListener(object :
                        AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {

                            if (position == 0) {
                                val selectedItem =
                                    parent.getItemAtPosition(position) as GenericDropDownPaymaya

                                selectedItemPermanentCountry = selectedItem.code
                                selectedItemNamePermanentCountry = selectedItem.name.toString()
                            }
                            if (position > 0) {
                                val selectedItem =
                                    parent.getItemAtPosition(position) as GenericDropDownPaymaya

                                selectedItemPermanentCountry = selectedItem.code
                                selectedItemNamePermanentCountry = selectedItem.name.toString()
                            }
                        }
                    })


                }
                else -> {}
            }




        })

        // Both adapters are built on the same Country list and the same platform row layout. Each
        // gets its own updateList call from the CountryList observer.
        GenericAdapter = GenericAdapter(this, android.R.layout.simple_list_item_1, Country)
        EspinnerCountry.setAdapter(GenericAdapter)

        PermanentGenericAdapter =
            GenericAdapter(this, android.R.layout.simple_list_item_1, Country)
        EspinnerPermanentCountry.setAdapter(PermanentGenericAdapter)
    }


}
