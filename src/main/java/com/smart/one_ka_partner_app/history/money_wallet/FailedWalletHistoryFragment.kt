/*
 * Shows the failed money wallet transactions in a list and lets the user narrow them with a search
 * text and a from/to date range. Data flows one way: user input calls the fragment-scoped
 * MoneyWalletTransactionViewModel, and the fragment observes its LiveData to refill the adapter or
 * to swap the list for an empty-state layout. The two date bounds live in dateFromValue and
 * dateToValue, which the date pickers and the search box share, so each request carries whichever
 * bounds have been picked so far. onCreate starts the first load before any view exists, and the
 * observers are attached later in onViewCreated.
 */
package com.smart.one_ka_partner_app.history.money_wallet

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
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
import java.util.ArrayList

class FailedWalletHistoryFragment : Fragment() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var adapter: FailedMoneyTransactionAdapter
    private lateinit var datePickerFragment: DatePickerFragment
    private lateinit var viewModel: MoneyWalletTransactionViewModel
    private lateinit var progressDialog: MaterialDialog
    private var isRefresh = false

    val TAG = FailedWalletHistoryFragment::class.java.simpleName
    /**
     * Lower date bound in yyyy-MM-dd form, written by the from picker and sent with every search
     * and date filter.
     */
    var dateFromValue = ""
    /**
     * Upper date bound in the same form, written by the to picker.
     */
    var dateToValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the fragment and is kept
        // across configuration changes.
        viewModel = ViewModelProviders.of(this).get(MoneyWalletTransactionViewModel::class.java)
        // The load starts here rather than in onViewCreated, so it runs once per fragment instance
        // and not each time the view is recreated; LiveData hands the latest value to observers
        // that attach later.
        viewModel.getFailedTransactions()
        datePickerFragment = DatePickerFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initiliazeUi must run before subscribeUi, because the list observer calls
        // adapter.updateList and adapter is lateinit, so an earlier delivery would throw.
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
        val layoutManager = LinearLayoutManager(context)
        // Starts empty, and rows arrive only through updateList from the transactionList observer.
        adapter = FailedMoneyTransactionAdapter(ArrayList(), callBack)
        requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory).apply {
            this.layoutManager = layoutManager
        }.adapter = adapter
    }

    fun subscribeUi() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
        })

        viewModel.message.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })

        // A null list is ignored and the current rows stay; an empty one switches to the
        // empty-state layout through setEmptyList.
        viewModel.transactionList.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setEmptyList(it)
                adapter.updateList(it)
            }
        })

        viewModel.APIResponseCode.observe(viewLifecycleOwner, Observer {
            // A 422 code hides the list and shows the empty-state layout, just as an empty result
            // does; any other code changes nothing here.
            if (it != null && it == 422) {
                requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory).gone()
                requireView().findViewById<LinearLayout>(R.id.emptyList).show()
            }
        })
    }

    private val callBack = object : FailedMoneyTransactionAdapter.OnSelectItemCallback {
        override fun onSelect(item: MoneyWalletTransaction) {
        }
    }

    private fun attachActions() {
        // Returning false leaves the touch unconsumed, so the EditText still handles it and the
        // click listener installed by setupCalendar can fire; each touch rebuilds the picker and
        // installs that listener again.
        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener { _, _ ->
            setupCalendar(requireView().findViewById(R.id.dateFrom))
            false
        }

        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener { _, _ ->
            setupCalendarTo(requireView().findViewById(R.id.dateTo))
            false
        }

        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener {  }

        requireView().findViewById<EditText>(R.id.searchTransaction).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit sends the whole text along with the current date bounds, so the search
                // and the date filter are applied together.
                if (s != null) viewModel.searchFailedTransactions(s.toString(), dateFromValue, dateToValue)
            }
        })
    }

    /**
     * Makes exactly one of the list and the empty-state layout visible, chosen only by whether the
     * list has rows.
     */
    private fun setEmptyList(transactions: List<MoneyWalletTransaction>) {
        if (transactions.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory).gone()
            requireView().findViewById<LinearLayout>(R.id.emptyList).show()
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerWalletHistory).show()
            requireView().findViewById<LinearLayout>(R.id.emptyList).gone()
        }
    }

    private fun setupCalendar(field: EditText) {

        val bundle = Bundle()

        // The listener is handed to the picker through the arguments, so it has to be serializable
        bundle.putSerializable(
            "DatePickerFragment.EXTRA_CALLBACK",
            object : DatePickerDialog.OnDateSetListener, Serializable {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    // DatePicker months are zero-based, so month + 1 is needed; picking 5 March
                    // 2024 gives the text "3 5 2024", which is turned into the slash form shown in
                    // the field.
                    val displayDate = StringHelper.parseDate(
                        "MM dd yyyy",
                        "yyyy/MM/dd",
                        "${month + 1} $dayOfMonth $year"
                    )
                    // The value kept for the view model uses dashes instead, so 2024/03/05 becomes
                    // 2024-03-05.
                    dateFromValue = StringHelper.parseDate("yyyy/MM/dd", "yyyy-MM-dd", displayDate)
                    field.setText(displayDate)
                    // Filters with both bounds, so a to-date picked earlier still applies.
                    viewModel.filterFailedByDate(dateFromValue, dateToValue)
                }
            })
        bundle.putBoolean("DatePickerFragment.HAS_STYLE", false)

        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = bundle

        // Opens the picker on click; when the fragment has no fragmentManager, for example while
        // it is detached, the click does nothing.
        field.setOnClickListener {
            fragmentManager?.let { manager ->
                datePickerFragment.show(manager, "DatePickerFragment")
            }
        }

    }

    /**
     * Follows the same flow as setupCalendar, but stores the chosen date in dateToValue, the upper
     * bound.
     */
    private fun setupCalendarTo(field: EditText){

            val bundle = Bundle()

            bundle.putSerializable(
                "DatePickerFragment.EXTRA_CALLBACK",
                object : DatePickerDialog.OnDateSetListener, Serializable {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        val displayDate = StringHelper.parseDate(
                            "MM dd yyyy",
                            "yyyy/MM/dd",
                            "${month + 1} $dayOfMonth $year"
                        )
                        dateToValue = StringHelper.parseDate("yyyy/MM/dd", "yyyy-MM-dd", displayDate)
                        field.setText(displayDate)
                        // Sends the earlier from-date together with the new to-date.
                        viewModel.filterFailedByDate(dateFromValue, dateToValue)
                    }
                })
            bundle.putBoolean("DatePickerFragment.HAS_STYLE", false)

            datePickerFragment = DatePickerFragment()
            datePickerFragment.arguments = bundle

            field.setOnClickListener {
                fragmentManager?.let { manager ->
                    datePickerFragment.show(manager, "DatePickerFragment")
                }
            }
        }

    private fun setupDialog(){
        // Builds an indeterminate progress dialog that the user cannot dismiss with back or an
        // outside tap.
        progressDialog = MaterialDialog.Builder(requireContext())
            .title("Loading transactions history")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

}
