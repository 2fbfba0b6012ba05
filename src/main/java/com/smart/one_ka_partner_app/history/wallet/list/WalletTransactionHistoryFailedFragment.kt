/*
 * Shows failed wallet transactions in a paged list that can be narrowed by a text search or by a
 * from/to date range, and opens a detail screen when an item is picked. Each resume rebuilds the
 * adapter and scroll listener and reloads page 1 through the view model's date filter. Results
 * come back through observed LiveData for the rows, the loading flag and the pagination metadata.
 * The scroll listener asks for the next page only when no page is loading, metadata has arrived
 * and the last row is fully visible. It repeats whichever query is active: search when the search
 * box has text, otherwise the date filter. pageCount is shared state: page 1 replaces the
 * adapter's rows and higher pages append to them.
 */
package com.smart.one_ka_partner_app.history.wallet.list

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
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.DatePickerFragment
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.history.wallet.item.WalletTransactionHistoryItemFragment
import com.smart.one_ka_partner_app.models.PaginationData
import com.smart.one_ka_partner_app.models.Transaction

import java.io.Serializable

class WalletTransactionHistoryFailedFragment : Fragment() {

    private lateinit var viewModel: WalletTransactionHistoryViewModel
    val TAG = WalletTransactionHistoryFailedFragment::class.java.simpleName
    private lateinit var metaData:PaginationData
    /**
     * Page most recently requested; the list observer compares it with 1 to choose between
     * replacing and appending, and the scroll listener compares it with metaData.lastPage.
     */
    private var pageCount = 1
    /**
     * Set when the scroll listener requests a page and cleared only when isLoading reports false,
     * so a burst of scroll callbacks asks for one page at a time.
     */
    private var isPageLoading = false
    private lateinit var adapter: TransactionAdapter
    /**
     * Becomes true in onViewCreated; onResume builds the list only after that, because it needs
     * rvTransactions and the view's input fields.
     */
    private var isCreated:Boolean = false
    private lateinit var datePickerFragment: DatePickerFragment

    private lateinit var rvTransactions:RecyclerView
    /**
     * Shows the detail screen in R.id.container_fund_wallet on the back stack, so Back returns
     * here and onResume reloads page 1 with the dates in the fields.
     */
    private val callBack = object : TransactionAdapter.OnSelectItemCallback {
        override fun onSelect(item: Transaction) {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.container_fund_wallet, WalletTransactionHistoryItemFragment.newInstance(item))
                .addToBackStack(null)
                .commit()
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WalletTransactionHistoryViewModel::class.java)
        datePickerFragment = DatePickerFragment()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onViewCreated, so the first display also loads here; every later
        // resume starts over with an empty adapter at page 1 using the date fields, even if the
        // search box holds text.
        if(isCreated){
            initiliazeUi()
            pageCount = 1
            viewModel.filterByDateFailed(pageCount.toString(),requireView().findViewById<EditText>(R.id.dateFrom).stringValue(),requireView().findViewById<EditText>(R.id.dateTo).stringValue())
        }
    }

    private fun initGetTransactionList(page:String = "1"){
        viewModel.getFailedTransactionList(page)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeUi()
        setupDialog()
        this.attachActions()
        isCreated = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root =  inflater.inflate(R.layout.fragment_wallet_transaction_history, container, false).apply {
            rvTransactions = findViewById<RecyclerView>(R.id.rvTransactions)
        }
        return root
    }

    fun initiliazeUi() {
        val layoutManager = LinearLayoutManager(this.context)
        val emptyList = mutableListOf<Transaction>()
        adapter = TransactionAdapter(emptyList,callBack)
        rvTransactions.layoutManager = layoutManager
        rvTransactions.adapter = adapter
        // initiliazeUi runs on every resume; clearing first keeps a single listener, otherwise
        // each older one would also request pages.
        rvTransactions.clearOnScrollListeners()
        // Requests the next page once the last item is fully visible
        rvTransactions.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Paging stays off until metaData arrives from the meta LiveData. Example: with
                // lastPage 3 and pageCount 3, no further request is made.
                if(!isPageLoading && this@WalletTransactionHistoryFailedFragment::metaData.isInitialized && isLastVisible() && pageCount < metaData.lastPage){
                    pageCount++
                    isPageLoading = true
                    val search = requireView().findViewById<EditText>(R.id.searchTransaction).text.toString()
                    // The next page follows the active query: non-empty search text uses the
                    // search call, otherwise the date filter with the current fields.
                    if(search.length > 0){
                        viewModel.searchTransactionsFailed(pageCount.toString(),search)
                    }else{
                        viewModel.filterByDateFailed(pageCount.toString(),requireView().findViewById<EditText>(R.id.dateFrom).stringValue(),requireView().findViewById<EditText>(R.id.dateTo).stringValue())
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun isLastVisible():Boolean{
        val layoutManager = rvTransactions.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = rvTransactions.adapter!!.itemCount
        // findLastCompletelyVisibleItemPosition gives -1 when no row is fully shown; with 20 rows
        // the end is reached at position 19, and an empty adapter also counts as at the end
        // because -1 >= -1.
        return (lastVisibleItemPosition >= numItems - 1)
    }

    fun subscribeUi(){
        viewModel.isLoading.observe(viewLifecycleOwner,object:Observer<Boolean>{
            override fun onChanged(it: Boolean?) {
                if(it!!){
                    requireView().findViewById<ProgressBar>(R.id.circleProgressBar).show()
                }else{
                    // A false value is what releases the paging guard so the next page can be
                    // requested.
                    isPageLoading = false
                    requireView().findViewById<ProgressBar>(R.id.circleProgressBar).gone()
                }
            }
        })
        viewModel.transactionList.observe(viewLifecycleOwner, object : Observer<List<Transaction>> {
            override fun onChanged(it: List<Transaction>?) {
                it?.let { list->
                    setEmptyList(list)
                    // pageCount still holds the page that was requested, so after a scroll to page
                    // 2 the rows are appended, while resume, search and date changes reset it to 1
                    // and the rows are replaced.
                    if(pageCount > 1){
                        adapter.addToList(list)
                    }else{
                        adapter.updateList(list)
                    }
                }
            }
        })
        viewModel.meta.observe(viewLifecycleOwner, object : Observer<PaginationData> {
            override fun onChanged(it: PaginationData?) {
                it?.let {
                    // Kept for the scroll listener's lastPage check.
                    metaData = it
                }

            }
        })
    }

    private fun attachActions() {
        requireView().findViewById<EditText>(R.id.dateFrom).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                this@WalletTransactionHistoryFailedFragment.setupCalendar(requireView().findViewById<EditText>(R.id.dateFrom))
                // Each touch event rebuilds the picker and the field's click listener; returning
                // false lets the EditText handle the event as well, so the click at touch-up
                // reaches the listener just installed and shows the picker.
                return false
            }
        })
        requireView().findViewById<EditText>(R.id.dateTo).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                this@WalletTransactionHistoryFailedFragment.setupCalendar(requireView().findViewById<EditText>(R.id.dateTo))
                return false
            }
        })
        requireView().findViewById<CardView>(R.id.containerFilter).setOnClickListener {

        }
        requireView().findViewById<EditText>(R.id.searchTransaction).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                 // Only non-empty text starts a search from page 1; clearing the box, including
                 // the clear done after a date is picked, sends no request.
                 if(s.toString().length > 0){
                     pageCount = 1
                     viewModel.searchTransactionsFailed(pageCount.toString(),s.toString())
                 }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
    }

    /**
     * Swaps the RecyclerView and the emptyList placeholder so exactly one of them is visible.
     */
    private fun setEmptyList(list:List<Transaction>){
        if(list.isEmpty()){
            rvTransactions.gone()
            requireView().findViewById<LinearLayout>(R.id.emptyList).show()
        }else{
            rvTransactions.show()
            requireView().findViewById<LinearLayout>(R.id.emptyList).gone()
        }
    }

    private fun setupCalendar(field:EditText) {
        val args = Bundle()
        // Serializable so it can travel in the picker's arguments Bundle through putSerializable.
        val setDateListener = object:DatePickerDialog.OnDateSetListener,Serializable{
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                // DatePicker months are zero-based, so 1 is added; the string is built in month
                // day year order to match the first pattern given to StringHelper.parseDate.
                var date = "${month + 1} $day $year"
                date = StringHelper.parseDate(
                    "MM dd yyyy",
                    "yyyy-MM-dd",
                    date
                )
                field.setText(date)
                // Clearing the search makes the date filter the active query for later pages; the
                // emptied text sends no search because of the watcher's length check.
                requireView().findViewById<EditText>(R.id.searchTransaction).setText("")
                pageCount = 1
                viewModel.filterByDateFailed(pageCount.toString(),requireView().findViewById<EditText>(R.id.dateFrom).stringValue(),requireView().findViewById<EditText>(R.id.dateTo).stringValue())
            }
        }
        args.putSerializable("DatePickerFragment.EXTRA_CALLBACK",setDateListener)
        args.putBoolean("DatePickerFragment.HAS_STYLE",false)
        // A new picker per call replaces the one made in onCreate, so the picker shown carries
        // this field's callback.
        datePickerFragment = DatePickerFragment()
        datePickerFragment.arguments = args
        field.setOnClickListener {
            // fragmentManager is null when the fragment is not attached, and then nothing is
            // shown.
            fragmentManager?.let {
                datePickerFragment.show(it,"DatePickerFragment")
            }
        }

    }

    private lateinit var progressDialog: MaterialDialog
    private fun setupDialog() {
        // Indeterminate spinner dialog that the user cannot dismiss with Back or an outside tap.
        progressDialog = MaterialDialog.Builder(this@WalletTransactionHistoryFailedFragment.requireContext())
            .title("Loading transactions history")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
}
