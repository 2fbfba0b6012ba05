/*
 * Shows the billers of one category as a searchable list and opens a biller's screen when one is
 * tapped. onCreate reads the category and balance from the arguments and starts loading through
 * BillersViewModel. onViewCreated then builds the list, the search box, the progress dialog and
 * the LiveData observers. Loaded billers go from the view model into the adapter and a count
 * label, and typing in the search box filters the adapter and rewrites that same label.
 */
package com.smart.one_ka_partner_app.billers.billers

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.billers.BillersBaseActivity
import com.smart.one_ka_partner_app.billers.biller.BillerFragment
import com.smart.one_ka_partner_app.extensions.hide
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.Biller
import com.smart.one_ka_partner_app.models.Billers

class BillersFragment : Fragment() {

    val TAG = BillersFragment::class.java.simpleName

    private lateinit var progressDialog: MaterialDialog
    private lateinit var viewModel: BillersViewModel
    private lateinit var adapter: BillersAdapter
    private lateinit var category: String
    private lateinit var rvBillers: RecyclerView
    private lateinit var billersBaseActivity: BillersBaseActivity

    /**
     * Starts at 0.0 and is overwritten from the arguments in onCreate; onSelect opens the next
     * screen only while this is non-null.
     */
    private var paymayaBalance: Double? = 0.0

    companion object {
        const val EXTRA_BILLER_CATEGORY = "BillersFragment.EXTRA_BILLER_CATEGORY"

        /**
         * Puts the category and balance into the arguments bundle; onCreate reads the balance back
         * under the same literal key, so the two keys must stay identical.
         */
        fun newInstance(category: String, paymayaBalance: Double) = BillersFragment().apply {
            arguments = bundleOf(
                EXTRA_BILLER_CATEGORY to category,
                "BillerFragment.EXTRA_PAYMAYA_BALANCE" to paymayaBalance
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so loading starts in onCreate before any view exists and the
        // result waits in LiveData until subscribeUi observes it.
        viewModel = ViewModelProviders.of(this).get(BillersViewModel::class.java)

        // Retrieve data
        if (arguments != null) {

            // category is assigned only when the argument is non-null; the toolbar title and the
            // count labels read it later.
            arguments!!.getString(EXTRA_BILLER_CATEGORY).let {
                if (it != null) {
                    category = it
                }
            }

            // Bundle.getDouble returns 0.0 when the key is absent, so a missing balance still
            // yields a non-null value here.
            paymayaBalance = arguments!!.getDouble("BillerFragment.EXTRA_PAYMAYA_BALANCE")

            // Load data
            viewModel.getBillers(category)

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_billers, container, false)
        rvBillers = view.findViewById(R.id.rvBiller)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The hosting activity must be a BillersBaseActivity, or this cast throws.
        billersBaseActivity = activity as BillersBaseActivity

        initiliazeUi()
        // Must run before subscribeUi, because the isLoading observer can fire at once with the
        // current value and would touch the lateinit progressDialog.
        setProgressDialog()
        subscribeUi()
    }

    fun initiliazeUi() {
        billersBaseActivity.setToolbarTitle(category)

        val linearLayoutManager = LinearLayoutManager(context)

        // Set adapter ready for data to be set in ui
        adapter = BillersAdapter(requireActivity(), ArrayList(), callBack)

        // The adapter starts with an empty list; the billerList observer fills it once loading
        // finishes.
        rvBillers.apply {
            layoutManager = linearLayoutManager
            addItemDecoration(DividerItemDecoration(this@BillersFragment.context, DividerItemDecoration.VERTICAL))
            adapter = this@BillersFragment.adapter
        }

        setSearch()

    }

    private fun setSearch() {

        view!!.findViewById<EditText>(R.id.billerSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
                // Filtering runs asynchronously and the lambda runs after the results are
                // published, so itemCount is the filtered count; for example, a query matching 3
                // billers shows "Search Results (3)", and an empty query restores "category (full
                // count)".
                adapter.filter.filter(query) {
                    // The label is updated once the filtered results have been published
                    val lblBillersSize = view?.findViewById<TextView>(R.id.lblBillersSize)
                    if (query == null || query.isEmpty()) {
                        lblBillersSize?.text = "$category (${adapter.itemCount})"
                    } else {
                        lblBillersSize?.text = "Search Results (${adapter.itemCount})"
                    }
                }

                // Empty query hides the clear button, otherwise the clear button is shown
                if (query == null || query.isEmpty()) {
                    // The clear button is visible only while the query has text.
                    view!!.findViewById<ImageView>(R.id.clearBtn).hide()
                } else {
                    view!!.findViewById<ImageView>(R.id.clearBtn).show()
                }

            }
        })

        // Listen click on clear button
        view!!.findViewById<ImageView>(R.id.clearBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting empty text fires onTextChanged, which resets the filter and the label
                // and hides this button.
                view!!.findViewById<EditText>(R.id.billerSearch).setText("")
            }
        })

    }

    fun subscribeUi() {

        // Listen ui loading state
        viewModel.isLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            // Null values are ignored; true shows the dialog and false dismisses it.
            override fun onChanged(it: Boolean?) {
                // Show progress for loading
                it?.let {
                    if (it) {
                        progressDialog.show()
                    } else {
                        progressDialog.dismiss()
                    }
                }
            }
        })

        // Listen to ui messages coming from viewmodel
        viewModel.message.observe(viewLifecycleOwner, Observer {  })

        // Listen ui data for billers
        viewModel.billerList.observe(viewLifecycleOwner, object : Observer<Billers> {
            override fun onChanged(it: Billers?) {
                // Shows the category with the unfiltered total, e.g. 12 billers give "category
                // (12)", before handing the list to the adapter.
                view!!.findViewById<TextView>(R.id.lblBillersSize).text = "$category (${it!!.billers.size})"
                adapter.updateList(it.billers)
            }
        })

    }

    private fun setProgressDialog() {
        // The dialog is indeterminate and not cancelable, so only isLoading turning false closes
        // it.
        progressDialog = MaterialDialog.Builder(requireContext())
            .title("Loading")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    /**
     * Created during construction, so it already exists when initiliazeUi passes it to the
     * adapter.
     */
    private val callBack = object : BillersAdapter.OnSelectItemCallback {

        override fun onSelect(item: Biller) {
            paymayaBalance?.let {
                // Replaces the biller container through the activity's fragment manager and adds
                // the step to the back stack, so Back returns to this list.
                requireActivity()
                    .supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container_biller, BillerFragment.newInstance(item, it))
                    .addToBackStack(null)
                    .commit()
            }

        }

    }

}
