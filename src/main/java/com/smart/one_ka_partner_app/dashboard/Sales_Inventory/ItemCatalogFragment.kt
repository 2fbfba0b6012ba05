/*
 * Shows a paged product catalog in a RecyclerView hosted by SalesInventoryActivity, loading pages
 * through ItemCatalogViewModel and reacting to its LiveData. onViewCreated sets up the toolbar,
 * the list, the observers and the progress dialog, then requests the first page. The meta observer
 * stores the latest pagination. The scroll listener reads it to ask for the next page, and the
 * item observer reads it to choose between appending and replacing. Swipe-to-refresh and the
 * adapter's edit and delete callbacks either go back to the same view model or swap in a details
 * fragment.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.ItemCatalogData
import com.smart.one_ka_partner_app.models.PaginationMeta

import kotlinx.android.synthetic.main.fragment_item_catalog.view.*

class ItemCatalogFragment:Fragment(),ItemCatalogAdapter.OnItemSelectedCallback {
    private lateinit var viewModel: ItemCatalogViewModel
    // Handed to the adapter once in initRecyclerView, and the fragment never reads or changes it
    // again; later content changes go through adapter.updateList and addToList.
    private val  itemList = mutableListOf<ItemCatalogData>()
    private lateinit var adapter:ItemCatalogAdapter
    private lateinit var progressDialog:MaterialDialog
    private lateinit var salesInventoryActivity: SalesInventoryActivity
    // Unset until the view model first emits meta, so both readers check isInitialized before use.
    private lateinit var metaData:PaginationMeta

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_item_catalog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        salesInventoryActivity = activity as SalesInventoryActivity
        salesInventoryActivity.setToolbarVisible()
        salesInventoryActivity.setFragmentTag(SalesInventoryActivity.TAG_FRAGMENT_MAIN)
        val title = salesInventoryActivity.findViewById<TextView>(R.id.toolbarTitlecatalog)
        title.text = "Product Catalog"

        val add = salesInventoryActivity.findViewById<ImageView>(R.id.toolbarAdd)
        add.visibility = View.VISIBLE

        viewModel = ViewModelProviders.of(this).get(ItemCatalogViewModel::class.java)

        initRecyclerView()
        subscribeUI()
        setDialogs()
        viewModel.getInventoryList()
        setSwipeToRefresh()
    }

    private fun subscribeUI() {
        viewModel.itemList.observe(viewLifecycleOwner, Observer {
            if (it!=null){
                // Pages after the first are appended; the first page replaces the list
                if (this::metaData.isInitialized) {
                    // The scroll listener has already raised currentPage before the request goes
                    // out. So with totalPages 3, scrolling to the end moves currentPage from 1 to
                    // 2, and when page 2 arrives this branch appends it.
                    if (metaData.pagination.currentPage > 1) {
                        adapter.addToList(it.itemProductandBrand)
                    } else {
                        adapter.updateList(it.itemProductandBrand)
                        setEmptyList(it.itemProductandBrand)
                    }
                } else {
                    adapter.updateList(it.itemProductandBrand)
                    setEmptyList(it.itemProductandBrand)
                }
            }
        })
        viewModel.authProcessing.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // One flag drives both the swipe spinner and the modal dialog, so they start and
                // stop together.
                requireView().swipeRefreshCatalog.isRefreshing = it
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }

        })

        viewModel.message.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.meta.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                metaData = it
            }
        })
    }

    private fun setSwipeToRefresh() {
        requireView().swipeRefreshCatalog.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.white
        )
        // Calls getInventoryList with no page argument, the same call used for the first load.
        requireView().swipeRefreshCatalog.setOnRefreshListener {
            viewModel.getInventoryList()
        }
    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(requireContext())
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(salesInventoryActivity)
        adapter = ItemCatalogAdapter(salesInventoryActivity,itemList,this)
        requireView().itemcatalogRecycler.layoutManager = layoutManager
        requireView().itemcatalogRecycler.adapter = adapter
        requireView().itemcatalogRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load the next page once the last item is fully visible
                if (isLastVisible() && this@ItemCatalogFragment::metaData.isInitialized) {
                    if (metaData.pagination.currentPage < metaData.pagination.totalPages) {
                        // The shared meta object is changed in place, and the item observer reads
                        // this same value when the response arrives.
                        metaData.pagination.currentPage = metaData.pagination.currentPage + 1
                        viewModel.getInventoryList(metaData.pagination.currentPage.toString())
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun isLastVisible(): Boolean {
        val layoutManager = requireView().itemcatalogRecycler.layoutManager as LinearLayoutManager
        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = requireView().itemcatalogRecycler.adapter!!.itemCount
        // findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible. With 10
        // items and position 9 fully visible, 9 >= 9 is true. With 0 items, -1 >= -1 is also true.
        return (pos >= numItems - 1)
    }

    private fun setEmptyList(itemDetails: List<ItemCatalogData>) {
        // Only called on results that replace the list, so an empty later page never hides items
        // that are already shown.
        if (itemDetails.isEmpty()){
            requireView().itemcatalogRecycler.gone()
            requireView().emptyListCatalog.show()
        }
        else{
            requireView().itemcatalogRecycler.show()
            requireView().emptyListCatalog.gone()
        }
    }

    override fun edit(item: ItemCatalogData) {
        // Replaces the catalog in the activity's container and passes the selected item to the
        // details fragment. The shown code does not add this transaction to the back stack.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(
                R.id.container_sales_inventory,
                ItemCatalogDetailsFragment.newInstance(
                    "true",
                    item
                )
            )
            .commit()
    }

    override fun onDestroyView() {
        // The guard covers a view destroyed before setDialogs built the dialog. Dismissing here
        // keeps the dialog from outliving the view.
        if (this::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        super.onDestroyView()
    }

    override fun delete(item: ItemCatalogData) {
        // Only the id is forwarded. Any change to the list depends on what the view model emits
        // afterwards.
        viewModel.deleteInventporyById(item.id)
    }

    override fun open(item: ItemCatalogData) {

    }

}
