/*
 * Shows the wallet-funding categories grouped into sections and opens the funding screen for the
 * one the user picks. onCreate gets the view model and starts the load before any view exists, and
 * LiveData holds the result until onViewCreated begins observing the loading flag and the category
 * list. Each list update rebuilds every section and attaches the adapter to the RecyclerView. A
 * row tap replaces this fragment with FundingWalletFragment and adds it to the back stack.
 */
package com.smart.one_ka_partner_app.eload.wallet.category

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.eload.wallet.funding.FundingWalletFragment
import com.smart.one_ka_partner_app.models.FundCategories
import com.smart.one_ka_partner_app.models.FundCategory
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class FundCategoriesFragment : Fragment() {
    private lateinit var viewModel: FundCategoriesViewModel
    private lateinit var sectionedAdapter: SectionedRecyclerViewAdapter
    val TAG = FundCategoriesFragment::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(FundCategoriesViewModel::class.java)
        // The load is started in onCreate rather than onViewCreated. When the user comes back from
        // the back stack, the view is recreated but the fragment is kept, so the list already held
        // in the view model is shown without fetching it again.
        viewModel.loadFundCategories()
        sectionedAdapter = SectionedRecyclerViewAdapter()
        // Error text set by the view model appears as a long toast.
        viewModel.message.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                Toast.makeText(requireContext(), t, Toast.LENGTH_LONG).show()
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeUi()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fund_categories, container, false)
    }

    fun subscribeUi() {
        // While the load is running, the progress container replaces the list. Once it ends, the
        // list is visible again.
        viewModel.isLoading.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    requireView().findViewById<LinearLayout>(R.id.containerFundCategoriesProgress).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.fundCategories).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.containerFundCategoriesProgress).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.fundCategories).visibility =
                        View.VISIBLE
                }
            }
        })

        // Every section is removed and rebuilt on each emission, so groups from an earlier list do
        // not remain. Each group becomes its own FundCategoriesAdapter, and all of them share
        // selectFundCallback.
        viewModel.fundCategorieList.observe(viewLifecycleOwner, object : Observer<List<FundCategories>> {
            override fun onChanged(t: List<FundCategories>?) {
                sectionedAdapter.removeAllSections()
                for (catlist in t!!) {
                    sectionedAdapter.addSection(
                        FundCategoriesAdapter(
                            catlist.title,
                            catlist.list,
                            selectFundCallback
                        )
                    )
                }
                // setupList runs on every update and assigns the adapter again, so the
                // RecyclerView draws the new set of sections.
                setupList()
            }
        })
    }
    private fun setupList() {
        requireView().findViewById<RecyclerView>(R.id.fundCategories).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.fundCategories).addItemDecoration(DividerItemDecoration(context,DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.fundCategories).adapter = sectionedAdapter
    }
    /**
     * The activity's fragment manager is used, so FundingWalletFragment takes over the activity's
     * container. addToBackStack lets the back button return to this list.
     */
    private val selectFundCallback: FundCategoriesAdapter.OnSelectFundMethodCallback =
        object : FundCategoriesAdapter.OnSelectFundMethodCallback {
            override fun onSelect(method: FundCategory, view: View) {
                Log.d(TAG, "CATEGORY $method")
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fund_wallet, FundingWalletFragment.newInstance(method))
                    .addToBackStack(null).commit()
            }
        }

}
