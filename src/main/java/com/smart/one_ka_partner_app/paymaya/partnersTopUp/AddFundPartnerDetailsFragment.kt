/*
 * Shows one top-up partner's details: its image, and an HTML consent body fetched through
 * CMSViewModel. A button leads to the amount-input step. Once the view is created, it registers
 * with the host's toolbar, reads the partner's content id and image URL from PaymayaRegManager,
 * requests the body, then observes the body and the loading state. The add-money button's
 * visibility is decided from the content id only after loading finishes.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager

class AddFundPartnerDetailsFragment : Fragment() {

    val TAG = AddFundPartnerDetailsFragment::class.java.simpleName

    private lateinit var addFundMainActivity: AddFundMainActivity
    private lateinit var progressDialog: MaterialDialog
    private lateinit var viewModel: CMSViewModel

    /**
     * Filled in subscribeUI and reused by both observers and the analytics event.
     */
    private var CONTENT_ID: String = ""
    private var CONTENT_IMG_URL: String = ""
    private var CONTENT_BODY: String = ""

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_add_fund_partner_details, container, false
        )
    }

    /**
     * init runs here, not in onCreateView, because it looks up views through view, which is null
     * until onCreateView returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The cast requires the fragment to be hosted by AddFundMainActivity; any other host
        // throws ClassCastException.
        addFundMainActivity = (activity as AddFundMainActivity)
        // Scoped to this fragment instance, and subscribeUI requests the body again each time this
        // step's view is created.
        viewModel = ViewModelProviders.of(this)[CMSViewModel::class.java]
        // Must run before subscribeUI, which reads the content id and image URL from it.
        PaymayaRegManager.init(addFundMainActivity)
        firebaseAnalytics = Firebase.analytics
        // Records this step so that back and the toolbar arrow both lead to the partners list.
        addFundMainActivity.setToolbar(AddFundMainActivity.TAG_FRAGMENT_PARTNER_DETAILS)
        setDialogs()
        attachActions()
        subscribeUI()
    }

    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(addFundMainActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun attachActions() {
        view?.findViewById<Button>(R.id.btnAddMoneyCode)?.setOnClickListener {
            val fragment: Fragment = AddFundAmountInputFragment()
            addFundMainActivity.navigateToFragment(fragment)
        }
    }

    /**
     * Both observers use the view lifecycle owner, so they are removed when this fragment's view
     * is destroyed.
     */
    private fun subscribeUI() {

        CONTENT_IMG_URL = PaymayaRegManager.getTopUpPartnersContentImg().toString()
        CONTENT_ID = PaymayaRegManager.getTopUpPartnersContentId().toString()

        // The !! throws if the view or ivPartnerIcon is missing, so the inflated layout must
        // contain that ImageView.
        Glide.with(this).load(CONTENT_IMG_URL).into(view?.findViewById<ImageView>(R.id.ivPartnerIcon)!!)

        // The request is issued before the observers attach; its results arrive through
        // bodyTopUpConsent and isLoading.
        viewModel.getTopUpConsents(CONTENT_ID)
        viewModel.bodyTopUpConsent.observe(viewLifecycleOwner, Observer { body ->
            body?.let {
                // With null base and history URLs, the content is rendered straight from the
                // string.
                view?.findViewById<WebView>(R.id.wvPartnerContent)?.loadDataWithBaseURL(
                    null,
                    it,
                    "text/HTML",
                    "UTF-8",
                    null
                )

                // Logged on every non-null body emission, so each refetch logs again. A null body
                // logs nothing and leaves the WebView unchanged.
                val builder = ParametersBuilder()
                builder.param("content_id", CONTENT_ID)
                builder.param("content_img_url", CONTENT_IMG_URL)
                builder.param("isSuccess", "true")
                firebaseAnalytics.logEvent("paymaya_addfundsdetails", builder.bundle)
            }
        })

        viewModel.isLoading.observe(viewLifecycleOwner, Observer { value ->
            value?.let {
                // A false value marks the end of loading: the spinner is hidden, the content is
                // revealed, and then the button's visibility is set.
                if (it) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                    view?.findViewById<WebView>(R.id.wvPartnerContent)?.visibility = View.VISIBLE

                    // These partners have no add-money-code flow, so the button stays hidden
                    if (CONTENT_ID == "e21b7858-66d4-46ed-a0c5-72e8967e151b" ||
                        CONTENT_ID == "20b81b29-3101-4a3a-92e5-117449dc25da" ||
                        CONTENT_ID == "bd40fd74-eb89-4d61-8b29-da64e426f531" ||
                        CONTENT_ID == "f75365ec-803f-4689-9c76-443ad21a0ec5" ||
                        CONTENT_ID == "3a96c5cf-e3e0-4e0d-af4d-0814b79a654b" ||
                        CONTENT_ID == "5e912c53-54af-4d72-b212-85c6eb80e052" ||
                        CONTENT_ID == "c3a60e8b-f5ea-4a03-adba-05dce6ef88b6" ||
                        CONTENT_ID == "bc945b40-3043-4ea6-8a87-e7f048c3be1d"
                    ){
                        view?.findViewById<Button>(R.id.btnAddMoneyCode)?.visibility = View.GONE

                    } else {
                        view?.findViewById<Button>(R.id.btnAddMoneyCode)?.visibility = View.VISIBLE

                    }
                }
            }
        })
    }

}
