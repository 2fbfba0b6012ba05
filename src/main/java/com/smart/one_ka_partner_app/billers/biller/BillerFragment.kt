/*
 * Builds a bill-payment form for one biller from its meta entries, checks the entered amount
 * against the wallet balance, asks the view model to validate, and then opens the payment summary
 * screen. onCreate reads the biller and balance from the arguments, hands the biller to
 * BillingViewModel, loads the logged-in profile and subscribes to the view model's LiveData.
 * onViewCreated then builds one view per visible meta entry, wires the Next button and builds the
 * progress dialog. Meta entries marked hidden produce no view; they hold rules that hide other
 * fields when a spinner option is picked. A Next tap fills formedData, which the validate observer
 * later passes on to PaymentSummaryActivity.
 */
package com.smart.one_ka_partner_app.billers.biller

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.mobileTextChanged
import com.smart.one_ka_partner_app.extensions.toDP
import com.smart.one_ka_partner_app.models.Biller
import com.smart.one_ka_partner_app.models.BillerMeta
import com.smart.one_ka_partner_app.models.BillerMetaHidden
import com.smart.one_ka_partner_app.models.BillerMetaOptions
import com.smart.one_ka_partner_app.models.PaymentSummary
import com.smart.one_ka_partner_app.models.PaymentValidationData
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.ViewType
import com.smart.one_ka_partner_app.payment.PaymentSummaryActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.whiteelephant.monthpicker.MonthPickerDialog
import java.lang.reflect.InvocationTargetException
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_biller.view.*
import splitties.bundle.putExtras

class BillerFragment : Fragment() {

    val TAG = BillerFragment::class.java.simpleName

    /**
     * Biller that holds the meta data required to generate fields
     */
    private lateinit var biller : Biller

    /**
     * Hidden fields
     */
    private var hiddenMetaList = mutableListOf<BillerMetaHidden>()

    /**
     * Required fields
     */
    private val requiredFields = mutableListOf<EditText>()

    /**
     * Labels for every field
     */
    private val payFormLabels = mutableListOf<TextView>()

    /**
     * Container for fields that was generated
     */
    private var payFormFields = mutableListOf<View>()

    /**
     * Stores data that requires to validate payment against biller
     */
    private lateinit var formedData : HashMap<String,String>

    /**
     * Stores data about profile of logged in user
     */
    private lateinit var profile: Profile

    /**
     * Stores paymaya available balance
     */
    private var paymayaBalance : Double? = null

    /**
     * Fragment scoped viewModel
     */
    private lateinit var viewModel: BillingViewModel

    private lateinit var progressDialog: MaterialDialog

    private lateinit var dialog : MaterialDialog


    private var scannableField: EditText? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(BillingViewModel::class.java)

        val arguments = arguments
        if(arguments != null) {

            // Precondition: arguments must carry EXTRA_BILLER, as newInstance sets it; biller is
            // lateinit and is read later by initiliazeUi and generatePaymentSummary.
            biller = arguments.getSerializable(EXTRA_BILLER) as Biller
            // getDouble yields 0.0 for a missing key, so once arguments exist paymayaBalance is
            // never null and checkIfSufficientFund always compares against it.
            paymayaBalance = arguments.getDouble(EXTRA_PAYMAYA_BALANCE)

            Log.d(TAG,"BILLER $biller")

            viewModel.setSelectedBiller(biller)
        }

        // get the data of logged in partner
        profile = SessionManager(requireContext()).loggedInUser!!

        // Observers are registered here but LiveData delivers only once the fragment is started,
        // which is after onViewCreated has built progressDialog.
        subscribeUi()

    }

    /**
     * Generates ui from data that was fetched
     */
    fun initiliazeUi() {

        val options = RequestOptions()
        options.placeholder(R.drawable.bayad_center_logo)
        options.error(R.drawable.bayad_center_logo)
        options.circleCrop()


        val manager = Glide.with(requireActivity())
        manager
                .load(biller.logo)
                .apply(options)
                .into(requireView().imgBillerFormIcon)

        requireView().lblBillerFormName.text = biller.name


        // For this biller code only, a modal dialog is shown before the fields are built.
        if(biller.code == "BC_MECOA"){

        dialog()
    }

        // Each meta entry becomes one view, in meta order. An entry with hidden set is converted
        // through a Gson tree into a BillerMetaHidden rule, and return@forEach skips to the next
        // entry, so it gets no view.
        biller.meta.forEach { metaData ->


            metaData.hidden?.let { hiddenMetaList.add(Gson().fromJson(Gson().toJsonTree(it), BillerMetaHidden::class.java)); return@forEach }


            val view =  when(metaData.viewType) {
                ViewType.OPTIONS            -> {
                    createOptions(buildOptionList(metaData.options))
                }


                ViewType.MOBILE_NUMBER -> {
                    createMobileField()
                }
                else -> createField(metaData)
            }

            // The mobile template wraps its EditText in a layout, so the field name is put on both
            // the inner input and the outer view; hideUnnecessaryFields matches on the outer
            // view's tag.
            if(metaData.viewType == ViewType.MOBILE_NUMBER) {
                val phoneInput = view.findViewById<EditText>(R.id.phoneInput)
                phoneInput.mobileTextChanged()

                phoneInput.tag = metaData.field
                view.tag       = phoneInput.tag
            }else {
                // Tags hold the meta field name; hidden rules match views by comparing tags with
                // their field names.
                view.tag = metaData.field
            }


            // On each selection every field and label is first made visible again, then each rule
            // whose fieldName equals this spinner's tag and whose valueToObserve equals the chosen
            // option's value hides its fieldsToHide. Example: picking position 1, whose option
            // value equals a rule's valueToObserve, hides every view tagged with a name in that
            // rule's list. position indexes metaData.options directly because buildOptionList
            // keeps the same order.
            if(view is Spinner) {
                view.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, v: View?, position: Int, l: Long) {

                        resetFormLabelVisibility()
                        resetFormFieldVisibility()

                        hiddenMetaList.forEach { meta ->
                            if( (view.tag == meta.fieldName) && (metaData.options.get(position).value == meta.valueToObserve) ) {
                                hideUnnecessaryFields(meta.fieldsToHide)
                            }
                        }
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {

                    }

                }
            }

            // Adds all dynamically generated views to a container
            payFormFields.add(view)

            // Check if view is EditText and add them to requiredFields container
            if(view is EditText && metaData.isRequired) {
                view.run { requiredFields.add(this) }
            }

            // Views are added to the container in the same order as payFormFields.
            requireView().containerBillerForm.addView(view)
        }

    }

    /**
     * Tapping the dialog's content area dismisses it; back or outside taps also close it because
     * it is cancelable.
     */
    private fun dialog(){
            dialog =
            MaterialDialog.Builder(requireContext())
                    .customView(R.layout.dialog_biller_modal, false)
                    .dismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(di: DialogInterface) {

                        }
                    })
                    .cancelable(true)
                    .build()

            dialog.findViewById<LinearLayout>(R.id.content).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog.dismiss()
                }
            })

            dialog.show()

    }


    /**
     * Hides the fields and labels whose tag is listed in fieldsToHide
     */
    private fun hideUnnecessaryFields(fieldsToHide : List<String>) {

        // Labels are matched to fields by index; getOrNull skips a field that has no label at that
        // index.
        payFormFields.forEachIndexed { index, viewValue ->

            fieldsToHide.forEach { fieldName ->
                if (viewValue.tag == fieldName) {
                    payFormLabels.getOrNull(index)?.visibility = View.GONE
                    viewValue.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets all label to visible
     */
    private fun resetFormLabelVisibility() {
        payFormLabels.forEach { it.visibility = View.VISIBLE }
    }

    /**
     * Sets all fields to visible
     */
    private fun resetFormFieldVisibility() {
        payFormFields.forEach { it.visibility = View.VISIBLE }
    }

    /**
     * Generates fixed custom view for mobile number
     */
    private fun createMobileField() : LinearLayout {

        // Inflated without a parent, so layout params are set by hand to full width and 45dp
        // height.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.template_pay_form_mobile,null) as LinearLayout
        view.layoutParams = getPayFieldLayoutParams()

        return view
    }

    /**
     * Generates custom fields through inflator depending on value for viewType. Will return the TextInputLayout wrapping the field
     */
    private fun createField(metaData: BillerMeta) : TextInputLayout {

        val viewType = metaData.viewType

        // The returned view is the TextInputLayout, not the input, so the tag set in initiliazeUi
        // lands on the layout.
        val template         = LayoutInflater.from(requireContext()).inflate(R.layout.template_pay_form_field,null,false)
        val fieldInput       = template.findViewById<TextInputEditText>(R.id.fieldInput)
        val fieldLayout      = template.findViewById<TextInputLayout>(R.id.fieldLayout)

        fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f)


        // Only the most recently created account_number field is kept here.
        if(metaData.field == "account_number") {
            scannableField = fieldInput
        }

        if(viewType == ViewType.TEXT) {
            fieldInput.setRawInputType(InputType.TYPE_CLASS_TEXT)
        }

        // Not focusable, so a tap runs the click listener and opens the picker instead of the
        // keyboard.
        if(viewType == ViewType.CALENDAR) {

            fieldInput.isFocusable = false
            fieldInput.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_text_calendar,0)
            fieldInput.compoundDrawablePadding = 10


            val bundle = Bundle()

            // The date listener is stored in the bundle as a Serializable object and writes the
            // chosen date back into this field.
            bundle.putSerializable("DatePickerFragment.EXTRA_CALLBACK",object : DatePickerDialog.OnDateSetListener,
                java.io.Serializable{
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {

                    // DatePickerDialog months start at 0, hence the +1: month index 2 with day 5
                    // builds "3 5 <year>" before the pattern conversion.
                    val date = StringHelper.parseDate("MM dd yyyy","MMMM dd yyyy",
                        "${month + 1} $dayOfMonth $year")

                    Log.d(TAG,"CALENDAR ")
                    fieldInput.setText(date)
                }

            })

            bundle.putBoolean("DatePickerFragment.HAS_STYLE",true)

            // One picker instance is created per field and shown again on every tap; nothing is
            // shown when fragmentManager is null.
            val datePicker = DatePickerFragment()
            datePicker.arguments = bundle

            fieldInput.setOnClickListener { fragmentManager?.let { datePicker.show(it,"DatePickerFragment") } }


        }

        if(viewType == ViewType.MONTH) {

            fieldInput.isFocusable = false

            try {
                val calendar = Calendar.getInstance()

                // The month picker opens on the current year and month; its month is also 0-based
                // and gets the same +1 before formatting.
                val builder = MonthPickerDialog.Builder(
                    requireContext(),
                    MonthPickerDialog.OnDateSetListener{ selectedMonth: Int, selectedYear: Int ->

                        val month = selectedMonth + 1

                        val date = StringHelper.parseDate("MM yyyy","MMMM yyyy",
                            "$month $selectedYear")
                        fieldInput.setText(date)

                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH)
                )

                fieldInput.setOnClickListener { builder.build().show() }

            }catch(ex: InvocationTargetException) {
            }


        }

        if(viewType == ViewType.YEAR) {

            fieldInput.isFocusable = false
            fieldInput.setOnClickListener {
                // A new dialog is built on each tap, listing the years from generateYearRange; the
                // picked item text is written as is.
                MaterialDialog.Builder(requireContext())
                    .title("Select Year")
                    .items(generateYearRange())
                    .itemsCallback(object : MaterialDialog.ListCallback {
                        override fun onSelection(dialog: MaterialDialog?, itemView: View?, position: Int, text: CharSequence?) {
                            Log.d(TAG,"YEAR ")
                            fieldInput.setText(text)
                        }

                    })
                    .show()
            }

        }

        if(viewType == ViewType.NUMBER) {
            // Numeric keypad with a decimal point allowed.
            fieldInput.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        }

        if (viewType == ViewType.NULL){
            // A NULL view type gives a disabled field; a value from the meta is still shown in it
            // below.
            fieldInput.isEnabled = false
        }

        // Prefill runs after the type setup, so a picker field starts with the meta value until
        // the user picks again.
        if(metaData.value != null) {
            fieldInput.setText(metaData.value)
        }

        fieldLayout.hint = metaData.label

        return fieldLayout
    }

    /**
     * Items are the option keys in meta order; the spinner listener maps a position back to that
     * option's value.
     */
    private fun createOptions(options: List<String>) : Spinner {

        val view    = LayoutInflater.from(requireContext()).inflate(R.layout.template_pay_form_spinner,null) as Spinner

        view.layoutParams = getPayFieldLayoutParams()
        view.adapter = ArrayAdapter(requireContext(),android.R.layout.simple_list_item_1,options)

        return view
    }

    private fun buildOptionList(options: List<BillerMetaOptions>) : List<String>{

        val arr = mutableListOf<String>()
        for(option in options) {
            arr.add(option.key)
        }

        return arr
    }

    private fun getPayFieldLayoutParams(): ViewGroup.LayoutParams{
        // 45dp converted to pixels for the current screen density.
        val height = 45f.toDP(resources)

        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height)
    }

    /**
     * Returns an ascending list from three years back to ten years ahead, 14 entries. With current
     * year Y the do-while adds Y-1, Y-2, Y-3 and stops when index drops below Y-3; reversing gives
     * Y-3 to Y-1, then Y, then Y+1 to Y+10.
     */
    fun generateYearRange() : List<Int>{
        val years       = mutableListOf<Int>()
        val descendYear = mutableListOf<Int>()

        val calendar = Calendar.getInstance()

        val currYear = calendar.get(Calendar.YEAR)
        val lastYear = currYear - 3

        var index = currYear - 1

        do {
            descendYear.add(index--)
        }while(index >= lastYear)

        years.addAll(descendYear.reversed())
        years.add(currYear)

        val afterYear = currYear + 10
        (currYear + 1..afterYear).forEach { y -> years.add(y)}

        return years
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initiliazeUi and attachActions both use requireView, so they must run here and not in
        // onCreate.
        initiliazeUi()

        attachActions()

        setupDialog()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_biller, container, false)
    }

    fun subscribeUi(){

        // Shows or hides the non-cancelable progress dialog built by setupDialog while validation
        // runs.
        viewModel.isLoading().observe(this, Observer { isSubmitting ->
            if(isSubmitting) {
                progressDialog.show()
            }else {
                progressDialog.dismiss()
            }
        })

        viewModel.message.observe(this, Observer { message ->
            Toast.makeText(requireContext(),message,Toast.LENGTH_LONG).show()
        })

        // Fires after a successful validateForm call, and reads formedData, which is only assigned
        // by a Next tap; it must never emit before one.
        viewModel.validate.observe(this, Observer { paymentValidationData ->

            Log.d(TAG,"VALID")

            val intent = Intent(requireActivity(), PaymentSummaryActivity::class.java)

            intent.putExtras(PaymentSummaryActivity.ExtraSpec) {

                val paymentSummary = generatePaymentSummary(paymentValidationData)

                this.paymentSummary = paymentSummary
                this.data        = formedData

                if(paymayaBalance != null) {
                    // The wallet line is shown only when a balance is known, formatted as a
                    // currency sign followed by the raw Double.
                    this.wallet = "\u20B1 $paymayaBalance"
                }

            }

            startActivity(intent)

        })
    }

    /**
     * Account number and amounts come from the validation result, fee and name from the biller,
     * payer details from the logged-in profile; a missing logo becomes an empty string.
     */
    private fun generatePaymentSummary(validationData: PaymentValidationData) : PaymentSummary {
        return PaymentSummary(
                validationData.accountNumber,
                "",
                profile.firstName,
                profile.middleName,
                profile.lastName,
                profile.mobile,
                biller.fee,
                validationData.amount,
                logo = biller.logo ?: "",
                billerName = biller.name,
                totalAmount= validationData.totalAmount
        )
    }

    fun attachActions(){

        // Each tap rebuilds the form data from all generated views, then validates only if the
        // amount check passes; otherwise a toast is shown and no request is made.
        requireView().btnNext.setOnClickListener {

            formedData = viewModel.buildFormData(payFormFields)

            if(this.checkIfSufficientFund()) {
                viewModel.validateForm(formedData)
            }else {
                Toast.makeText(requireActivity(), "Insufficient paymaya balance, Please add paymaya fund", Toast.LENGTH_SHORT).show()
            }

        }

    }

    /**
     * Check if the requested amount is greater than
     * the wallet balance of paymaya and return a boolean
     * as a reference to complete the transaction
     */
    fun checkIfSufficientFund() : Boolean {

        // Only the "amount" entry is checked. A null balance, a missing, empty or non-numeric
        // amount all count as sufficient. An amount equal to the balance passes: with a balance
        // of 100.0, "100" passes and "100.01" fails.
        var isSufficient = true

        if(paymayaBalance != null) {
            val balance = paymayaBalance!!

            for( (key,value) in formedData) {
                if(key == "amount") {
                    if(value.isNotEmpty()) {
                        val amount = value.toDoubleOrNull() ?: continue

                        if(amount > balance) {
                            isSufficient = false
                        }

                    }
                }
            }

        }

        return isSufficient
    }

    private fun setupDialog() {

        // Not cancelable by the user; only the isLoading observer shows and dismisses it.
        progressDialog = MaterialDialog
                                .Builder(requireContext())
                                .title("Validating credentials")
                                .content("Please wait...")
                                .progress(true,0)
                                .cancelable(false)
                                .build()

    }


    companion object {

        /**
         * Biller that holds the meta data required to generate fields
         */
        const val EXTRA_BILLER = "BillersFragment.EXTRA_BILLER_CATEGORY"

        /**
         * Paymaya balance used to check the partner's funds before validating the payment
         */
        const val EXTRA_PAYMAYA_BALANCE = "BillerFragment.EXTRA_PAYMAYA_BALANCE"

        /**
         * Puts both values into the arguments that onCreate reads; the Biller is stored as a
         * Serializable, matching the getSerializable cast there.
         */
        fun newInstance(biller: Biller, paymayaBalance: Double) : BillerFragment {


            return BillerFragment().apply {
                this.arguments =  bundleOf(EXTRA_BILLER to biller,EXTRA_PAYMAYA_BALANCE to paymayaBalance)
            }

        }

    }



}
