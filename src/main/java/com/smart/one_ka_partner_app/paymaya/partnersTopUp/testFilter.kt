/*
 * A fragment that shows a paged list of ConsentData items and records the item the user picks.
 * onViewCreated runs init, which builds the progress dialog, then the RecyclerView, then
 * subscribeUI, which requests the first page and observes the view model. metaData (current page
 * and last page) and the isPageLoading flag are shared by the scroll listener and the observers.
 * Scrolling to the end raises metaData.page and requests that page. The consentData observer then
 * adds the results or replaces the list, depending on the page.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSAdapter
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.TopUpListPartnerMeta
import com.smart.one_ka_partner_app.pref.PaymayaRegManager

/**
 * Implements OnSelectItemCallback so the adapter can report taps through onSelect.
 */
class testFilter: Fragment(), CMSAdapter.OnSelectItemCallback {
    val TAG = testFilter::class.java.simpleName
    private lateinit var viewModel: CMSViewModel
    private lateinit var progressDialog: MaterialDialog
    private lateinit var addFundMainActivity: AddFundMainActivity
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var adapter: CMSAdapter
    /**
     * Only the meta observer sets this, so it stays uninitialized until the first meta value
     * arrives; both readers check isInitialized first.
     */
    internal lateinit var metaData: TopUpListPartnerMeta
    /**
     * Set when a further page is requested and cleared when isLoading emits false. This stops
     * repeated scroll events from requesting pages while a load is running.
     */
    private var isPageLoading = false
    /**
     * Filled only from a result that arrives before any meta, and only with the bodies of items
     * whose details are active.
     */
    val popUpAdsArrayList = ArrayList<String>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_fund_partners_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init(){
        // The cast throws if the fragment is hosted by any other activity.
        addFundMainActivity = activity as AddFundMainActivity
        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        // The manager must be initialized here, before onSelect saves values through it.
        PaymayaRegManager.init(addFundMainActivity)
        firebaseAnalytics = Firebase.analytics
        addFundMainActivity.setToolbar(AddFundMainActivity.TAG_FRAGMENT_PARTNERS_LIST)

        // The order matters: subscribeUI's observers use both progressDialog and adapter, so those
        // must exist first.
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
        val layoutManager = LinearLayoutManager(addFundMainActivity)
        // The adapter starts with an empty list; the consentData observer fills it.
        adapter = CMSAdapter(addFundMainActivity, mutableListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).adapter = adapter

        // Load the next page once the last item is fully visible
        requireView().findViewById<RecyclerView>(R.id.rvTopUpPartnersList).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isLastVisible()) {
                    // For example, with page 2 and lastPage 3, page becomes 3 and "3" is
                    // requested; once page equals lastPage, no further requests are made.
                    if (this@testFilter::metaData.isInitialized && !isPageLoading && metaData.page < metaData.lastPage) {
                        isPageLoading = true
                        metaData.page++
                        viewModel.getTopUpListPartner("top-up-partners", metaData.page.toString())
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

        // For example, with 10 items and position 9 fully visible, this gives 9 >= 9, true. An
        // empty list gives -1 >= -1, also true.
        return pos >= numItems - 1
    }
    private fun subscribeUI() {
        // The first page is requested without a page argument.
        viewModel.getTopUpListPartner("top-up-partners")

        // These observers use the fragment's view as lifecycle owner.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Null values are ignored. Loading shows the blocking dialog; finishing hides it
                // and allows the next page request.
                if (it) {
                    progressDialog.show()
                } else {
                    isPageLoading = false
                    progressDialog.dismiss()
                }
            }
        })

        viewModel.consentData.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Results for pages after the first are passed to addToList. Results for page 1,
                // or results arriving before any meta, replace the list and update the empty-state
                // view.
                if (this::metaData.isInitialized) {
                    if (metaData.page > 1) {
                        adapter.addToList(it)
                    } else {
                        adapter.updateList(it)
                        setEmptyList(it)
                    }

                } else {
                    adapter.updateList(it)
                    setEmptyList(it)

                    for (list in it){
                        if(list.details.isActive){
                            popUpAdsArrayList.add(list.details.body)
                            println("wew->"+popUpAdsArrayList)
                        }
                    }
                }
            }
        })
        println("wew->"+"lol->")
        viewModel.meta.observe(viewLifecycleOwner, Observer {
            it?.let {
                // This holds the view model's meta object itself, so the scroll listener's page++
                // changes that shared instance.
                metaData = it
            }
        })

        Toast.makeText(requireActivity(),"lol",Toast.LENGTH_SHORT).show()
    }

    /**
     * Hides the RecyclerView and shows llEmptyList for an empty result; otherwise does the
     * reverse.
     */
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
     * Saves the chosen item's id and image through PaymayaRegManager, then logs a
     * "paymaya_addfund" analytics event with isSuccess set to "true".
     */
    override fun onSelect(item: ConsentData) {
        PaymayaRegManager.saveTopUpPartnersContentId(item.id)
        PaymayaRegManager.saveTopUpPartnersContentImg(item.details.imgSrc)
        val params = ParametersBuilder().apply {
            this.param("isSuccess","true")
        }
        firebaseAnalytics.logEvent("paymaya_addfund",params.bundle)
    }


}
