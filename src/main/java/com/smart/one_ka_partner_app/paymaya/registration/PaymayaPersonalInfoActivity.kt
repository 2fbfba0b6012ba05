/*
 * Runs the personal-information step of a registration flow. It prefills the name, birth date and
 * place of birth from PaymayaRegManager, loads country, work-nature and source-of-funds lists
 * through PaymayaRegViewModel, and saves the chosen values before opening PaymayaAddressActivity.
 * Each list LiveData refills a backing list and its spinner adapter. A separate success flag then
 * attaches a selection listener that copies the chosen code or name into the selectedItem fields.
 * The Next button reads those fields, so the step is saved only after the country, source-of-funds
 * and work listeners have each stored a value.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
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
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.hasValue
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya
import com.smart.one_ka_partner_app.models.SourceFundsDropDownPaymaya
import com.smart.one_ka_partner_app.models.WorkDropDownPaymaya
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.utils.FormValidator
import com.smart.one_ka_partner_app.utils.StringHelper
import com.smart.one_ka_partner_app.utils.WipeData

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_paymaya_personal_info.*

import org.jetbrains.anko.startActivity

class PaymayaPersonalInfoActivity : AppCompatActivity() {

    /**
     * Supplies the list LiveData, the success flags, toast messages and the API response code that
     * subscribeUI observes.
     */
    private lateinit var viewModel: PaymayaRegViewModel
    /**
     * Built in setupDialogs and shown only from the authSuccess observer.
     */
    private lateinit var progressDialog: MaterialDialog
    /**
     * Checks the text fields handed to it in init before any of the per-field checks in the Next
     * handler run.
     */
    private lateinit var formValidator: FormValidator

    /**
     * Backs tvCountry and is created at the end of subscribeUI over the Country list.
     */
    private lateinit var GenericAdapter: GenericAdapter
    /**
     * Shared backing list for both the country and the nationality adapters, so both spinners
     * always show the same entries.
     */
    private val Country = mutableListOf<GenericDropDownPaymaya>()

    private lateinit var NationalityAdapter: GenericAdapter

    private lateinit var sourceFundsAdapter: SourceFundsAdapter
    /**
     * Backing list for sourceFundsAdapter, cleared and refilled on each SourceList emission.
     */
    private  val sourceFundsList = mutableListOf<SourceFundsDropDownPaymaya>()

    private lateinit var workAdapter: WorkAdapter
    private  val workList = mutableListOf<WorkDropDownPaymaya>()

    /**
     * Country and nationality hold an item code, while source fund and work hold an item name. An
     * empty string means no selection yet, and Next rejects an empty country, source fund or work.
     */
    var selectedItemCountry = ""
    var selectedItemSourceFund = ""
    var selectedItemWork = ""
    var selectedItemnationality= ""

    /**
     * Display names kept beside the codes so both can be saved on Next.
     */
    var   selectedItemNameCountry= ""
    var   selectedItemNameNationality= ""

    protected var inhibit_spinner = true
    /**
     * Assigned at the end of init and used only by the Next click handler.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_personal_info)
        init()
    }

    private fun init() {
        // The view model is scoped to this activity, so its LiveData survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)

        formValidator = FormValidator(
            mutableListOf(tvFirstName, tvLastName, tvLastName, tvBdate, tvPlaceOfBirth)
        )
        // setEvents and setToolbar hook up listeners, and subscribeUI registers observers and
        // builds the adapters. All of this runs before the load calls below, so results have
        // somewhere to land.
        setEvents()
        setToolbar()
        subscribeUI()
        setupDialogs()

        // The three loads are staggered: work nature is requested 1.5 s and source of funds 2 s
        // after this call is posted. The delays are counted from posting, not from completion of
        // the earlier load.
        viewModel.loadCountry()
        Handler().postDelayed({
            viewModel.loadWorkNature()
        }, 1500)

        Handler().postDelayed({
            viewModel.loadSourcefunds()
        }, 2000)
        // PaymayaRegManager is initialised with this context before any of its getters are read
        // below.
        PaymayaRegManager.init(this)

        System.out.println("DMS->personalINFO verID->" + PaymayaRegManager.getVerificationID())

        PaymayaRegManager.init(this)
        tvFirstName.setText("${PaymayaRegManager.getFirstName()}")
        tvMiddleName.setText("${PaymayaRegManager.getMiddleName()}")
        tvLastName.setText("${PaymayaRegManager.getLastName()}")
        // First and last name are shown read-only, while the middle name stays editable.
        tvFirstName.setEnabled(false)
        tvLastName.setEnabled(false)

        // The stored birth date is shown as saved; picking a new one overwrites it in yyyy-MM-dd
        // form.
        tvBdate.setText("${PaymayaRegManager.getBdate()}")
        tvPlaceOfBirth.setText("${PaymayaRegManager.getPlaceBirth()}")

        firebaseAnalytics = Firebase.analytics

    }

    private fun setToolbar() {
        toolbarTitle.setText("Personal Information")
        toolbarBack.setOnClickListener {
            // Starts the previous step as a new activity without finishing this one.
            startActivity<PaymayaRegistrationStep>()
        }

        toolbarCancel.setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back cannot return
            // into the registration screens after cancelling.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
            this.finish()

        }

        if (supportActionBar != null) {
            supportActionBar!!.setBackgroundDrawable(
                ColorDrawable(
                    resources.getColor(R.color.colorPaymayaGreen)
                )
            )
        }

        // Window.statusBarColor exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    /**
     * Opens a date picker at today's month and day thirty years back and writes the chosen date
     * into tvBdate.
     */
    private fun setDate() {
        val cal: Calendar = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            this,
            AlertDialog.THEME_HOLO_LIGHT,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val date = "${monthOfYear + 1} $dayOfMonth $year"
                // The date is converted twice by the patterns passed: first to MM/dd/yyyy, then to
                // yyyy-MM-dd. So "3 5 1990" should end up as "1990-03-05".
                val parsedDate = StringHelper.parseDate(
                    "MM dd yyyy",
                    "MM/dd/yyyy",
                    date
                )
                tvBdate.setText(
                    StringHelper.parseDate(
                        "MM/dd/yyyy",
                        "yyyy-MM-dd",
                        parsedDate
                    )
                )

                // Clears any "Required Field" error left on tvBdate by the Next checks.
                tvBdate.setError(null)


            }, year - 30, month, day
        )
        datePickerDialog.show()
        // This is Calendar.set(year, month, date) with a zero-based month, so it means 31 December
        // 2010 at the current time of day. It becomes the latest date the picker allows, and it
        // still applies even though show() was called first.
        cal[2010, 11] = 31
        val dp = datePickerDialog.datePicker
        dp.maxDate = cal.timeInMillis.toLong()


    }


    @SuppressLint("ResourceAsColor")
    private fun subscribeUI() {

        viewModel.toastMessage.observe(this, Observer {
            if (it != null) {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        // On a "401" code the stored session token is wiped and the login screen is opened with a
        // flag naming this step; this activity is not finished.
        viewModel.APIResponseCode.observe(this, Observer {
            if (it != null) {
                if (it == "401") {
                    WipeData.clearPaymayaSessionToken(this)
                    startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.PERSONAL_INFO)
                }
            }
        })



        // One country result feeds both adapters, because both are built over the same Country
        // list.
        viewModel.CountryList.observe(this, Observer {
            if (it != null) {
                Country.clear()
                Country.addAll(it)
                GenericAdapter.updateList(it)
                GenericAdapter.notifyDataSetChanged()

                NationalityAdapter.updateList(it)
                NationalityAdapter.notifyDataSetChanged()
            }
        })

        // When authSuccess is true, a progress dialog is shown for one second, and then country
        // position 174 is selected. Nationality is set to the same position at once, and both
        // spinners are disabled, so the user cannot change either choice.
        viewModel.authSuccess.observe(this, Observer {
            if (it != null) {
                if (it) {

                    progressDialog.show()
                    Handler().postDelayed({
                        progressDialog.dismiss()
                        tvCountry.setSelection(174)
                    }, 1000)

                    tvCountry.setEnabled(false)

                    tvCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // The position 0 and position > 0 branches do the same thing, so the
                            // first entry also counts as a real choice and fills
                            // selectedItemCountry.
                            if (position == 0)
                            {
                                // The cast holds because tvCountry's adapter is built over
                                // GenericDropDownPaymaya items.
                                val clickedItem = parent.getItemAtPosition(position) as (GenericDropDownPaymaya)
                                selectedItemCountry = clickedItem.code
                                selectedItemNameCountry = "${clickedItem.name}"
                            }
                            if (position > 0)
                            {
                                val clickedItem = parent.getItemAtPosition(position) as (GenericDropDownPaymaya)
                                selectedItemCountry = clickedItem.code
                                selectedItemNameCountry = "${clickedItem.name}"

                            }

                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {

                        }
                    }


                    spinnerNationality.setEnabled(false)
                    spinnerNationality.setSelection(174)
                    spinnerNationality.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            if (position == 0)
                            {
                                val clickedItem = parent.getItemAtPosition(position) as (GenericDropDownPaymaya)
                                selectedItemnationality = clickedItem.code
                                selectedItemNameNationality = "${clickedItem.name}"
                            }
                            if (position > 0)
                            {
                                val clickedItem = parent.getItemAtPosition(position) as (GenericDropDownPaymaya)
                                selectedItemnationality = clickedItem.code
                                selectedItemNameNationality = "${clickedItem.name}"

                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                    }



                }
            }
        })

        viewModel.SourceList.observe(this, Observer {
            if (it != null) {
                sourceFundsList.clear()
                sourceFundsList.addAll(it)
                sourceFundsAdapter.updateList(it)
                sourceFundsAdapter.notifyDataSetChanged()
            }
        })

        // The source-of-funds spinner is enabled and starts recording choices only after this flag
        // turns true. Until then selectedItemSourceFund stays empty, and Next refuses to continue.
        viewModel.SourceAuthSuccess.observe(this, Observer {
            if (it != null) {
                if (it) {
                    tvSourceOfFunds.setEnabled(true)

                    tvSourceOfFunds.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            if (position == 0)
                            {
                                val clickedItem = parent.getItemAtPosition(position) as (SourceFundsDropDownPaymaya)
                                // Only the item name is kept for source of funds; no code is
                                // stored.
                                selectedItemSourceFund = "${clickedItem.name}"
                            }
                            if (position > 0)
                            {
                                val clickedItem = parent.getItemAtPosition(position) as (SourceFundsDropDownPaymaya)
                                selectedItemSourceFund = "${clickedItem.name}"

                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                    }

                }
            }
        })






        viewModel.WorkNature.observe(this, Observer {
            if (it != null) {
                workList.clear()
                workList.addAll(it)
                workAdapter.updateList(it)
                workAdapter.notifyDataSetChanged()
            }
        })

        // Mirrors the source-of-funds handling: until workAuthSuccess is true, no listener is
        // attached and selectedItemWork stays empty.
        viewModel.workAuthSuccess.observe(this, Observer {
            if (it != null) {
                if (it)
                {
                    tvNatureWork.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            if (position == 0)
                            {
                                val clickedItem = parent.getItemAtPosition(position) as (WorkDropDownPaymaya)
                                selectedItemWork = "${clickedItem.name}"
                            }
                            if (position > 0)
                            {
                                val clickedItem = parent.getItemAtPosition(position) as (WorkDropDownPaymaya)
                                selectedItemWork = "${clickedItem.name}"

                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                    }
                }
            }
        })


        // The adapters are assigned after the observers above are registered. LiveData only
        // delivers to observers once the activity is started, which is after onCreate returns, so
        // these lateinit fields are set by the time any observer runs.
        GenericAdapter =
            GenericAdapter(this, android.R.layout.simple_list_item_1, Country)
        tvCountry.adapter = GenericAdapter


        // Built over the same Country list as GenericAdapter, so nationality mirrors the country
        // entries.
        NationalityAdapter =
            GenericAdapter(this, android.R.layout.simple_list_item_1, Country)
        spinnerNationality.adapter = NationalityAdapter


        sourceFundsAdapter =
            SourceFundsAdapter(this, android.R.layout.simple_list_item_1, sourceFundsList)
        tvSourceOfFunds.adapter = sourceFundsAdapter






        workAdapter =
            WorkAdapter(this, android.R.layout.simple_list_item_1, workList)
        tvNatureWork.adapter = workAdapter


    }

    private fun setEvents() {
        tvBdate.setOnClickListener{
            setDate()
        }

        BtnNextPaymaya.setOnClickListener {
            // If formValidator rejects the form, nothing more happens in this handler.
            if (!formValidator.isFormValid())
            {

            }
            else
            {
                // The checks run in order, and only the first failing one reports, either by a
                // field error with focus or by a toast. Nothing is saved until every check passes.
                if (tvMiddleName.length() < 1 && tvMiddleName.hasValue())
                {
                    tvMiddleName.error = "Required Field"
                    tvMiddleName.requestFocus()
                }
                else if (tvBdate.length() < 1 && tvBdate.hasValue())
                {
                    tvBdate.error = "Required Field"
                    tvBdate.requestFocus()
                }
                else if (tvPlaceOfBirth.length() < 1 && tvPlaceOfBirth.hasValue())
                {
                    tvPlaceOfBirth.error = "Required Field"
                    tvPlaceOfBirth.requestFocus()

                }
                else if (selectedItemCountry == "")
                {
                    Toast.makeText(
                        this,
                        "Select Required Field: " + "Country of Birth",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else if (selectedItemSourceFund == "")
                {
                    Toast.makeText(this, "Select Required Field: " + "Source of Funds", Toast.LENGTH_SHORT)
                        .show()
                }
                else if (selectedItemWork == "")
                {
                    Toast.makeText(this, "Select Required Field: " + "Nature of Work/Business", Toast.LENGTH_SHORT)
                        .show()
                }
                else
                {
                        // All values are written to PaymayaRegManager before moving on.
                        // Nationality and the two display names are saved without a check, so they
                        // may be empty strings.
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

                        // Logs a paymaya_personalinfo event with isSucess set to "true" only on
                        // this successful save path.
                        firebaseAnalytics.logEvent(
                            "paymaya_personalinfo",{
                                param("isSucess", "true")
                            })

                        // Opens the address step without finishing this activity, so Back returns
                        // here.
                        startActivity<PaymayaAddressActivity>()
                        PaymayaRegManager.init(this)
                }
            }
        }


    }

    /**
     * Builds an indeterminate, non-cancelable progress dialog that the user cannot dismiss while
     * it is shown.
     */
    private fun setupDialogs() {

        // Progress Dialog
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

    }

}
