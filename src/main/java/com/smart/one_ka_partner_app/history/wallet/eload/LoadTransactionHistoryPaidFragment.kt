/*
 * Shows the paid load transactions held by LoadTransactionHistoryViewModel in a RecyclerView, with
 * a text search and a from/to date filter that both feed back into that view model. The list is
 * requested in onCreate, and again whenever the fragment becomes visible after its view exists.
 * onViewCreated builds the adapter, observes the view model's LiveData, builds the progress dialog
 * and wires the inputs. Loading state toggles a blocking progress dialog, and messages become
 * toasts. Each new list switches between the list and the empty placeholder and replaces the
 * adapter's data.
 */
package com.smart.one_ka_partner_app.history.wallet.eload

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
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.history.wallet.list.LoadTransactionPaidAdapter
import com.smart.one_ka_partner_app.models.Transaction

import java.io.Serializable

class LoadTransactionHistoryPaidFragment : Fragment() {
    val TAG: String = LoadTransactionHistoryPaidFragment::class.java.simpleName

    private lateinit var viewModel: LoadTransactionHistoryViewModel
    private lateinit var adapter: LoadTransactionPaidAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var datePickerFragment: DatePickerFragment
    private lateinit var progressDialog: MaterialDialog
    /**
     * Set only at the end of onViewCreated, so setUserVisibleHint reloads only once the view
     * model, adapter and observers exist.
     */
    private var isCreated = false
    private var isRefresh = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LoadTransactionHistoryViewModel::class.java)

        // The result is not returned here; it arrives later through transactionListPaid, which
        // subscribeUi observes.
        viewModel.getPaidTransactionList()

        datePickerFragment = DatePickerFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initiliazeUi()
        subscribeUi()
        setupDialog()
        attachActions()
        isCreated = true

    }

    /**
     * A host can call this before onCreate has assigned the lateinit viewModel, so the isCreated
     * check keeps those early calls from touching it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isCreated) {
            viewModel.getPaidTransactionList()
            datePickerFragment = DatePickerFragment()
        }
    }

    /**
     * Item selection is accepted but does nothing.
     */
    private var callBack = object : LoadTransactionPaidAdapter.OnSelectItemCallback {
        override fun onSelect(item: Transaction) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_paidload_transaction_history, container, false)
    }

    fun initiliazeUi() {
        val linearLayoutManager = LinearLayoutManager(context)
        adapter =
                LoadTransactionPaidAdapter(ArrayList(), callBack)
        requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).layoutManager =
                linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).adapter = adapter

    }

    private fun setupDialog() {
        progressDialog = MaterialDialog.Builder(requireContext())
                .title("Loading transactions history")
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }

    fun subscribeUi() {
        // Null values fall through both branches and leave the dialog as it is; the dialog cannot
        // be cancelled by the user, so only a false value closes it.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            when {
                it != null && it -> progressDialog.show()
                it != null && !it -> progressDialog.dismiss()
            }
        })
        viewModel.message.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })
        // A null list is ignored, while an empty list still reaches setEmptyList and shows the
        // placeholder.
        viewModel.transactionListPaid.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setEmptyList(it)
                adapter.updateList(it)
            }
        })
    }

    private fun attachActions() {
        // Each touch rebuilds the picker through setupCalendar. Returning false leaves the touch
        // unconsumed, so the EditText keeps its normal handling and the click listener installed
        // by setupCalendar can open the picker.
        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener { _, _ ->
            setupCalendar(requireView().findViewById(R.id.dateFrom))
            false
        }
        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener { _, _ ->
            setupCalendar(requireView().findViewById(R.id.dateTo))
            false
        }
        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener {
        }

        requireView().findViewById<EditText>(R.id.searchTransaction).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every text change sends the whole current text, not just the edit, to
            // searchPaidTransactions.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    viewModel.searchPaidTransactions(s.toString())
                }
            }
        })
    }


    /**
     * Keeps exactly one of the list and the empty placeholder visible.
     */
    private fun setEmptyList(data: List<Transaction>) {
        when {
            data.isEmpty() -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).gone()
                requireView().findViewById<LinearLayout>(R.id.emptyList).show()
            }
            else -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerPaidLoadHistory).show()
                requireView().findViewById<LinearLayout>(R.id.emptyList).gone()
            }
        }
    }

    private fun setupCalendar(view: EditText) {
        // Serializable so it can be handed to the picker through its arguments bundle
        class CalendarDateSetListener(private val view: EditText) : DatePickerDialog.OnDateSetListener, Serializable {
            /**
             * The listener's own EditText is reached as this.view, because the parameter named
             * view here is the DatePicker.
             */
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                // DatePicker months are zero-based, so the first day of March arrives as month 2
                // and becomes "3 1 <year>" before being reformatted to "<year>-03-01".
                val cal = "${month + 1} $dayOfMonth $year"
                val formattedDate = StringHelper.parseDate("MM dd yyyy", "yyyy-MM-dd", cal)
                this.view.setText(formattedDate)
                // Both fields are read on every pick, so the filter runs with whatever the other
                // bound currently holds, even if it is still blank.
                viewModel.filterByDate(requireView().findViewById<EditText>(R.id.dateFrom).stringValue(), requireView().findViewById<EditText>(R.id.dateTo).stringValue())
            }
        }

        // A fresh picker replaces the previous one on each call, and its listener is bound to the
        // EditText passed in, so the chosen date lands in the field that was touched.
        datePickerFragment = DatePickerFragment().apply {
            val bundle = Bundle().apply {
                putSerializable("DatePickerFragment.EXTRA_CALLBACK", CalendarDateSetListener(view))
                putBoolean("DatePickerFragment.HAS_STYLE", false)
            }
            this.arguments = bundle
        }

        view.setOnClickListener {
            // fragmentManager is null when the fragment is not attached, and in that case the
            // click shows nothing.
            fragmentManager?.let {
                datePickerFragment.show(it, "DatePickerFragment")
            }
        }
    }

}
