/*
 * Shows biller categories and lets the user search billers, switching one screen between two
 * lists. onCreate asks the view model for categories and reads the balance from the arguments.
 * onViewCreated builds both adapters, the search box, the loading dialog and the LiveData
 * observers, in that order. The observers copy view-model data into local lists and adapters. Each
 * keystroke cancels and replaces a shared Timer, so only the last text, after a pause, starts a
 * search. Picking a category or a search result pushes a new fragment into container_biller and
 * passes it the balance.
 */
package com.smart.one_ka_partner_app.billers.category

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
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
import com.smart.one_ka_partner_app.billers.billers.BillersAdapter
import com.smart.one_ka_partner_app.billers.billers.BillersFragment
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.hide
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.Biller
import com.smart.one_ka_partner_app.models.CategorizedBiller
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_categorized_biller.*
import org.jetbrains.anko.bundleOf

class CategorizedBillerFragment : Fragment() {

    internal lateinit var viewModel : CategorizedBillerViewModel
    internal lateinit var billersBaseActivity: BillersBaseActivity

    private lateinit var progressDialog: MaterialDialog
    /**
     * Stays null until onCreate reads the arguments. While it is null, both selection callbacks do
     * nothing.
     */
    private var paymayaBalance: Double? = null
    /**
     * Local copies of what the adapters show. Their sizes appear in the header label.
     */
    private var searchBillerResults: MutableList<Biller> = mutableListOf()
    private var categorizedBillerList: MutableList<CategorizedBiller> = mutableListOf()

    private lateinit var adapter: CategorizedBillerAdapter
    private lateinit var searchAdapter: BillersAdapter

    private lateinit var rvCategoryBillers: RecyclerView
    /**
     * Replaced on each keystroke, because a Timer that has been cancelled cannot schedule new
     * tasks.
     */
    private lateinit var timer: Timer

    /**
     * With this delay, typing "abc" with each key pressed less than 2 s apart sends one search for
     * "abc", 2 s after the last key.
     */
    internal val searchCallDelay: Long = 2000 // milliseconds
    val TAG = CategorizedBillerFragment::class.java.simpleName

    companion object {

        fun newInstance(paymayaBalance: Double): CategorizedBillerFragment {
            return CategorizedBillerFragment().apply {
                // Uses the same key string that onCreate reads back.
                arguments = bundleOf("BillerFragment.EXTRA_PAYMAYA_BALANCE" to paymayaBalance)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so getCategories runs each time the fragment
        // is created. Its result comes back through the categoryList observer.
        viewModel = ViewModelProviders.of(this).get(CategorizedBillerViewModel::class.java)
        viewModel.getCategories()

        arguments?.apply {
            paymayaBalance = this.getDouble("BillerFragment.EXTRA_PAYMAYA_BALANCE")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_categorized_biller, container, false)
        rvCategoryBillers = view.findViewById(R.id.rvCategoryBillers)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a BillersBaseActivity, or this cast throws ClassCastException.
        billersBaseActivity = activity as BillersBaseActivity
        initiliazeUi()
        setProgressDialog()
        subscribeUI()
    }

    override fun onDestroyView() {
        // timer and progressDialog are lateinit values set in onViewCreated, so this relies on
        // onViewCreated having run.
        timer.cancel()
        progressDialog.dismiss()
        super.onDestroyView()
    }

    fun initiliazeUi() {
        billersBaseActivity.setToolbarTitle()

        val mLayoutManager = LinearLayoutManager(context)
        // Starts empty and is filled by the categoryList observer.
        adapter = CategorizedBillerAdapter(mutableListOf(), callBack)
        rvCategoryBillers.apply {
            layoutManager = mLayoutManager
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // The qualified this is needed because a plain adapter inside apply would mean the
            // RecyclerView's own property.
            adapter = this@CategorizedBillerFragment.adapter
        }

        val mSearchLayoutManager = LinearLayoutManager(context)
        searchAdapter = BillersAdapter(requireActivity(), mutableListOf(), searchCallBack)
        rvSearchResults.apply {
            layoutManager = mSearchLayoutManager
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = searchAdapter
        }
        setSearch()

        // Opens on the category list. This call also clears any search in the view model.
        startedSearch(false)
    }

    private fun setSearch() {
        timer = Timer()
        billerSearch.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (s.isEmpty()) {
                    clearBtn.hide()
                } else {
                    clearBtn.show()
                }

                // If the text was deleted down to nothing, the pending search is dropped and the
                // categories come back.
                if (count == 0 && s.isEmpty()) {
                    timer.cancel()
                    startedSearch(false)
                } else if (s.isNotEmpty()) {
                    timer.cancel()
                    // Restarting the timer on every non-empty change means that only the text left
                    // after the last change is searched.
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // A TimerTask runs on the Timer's background thread, so the view-model
                            // call is moved onto the main thread.
                            billersBaseActivity.runOnUiThread(java.lang.Runnable {
                                viewModel.searchBillers(s.toString())
                            })
                        }
                    }, searchCallDelay)
                }
            }
        })

        clearBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Emptying the text fires onTextChanged with empty text, which cancels the timer
                // and shows the categories again.
                billerSearch.setText("")
                timer.cancel()
            }
        })
    }


    private val searchCallBack = object : BillersAdapter.OnSelectItemCallback {
        override fun onSelect(item: Biller) {
            paymayaBalance?.let {
                // replace plus addToBackStack means Back returns to this list.
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_biller, BillerFragment.newInstance(item, it))
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    private val callBack = object : CategorizedBillerAdapter.OnSelectItemCallback {
        override fun onSelect(item: CategorizedBiller) {
            paymayaBalance?.let {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_biller,
                        BillersFragment.newInstance(item.name, it)
                    )
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    fun startedSearch(isStarted: Boolean = true) {
        when (isStarted) {
            true -> {
                // For example, 3 stored results give "Search Results (3)".
                lblCategoriesSize.text = "Search Results (${searchBillerResults.size})"
                rvCategoryBillers.gone()
                rvSearchResults.show()
            } else -> {
                lblCategoriesSize.text = "Categories (${categorizedBillerList.size})"
                rvCategoryBillers.show()
                rvSearchResults.gone()
                // Runs on every switch back to the categories, including the first setup and each
                // category update.
                viewModel.clearSearch()
            }
        }
    }

    fun subscribeUI() {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. A
        // null value is ignored.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { loading ->
            if (loading == null) return@Observer
            if (loading) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })

        viewModel.message.observe(viewLifecycleOwner, Observer { message ->
            message?.let { Toast.makeText(requireContext(), it.toString(), Toast.LENGTH_SHORT).show() }
        })

        viewModel.categoryList
            .observe(viewLifecycleOwner, Observer { categories ->
            categories?.let {
                // Put categories in list
                categorizedBillerList.clear()
                // For example, 5 categories give the label "Categories (5)" through the
                // startedSearch call below.
                categorizedBillerList.addAll(it)

                adapter.updateList(categorizedBillerList)
                // The category list is shown again even if a search was on screen when the
                // categories arrived.
                startedSearch(false)
            }
        })

        // A null value is ignored.
        viewModel.searchResults.observe(viewLifecycleOwner, Observer { results ->
            if (results == null) return@Observer

            // Empty results are shown only while the search box has text.
            if (results.billers.isNotEmpty() || billerSearch.text.isNotEmpty()) {
                searchBillerResults.clear()
                searchBillerResults.addAll(results.billers)
                searchAdapter.updateList(searchBillerResults)
                // Must run after the list is refilled, because the header label reads
                // searchBillerResults.size.
                startedSearch(true)
            }

        })

    }

    /**
     * Builds an indeterminate dialog that cannot be cancelled. It must exist before subscribeUI,
     * since the isLoading observer can fire as soon as it is registered.
     */
    private fun setProgressDialog() {
        progressDialog = MaterialDialog.Builder(requireContext())
            .title("Loading")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }
}
