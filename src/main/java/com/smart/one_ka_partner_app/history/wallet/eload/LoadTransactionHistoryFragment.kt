/*
 * Shows the partner's load transactions from LoadTransactionHistoryViewModel, with a blocking
 * progress dialog, toast messages, text search and a from/to date filter. onCreate gets the view
 * model and asks for all transactions. onViewCreated builds the list, observes isLoading, message
 * and transactionList, builds the dialog and wires the inputs. It sets isCreated last, so a later
 * visibility change can refetch safely. Tapping a row opens SukiListActivity for that
 * transaction's target mobile number.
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
import com.smart.one_ka_partner_app.history.wallet.list.LoadTransactionAdapter
import com.smart.one_ka_partner_app.models.Transaction
import com.smart.one_ka_partner_app.suki_list.SukiListActivity
import java.io.Serializable
import org.jetbrains.anko.startActivity

class LoadTransactionHistoryFragment : Fragment() {

    val TAG = LoadTransactionHistoryFragment::class.java.simpleName

    private lateinit var viewModel: LoadTransactionHistoryViewModel
    private lateinit var adapter: LoadTransactionAdapter
    private lateinit var progressDialog: MaterialDialog
    private lateinit var datePickerFragment: DatePickerFragment
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var isRefresh = false
    /**
     * Guards setUserVisibleHint, which can be called before onCreate and onViewCreated have run
     * and viewModel is set.
     */
    private var isCreated = false
    /**
     * Starts SukiListActivity with the suki transactions fragment tag and the tapped row's
     * targetMobile as extras.
     */
    private val callBack: LoadTransactionAdapter.OnSelectItemCallback = object: LoadTransactionAdapter.OnSelectItemCallback {
        override fun onSelect(item: Transaction) {
            requireContext().startActivity<SukiListActivity>(
                    SukiListActivity.EXTRA_FRAGMENT_TAG to SukiListActivity.TAG_FRAGMENT_SUKI_TRANSACTIONS,
                    "SukiListActivity.EXTRA_TARGET_MIN" to item.attributes.targetMobile )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(LoadTransactionHistoryViewModel::class.java)
        viewModel.getAllTransactionList()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible after its view exists, the full list is fetched again
        // and a fresh picker replaces the old one.
        if(isVisibleToUser && isCreated){
            viewModel.getAllTransactionList()
            datePickerFragment = DatePickerFragment()
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_load_transaction_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initiliazeUi()
        subscribeUi()
        setupDialog()
        attachActions()

        isCreated = true
    }

    fun initiliazeUi(){
        val layoutManager = LinearLayoutManager(context)
        // The adapter starts empty and is filled only through updateList when transactionList
        // emits.
        adapter = LoadTransactionAdapter(mutableListOf(), this.callBack)

        requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).adapter = adapter
    }

    fun subscribeUi(){

        viewModel.isLoading
                .observe(viewLifecycleOwner, Observer {
                    // Null emissions are ignored. True shows the non-cancelable dialog and false
                    // dismisses it.
                    it?.run {
                        if (it) progressDialog.show() else progressDialog.dismiss()
                    }
                })

        viewModel.message
                .observe(viewLifecycleOwner, Observer {
                    // Every message emission is shown as a long toast.
                    Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                }
                )

        viewModel.transactionList
                .observe(viewLifecycleOwner, Observer {
                    // The empty placeholder is toggled before the adapter gets the same list, so
                    // an empty result hides the RecyclerView.
                    it?.let {
                        setEmptyList(it)
                        adapter.updateList(it)
                    }
                })

    }

    private fun attachActions(){
        // Returning false lets the touch go on to the field's normal handling. setupCalendar
        // installs the click listener on touch down, so the click that follows on release already
        // opens the new picker. Each touch builds a new picker.
        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener { _, _ ->
            setupCalendar(requireView().findViewById(R.id.dateFrom))
            false
        }

        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener { _, _ ->
            setupCalendar(requireView().findViewById(R.id.dateTo))
            false
        }

        // Setting a listener makes the card clickable, so taps on it are consumed and do nothing.
        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener {}

        requireView().findViewById<EditText>(R.id.searchTransaction).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke sends the whole current text to searchTransactions. A null
                // sequence is skipped.
                s?.run { viewModel.searchTransactions(s.toString())  }
            }

        })
    }

    private fun setEmptyList(transactions: List<Transaction>){
        if(transactions.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).gone()
            requireView().findViewById<LinearLayout>(R.id.emptyList).show()
        }
        else {
            requireView().findViewById<RecyclerView>(R.id.recyclerLoadHistory).show()
            requireView().findViewById<LinearLayout>(R.id.emptyList).gone()
        }
    }

    private fun setupCalendar(field: EditText){
        val args = Bundle()
        // Handed to the picker through its arguments, hence Serializable
        class DateSetCallback(val field: EditText) :
                DatePickerDialog.OnDateSetListener, Serializable {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                // DatePicker months are zero-based, hence month+1. Month 2 with day 5 becomes "3 5
                // …", which is reformatted from MM dd yyyy to yyyy-MM-dd.
                val formattedDate = StringHelper.parseDate("MM dd yyyy", "yyyy-MM-dd", "${month+1} $day $year")

                field.setText(formattedDate)
                // Both fields are reread after either one changes, so the filter may run while the
                // other bound is still empty.
                viewModel.filterByDate(requireView().findViewById<EditText>(R.id.dateFrom).stringValue(),
                        requireView().findViewById<EditText>(R.id.dateTo).stringValue())
            }
        }

        // The callback and a no-style flag travel to DatePickerFragment in its arguments, under
        // literal string keys.
        args.putSerializable("DatePickerFragment.EXTRA_CALLBACK", DateSetCallback(field))
        args.putBoolean("DatePickerFragment.HAS_STYLE", false)

        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = args


        // The picker is not shown here. It opens on the field's click, and only while
        // fragmentManager is non-null, that is, while the fragment is attached.
        field.setOnClickListener {
            fragmentManager?.run { datePickerFragment.show(this, "DatePickerFragment") }
        }
    }

    private fun setupDialog(){
        // The dialog is indeterminate and cannot be cancelled by the user, so only an isLoading
        // value of false dismisses it.
        progressDialog = MaterialDialog.Builder(requireContext())
                .title("Loading transactions history")
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }
}
