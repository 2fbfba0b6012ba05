/*
 * Shows mobile-load promos for one provider and number as scrollable tabs, one per promo category,
 * next to a best-offer panel that is filled through ELoadViewModel. onViewCreated sets the order
 * of work: it builds views and dialogs, then attaches observers, then reads the arguments for the
 * provider and number that the offer flow and the header use. Offers come from a status check
 * followed by a listing call, and they fill a RecyclerView on the page and one in a popup dialog.
 * Choosing an offer opens a confirmation dialog that either goes through PinAuthActivity or sends
 * the load directly. Load results come back as LiveData and end in a success or failure dialog
 * whose dismissal restarts NavigationActivity.
 */
package com.smart.one_ka_partner_app.eload.load

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.NboListingDetails
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.PromoCategory
import com.smart.one_ka_partner_app.models.Provider
import com.smart.one_ka_partner_app.models.ViewPagerItem
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.pref.SessionManager

import org.jetbrains.anko.startActivity

/**
 * The host must be MobileLoadActivity, and the arguments must hold EXTRA_PROVIDER, EXTRA_MOBILE_NO
 * and EXTRA_IMG_SRC; otherwise the cast in onViewCreated or the lateinit reads that follow throw.
 */
class MobilePromosFragment : Fragment() {
    val TAG = MobilePromosFragment::class.java.simpleName
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    /**
     * Holds the last category list emitted by the view model; it is cleared and refilled on each
     * emission.
     */
    private var promoCategories = mutableListOf<PromoCategory>()
    /**
     * Built in the nboSources observer and shared by the page list and the popup list; the
     * confirmation dialog's dismiss listener uses it, and that listener is only set after a
     * selection from this adapter.
     */
    private lateinit var nboAdapter: NBOAdapter
    private lateinit var nboConfirmationDialog: MaterialDialog
    private lateinit var newBestOfferDialog: MaterialDialog
    private var nboList = mutableListOf<NboListingDetails>()
    private var nboListModal = mutableListOf<NboListingDetails>()
    /**
     * Session id from the latest listing response; it is passed with every NBO load request, both
     * through the PIN screen and directly.
     */
    var nboSessionID = ""
    private lateinit var imgSrc: String
    /**
     * Starts true and is only ever set to false, by an empty listing, hideNBOoffer or
     * hideNBOModule; the best-offer button reads it to choose between the offer list and the empty
     * placeholder.
     */
    private var isOfferShow: Boolean = true

    /**
     * CMS view model whose consent entries fill the promo label on the page and in the offer
     * popup.
     */
    private lateinit var nboConsentBelowLabel: CMSViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var progressDialog: MaterialDialog
    private lateinit var successDialog: MaterialDialog
    private lateinit var proceedDialog: MaterialDialog

    private lateinit var viewModel: ELoadViewModel
    private lateinit var profile: Profile
    /**
     * The number as passed in, with no prefix; requests and labels add "0" or "+63" for mobile
     * providers.
     */
    private lateinit var mobileNo: String
    private lateinit var provider: Provider
    /**
     * Host activity, cast in onViewCreated; it serves as a dialog context, starts PinAuthActivity
     * and supplies isSuki.
     */
    private lateinit var mobileLoadActivity: MobileLoadActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mobile_promos, container, false)

    /**
     * setupDialog must run before loadCategories, which loads the logo into nboConfirmationDialog.
     * loadCategories must run before nboModule and setHeader, which read provider and mobileNo.
     * firebaseAnalytics is assigned last but is only read inside callbacks that run later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profile = (SessionManager(requireContext())).loggedInUser
        mobileLoadActivity = activity as MobileLoadActivity
        viewModel = ViewModelProviders.of(this).get(ELoadViewModel::class.java)
        nboConsentBelowLabel = ViewModelProviders.of(this).get(CMSViewModel::class.java)

        initValues()

        setupDialog()

        subscribeUi()

        loadCategories()

        nboModule()

        setHeader()

        firebaseAnalytics = Firebase.analytics

    }

    private fun initValues() {
        viewPager = requireView().findViewById(R.id.categoriesViewPager)
        tabLayout = requireView().findViewById(R.id.mobilePromoTab)

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        // Selecting or reselecting a tab switches from the NBO panel back to the pager and
        // restores the button's normal color and the tab background selector. When the user moves
        // between tabs, the old tab is reported as unselected before the new one is reported as
        // selected.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                requireView().findViewById<LinearLayout>(R.id.contentNBO).visibility = View.GONE
                requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnBestOffer).setBackgroundResource(R.color.colorPrimary)

                setTabGroupBackground(R.drawable.selector_mobile_promos_tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                requireView().findViewById<LinearLayout>(R.id.contentNBO).visibility = View.VISIBLE
                requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.GONE
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                requireView().findViewById<LinearLayout>(R.id.contentNBO).visibility = View.GONE
                requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnBestOffer).setBackgroundResource(R.color.colorPrimary)

                setTabGroupBackground(R.drawable.selector_mobile_promos_tab)
            }
        })

    }

    // Nbo
    private fun nboModule() {
        // The popup is built first because the observers below write into it; the number set here
        // is later replaced by setHeader.
        newBestOfferDialog = MaterialDialog.Builder(mobileLoadActivity)
            .customView(R.layout.dialog_nbo, false)
            .build()

        //Header
        newBestOfferDialog.findViewById<TextView>(R.id.mobileNoLabel).text = mobileNo
        // The popup's proceed button only closes it; choosing an offer from its list is what opens
        // the confirmation dialog.
        newBestOfferDialog.findViewById<Button>(R.id.proceedBtnNBO).setOnClickListener {
            newBestOfferDialog.dismiss()
        }

        // A true value switches to the pager through showNBOoffer; a false value shows the pager
        // and marks the offer as unavailable through hideNBOoffer.
        viewModel.authSuccessNBO.observe(viewLifecycleOwner, Observer {
            it?.let { success ->
                if (success) {
                    showNBOoffer()
                } else {
                    requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.VISIBLE
                    hideNBOoffer()
                }
            }
        })

        // Providers without NBO never send the status request, so the button and panel are removed
        // at once.
        if (provider.details.hasNBO) {
            viewModel.getNBOstatus()
        } else {
            hideNBOModule()
        }

        // Only the exact string "enabled" unlocks offers; any other status removes the module. For
        // mobile providers a leading "0" is added, so "1234567890" is requested as "01234567890".
        viewModel.nbostatus.observe(viewLifecycleOwner, Observer {
            it?.let { status ->
                if (status.equals("enabled")) {
                    nboConsentBelowLabel.getCmsCategory("nbo-description")

                    if (provider.details.isMobile) {
                        viewModel.getNBOListing("0"+mobileNo)
                    } else {
                        viewModel.getNBOListing(mobileNo)
                    }
                } else {
                    hideNBOModule()
                }
            }
        })


        // Every entry writes to the same two labels: an active entry replaces their text and an
        // inactive one hides them. The first fromHtml turns escaped markup such as &lt;b&gt; into
        // literal tags, and the second renders those tags as styled text.
        nboConsentBelowLabel.consentData.observe(viewLifecycleOwner, Observer { consents ->
            consents?.let { list ->
                list.forEach {
                    if (it.details.isActive) {
                        requireView().findViewById<TextView>(R.id.promoLabelCategory).text =
                            Html.fromHtml(Html.fromHtml(it.details.body).toString())
                        newBestOfferDialog.findViewById<TextView>(R.id.promoLabel).text =
                            Html.fromHtml(Html.fromHtml(it.details.body).toString())
                    } else {
                        requireView().findViewById<TextView>(R.id.promoLabelCategory).visibility = View.GONE
                        newBestOfferDialog.findViewById<TextView>(R.id.promoLabel).visibility = View.GONE
                    }
                }
            }
        })


        // An empty proposal list marks the offer as unavailable. Otherwise each proposal is added
        // to nboList, a fresh NBOAdapter over that list is attached to both the page list and the
        // popup list, and the popup is shown. A null list takes the else branch and adds nothing.
        viewModel.nboSources.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.data?.proposals?.isEmpty() == true) {
                    println("emptyFields")
                    hideNBOoffer()
                    isOfferShow = false
                } else {
                    it.data?.proposals?.forEach { value ->
                        nboList.add(value)
                        nboAdapter = NBOAdapter(nboList, OnNBOSelectedCallback)
                        requireView().findViewById<RecyclerView>(R.id.categoryListNBO)
                            .run {
                                layoutManager = LinearLayoutManager(this@MobilePromosFragment.context)
                                adapter = nboAdapter
                            }

                        nboListModal.add(value)
                        newBestOfferDialog.findViewById<RecyclerView>(R.id.promoListNBO)
                            .run {
                                layoutManager = LinearLayoutManager(this@MobilePromosFragment.context)
                                adapter = nboAdapter
                            }
                        newBestOfferDialog.show()
                    }
                }

                // Stored after both branches, so any later load request carries the id from the
                // latest response.
                nboSessionID = it.data.sessionID
            }
        })

        // progress dialog
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let { isLoading ->
                if (isLoading) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })


        // Selecting tab 0 runs the tab listener first, which shows the pager and resets the button
        // color; the assignments below run afterwards and override that, showing the NBO panel and
        // darkening the button. getTabAt(0)!! needs at least one category tab to exist. When
        // isOfferShow is false the panel shows the empty placeholder without the label; otherwise
        // it shows the list and the label.
        requireView().findViewById<Button>(R.id.btnBestOffer).setOnClickListener {
            tabLayout.getTabAt(0)!!.select()
            setTabGroupBackground(R.drawable.selector_mobile_promos_tab_unselected)

            if (!isOfferShow) {
                requireView().findViewById<LinearLayout>(R.id.contentNBO).visibility = View.VISIBLE
                requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.GONE

                requireView().findViewById<RecyclerView>(R.id.categoryListNBO).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.promoLabelCategory).visibility = View.GONE

                requireView().findViewById<LinearLayout>(R.id.emptyListNBO).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.contentNBO).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.categoryListNBO).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.promoLabelCategory).visibility = View.VISIBLE

                requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.emptyListNBO).visibility = View.GONE
            }

            requireView().findViewById<Button>(R.id.btnBestOffer).setBackgroundResource(R.color.colorPrimaryDark)
        }

    }

    /**
     * Applies the drawable to every tab view inside the TabLayout's first child, the strip that
     * holds the tabs. A background drawable can bring its own padding, so each view's four
     * relative paddings are read before the background is set and put back afterwards, which keeps
     * the tab sizes unchanged.
     */
    private fun setTabGroupBackground(drawableTabBackground: Int) {
        val tabGroup: ViewGroup

        val tabChildCount: Int
        var tabView: View?

        // Set background for tab headers
        tabGroup = tabLayout.getChildAt(0) as ViewGroup

        tabChildCount = tabGroup.childCount

        var i = 0
        while (i < tabChildCount) {
            tabView = tabGroup.getChildAt(i)
            if (tabView != null) {
                val paddingStart = tabView.paddingStart
                val paddingTop = tabView.paddingTop
                val paddingEnd = tabView.paddingEnd
                val paddingBottom = tabView.paddingBottom
                ViewCompat.setBackground(
                    tabView, AppCompatResources.getDrawable(
                        tabView.context,
                        drawableTabBackground
                    )
                )

                ViewCompat.setPaddingRelative(tabView, paddingStart, paddingTop, paddingEnd, paddingBottom)
            }

            i++
        }

    }

    /**
     * Hides the NBO panel and its empty placeholder and shows the category pager; isOfferShow is
     * left as it is, so the best-offer button still opens the list.
     */
    private fun showNBOoffer() {
        requireView().findViewById<LinearLayout>(R.id.contentNBO).visibility = View.GONE
        requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.emptyListNBO).visibility = View.GONE
    }

    /**
     * Keeps the button available but replaces the list and label with the empty placeholder, and
     * clears isOfferShow so later button taps open the placeholder too.
     */
    private fun hideNBOoffer() {
        requireView().findViewById<RecyclerView>(R.id.categoryListNBO).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.emptyListNBO).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.promoLabelCategory).visibility = View.GONE
        isOfferShow = false
    }

    /**
     * Removes the best-offer button itself, so the NBO panel can no longer be opened, and leaves
     * only the pager visible.
     */
    private fun hideNBOModule() {
        requireView().findViewById<Button>(R.id.btnBestOffer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.contentNBO).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.emptyListNBO).visibility = View.GONE
        requireView().findViewById<ViewPager>(R.id.categoriesViewPager).visibility = View.VISIBLE

        isOfferShow = false
    }

    /**
     * Starts PinAuthActivity from the host activity with the NBO flag and all values the load
     * needs. Every key except EXTRA_FLAG is a literal string, so the receiving screen must read
     * these exact strings.
     */
    fun sendLoadFromPinNBO(offerID: String, nboSessionID: String, experienceID: String, promoID: String) {
        // send load after PIN auth

        mobileLoadActivity.startActivity<PinAuthActivity>(
            PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_MOBILE_LOAD_NBO,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_PROVIDER" to provider,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_MOBILE_NUMBER" to mobileNo,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_OFFER_ID" to offerID,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_SESSION_ID" to nboSessionID,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_EXPERIENCE_ID" to experienceID,
            "PinAuthActivity.EXTRA_MOBILE_LOAD_PROMO_ID" to promoID
        )

    }

    /**
     * Each of the four dialogs is built once per view and reused; its contents are rewritten
     * before each show.
     */
    private fun setupDialog() {
        // Indeterminate and not cancelable, so only isLoading turning false closes it.
        progressDialog = MaterialDialog.Builder(mobileLoadActivity)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        // Every dismissal, including one after the failure text set by errMessage, restarts
        // NavigationActivity in a cleared task and finishes this activity.
        successDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_successful_mobile_load, false)
            .dismissListener {
                requireActivity().startActivity(
                    Intent(requireActivity(), NavigationActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                )
                requireActivity().finish()
            }
            .build()

        proceedDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_mobile_amount, false)
            .dismissListener { dialog: DialogInterface ->
                dialog.dismiss()
            }
            .build()

        nboConfirmationDialog = MaterialDialog.Builder(requireContext())
            .customView(R.layout.dialog_nbo_confirmation, false)
            .dismissListener { dialog: DialogInterface ->
                dialog.dismiss()
            }
            .build()
    }

    /**
     * The three arguments are read with hard casts, so a missing provider, number or image source
     * throws. With no arguments bundle at all, nothing is set and the lateinit reads in nboModule
     * throw instead. The category result reaches setupCategoryTabs through the promoCategories
     * observer.
     */
    private fun loadCategories() {
        arguments?.let {
            provider = it.getSerializable(EXTRA_PROVIDER) as Provider
            mobileNo = it.getString(EXTRA_MOBILE_NO) as String
            imgSrc = it.getString(EXTRA_IMG_SRC) as String

            viewModel.getPromoCategories(provider.id)
            // The logo goes into the confirmation dialog, so setupDialog must already have built
            // that dialog.
            Glide.with(this)
                .load(imgSrc)
                .into(nboConfirmationDialog.findViewById(R.id.imgLogoNBO) as ImageView)
        }

    }

    /**
     * Replaces the number written in nboModule. Mobile providers show the number with a "+63"
     * prefix, so "1234567890" appears as "+631234567890", and the suki badge follows the host's
     * isSuki flag. Other providers show the plain number as an account number.
     */
    private fun setHeader() {
        if (provider.details.isMobile) {
            newBestOfferDialog.findViewById<TextView>(R.id.mobileNoLabel).text =
                "+63" + mobileNo
            requireView().findViewById<TextView>(R.id.mobileNoLabel).text =
                "+63" + mobileNo
            requireView().findViewById<TextView>(R.id.numberLabel).text =
                "Recipient's Mobile Number"

            if (mobileLoadActivity.isSuki) {
                requireView().findViewById<ImageView>(R.id.sukiBadge).show()
            } else {
                requireView().findViewById<ImageView>(R.id.sukiBadge).gone()
            }

        } else {
            newBestOfferDialog.findViewById<TextView>(R.id.mobileNoLabel).text =
                mobileNo
            requireView().findViewById<TextView>(R.id.mobileNoLabel).text =
                mobileNo
            requireView().findViewById<TextView>(R.id.numberLabel).text =
                "Recipient's Account Number"
        }
    }

    /**
     * Plain messages only close the amount dialog. Errors turn the success dialog into a failure
     * notice. A successful NBO load closes the offer dialogs before showing success.
     */
    fun subscribeUi() {
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it) progressDialog.show()
                else progressDialog.dismiss()
            }
        })

        viewModel.message.observe(viewLifecycleOwner, Observer {
            proceedDialog.dismiss()
        })

        // The success dialog is reused as the failure view: its title, message, message color and
        // icon are replaced before it is shown.
        viewModel.errMessage.observe(viewLifecycleOwner, Observer {
            proceedDialog.dismiss()

            successDialog.findViewById<TextView>(R.id.msg).text = "Loading Failed"
            successDialog.findViewById<TextView>(R.id.subMsg).text = it
            successDialog.findViewById<TextView>(R.id.subMsg)
                .setTextColor(Color.parseColor("#FFFC0000"))
            successDialog.findViewById<ImageView>(R.id.imgLoad).setImageResource(R.drawable.ic_warning)

            successDialog.show()
            nboConfirmationDialog.dismiss()
        })

        // Any non-null value counts as success; the event is logged with an empty parameter
        // bundle.
        viewModel.loadIsSuccessNBO.observe(viewLifecycleOwner, Observer {
            it?.let {
                proceedDialog.dismiss()
                newBestOfferDialog.dismiss()
                nboConfirmationDialog.dismiss()
                successDialog.show()

                // Log NBO-related events
                firebaseAnalytics.logEvent("NBO_succeload", ParametersBuilder().bundle)
            }
        })


        // The field copy is refreshed before the tabs are rebuilt from the same list.
        viewModel.promoCategories.observe(viewLifecycleOwner, Observer {
            it?.let {
                promoCategories.clear()
                promoCategories.addAll(it)
                setupCategoryTabs(it)
            }
        })
    }

    private fun setupCategoryTabs(categories: List<PromoCategory>) {
        // The pages live in this fragment's child FragmentManager. Each emission builds a new
        // adapter with new fragments.
        val pagerAdapter = childFragmentManager.let { PromoViewPagerAdapter(it) }
        // childFragmentManager.let never gives null, so this block always runs. Items must be
        // added before the adapter is attached, because the adapter is never told about later
        // changes.
        pagerAdapter?.run {
            categories.forEach { category ->
                addItem(
                    ViewPagerItem(
                        buildPromoListFragment(category),
                        category.details.name
                    )
                )
            }

            viewPager.adapter = pagerAdapter
            // Attaching after the adapter is set lets TabLayout create one tab per page, each
            // titled by getPageTitle.
            tabLayout.setupWithViewPager(viewPager)
        }

    }


    /**
     * Serves prebuilt fragments in the order they were added; a position indexes straight into the
     * list, so getItem and getPageTitle accept only 0 through getCount() - 1.
     */
    class PromoViewPagerAdapter(
        manager: FragmentManager
    ) : FragmentStatePagerAdapter(manager) {

        private val viewPagerItems = mutableListOf<ViewPagerItem>()

        override fun getCount(): Int = viewPagerItems.size

        override fun getItem(position: Int): Fragment = viewPagerItems[position].fragment

        fun addItem(item: ViewPagerItem) {
            viewPagerItems.add(item)
        }

        override fun getPageTitle(position: Int): CharSequence? = viewPagerItems[position].title

    }

    /**
     * Packs the category, number and provider under literal keys that MobilePromoListFragment must
     * read by the same strings. The number and provider come from this fragment, so loadCategories
     * must have run first.
     */
    private fun buildPromoListFragment(category: PromoCategory): MobilePromoListFragment {
        return MobilePromoListFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable("MobilePromoListFragment.EXTRA_CATEGORY", category)
            bundle.putSerializable("MobilePromoListFragment.EXTRA_NUMBER", this@MobilePromosFragment.mobileNo)
            bundle.putSerializable("MobilePromoListFragment.EXTRA_PROVIDER", this@MobilePromosFragment.provider)
            arguments = bundle
        }
    }

    /**
     * Argument keys read by loadCategories; callers should put their values under these constants.
     */
    companion object {
        const val EXTRA_PROVIDER = "MobilePromosFragment.EXTRA_PROVIDER"
        const val EXTRA_MOBILE_NO = "MobilePromosFragment.EXTRA_BILLER_CATEGORY"
        const val EXTRA_IMG_SRC = "MobilePromosFragment.EXTRA_IMG_SRC"
    }

    /**
     * Handles a tap on an offer in either list. The confirmation dialog is reused, so each
     * selection rewrites its text and replaces both the proceed click listener and the dismiss
     * listener, which then refer to the most recently chosen promo.
     */
    private val OnNBOSelectedCallback = object : NBOAdapter.OnNBOSelectedCallback {
        override fun onPromoSelect(promo: NboListingDetails) {
            // if empty nbo promo return
            if (promo.id.isNullOrEmpty()) return

            // capitalize the first letter of each word for the title
            var words = promo.shortDesc.split(" ")
            // Empty pieces from leading, repeated or trailing spaces are dropped. An empty shortDesc
            // gives an empty title. "unli data 50" becomes "Unli Data 50 " with a trailing space.
            var nonEmptyWords = words.filter { str -> str.isNotEmpty() }.toTypedArray()
            var title = ""
            for (i in nonEmptyWords) {
                // After the filter, every word has at least one character, so substring(0, 1)
                // always has a character to take.
                title += i.substring(0, 1).toUpperCase() + i.substring(1) + " "
            }

            nboConfirmationDialog.findViewById<TextView>(R.id.titleNBO).text = title
            nboConfirmationDialog.findViewById<TextView>(R.id.descNBO).text = promo.fullDesc
            nboConfirmationDialog.show()

            nboConfirmationDialog.findViewById<Button>(R.id.proceedBtnNBODialog)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Users with a PIN are sent to PinAuthActivity with the offer details;
                        // others trigger sendLoadNBO at once with an empty first argument. The
                        // same event name is logged on both paths.
                        if (profile.isPinEnabled) {
                            sendLoadFromPinNBO(promo.offerID, nboSessionID, promo.experienceID, promo.id)

                            // Log NBO-related events
                            firebaseAnalytics.logEvent("NBO_modalproceedbuton", ParametersBuilder().bundle)

                        } else {
                            firebaseAnalytics.logEvent("NBO_modalproceedbuton", ParametersBuilder().bundle)
                            viewModel.sendLoadNBO(
                                "",
                                provider,
                                mobileNo,
                                promo.offerID,
                                nboSessionID,
                                promo.experienceID,
                                promo.id
                            )
                        }

                        // Closing here also fires the dismiss listener set below, which clears the
                        // adapter's selection.
                        nboConfirmationDialog.dismiss()
                    }
                })

            // Clears the highlighted item whenever the dialog closes, whether the user proceeded
            // or cancelled.
            nboConfirmationDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface?) {
                    nboAdapter.setItemDeselected()
                    System.out.println("nboConfirmationDialog closed")
                }
            })

        }
    }
}
