/*
 * Shows a scrollable, searchable list of FAQ entries for one category, chosen by an Int intent
 * extra. onCreate sets the toolbar, subscribes to the CMSViewModel LiveData, builds the
 * RecyclerView and then applies the category, which must come after subscribeUi because it calls
 * viewModel. The consentData observer fills the adapter and, while no meta has arrived, also
 * records the active items that the search box filters. Scrolling to the last fully visible row
 * requests the next page while meta reports more pages, and isLoadingPage blocks repeat requests
 * until isLoading turns false.
 */
package com.smart.one_ka_partner_app.support

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.requireNotNulls
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.extensions.stringValue
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.TopUpListPartnerMeta

class FAQDetailsActivity : AppCompatActivity() {
    private lateinit var adapter: FAQAdapter
    private lateinit var viewModel: CMSViewModel

    /**
     * Paging cursor taken from the meta LiveData; its page decides whether new data replaces or
     * extends the list, and the scroll listener increments it before each request.
     */
    private lateinit var metaData: TopUpListPartnerMeta

    // True while a next-page request is waiting for its response
    private var isLoadingPage = false

    // FAQ category passed in the intent extras; missing or non-Int values are rejected
    private val from: Int by lazy {
        val value = intent?.extras?.get(FLAG_FAQ_DETAILS)
        value as? Int ?: throw IllegalArgumentException(FLAG_FAQ_DETAILS)
    }

    /**
     * Filled only by responses that arrive before metaData is set, keeping items whose
     * details.isActive is true; the search box filters activeFaqItems, so later pages are not
     * searched.
     */
    val activeFaqBodies = ArrayList<String>()
    val activeFaqItems = ArrayList<ConsentData>()

    companion object {
        const val FAQ_GENERAL = 1
        const val FAQ_PAYMAYA = 2
        const val FAQ_REWARDS = 3
        const val FAQ_PAYBILLS = 4
        const val FLAG_FAQ_DETAILS = "FAQDetailsActivity.FLAG_FAQ_DETAILS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setToolbar()
        subscribeUi()
        initRecyclerView()
        attachAction()
    }

    private fun attachAction() {
        findViewById<LinearLayout>(R.id.llFAQDetails).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llFAQGeneral).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llBG).setBackgroundResource(R.color.white)

        // Reading from triggers the lazy lookup, so a missing or non-Int extra throws here, before
        // any request is made.
        requireNotNulls(from)
        // Only categories 1 and 3 request data; 2 and 4 set just the title, and any other value
        // changes neither the title nor the list.
        when (from) {

            FAQ_GENERAL -> {
                findViewById<TextView>(R.id.TitleFAQ).text = "Ka-Partner App"
                viewModel.getTopUpListPartner("top-up-partners")
            }
            FAQ_PAYMAYA -> {
                findViewById<TextView>(R.id.TitleFAQ).text = "Paymaya"
            }
            FAQ_REWARDS -> {
                findViewById<TextView>(R.id.TitleFAQ).text = "MVP Rewards"
                viewModel.getTopUpListPartner("top-up-partners")
            }
            FAQ_PAYBILLS -> {
                findViewById<TextView>(R.id.TitleFAQ).text = "Paybills"
            }
        }

        val filterTxts= findViewById<EditText>(R.id.filterTxt)
        filterTxts.addTextChangedListener(

            object : TextWatcher {

                override fun afterTextChanged(s: Editable?){
                    run {

                        // Case-sensitive substring match of each body against the box text, so
                        // typing "Pay" keeps bodies containing "Pay" but not "pay".
                        val filterItemlist :List<ConsentData> = activeFaqItems.filter { item-> item.details.body.contains((findViewById<EditText>(R.id.filterTxt)).stringValue(),ignoreCase  = false)}

                        filterItemlist.forEach{
                            System.out.println("faqq->filter->"+it.details.title + "---"+it.details.body)
                        }
                        // The filtered result replaces the whole adapter list, and an empty result
                        // hides the RecyclerView.
                        adapter.updateList(filterItemlist)
                        setEmptyList(filterItemlist)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start:Int, count:Int, after:Int) {
                }

                override fun onTextChanged(s: CharSequence?, start:Int, before:Int, count:Int) {
                }
            })


    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "FAQs"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { onBackPressed() }
    }

    private fun subscribeUi() {
        viewModel = ViewModelProviders.of(this).get(CMSViewModel::class.java)
        // Releases the paging guard once loading ends, so the next scroll can request another
        // page.
        viewModel.isLoading.observe(this, Observer { if (it == false) isLoadingPage = false })
        viewModel.consentData.observe(this, Observer {
            if (it != null) {
                // Before any meta arrives every response replaces the list; after that, page 1
                // replaces it and page 2 or higher appends, so page 3 items follow those already
                // shown.
                if (this::metaData.isInitialized) {
                    if (metaData.page > 1) adapter.addToList(it)
                    else {
                        adapter.updateList(it)
                        setEmptyList(it)
                    }
                } else {
                    adapter.updateList(it)
                    setEmptyList(it)
                    for(i in it){
                        if(i.details.isActive){
                            activeFaqBodies.add(i.details.body)
                            activeFaqItems.add(i)

                        }
                    }
                }
            }
        })
        viewModel.meta.observe(this, Observer {
            if (it != null) {
                metaData = it
            }
        })
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)

        adapter = FAQAdapter(this, mutableListOf())

        findViewById<RecyclerView>(R.id.rvTopUpPartnersList).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvTopUpPartnersList).adapter = adapter

        findViewById<RecyclerView>(R.id.rvTopUpPartnersList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Requests only when nothing is pending, the last row is fully visible and pages
                // remain, e.g. page 2 of lastPage 3 becomes 3 and "3" is sent.
                if (!isLoadingPage && isLastVisible() && (metaData.page < metaData.lastPage)) {
                    isLoadingPage = true
                    metaData.page++
                    viewModel.getTopUpListPartner("top-up-partners", metaData.page.toString())
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * With 10 items, last fully visible position 9 gives true; with an empty adapter, -1 >= -1
     * also gives true.
     */
    private fun isLastVisible(): Boolean {

        val layoutManager = findViewById<RecyclerView>(R.id.rvTopUpPartnersList).layoutManager as LinearLayoutManager
        val pos = layoutManager.findLastCompletelyVisibleItemPosition()
        val numItems = findViewById<RecyclerView>(R.id.rvTopUpPartnersList).adapter!!.itemCount
        return pos >= numItems - 1

    }

    private fun setEmptyList(newDataSet: List<ConsentData>) {
        if (newDataSet.isEmpty()) findViewById<RecyclerView>(R.id.rvTopUpPartnersList).gone()
        else findViewById<RecyclerView>(R.id.rvTopUpPartnersList).show()
    }

    /**
     * Starts FAQActivity as the root of a new task, clearing the current one, instead of returning
     * to the previous screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, FAQActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
        finish()
    }
}
