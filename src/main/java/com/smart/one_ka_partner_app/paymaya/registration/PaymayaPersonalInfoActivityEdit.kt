/*
 * Lets the user edit stored personal details and then returns to the review screen. On create it
 * builds the view model, wires the toolbar and button handlers, registers LiveData observers and
 * fills the fields from PaymayaRegManager, then asks the view model to load countries, fund
 * sources and work natures. Each loaded list refills a backing list and its spinner adapter, and a
 * matching success flag attaches a selection listener that copies the chosen value into the
 * selectedItem fields. The next button writes the text fields and those selectedItem values back
 * to PaymayaRegManager before opening the review screen.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya
import com.smart.one_ka_partner_app.models.SourceFundsDropDownPaymaya
import com.smart.one_ka_partner_app.models.WorkDropDownPaymaya
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.utils.StringHelper
import com.smart.one_ka_partner_app.utils.WipeData

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_paymaya_personal_info_edit.*

import org.jetbrains.anko.startActivity

/**
 * The selectedItem fields hold the current spinner choices, so the save handler never reads the
 * spinners directly.
 */
class PaymayaPersonalInfoActivityEdit : AppCompatActivity() {
private lateinit var viewModel: PaymayaRegViewModel
private lateinit var GenericAdapter : GenericAdapter
/**
 * Built over the same Country list as GenericAdapter, so one country load feeds both the country
 * and nationality spinners.
 */
private lateinit var NationalityAdapter : GenericAdapter
private lateinit var workAdapter : WorkAdapter
private val workList = mutableListOf<WorkDropDownPaymaya>()
private lateinit var sourceFundsAdapter: SourceFundsAdapter
private val sourceFundsList = mutableListOf<SourceFundsDropDownPaymaya>()
private val Country = mutableListOf<GenericDropDownPaymaya>()
/**
 * Assigned in setupDialogs and shown only by the authSuccess observer.
 */
lateinit var progressDialog : MaterialDialog
/**
 * Country and nationality keep both a code and a display name, while source of funds and work keep
 * only the item name. init seeds all six from storage, so a spinner the user never touches saves
 * back its stored value unchanged.
 */
var selectedItemCountry = ""
var selectedItemSourceFund = ""
var selectedItemWork = ""
var selectedItemnationality = ""
var selectedItemNameCountry = ""
var selectedItemNameNationality = ""
override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_paymaya_personal_info_edit)
    init()
}
/**
 * The view model must exist before subscribeUI observes it, and PaymayaRegManager.init runs before
 * any stored value is read.
 */
private fun init () {
    viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)
    setToolbar()
    setEvents()
    subscribeUI()
    setupDialogs()
    PaymayaRegManager.init(this)
    tvFirstName.setText(PaymayaRegManager.getFirstName().toString())
    if (PaymayaRegManager.getMiddleName() == "---") {
        PaymayaRegManager.saveMiddleName("---")
        tvMiddleName.setText("")
    } else {
        tvMiddleName.setText(PaymayaRegManager.getMiddleName().toString())
    }
    tvMiddleName.setText(PaymayaRegManager.getMiddleName().toString())
    tvLastName.setText(PaymayaRegManager.getLastName().toString())
    // First and last name are shown but locked, yet the save handler still writes them back as
    // they are.
    tvFirstName.isEnabled = false
    tvLastName.isEnabled = false
    tvBdate.setText(PaymayaRegManager.getBdate().toString())
    tvPlaceOfBirth.setText(PaymayaRegManager.getPlaceBirth().toString())
    tvCountry.setHint (PaymayaRegManager.getNameBirthCountry().toString())
    tvSourceOfFund.setHint (PaymayaRegManager.getSourceFunds().toString())
    tvNatureWork.setHint (PaymayaRegManager.getWork().toString())
    spinnerNationality.setHint (PaymayaRegManager.getNameNationality().toString())

    selectedItemCountry = PaymayaRegManager.getCountry().toString()
    selectedItemSourceFund = PaymayaRegManager.getSourceFunds().toString()
    selectedItemWork= PaymayaRegManager.getWork().toString()
    selectedItemnationality = PaymayaRegManager.getNationality().toString()
    selectedItemNameCountry = PaymayaRegManager.getNameBirthCountry().toString()
    selectedItemNameNationality = PaymayaRegManager.getNameNationality().toString()

    // Each load reports through LiveData that subscribeUI observes: the country load through
    // CountryList and authSuccess, source funds through SourceList and SourceAuthSuccess, and work
    // nature through WorkNature and workAuthSuccess.
    viewModel.loadCountry()
    viewModel.loadSourcefunds()
    viewModel.loadWorkNature()

}
private fun setToolbar() {
    toolbarTitle.text = "Edit Personal Information"
    toolbarBack.setOnClickListener {
        // Opens the review screen without finishing this one, so this activity stays on the back
        // stack.
        startActivity<PaymayaReviewDetailsActivity>()
    }
    toolbarCancel.setOnClickListener {
        val intent = Intent(this, NavigationActivity::class.java)
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so
        // NavigationActivity becomes the only screen left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
    supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)))
    // Window.statusBarColor exists only from API 21 (Lollipop), hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val window = window
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
    }
}
private fun setEvents() {
    BtnNextPaymaya.setOnClickListener {
        // Calls init again before saving, as init() does, so the store is set up even if this
        // handler is the first user.
        PaymayaRegManager.init(this)
        PaymayaRegManager.saveFirstName(tvFirstName.stringValue())
        PaymayaRegManager.saveMiddleName(tvMiddleName.stringValue())
        PaymayaRegManager.saveLastName(tvLastName.stringValue())
        PaymayaRegManager.saveBdate(tvBdate.stringValue())
        PaymayaRegManager.savePlaceBirth(tvPlaceOfBirth.stringValue())
        PaymayaRegManager.saveCountry(selectedItemCountry)
        PaymayaRegManager.saveNationality(selectedItemnationality)
        PaymayaRegManager.saveSourceFunds(selectedItemSourceFund)
        PaymayaRegManager.saveWork(selectedItemWork)
        PaymayaRegManager.saveNameBirthCountry(selectedItemNameCountry)
        PaymayaRegManager.saveNameNationality(selectedItemNameNationality)

        startActivity<PaymayaReviewDetailsActivity>()
    }
    tvBdate.setOnClickListener {
        setDate()
    }
}

/**
 * The picker opens 30 years before today's date. The latest day it allows is today's month and day
 * 11 years back.
 */
private fun setDate () {
    val calendar = Calendar.getInstance()
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    val datePickerDialog =
        DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, day ->
            val date = "${month + 1} $day $year"

            val parsedDate = StringHelper.parseDate("MM dd yyyy", "MM/dd/yyyy", date)
            // Choosing a date turns the country spinner back on, even though the authSuccess
            // observer turns it off.
            tvCountry.setEnabled(true)
            tvBdate.setText(StringHelper.parseDate("MM/dd/yyyy", "yyyy-MM-dd", parsedDate))
            tvBdate.error = null

        }, year-30, month, day)
    datePickerDialog.show()
    // The same calendar still holds today, so shifting it back 11 years gives the picker's maximum
    // date. This limit is set only after show().
    calendar.add(Calendar.YEAR, -11)
    datePickerDialog.datePicker.maxDate = calendar.timeInMillis
}
private fun subscribeUI() {
    viewModel.toastMessage.observe(this, Observer {
        it?.also {
            Toast.makeText(this@PaymayaPersonalInfoActivityEdit, it, Toast.LENGTH_SHORT).show()
        }
    })
    // On "401" the stored session token is cleared and the login screen is opened with a flag
    // naming this screen as the caller. This activity is not finished. Any other code is ignored.
    viewModel.APIResponseCode.observe(this, Observer { respCode ->
        respCode?.also {
            when(it) {
                "401" -> {
                    WipeData.clearPaymayaSessionToken(this@PaymayaPersonalInfoActivityEdit)
                    startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.PERSONAL_INFO_EDIT)
                }
            }
        }
    })

    // Refills the shared Country list and passes the new list to both adapters. Only the
    // nationality adapter is told directly that its data changed.
    viewModel.CountryList.observe(this, Observer {
        it?.also { countryList ->
            Country.clear()
            Country.addAll(countryList)
            GenericAdapter.updateList(countryList)
            NationalityAdapter.updateList(countryList)
            NationalityAdapter.notifyDataSetChanged()
        }
    })


    // On success a non-cancelable progress dialog shows for 2000 ms through a main-thread Handler.
    // Both country and nationality are then set to position 174 and disabled. Their listeners are
    // attached after that selection.
    viewModel.authSuccess.observe(this, Observer {
        it?.also {
            if (it) {
                progressDialog.show()
                Handler().postDelayed({
                    progressDialog.dismiss()
                }, 2000)

                tvCountry.setSelection(174)
                tvCountry.isEnabled = false
                tvCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Every position, including 0, copies the item's code into
                        // selectedItemCountry and its name into selectedItemNameCountry.
                        if (position == 0) {
                            val selectedCountry = (parent.getItemAtPosition(position)) as GenericDropDownPaymaya
                            selectedItemCountry = selectedCountry.code
                            selectedItemNameCountry = (selectedCountry.name).toString()
                        }
                        if (position > 0) {
                            val selectedCountry = (parent.getItemAtPosition(position)) as GenericDropDownPaymaya
                            selectedItemCountry = selectedCountry.code
                            selectedItemNameCountry = (selectedCountry.name).toString()
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                }

                spinnerNationality.isEnabled = false
                spinnerNationality.setSelection(174)
                spinnerNationality.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Every position, including 0, copies the chosen item's code and name into
                        // the two nationality fields.
                        if (position == 0) {
                            val selectedNationality =
                                (parent.getItemAtPosition(position)) as GenericDropDownPaymaya
                            selectedItemnationality = (selectedNationality.code)
                            selectedItemNameNationality = (selectedNationality.name).toString()
                        }
                        if (position > 0) {
                            val selectedNationality =
                                (parent.getItemAtPosition(position)) as GenericDropDownPaymaya
                            selectedItemnationality = (selectedNationality.code)
                            selectedItemNameNationality = (selectedNationality.name).toString()
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }

                }
            }
        }
    })
        // Refills the list that backs sourceFundsAdapter and hands the new list to the adapter.
        viewModel.SourceList.observe(this, Observer {
            it?.also { sourceList ->
                sourceFundsList.clear()
                sourceFundsList.addAll(sourceList)
                sourceFundsAdapter.updateList(sourceList)
            }
        })

    // Only this flag enables the source-of-funds spinner. Its listener stores the item's name,
    // which is the same kind of value init shows as the hint.
    viewModel.SourceAuthSuccess.observe(this, Observer {
        it?.also {
            if (it) {
                tvSourceOfFund.isEnabled = true
                tvSourceOfFund.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (position == 0) {
                            val selectedSource =
                                (parent.getItemAtPosition(position)) as SourceFundsDropDownPaymaya
                            selectedItemSourceFund = (selectedSource.name).toString()
                        }
                        if (position > 0) {
                            val selectedSource =
                                (parent.getItemAtPosition(position)) as SourceFundsDropDownPaymaya
                            selectedItemSourceFund = (selectedSource.name).toString()
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                }
            }
        }
    })

    // Refills the list that backs workAdapter and hands the new list to the adapter.
    viewModel.WorkNature.observe(this, Observer {
        it?.also { workNature ->
            workList.clear()
            workList.addAll(workNature)
            workAdapter.updateList(workNature)
        }
    })

    // Unlike the source-of-funds case, this flag only attaches the listener and leaves the
    // spinner's enabled state as it is.
    viewModel.workAuthSuccess.observe(this, Observer {
        it?.also {
            if (it) {
                tvNatureWork.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (position == 0) {
                            val selectedWork =
                                (parent.getItemAtPosition(position)) as WorkDropDownPaymaya
                            // Stores the work item's name, not a code, matching what init seeds
                            // from getWork.
                            selectedItemWork = (selectedWork.name).toString()
                        }
                        if (position > 0) {
                            val selectedWork =
                                (parent.getItemAtPosition(position)) as WorkDropDownPaymaya
                            selectedItemWork = (selectedWork.name).toString()
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                }
            }
        }
    })

    // The adapters are created at the end of subscribeUI, after the observers above are
    // registered. LiveData delivers values only once the activity is started, so the adapters
    // exist before any observer uses them.
    GenericAdapter = GenericAdapter(this, android.R.layout.simple_list_item_1, Country)

    tvCountry.setAdapter(GenericAdapter)

    NationalityAdapter = GenericAdapter(this, android.R.layout.simple_list_item_1, Country)

    spinnerNationality.setAdapter(NationalityAdapter)

    sourceFundsAdapter = SourceFundsAdapter(
        this,
        android.R.layout.simple_list_item_1,
        sourceFundsList
    )
    tvSourceOfFund.setAdapter(sourceFundsAdapter)

    workAdapter = WorkAdapter(this, android.R.layout.simple_list_item_1, workList)
    tvNatureWork.setAdapter(workAdapter)

}
    /**
     * Builds an indeterminate progress dialog that the user cannot dismiss. It must be built
     * before the authSuccess observer can call show(), which the onStart delivery guarantees.
     */
    private fun setupDialogs() {
        progressDialog = MaterialDialog.Builder(this).content("Please wait..")
            .progress(true, 0).cancelable(false).build()
    }
}
