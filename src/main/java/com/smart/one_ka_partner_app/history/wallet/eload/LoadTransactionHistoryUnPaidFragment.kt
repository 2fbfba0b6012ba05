/*
 * Lists the unpaid load transactions, reloads them each time the page becomes visible, and lets
 * the user narrow the list by a date range or search text. onViewCreated sets up the list, the
 * LiveData observers, the dialogs and the input listeners, in that order. The unpaid list from
 * LoadTransactionHistoryViewModel drives both the adapter and the empty-state view. Tapping a row
 * opens SukiListActivity for that row's target mobile and finishes the host activity.
 * SukiViewModel's loading flag drives the payment-update dialogs: when it turns false, the success
 * dialog shows and the unpaid list is fetched again.
 */
package com.smart.one_ka_partner_app.history.wallet.eload

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.history.wallet.list.LoadTransactionUnPaidAdapter
import com.smart.one_ka_partner_app.models.Transaction
import com.smart.one_ka_partner_app.suki_list.SukiListActivity
import com.smart.one_ka_partner_app.suki_list.SukiViewModel

import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_unpaidload_transaction_history.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoadTransactionHistoryUnPaidFragment : Fragment() {
    val TAG = LoadTransactionHistoryUnPaidFragment::class.java.simpleName
    private lateinit var viewModel: LoadTransactionHistoryViewModel
    private lateinit var datePickerFragment: DatePickerFragment
    private lateinit var progressDialog: MaterialDialog
    private lateinit var paymentConfirmationDialog: MaterialDialog
    private lateinit var updateUnPaidLodDialog: MaterialDialog
    private lateinit var successfulDialog: MaterialDialog
    private lateinit var adapter: LoadTransactionUnPaidAdapter
    private lateinit var sukiViewModel: SukiViewModel
    private lateinit var unPaidProgressDialog: MaterialDialog
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set only at the end of onViewCreated, so a visibility hint that arrives before the view
     * exists skips the reload instead of reaching views that are not there yet.
     */
    private var isCreated = false
    private var isRefresh: Boolean = false

    /**
     * Handed to the adapter in initiliazeUi, which calls it with the tapped Transaction.
     */
    private val callBack = object : LoadTransactionUnPaidAdapter.OnSelectItemCallback {
        override fun onSelect(item: Transaction) {
            val tragetMin = item.attributes.targetMobile
            // Opens the suki list on its transaction list screen (tag 1001) for the selected number
            requireContext().startActivity<SukiListActivity>(
                    SukiListActivity.EXTRA_FRAGMENT_TAG to SukiListActivity.TAG_FRAGMENT_SUKI_TRANSACTIONS,
                    "SukiListActivity.EXTRA_TARGET_MIN" to tragetMin)
            // Finishing the host means that pressing back from the suki list does not return to
            // this history screen.
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes both view models to this fragment, so they outlive
        // configuration changes but are not shared with sibling pages.
        viewModel = ViewModelProviders.of(this).get(LoadTransactionHistoryViewModel::class.java)
        sukiViewModel = ViewModelProviders.of(this).get(SukiViewModel::class.java)
        datePickerFragment = DatePickerFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initiliazeUi must run before subscribeUi because the list observer calls
        // adapter.updateList on a lateinit adapter. setupDialog can follow subscribeUi because the
        // observers only receive values once the view lifecycle is at least started, and by then
        // the dialogs are built.
        initiliazeUi()
        subscribeUi()
        setupDialog()
        attachActions()
        isCreated = true
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if(visible && isCreated) {
            //Refresh Data Every time the Fragment is About to Visible To User
            viewModel.getUnPaidTransactionList()
            // Each visible refresh drops the previous picker instance, and setupCalendar replaces
            // it again on the next touch of a date field.
            datePickerFragment = DatePickerFragment()
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_unpaidload_transaction_history, container, false)

    fun initiliazeUi() {
        val horizontalLayoutManager = LinearLayoutManager(context)

        // Starts empty; the transactionListUnPaid observer fills it through updateList.
        adapter = LoadTransactionUnPaidAdapter(ArrayList(), callBack)

        // view!! holds because this runs only from onViewCreated.
        view!!.recyclerUnPaidLoadHistory.layoutManager = horizontalLayoutManager
        view!!.recyclerUnPaidLoadHistory.adapter = adapter
    }

    private fun setupDialog() {
        progressDialog = MaterialDialog.Builder(requireContext())
                .title("Loading transactions history")
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()

        unPaidProgressDialog = MaterialDialog.Builder(requireContext())
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()

        paymentConfirmationDialog = MaterialDialog.Builder(requireContext())
                .customView(R.layout.dialog_confirm_paid_payload, false)
                .dismissListener {
                    it.dismiss()
                }
                .build()

        // The lookup works right after build() because the custom layout is already part of the
        // built dialog.
        paymentConfirmationDialog.findViewById<Button>(R.id.cancelBtn).setOnClickListener {
            paymentConfirmationDialog.dismiss()
        }

        updateUnPaidLodDialog = MaterialDialog.Builder(requireContext())
                .customView(R.layout.dialog_update_payload, false)
                .dismissListener {
                    it.dismiss()
                }
                .build()

        successfulDialog = MaterialDialog.Builder(requireContext())
                .customView(R.layout.dialog_successful_generic, false)
                .build()

        // The message is set once here, and every later show of successfulDialog reuses it.
        successfulDialog.findViewById<TextView>(R.id.message).let {
            it.text = "Payment was\nSuccessfully Updated!"
        }
    }

    private fun updatePayment(trans: Transaction, amountPaid: String) {
        sukiViewModel.updateSukiTransaction(trans.id, amountPaid)
    }

    fun subscribeUi() {
        // Null values are ignored; true and false show and hide a progress dialog that the user
        // cannot cancel.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) progressDialog.show()
                else progressDialog.dismiss()
            }
        })


        viewModel.message.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })



        // Every list the view model posts both switches the empty-state view and replaces the
        // adapter's contents, so the two never disagree.
        viewModel.transactionListUnPaid.observe(viewLifecycleOwner, Observer {
            it?.let {
                setEmptyList(it)
                adapter.updateList(it)
            }
        })

        // Any false value is taken as the end of a payment update: the spinner closes, the success
        // dialog opens and the unpaid list is reloaded.
        sukiViewModel.isLoading.observe(viewLifecycleOwner, Observer<Boolean> {
            it?.let {
                if (it) unPaidProgressDialog.show()
                else {
                    unPaidProgressDialog.dismiss()
                    successfulDialog.show()
                    viewModel.getUnPaidTransactionList()
                }
            }
        })

        sukiViewModel.errMessage.observe(viewLifecycleOwner, Observer<String> {
            it?.let {
                requireContext().toast(it)
            }
        })
    }

    private fun attachActions() {
        // Returning false leaves the touch unconsumed, so the EditText still gets its click and
        // runs the listener that setupCalendar installs. Because every touch event calls
        // setupCalendar, one tap (down and up) rebuilds the picker at least twice before the click
        // fires.
        view!!.dateFrom.setOnTouchListener { _, _ ->
            setupCalendar(view!!.dateFrom)
            false
        }

        view!!.dateTo.setOnTouchListener { _, _ ->
            setupCalendar(view!!.dateTo)
            false
        }

        view!!.containerFilter.setOnClickListener {

        }

        view!!.searchTransaction.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each change sends the whole current text to the view model, with no delay between
            // keystrokes.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    viewModel.searchUnPaidTransactions(s.toString())
                }
            }
        })
    }

    /**
     * Called only from the list observer, which is bound to viewLifecycleOwner, so view!! is
     * non-null here.
     */
    private fun setEmptyList(transactions: List<Transaction>) {
        if (transactions.isEmpty()) {
            view!!.recyclerUnPaidLoadHistory.gone()
            view!!.emptyList.show()
        } else {
            view!!.recyclerUnPaidLoadHistory.show()
            view!!.emptyList.gone()
        }
    }

    private fun setupCalendar(field: EditText) {
        val args = Bundle().apply {
            // The callback goes into the Bundle as an anonymous Serializable that captures this
            // field and this fragment. DatePicker reports the month zero-based, so day 5 with
            // month index 2 is formatted as "3 5 <year>" before conversion to the field's text.
            putSerializable("DatePickerFragment.EXTRA_CALLBACK", object : DatePickerDialog.OnDateSetListener, Serializable {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                    field.setText(StringHelper.parseDate("MM dd yyyy", "yyyy-MM-dd", "${month+1} $day $year"))
                    // Both fields are read every time, so the filter always gets the current
                    // from/to pair, including a field the user has not set yet.
                    viewModel.filterByDate(this@LoadTransactionHistoryUnPaidFragment.view!!.dateFrom.stringValue(),
                            this@LoadTransactionHistoryUnPaidFragment.view!!.dateTo.stringValue())
                }
            })
            putBoolean("DatePickerFragment.HAS_STYLE", false)
        }

        // A new picker is built per call so that each instance carries the callback bound to the
        // field that was touched.
        datePickerFragment = DatePickerFragment().apply { arguments = args }
        // The picker opens on click, not on touch; each call replaces the field's click listener
        // with one that points at the newest picker.
        field.setOnClickListener {
            // fragmentManager is null once the fragment is detached, and then nothing is shown.
            fragmentManager?.let {
                datePickerFragment.show(it, "DatePickerFragment")
            }
        }
    }
}
