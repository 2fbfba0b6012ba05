/*
 * Runs the four-page video selfie intro before PaymayaVideoSelfieRecording is opened. onCreate
 * calls the setup methods in a fixed order. A page-change listener moves the highlighted dot and
 * swaps which buttons are shown. Observers on PaymayaRegViewModel show its toast messages. When
 * authSuccess is true, the front and back ID links are saved through PaymayaRegManager; when it is
 * false, the user is sent back to PaymayaValidIDActivity.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.PaymayaRegViewModel
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import kotlinx.android.synthetic.main.activity_paymaya_video_selfie.*
import org.jetbrains.anko.startActivity
import java.io.File

class PaymayaVideoSelfie : AppCompatActivity() {

    private var progressDialog : MaterialDialog? = null
    /**
     * Front and Back hold the latest link text from the view model's front and back ID observers
     * in subscreibeUI, and each value is also saved through PaymayaRegManager.
     */
    var Front:String=""
    var Back:String=""
    lateinit var viewModel : PaymayaRegViewModel

    /**
     * Set in init from PaymayaRegManager.getVerificationID() through toString(), so it holds the
     * text form of whatever the manager returns.
     */
    private var VERIFICATION_ID: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_video_selfie)

        // init must run before subscreibeUI because viewModel is lateinit and is read there, and
        // setEvents assigns the pager adapter before setupOnBoardingScreens attaches the page
        // listener.
        init()
        setEvents()
        setToolbar()
        setupDialogs()
        subscreibeUI()
        setupOnBoardingScreens()

    }

    private fun init() {
        // The manager is initialised with this activity before any value is read from it.
        PaymayaRegManager.init(this)
        VERIFICATION_ID = PaymayaRegManager.getVerificationID().toString()
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // and its LiveData survive a configuration change.
        viewModel = ViewModelProviders.of(this).get(PaymayaRegViewModel::class.java)

        // Builds the FrontIdPic.jpg and BackIdPic.jpg paths under the public
        // Pictures/PaymayaValidId directory and writes them to the verbose log.
        var file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        var directory = File(file.getAbsolutePath() + "/PaymayaValidId/")
        var frontpath = File(directory, "FrontIdPic.jpg")
        var backpath = File(directory, "BackIdPic.jpg")

        Log.v("logv","$frontpath$backpath")
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Video Selfie"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
            startActivity<NavigationActivity>()
        }

        // The action bar and, on API 21 and later, the status bar are tinted colorPaymayaGreen;
        // window.statusBarColor only exists from Lollipop, hence the version check.
        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorPaymayaGreen
                )
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }
    }

    private fun setEvents() {

        // The adapter's count is the limit the Next button checks against.
        viewPager.adapter = MyViewPagerAdapter(this)

        // Next moves one page forward. With four pages on index 1, current is 2, which is not
        // equal to 4, so the pager goes to index 2. On index 3, current is 4, which equals the
        // count, so the page stays where it is.
        BtnNextPaymaya.setOnClickListener {
            var current = viewPager.currentItem + 1
            val total = viewPager.adapter?.count
            if (current == total) {
            } else {
                viewPager.currentItem = current
            }
        }
        // Both buttons open the recording screen; the page listener decides which of them is
        // visible.
        BtnVideoSelfie.setOnClickListener {
            startActivity<PaymayaVideoSelfieRecording>()
        }
        BtnStartVideoSeflie.setOnClickListener {
            startActivity<PaymayaVideoSelfieRecording>()
        }


    }

    private fun setupOnBoardingScreens() {
        // onPageSelected highlights the dot for the chosen page. Pages 0 to 2 show Next and
        // BtnVideoSelfie, and only page 3 shows BtnStartVideoSeflie; any other position changes
        // nothing.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        dot1.setBackgroundResource(R.drawable.selected_dot)
                        dot2.setBackgroundResource(R.drawable.default_dot)
                        dot3.setBackgroundResource(R.drawable.default_dot)
                        dot4.setBackgroundResource(R.drawable.default_dot)
                        BtnVideoSelfie.visibility = View.VISIBLE
                        BtnNextPaymaya.visibility = View.VISIBLE
                        BtnStartVideoSeflie.visibility = View.GONE
                    }
                    1 -> {
                        dot1.setBackgroundResource(R.drawable.default_dot)
                        dot2.setBackgroundResource(R.drawable.selected_dot)
                        dot3.setBackgroundResource(R.drawable.default_dot)
                        dot4.setBackgroundResource(R.drawable.default_dot)
                        BtnVideoSelfie.visibility = View.VISIBLE
                        BtnNextPaymaya.visibility = View.VISIBLE
                        BtnStartVideoSeflie.visibility = View.GONE
                    }
                    2 -> {
                        dot1.setBackgroundResource(R.drawable.default_dot)
                        dot2.setBackgroundResource(R.drawable.default_dot)
                        dot3.setBackgroundResource(R.drawable.selected_dot)
                        dot4.setBackgroundResource(R.drawable.default_dot)
                        BtnVideoSelfie.visibility = View.VISIBLE
                        BtnNextPaymaya.visibility = View.VISIBLE
                        BtnStartVideoSeflie.visibility = View.GONE
                    }
                    3 -> {
                        dot1.setBackgroundResource(R.drawable.default_dot)
                        dot2.setBackgroundResource(R.drawable.default_dot)
                        dot3.setBackgroundResource(R.drawable.default_dot)
                        dot4.setBackgroundResource(R.drawable.selected_dot)
                        BtnVideoSelfie.visibility = View.GONE
                        BtnNextPaymaya.visibility = View.GONE
                        BtnStartVideoSeflie.visibility = View.VISIBLE
                    }
                }
            }

            // The scroll callbacks are left empty because only the selected page drives the dots
            // and buttons.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun subscreibeUI() {
        // Every non-null message from the view model is shown as a short toast.
        viewModel.toastMessage.observe(this, Observer {
            it?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })


        // A null value is ignored. true subscribes to the front and back ID link LiveData, and
        // false reports the failed upload.
        viewModel.authSuccess.observe(this@PaymayaVideoSelfie, Observer { success ->
            if (success != null) {
                if (success) {

                    viewModel.front_id_resource_link.observe(this, Observer {

                        it?.let {
                            Front = it.toString()
                            // Each non-null link is saved after PaymayaRegManager is initialised,
                            // then read back from the manager for the log.
                            PaymayaRegManager.init(this)
                            PaymayaRegManager.savefronturl(Front)

                            Log.v("frontpref", "${PaymayaRegManager.getfronturl()}")
                            Log.v("Front",Front)
                        }
                    })

                    viewModel.back_id_resource_link.observe(this, Observer {

                        it?.let {
                            Back = it.toString()
                            PaymayaRegManager.init(this)
                            PaymayaRegManager.savebackurl(Back)

                            Log.v("backpref", "${PaymayaRegManager.getbackurl()}")
                            Log.v("Back",Back)
                        }
                    })

                } else {
                    // On failure the user is sent to PaymayaValidIDActivity to supply the ID
                    // images again.
                    Toast.makeText(this, "failed to upload image, please try again", Toast.LENGTH_SHORT).show()
                    startActivity<PaymayaValidIDActivity>()
                }
            }
        })

    }

    private fun setupDialogs() {

        // progress(true, 0) makes the dialog indeterminate, and cancelable(false) keeps back
        // presses and outside taps from dismissing it.
        progressDialog = MaterialDialog.Builder(this)
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }


}
