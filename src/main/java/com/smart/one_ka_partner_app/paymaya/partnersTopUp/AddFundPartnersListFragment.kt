/*
 * Shows a paged list of top-up partners in a recycler view and opens the partner details screen
 * when one is picked. Data comes from CMSViewModel through three LiveData streams. isLoading
 * drives a blocking progress dialog. meta holds the current and last page. consentData carries the
 * items, which either replace or extend the adapter's list depending on the page stored in
 * metaData. Scrolling to the end bumps metaData.page and asks the view model for the next page,
 * while isLoadingNextPage blocks repeat requests until isLoading turns false. Picking an item
 * saves its id and image through PaymayaRegManager before navigating.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSAdapter
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.TopUpListPartnerMeta
import com.smart.one_ka_partner_app.pref.PaymayaRegManager

class AddFundPartnersListFragment : Fragment(), CMSAdapter.OnSelectItemCallback {

    val TAG: String = AddFundPartnersListFragment::class.java.simpleName

    private lateinit var addFundMainActivity: AddFundMainActivity
    private lateinit var viewModel: CMSViewModel
    private lateinit var adapter: CMSAdapter
    private lateinit var progressDialog: MaterialDialog
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Paging state from the view model. page is advanced here before each next-page request, so
     * the items that arrive for it are appended rather than replacing the list.
     */
    private lateinit var metaData: TopUpListPartnerMeta

    /**
     * Set when a next-page request is sent and cleared only when isLoading reports false, so
     * repeated scroll events at the bottom fire a single request.
     */
    private var isLoadingNextPage = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_fund_partners_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {

        // Requires the host activity to be AddFundMainActivity; any other host throws
        // ClassCastException here.
        addFundMainActivity = activity as AddFundMainActivity
        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        PaymayaRegManager.init(addFundMainActivity)
        firebaseAnalytics = Firebase.analytics

        addFundMainActivity.setToolbar(AddFundMainActivity.TAG_FRAGMENT_PARTNERS_LIST)
        // The dialog and adapter are built before subscribeUI because its observers use
        // progressDialog and adapter as soon as LiveData delivers a value.
        setDialogs()
        initRecyclerView()
        subscribeUI()
    }

    private fun setDialogs() {

        progressDialog = MaterialDialog.Builder(addFundMainActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(addFundMainActivity)
        adapter = CMSAdapter(addFundMainActivity, ArrayList(), this)
        requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).layoutManager =
            mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).adapter = adapter


        // Loads the next page once the end of the list is reached
        requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isLastVisible()) {
                    if (!isLoadingNextPage && metaData.page < metaData.lastPage) {
                        isLoadingNextPage = true
                        metaData.page += 1
                        viewModel.getTopUpListPartner(
                            "top-up-partners",
                            metaData.page.toString()
                        )
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun isLastVisible(): Boolean {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).layoutManager as LinearLayoutManager

        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).adapter!!.itemCount
        // True when the last item is fully on screen. For example, 10 items with position 9 fully
        // visible gives 9 >= 9. With an empty list the position is -1 and numItems - 1 is also -1,
        // so the check is true as well.
        return pos >= numItems - 1
    }

    private fun subscribeUI() {
        viewModel.getTopUpListPartner("top-up-partners")
        // The observers use the fragment's view as lifecycle owner.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                    isLoadingNextPage = false
                }
            }
        })

        viewModel.consentData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (this::metaData.isInitialized) {
                    // A page above 1 means the scroll listener requested a next page, so the items
                    // are appended. The first page, or any result that arrives before meta,
                    // replaces the list and updates the empty view.
                    if (metaData.page > 1) {
                        adapter.addToList(it)
                    } else {
                        adapter.updateList(it)
                        setEmptyList(it)
                    }
                } else {
                    adapter.updateList(it)
                    setEmptyList(it)
                }
            }
        })

        viewModel.meta.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                metaData = it
            }
        })
    }

    private fun setEmptyList(newDataSet: List<ConsentData>) {

        if (newDataSet.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).gone()
            requireView().findViewById<LinearLayout>(R.id.llEmptyList).show()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).show()
            requireView().findViewById<LinearLayout>(R.id.llEmptyList).gone()
        }
    }

    /**
     * The selected partner's id and image are stored in PaymayaRegManager, which init prepared,
     * before the screen moves to AddFundPartnerDetailsFragment.
     */
    override fun onSelect(item: ConsentData) {
        PaymayaRegManager.saveTopUpPartnersContentId(item.id)
        PaymayaRegManager.saveTopUpPartnersContentImg(item.details.imgSrc)

        firebaseAnalytics.logEvent("paymaya_addfund") {
            param("isSuccess", "true")
        }

        val fragment = AddFundPartnerDetailsFragment()
        addFundMainActivity.navigateToFragment(fragment)
    }
}
