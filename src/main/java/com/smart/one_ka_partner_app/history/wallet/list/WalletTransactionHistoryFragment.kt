/*
 * Shows a paged list of wallet transactions that can be filtered by a date range or by search
 * text, and loads more pages as the user scrolls. Date picks, typing and scrolling each ask the
 * view model for a page number. The observers set up in subscribeUi then fill the adapter, store
 * the pagination metadata and clear the loading flag. pageCount and isPageLoading are shared by
 * the scroll listener, the observers and the filters. onViewCreated must run before onResume can
 * rebuild the list, and it sets isCreated to allow that.
 */
package com.smart.one_ka_partner_app.history.wallet.list

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.history.wallet.WalletBaseActivity
import com.smart.one_ka_partner_app.history.wallet.item.WalletTransactionHistoryItemFragment
import com.smart.one_ka_partner_app.models.PaginationData
import com.smart.one_ka_partner_app.models.Transaction
import kotlinx.android.synthetic.main.fragment_wallet_transaction_history.view.*
import java.io.Serializable

/**
 * A simple [Fragment] subclass.
 */
class WalletTransactionHistoryFragment : Fragment() {

    /**
     * Page most recently requested. Each new search, date pick or resume resets it to 1, so the
     * observer replaces the list instead of appending to it.
     */
    private var pageCount: Int = 1
    /**
     * Stops the scroll listener from sending the same page request twice. It is set just before a
     * next-page request and cleared when loading ends or a list arrives.
     */
    private var isPageLoading: Boolean = false
    private lateinit var viewModel: WalletTransactionHistoryViewModel
    private lateinit var rvTransactions: RecyclerView
    private lateinit var progressDialog: MaterialDialog
    private lateinit var adapter: TransactionAdapter
    /**
     * Becomes true in onViewCreated, so onResume only touches views once observers and actions
     * exist.
     */
    private var isCreated: Boolean = false
    /**
     * Latest pagination from the view model. The scroll listener checks isInitialized before it
     * reads lastPage.
     */
    private lateinit var metaData: PaginationData
    private lateinit var datePickerFragment: DatePickerFragment

    val TAG = WalletTransactionHistoryFragment::class.java.simpleName

    /**
     * Opening a transaction replaces the wallet container with its detail fragment and adds the
     * change to the back stack, so Back returns to this list.
     */
    private val callBack: TransactionAdapter.OnSelectItemCallback = object :TransactionAdapter.OnSelectItemCallback {
        override fun onSelect(item: Transaction) {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.container_fund_wallet, WalletTransactionHistoryItemFragment.newInstance(item))
                .addToBackStack(null).commit()

            // The double-bang throws if the shared tab layout is null.
            WalletBaseActivity.WalletTab.tabLayout!!.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WalletTransactionHistoryViewModel::class.java)
        datePickerFragment = DatePickerFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_wallet_transaction_history, container, false)
        rvTransactions = view.findViewById(R.id.rvTransactions)

        return view!!
    }

    override fun onResume() {
        super.onResume()

        // Every resume builds a fresh, empty adapter and reloads page 1 with the current date
        // fields. Any search text is ignored here.
        if(isCreated){
            initiliazeUi()
            pageCount = 1
            viewModel.filterByDate(pageCount.toString(), requireView().dateFrom.stringValue(), requireView().dateTo.stringValue())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeUi()
        setupDialog();
        attachActions()
        isCreated = true
    }

    /**
     * Makes a new adapter on each call. clearOnScrollListeners stops listeners from piling up over
     * repeated resumes.
     */
    fun initiliazeUi(){
        val manager = LinearLayoutManager(context)
        val list = mutableListOf<Transaction>()

        adapter = TransactionAdapter(list, callBack)

        rvTransactions.layoutManager = manager
        rvTransactions.adapter = adapter

        rvTransactions.clearOnScrollListeners()
        rvTransactions.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // With lastPage 3 and pageCount 1, reaching the bottom requests page 2. At page 3
                // the check fails, so no more requests are sent.
                if(!isPageLoading && this@WalletTransactionHistoryFragment::metaData.isInitialized && isLastVisible() && pageCount < metaData.lastPage){
                    pageCount += 1
                    isPageLoading = true
                    val query = requireView().searchTransaction.text.toString()
                    // The next page uses the same mode as page 1: search while the box has text,
                    // otherwise the date filter.
                    if(query.isNotEmpty()){
                        viewModel.searchTransactions(pageCount.toString(), query)
                    }else {
                        viewModel.filterByDate(pageCount.toString(), requireView().dateFrom.stringValue(), requireView().dateTo.stringValue())
                    }
                }

                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * For an empty list the last visible position is -1 (NO_POSITION) and the item count is 0, so
     * -1 >= -1 gives true.
     */
    private fun isLastVisible(): Boolean {
        val layoutManager = rvTransactions?.layoutManager as LinearLayoutManager
        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = rvTransactions?.adapter?.itemCount
        return pos >= numItems!! - 1
    }

    fun subscribeUi(){

        with(viewModel){

            // When loading ends, the page lock is released even if no list was delivered.
            isLoading.observe(viewLifecycleOwner, Observer {
                if(it){
                    requireView().circleProgressBar.show()
                }else{
                    isPageLoading = false
                    requireView().circleProgressBar.gone()
                }
            })

            // Pages after the first are appended and page 1 replaces the list. The empty-state
            // check looks only at the batch just delivered.
            transactionList.observe(viewLifecycleOwner, Observer { item ->
                item?.let {
                    setEmptyList(it)
                    isPageLoading = false
                    if(pageCount > 1){
                        adapter.addToList(it)
                    }else {
                        adapter.updateList(it)
                    }
                }
            })

            meta.observe(viewLifecycleOwner, Observer {
                it?.let { pagination->
                    metaData = pagination
                }
            })
        }
    }

    private fun attachActions(){
        // Returning false lets the touch carry on to the field's normal handling, including the
        // click listener that setupCalendar installs.
        requireView().dateFrom.setOnTouchListener { view, motionEvent ->
            setupCalendar(requireView().dateFrom)
            false
        }

        requireView().dateTo.setOnTouchListener { view, motionEvent ->
            setupCalendar(requireView().dateTo)
            false
        }

        // Clicks on the filter container are used up and do nothing.
        requireView().containerFilter.setOnClickListener {
            return@setOnClickListener
        }

        requireView().searchTransaction.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the box sends no request, so the current list stays on screen.
                if(s.toString().count() > 0){
                    pageCount = 1
                    viewModel.searchTransactions(pageCount.toString(), s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun initGetTransactionList(page:String = "1"){
        viewModel.getTransactionList(page)
    }

    /**
     * Shows either the list or the empty-state view, never both.
     */
    private fun setEmptyList(transactions: List<Transaction>){

        if(transactions.isEmpty()){
            rvTransactions.gone()
            requireView().emptyList.show()
        }else{
            rvTransactions.show()
            requireView().emptyList.gone()
        }
    }

    /**
     * Called on each touch of a date field. It makes a new picker fragment each time and rebinds
     * the field's click listener to show that picker.
     */
    private fun setupCalendar(field: EditText){

        val args = Bundle()

        // Serializable so that it can travel in the picker's arguments bundle. It holds the target
        // field and reaches back into this fragment for the other views.
        class DateSetCallback internal constructor(private val field: EditText) : DatePickerDialog.OnDateSetListener, Serializable {
            // callback method that will be implemented and called by datepicker fragment
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                // DatePicker months start at 0, so month index 2 and day 9 become "3 9 <year>"
                // before being reformatted to year-month-day.
                val date = StringHelper.parseDate("MM dd yyyy", "yyyy-MM-dd", "${(month + 1)} $dayOfMonth $year")
                field.setText(date)
                // Clearing the search text fires afterTextChanged with an empty string, which
                // makes no request, so only the date filter below runs.
                requireView().searchTransaction.setText("")
                pageCount = 1
                viewModel.filterByDate(pageCount.toString(), requireView().dateFrom.stringValue(), requireView().dateTo.stringValue())
            }
        }

        // put a callback method to the callback arguments bundle which will be called by datepicker fragment once date is set
        args.putSerializable(
            "DatePickerFragment.EXTRA_CALLBACK",
            DateSetCallback(field)
        )

        // Tells the picker fragment not to apply a custom style.
        args.putBoolean("DatePickerFragment.HAS_STYLE", false)
        // initialize datePickerFragment's arguments
        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = args
        // set a listener that will show the date picker dialog when the field is clicked
        field.setOnClickListener {
            // The fragment manager can be null when the fragment is detached; the let call then
            // skips showing the picker.
            val fragmentManager = fragmentManager
            fragmentManager?.let { datePickerFragment.show(it, "DatePickerFragment") }
        }
    }

    /**
     * Builds an indeterminate progress dialog that the user cannot dismiss.
     */
    private fun setupDialog() {
        progressDialog = MaterialDialog.Builder(requireContext())
            .title("Loading transactions history")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }


}
