package com.smart.one_ka_partner_app.dashboard

import android.annotation.SuppressLint
import android.os.Handler
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.smart.one_ka_partner_app.AdvertiseAdapter
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.mvp_rewards.MVPRactivity
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.SessionManager
import org.jetbrains.anko.startActivity

@Suppress("DEPRECATION")
class DashboardFragment : Fragment() {

    private lateinit var session: SessionManager
    private var isPaymayaActive: Boolean =false
    private var isAutoReplenishActive: Boolean =false
    private var isBelowSetThreshold: Boolean =false
    private lateinit var adAdapter: AdvertiseAdapter
    private val bannerList = mutableListOf<ConsentData>()
    private lateinit var PopUpPromoDialog:MaterialDialog

    private lateinit var mvpRewardsShowDialog:MaterialDialog

    private lateinit var sliderAdsUpViewModel: CMSViewModel


    /**
     * Builds the promo pop-up from CMS content. It marks the first dashboard visit as done and
     * shows the dialog after a delay.
     */
    private fun dataPopUpDialogPromo(webURL: String) {
        PopUpPromoDialog = MaterialDialog.Builder(requireContext()).customView(
            R.layout.dialog_promo_dashboard_pop_up, false
        ).dismissListener {
                // Runs on every dismissal, including the close button and back press, so the
                // Paymaya redirect checks happen however the promo is closed.
                SessionManager(context).set1stTimeDashboard(true)
                PopUpPromoDialog.dismiss()
                val user : Profile = SessionManager(requireActivity()).loggedInUser
                if (user.isPaymayaRegistered){
                    PopUpPromoDialog.dismiss()
                    // The login screen opens only when auto-replenish is on, the balance is below
                    // the threshold, Paymaya is inactive and the redirect flag is not set.
                    if(isAutoReplenishActive&&isBelowSetThreshold){
                        if(!isPaymayaActive&&!SessionManager(requireActivity()).isRedirectPaymayaDashboard){
                            requireActivity().startActivity<LoginPaymaya>("LoginPaymaya.FLAG_LOGIN_PAYMAYA" to 13)
                        }
                    }
                }else{
                    PopUpPromoDialog.dismiss()
                    // Unregistered users get the registration dialog under the same threshold
                    // condition.
                    if(isAutoReplenishActive&&isBelowSetThreshold){
                        launchRegisterPaymayaDialog()
                    }
                }
            }.cancelable(true).build()

        PopUpPromoDialog.findViewById<ImageView>(R.id.closeAds).setOnClickListener{
            PopUpPromoDialog.dismiss()
            PopUpPromoDialog.hide()
            SessionManager(context).set1stTimeDashboard(true)
        }
        // Content that is a single figure is shown as an image, anything else as HTML
        if(webURL.startsWith("<figure class")){
            // Strips the fixed figure and img wrapper text so that only the src value is left. Any
            // other markup stays in the string.
            val imgUrl = webURL.replace("<figure class=\"image\"><img src=\"","").replace("\" /></figure>","")
            val options: RequestOptions = RequestOptions().apply {
                error(R.drawable.logo_smart)
            }
            Glide.with(requireActivity())
                .load(imgUrl)
                .apply(options)
                .into(PopUpPromoDialog.findViewById<ImageView>(R.id.imgAds) as ImageView)
            PopUpPromoDialog.findViewById<ImageView>(R.id.imgAds).visibility = View.VISIBLE
            PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).visibility = View.GONE
        }else{
            webViewSetup(webURL)
            PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).isEnabled = false
        }
        SessionManager(context).set1stTimeDashboard(true)
        // Shows the dialog half a second later on the current thread's looper rather than at once.
        Handler().postDelayed({
            PopUpPromoDialog.show()
        }, 500L)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun webViewSetup(url:String){
        val builtInZoomControlsState = false
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.setDefaultZoom(
            WebSettings.ZoomDensity.FAR
        )
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.layoutAlgorithm
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.builtInZoomControls =
            builtInZoomControlsState
        // A wide viewport together with overview mode fits the page to the dialog's width.
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.useWideViewPort = true
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.loadWithOverviewMode =
            true
        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).settings.javaScriptEnabled =
            true
        setWebViewWithImageFit(url)
    }


    private fun setWebViewWithImageFit(content: String) {
        val newContent = StringBuilder(content)
        var  i = 0;var count =0

        // Each earlier insertion shifts later positions by the 13 characters of the attribute
        do {
            // Searches the unmodified content, so each match is at its original index and only the
            // offset from earlier insertions needs adding. For example, "src" at 10 and 40 gets
            // the attribute inserted at 10 and at 40 + 13 = 53.
            i = content.indexOf("src", i+1, ignoreCase = false)
            if (i != -1) {
                // "width=\"100%\" " is 13 characters and goes just before "src", so each image is
                // stretched to the view's width.
                newContent.insert(((count++) *13) + i, "width=\"100%\" ")
            }
        } while (i != -1)

        PopUpPromoDialog.findViewById<WebView>(R.id.webViewPopUpAds).loadDataWithBaseURL(null, newContent.toString(),
            "text/html", "UTF-8", null)
    }


    private fun setupAdsCarousel() {

        sliderAdsUpViewModel.getSliderAdsDashboard("kapartner-ads","1")
        sliderAdsUpViewModel.sliderAdsConsentData.observe(viewLifecycleOwner, Observer { adList ->
            adList?.forEach { ads ->
                adList.let { bannerList.addAll(it) }
                adAdapter.updateList(adList)
            }
        })
        // The adapter is built over bannerList itself, and the observer appends to that same list.
        adAdapter = AdvertiseAdapter(requireContext(), bannerList)
        requireView().findViewById<RecyclerView>(R.id.sliderAds).layoutManager = LinearLayoutManager(requireContext(),  LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.sliderAds).adapter = adAdapter
    }

    var MVPRBearerToken : String? = null
    var MVPRFname : String? = null
    var MVPRMname : String? = null
    var MVPRLname : String? = null
    var MVPRLoginToken : String? = null
    var MVPRURL : String? = null

    fun registerMVPR(){
        // When the user is logged in, the stored fields are passed to MVPRactivity as extras, even
        // if they are null.
        if(session.isMVPRLoggedIn){
            requireActivity().startActivity<MVPRactivity>(
                "DashboardFragment.BEARER_TOKEN" to MVPRBearerToken,
                "DashboardFragment.FIRST_NAME" to MVPRFname,
                "DashboardFragment.MIDDLE_NAME" to MVPRMname,
                "DashboardFragment.LAST_NAME" to MVPRLname,
                "DashboardFragment.LOGIN_TOKEN" to MVPRLoginToken,
                "DashboardFragment.MVPR_URL" to MVPRURL)
        }else{
            launchMVPrewardsDialog()
        }
    }

    private fun launchMVPrewardsDialog() {
        mvpRewardsShowDialog = MaterialDialog.Builder(requireContext()).customView(
            R.layout.dialog_mvp_rewards, false
        ).dismissListener { }.cancelable(false).build()
        mvpRewardsShowDialog.show()
        mvpRewardsShowDialog.findViewById<ImageView>(R.id.btnCloseMVPR).setOnClickListener{
            mvpRewardsShowDialog.dismiss()
        }
        mvpRewardsShowDialog.findViewById<Button>(R.id.btnCancelMVPR).setOnClickListener{
            mvpRewardsShowDialog.dismiss()
        }
        mvpRewardsShowDialog.findViewById<Button>(R.id.btnVerifyMVP).setOnClickListener{
            // Dismisses the dialog before asking for the consents.
            mvpRewardsShowDialog.dismiss()
            mvprConsentViewModel.getTopUpConsents("d36ddc91-0e24-461b-8d54-3d1ca7882746")
        }

    }

}
