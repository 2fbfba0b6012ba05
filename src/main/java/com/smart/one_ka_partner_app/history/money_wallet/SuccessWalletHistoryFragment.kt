/*
 * Shows the list of successful money-wallet transactions and lets the user narrow it with a text
 * search and a from/to date range. Calls must come in lifecycle order: onCreate gets the view
 * model and asks it for the list, onCreateView inflates the layout, and onViewCreated wires the
 * recycler, observers, dialog and input listeners, all of which find views through requireView.
 * The view model's LiveData drives the screen: each non-null list toggles between the recycler and
 * the empty placeholder and is handed to the adapter, messages become toasts, and a 422 code
 * forces the placeholder. The date pickers and the search box share dateFromValue and dateToValue,
 * so every filter or search call sends both bounds.
 */
package com.smart.one_ka_partner_app.history.money_wallet

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.MoneyWalletTransaction

import java.io.Serializable

class SuccessWalletHistoryFragment: Fragment() {

    private lateinit var viewModel: MoneyWalletTransactionViewModel
    private lateinit var adapter: SuccessMoneyTransactionAdapter
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var progressDialog: MaterialDialog? = null
    private var isRefresh = false
    /**
     * Replaced on every touch of either date field, so it always holds the picker built by the
     * most recent touch.
     */
    private lateinit var datePickerFragment: DatePickerFragment
    val TAG = SuccessWalletHistoryFragment::class.java.simpleName
    /**
     * Lower bound in yyyy-MM-dd form once picked; it stays empty until then and is sent as it is.
     */
    var dateFromValue = ""
    var dateToValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so the list request can start before the view
        // exists. The observers attached later in subscribeUi still receive the latest value.
        viewModel = ViewModelProviders.of(this).get(MoneyWalletTransactionViewModel::class.java)
        viewModel.getSuccessTransactionList()
        // This instance is replaced by setupCalendar or setupCalendarTo before anything shows it.
        datePickerFragment = DatePickerFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initiliazeUi must run before subscribeUi, because the list observer calls
        // adapter.updateList on the lateinit adapter.
        initiliazeUi()
        subscribeUi()
        setupDialog()
        attachActions()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wallet_transaction_history, container, false)
    }

    fun initiliazeUi() {
        val mLayoutManager = LinearLayoutManager(context)
        // Starts empty; rows arrive only through updateList when the list observer fires.
        adapter = SuccessMoneyTransactionAdapter(ArrayList<MoneyWalletTransaction>(), callBack)

        requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory).adapter = adapter
    }

    fun subscribeUi() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer<Boolean> {
        })

        viewModel.message.observe(viewLifecycleOwner, Observer<String> { message ->

            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        })

        // A null emission is ignored. An empty list still reaches the adapter, after setEmptyList
        // has swapped in the placeholder.
        viewModel.transactionList.observe(viewLifecycleOwner, Observer<List<MoneyWalletTransaction>> { transactionList ->
            transactionList?.let {
                setEmptyList(transactionList)
                println("DMS->transactionList->$transactionList")
                adapter.updateList(transactionList)
            }
        })

        // After a 422, the recycler stays hidden until the next list emission runs setEmptyList
        // again.
        viewModel.APIResponseCode.observe(viewLifecycleOwner, Observer<Int> { code->
            code?.let {
                if (it == 422) {
                    gone(requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory))
                    show(requireView().findViewById<LinearLayout>(R.id.emptyList))
                }
            }
        })

    }

    private val callBack = object: SuccessMoneyTransactionAdapter.OnSelectItemCallback {
        override fun onSelect(item: MoneyWalletTransaction) {
        }

    }

    private fun attachActions() {
        // Each touch rebuilds the picker and re-registers the click listener before the tap's
        // click is dispatched. Returning false leaves the event unconsumed, so the view's own
        // handling still performs that click and shows the picker just built.
        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener (object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                setupCalendar(requireView().findViewById<EditText>(R.id.dateFrom))
                return false
            }

        })

        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener (object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                setupCalendarTo(requireView().findViewById<EditText>(R.id.dateTo))
                return false
            }

        })

        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
            }

        })

        requireView().findViewById<EditText>(R.id.searchTransaction).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit sends the whole current text together with both stored date bounds, so a
            // search keeps any range picked earlier.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    viewModel.searchTransactions(it.toString(), dateFromValue, dateToValue)
                }
            }
        })
    }

    /**
     * The recycler and the placeholder are always toggled as a pair, so exactly one of them is
     * visible after each list.
     */
    private fun setEmptyList(transactionList: List<MoneyWalletTransaction>) {
        if (transactionList.isEmpty()) {
            gone(requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory))
            show(requireView().findViewById<LinearLayout>(R.id.emptyList))
        } else {
            show(requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory))
            gone(requireView().findViewById<LinearLayout>(R.id.emptyList))
        }
    }

    private fun setupCalendar(inputField: EditText) {
        val bundle = Bundle()
        // The listener also implements Serializable so it can be stored in the picker's arguments
        // Bundle.
        bundle.putSerializable("DatePickerFragment.EXTRA_CALLBACK", object : DatePickerDialog.OnDateSetListener, Serializable {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                // DatePicker months are zero-based, so index 0 is written as 1. The
                // space-separated text is read with the MM dd yyyy pattern and rewritten as
                // yyyy/MM/dd for the field. That display string is then parsed again into
                // yyyy-MM-dd for the view model.
                val extractedMonth = (month + 1).toString()
                val extractedDay = day.toString()
                val extractedYear = year.toString()
                var extractedDate = "$extractedMonth $extractedDay $extractedYear"
                extractedDate = StringHelper.parseDate("MM dd yyyy", "yyyy/MM/dd", extractedDate)
                val extractedDateForSend = StringHelper.parseDate("yyyy/MM/dd", "yyyy-MM-dd", extractedDate)
                dateFromValue = extractedDateForSend
                inputField.setText(extractedDate)
                // Filtering uses both bounds even if the other one has not been picked and is
                // still empty.
                viewModel.filterByDate(dateFromValue, dateToValue)
            }
        })

        bundle.putBoolean("DatePickerFragment.HAS_STYLE", false)
        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = bundle

        // setOnClickListener replaces any earlier listener, so repeated touches do not stack
        // pickers.
        inputField.setOnClickListener {
            // The picker is shown only while the fragment has a manager to show it with.
            if (fragmentManager != null) {
                datePickerFragment.show(fragmentManager!!, "DatePickerFragment")
            }
        }
    }

    /**
     * Same flow as setupCalendar, except the picked date is stored as the upper bound dateToValue.
     */
    private fun setupCalendarTo(inputField: EditText) {
        val bundle = Bundle()
        bundle.putSerializable("DatePickerFragment.EXTRA_CALLBACK", object : DatePickerDialog.OnDateSetListener, Serializable {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                val extractedMonth = (month + 1).toString()
                val extractedDay = day.toString()
                val extractedYear = year.toString()
                var extractedDate = "$extractedMonth $extractedDay $extractedYear"
                extractedDate = StringHelper.parseDate("MM dd yyyy", "yyyy/MM/dd", extractedDate)
                val extractedDateForSend = StringHelper.parseDate("yyyy/MM/dd", "yyyy-MM-dd", extractedDate)
                dateToValue = extractedDateForSend
                inputField.setText(extractedDate)
                // The lower bound stored by the other picker is passed along unchanged.
                viewModel.filterByDate(dateFromValue, dateToValue)
            }
        })

        bundle.putBoolean("DatePickerFragment.HAS_STYLE", false)
        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = bundle

        inputField.setOnClickListener {
            if (fragmentManager != null) {
                datePickerFragment.show(fragmentManager!!, "DatePickerFragment")
            }
        }
    }

    /**
     * Builds an indeterminate progress dialog that the user cannot cancel, and keeps it in
     * progressDialog.
     */
    private fun setupDialog() {
        progressDialog = MaterialDialog
            .Builder(requireContext())
            .title("Loading transactions history")
            .content("Please wait..")
            .progress(true, 0).cancelable(false).build()
    }
}
