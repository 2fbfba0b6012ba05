/*
 * Hosts the app's main screen: a dashboard fragment in a container, a toolbar with burger,
 * notification bell and catalog buttons, and a navigation drawer whose header shows the logged-in
 * profile. Drawer items either start another activity and finish this one, or expand and collapse
 * a group of child items. Two view models feed the UI through LiveData: one supplies the
 * notification badge count, the other drives logout progress and the hand-off to LoginActivity. An
 * idle countdown starts in onCreate; when it expires, PinAuthActivity is launched, either at once
 * or on the next onResume if the app was in the background.
 */
package com.smart.one_ka_partner_app

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.navigation.NavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.dashboard.DashboardFragment
import com.smart.one_ka_partner_app.dashboard.Sales_Inventory.SalesInventoryActivity
import com.smart.one_ka_partner_app.dashboard.notifications.NotificationActivity
import com.smart.one_ka_partner_app.dashboard.notifications.NotificationViewModel
import com.smart.one_ka_partner_app.history.money_wallet.MoneyWalletActivity
import com.smart.one_ka_partner_app.history.sales.SalesProfitActivity
import com.smart.one_ka_partner_app.history.transactions.TransactionsActivity
import com.smart.one_ka_partner_app.history.wallet.WalletBaseActivity
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.profile.DataPrivacyConsentActivity
import com.smart.one_ka_partner_app.profile.ProfileActivity
import com.smart.one_ka_partner_app.settings.AccountManagementBaseActivity
import com.smart.one_ka_partner_app.settings.SecuritySettingsActivity
import com.smart.one_ka_partner_app.suki_list.SukiListActivity
import com.smart.one_ka_partner_app.support.FAQActivity
import com.smart.one_ka_partner_app.support.SupportActivity
import com.smart.one_ka_partner_app.support.TutorialActivity
import com.smart.one_ka_partner_app.threshold.ThresholdSetting
import com.smart.one_ka_partner_app.utils.WipeData

import java.util.EnumMap

import kotlinx.android.synthetic.main.activity_navigation.*
import org.jetbrains.anko.startActivity

class NavigationActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Written only by the non-hiding branch of setUpgradeAccount, which reloads it from
     * SessionManager.
     */
    private var profile: Profile? = null
    /**
     * Passed unchanged to DashboardFragment.newInstance; stays empty when the launching intent has
     * no such extra.
     */
    private var from = ""

    private lateinit var navigationView: NavigationView
    /**
     * Assigned in setupNavigationDrawerHeader, so setupImg must not run before setupDrawer.
     */
    private lateinit var header: View

    private lateinit var logoutDialog: MaterialDialog
    private lateinit var progressDialog: MaterialDialog
    private lateinit var appVersionDialog: MaterialDialog
    /**
     * Rebuilt on every qrdialog call, so each tap shows freshly read session data.
     */
    private lateinit var qrcode: MaterialDialog


    private lateinit var logoutViewModel: LoginViewModel
    private lateinit var viewModelNotification: NotificationViewModel


    val TAG = NavigationActivity::class.java.simpleName

    /**
     * True from onPause until the next onResume; the initial timer's onFinish reads it to decide
     * whether the PIN screen can be shown now.
     */
    private var isMinimize = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)


        // Keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // With no extras, from keeps its empty default.
        intent.extras?.let {
            from = it.getString("DashboardFragment.EXTRA_FLAG", "")
        }

        // setupDrawer assigns navigationView, which setUpgradeAccount and the Suki list toggle
        // below both read; calling them first would throw an uninitialized lateinit error.
        setupDrawer(setupToolbar())
        setInitialFragment()

        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        viewModelNotification =
            ViewModelProviders.of(this).get(NotificationViewModel::class.java)




        // The dialogs must exist before subscribeUi, because its observers show and dismiss them
        // as soon as LiveData delivers a value.
        setDialogs()
        timerStart()
        setUpgradeAccount(true)
        subscribeUi()


        // The Suki list entry is shown only when the application-wide flag is set.
        if (DMSApplication.isSukiListEnabled) {
            navigationView.menu
                .findItem(R.id.navSukiList)
                .isVisible = true
        } else {
            navigationView.menu
                .findItem(R.id.navSukiList)
                .isVisible = false
        }

        // The count comes back asynchronously through messageCount, which subscribeUi observes.
        viewModelNotification.getNotificationCountDashboard()


        // Opens notifications as the root of a new, cleared task; finish ensures this instance is
        // not kept behind it.
        notif_bell.setOnClickListener {

            Intent(this, NotificationActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.let {
                startActivity(it)
            }
            finish()
        }

        catalog.setOnClickListener {
            startActivity<SalesInventoryActivity>()
        }
    }

    private fun subscribeUi() {
        // For a count of 5, the red badge shows "5". For 150, both branches run, so the text also
        // shrinks to 6dip to fit. A null or zero count changes nothing.
        viewModelNotification.messageCount.observe(this, Observer { message ->

            message?.let { m ->

                if (m > 0) {
                    notif_bell_red.visibility = View.VISIBLE
                    notif_count.text = m.toString()
                }

                if (m > 99) {
                    notif_bell_red.visibility = View.VISIBLE
                    notif_count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
                    notif_count.text = m.toString()
                }
            }
        })

        // A null value is ignored. True shows the non-cancelable progress dialog and false
        // dismisses it.
        logoutViewModel.authProcessing.observe(this, Observer { isProcessing ->
            if (isProcessing != null) {
                if (isProcessing) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        })

        // On success, local data is wiped first, then LoginActivity starts in a cleared task, so
        // Back cannot return to this screen.
        logoutViewModel.authSuccessLogout.observe(this, Observer { isSuccess ->
            if (isSuccess == true) {
                logoutDialog.dismiss()
                WipeData.LogOut(this)
                Intent(this, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }.let {
                    startActivity(it)
                }
                finish()
            }
        })


    }

    /**
     * Builds the label shown by appVersionDialog from this package's versionName; it is read once,
     * when setDialogs builds that dialog.
     */
    private fun getAppVersion():String{
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return "Smart Ka-Partner App v${pInfo!!.versionName}"
    }

    private fun setDialogs() {

        // Confirming starts the logout call; its progress and outcome return through the
        // authProcessing and authSuccessLogout observers, not through this callback.
        logoutDialog = MaterialDialog.Builder(this)
            .title("Are you sure you want to logout?")
            .cancelable(true)
            .positiveText("Logout")
            .negativeText("Cancel")
            .positiveColor(ContextCompat.getColor(this, R.color.red))
            .negativeColor(ContextCompat.getColor(this, R.color.text_gray))
            .onPositive { d, w ->
                if (BuildConfig.BUILD_TYPE == "staging" || BuildConfig.BUILD_TYPE == "release" || BuildConfig.BUILD_TYPE == "debug") {
                    logoutViewModel.logout()
                } else {
                    logoutViewModel.logout()
                }

            }
            .build()

        // Indeterminate and non-cancelable, so the user cannot dismiss it while logout is in
        // flight; only the authProcessing observer closes it.
        progressDialog = MaterialDialog.Builder(this)
            .title("Logout")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()

        appVersionDialog = MaterialDialog.Builder(this)
            .title("App Version")
            .content(getAppVersion())
            .cancelable(true)
            .build()


    }

    /**
     * When isHideItem is true, as onCreate passes, the upgrade item is always hidden. Otherwise it
     * is hidden only for a verified stored profile, and for an unverified or missing profile its
     * visibility is left as it was.
     */
    private fun setUpgradeAccount(isHideItem: Boolean = false) {
        if (isHideItem) {
            navigationView.menu
                .findItem(R.id.nav_upgrade_account)
                .isVisible = false
        } else {
            profile = SessionManager(this).loggedInUser
            profile?.let {
                if (it.isVerified) {
                    navigationView.menu
                        .findItem(R.id.nav_upgrade_account)
                        .isVisible = false
                }
            }
        }

    }

    /**
     * Loads the banner drawable, circle-cropped, into the header photo slot; header must already
     * be assigned.
     */
    private fun setupImg() {
        val circleCrop = RequestOptions().circleCrop()

        Glide.with(this)
            .load(R.drawable.banner)
            .apply(circleCrop)
            .into(header.findViewById<ImageView>(R.id.navHeadPhoto))
    }

    /**
     * Fills the drawer header from the stored profile. The number line shows mobile, falling back
     * to min when mobile is null or blank.
     */
    private fun setupNavigationDrawerHeader(navigationView: NavigationView) {
        val session: Profile = SessionManager(this).loggedInUser

        // Index 0 is the first header view inflated into the NavigationView.
        header = navigationView.getHeaderView(0)

        header.findViewById<TextView>(R.id.navHeadName).text = "${session.firstName} ${session.lastName}"
        if (session.mobile.isNullOrBlank()){
            header.findViewById<TextView>(R.id.navHeadNumber).text = session.min
        }else {
            header.findViewById<TextView>(R.id.navHeadNumber).text = session.mobile
        }


        // The placeholder shows while the photo loads and also replaces it if loading fails.
        val options = RequestOptions().apply {
            placeholder(R.drawable.placeholder_photo_bg)
            error(R.drawable.placeholder_photo_bg)
            circleCrop()
        }

        Glide.with(this)
            .load(session.photo)
            .apply(options)
            .into(header.findViewById<ImageView>(R.id.navHeadPhoto))

        // Closes the drawer, then replaces the whole task with ProfileActivity and finishes this
        // activity.
        header.findViewById<LinearLayout>(R.id.navHeadEditProfile).setOnClickListener {

            drawer_layout.closeDrawers()

            Intent(this, ProfileActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.let {
                startActivity(it)
            }
            finish()
        }

        // The QR icon builds and shows the QR dialog on demand.
        header.findViewById<ImageView>(R.id.navheaderQr)
            .setOnClickListener {
                qrdialog()
            }
    }

    /**
     * Wires the drawer: the burger toggles the start drawer, this activity receives item
     * selections, and the header is filled in.
     */
    private fun setupDrawer(toolbar: Toolbar) {
        navigationView = findViewById<NavigationView>(R.id.nav_view)

        burger.setOnClickListener {
            if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
                drawer_layout.closeDrawer(GravityCompat.START)
            } else {
                drawer_layout.openDrawer(GravityCompat.START)
            }
        }

        navigationView.setNavigationItemSelectedListener(this)
        // A null tint list keeps each menu icon's own colours instead of a uniform tint.
        navigationView.itemIconTintList = null
        setupNavigationDrawerHeader(navigationView)
        // The upgrade item is disabled so it cannot be selected, even while shown.
        navigationView.menu
            .findItem(R.id.nav_upgrade_account)
            .isEnabled =
            false
        // The four group headers start with the down-arrow action view; onNavigationItemSelected
        // swaps it to menu_arrow_up while a group is expanded.
        navigationView.menu
            .findItem(R.id.nav_notebook)
            .setActionView(R.layout.menu_arrow)
        navigationView.menu
            .findItem(R.id.nav_settings)
            .setActionView(R.layout.menu_arrow)
        navigationView.menu
            .findItem(R.id.nav_support)
            .setActionView(R.layout.menu_arrow)
        navigationView.menu
            .findItem(R.id.nav_tools)
            .setActionView(R.layout.menu_arrow)

    }

    /**
     * The toolbar becomes the action bar with its title hidden, and is returned for setupDrawer.
     */
    private fun setupToolbar(): Toolbar {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        return toolbar
    }

    /**
     * Back closes an open drawer first. Otherwise the whole task moves to the background instead
     * of finishing, so this activity and its timer stay alive.
     */
    override fun onBackPressed() {
        val drawer = drawer_layout

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * replace keeps exactly one dashboard fragment in container_main, and it receives the launch
     * flag held in from.
     */
    private fun setInitialFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_main, DashboardFragment.newInstance(from))
            .commit()
    }

    /**
     * Set by the initial timer's onFinish when it expires while the app is minimized; onResume
     * then routes to the PIN screen.
     */
    private var isMPIN = false
    /**
     * The last millisUntilFinished seen by onTick; timerResume uses it as its starting duration.
     */
    private var timeRemaining = 0L
    /**
     * Holds the timer started by timerStart so onDestroy can cancel it.
     */
    private var activeTimer: CountDownTimer? = null

    /**
     * Counts down 900000 ms in 1000 ms ticks, which is 15 minutes. Once isPaused or isCanceled is
     * set, the next tick cancels the timer, and timeRemaining keeps its last value.
     */
    private fun timerStart() {
        val timerObj: CountDownTimer = object : CountDownTimer(900000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (isPaused || isCanceled) {
                    cancel()
                } else {
                    timeRemaining = millisUntilFinished
                }
            }

            // In the foreground, the PIN screen opens immediately. Example: the user leaves the
            // app at minute 10; at minute 15 isMinimize is true, so isMPIN becomes true, and
            // onResume later opens PinAuthActivity.
            override fun onFinish() {
                if (!isMPIN && !isMinimize) showSecurityPin() else isMPIN = true
            }
        }
        activeTimer = timerObj
        timerObj.start()
    }

    /**
     * Clears both flags and starts a fresh countdown from timeRemaining. For example, 300000 ms
     * left gives five more minutes. Its onFinish opens the PIN screen without checking isMinimize.
     */
    private fun timerResume() {
        isPaused = false
        isCanceled = false
        val timerObj: CountDownTimer = object : CountDownTimer(timeRemaining, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (isPaused || isCanceled) {
                    cancel()
                } else {
                    timeRemaining = millisUntilFinished
                }
            }

            override fun onFinish() {
                showSecurityPin()
            }
        }
        timerObj.start()
    }

    /**
     * Both flags are read inside the timers' onTick, so setting either one stops a running timer
     * within one tick.
     */
    private var isPaused = false
    private var isCanceled = false
    /**
     * If the timer expired while away, the PIN screen replaces this activity; otherwise the app is
     * marked as in the foreground again.
     */
    override fun onResume() {
        super.onResume()
        if (isMPIN) {
            showSecurityPin()
        } else {
            isMinimize = false
        }
    }

    /**
     * Marks the app as minimized so a timer expiry is deferred to onResume.
     */
    override fun onPause() {
        super.onPause()
        isMinimize = true
    }

    /**
     * Cancelling prevents onFinish from launching the PIN screen after this activity is gone.
     */
    override fun onDestroy() {
        activeTimer?.cancel()
        activeTimer = null
        super.onDestroy()
    }

    /**
     * Opens PinAuthActivity with the login flag and finishes this activity, so after PIN entry a
     * new NavigationActivity must be started.
     */
    internal fun showSecurityPin() {
        startActivity<PinAuthActivity>(PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_LOGIN)
        finish()
    }

    private val requestPhoneStatePermission = 1

    /**
     * Builds the QR dialog each time from the session. drop(3) removes the first three characters
     * of min, so a 12-character value encodes its last 9. A null min gives a null bitmap, and the
     * ImageView shows nothing.
     */
    fun qrdialog() {

        qrcode = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_qr, false)
            .cancelable(true)
            .build()

        val session = SessionManager(this).loggedInUser
        val code = session.min
        val bitmap = code?.drop(3)?.let { generateQRCode(it) }

        qrcode.findViewById<TextView>(R.id.name).text = "${session.firstName} ${session.lastName}"
        qrcode.findViewById<ImageView>(R.id.minqr).setImageBitmap(bitmap)
        qrcode.show()
    }

    /**
     * Renders the text as a 200x200 QR code. MARGIN 0 removes the quiet zone, so the modules fill
     * the whole bitmap.
     */
    private fun generateQRCode(textToShowWhenScan: String): Bitmap {
        val mutableBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)

        val multiformatWriter = MultiFormatWriter()
        val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        try {
            hintMap[EncodeHintType.MARGIN] = 0
            val bitMatrix =
                multiformatWriter.encode(textToShowWhenScan, BarcodeFormat.QR_CODE, 200, 200, hintMap)
            // The matrix was requested at 200x200, so every index is in range. Each cell is copied
            // as a black or white pixel, 40000 setPixel calls in all.
            for (x in 0 until 200) {
                for (y in 0 until 200) {
                    mutableBitmap.setPixel(
                        x,
                        y,
                        if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                    )
                }
            }

        } catch (e: WriterException) {
            // an encoding failure leaves the bitmap blank
        }

        return mutableBitmap
    }

    /**
     * Leaf items start their activity, mostly closing the drawer and finishing this one; group
     * headers toggle their children's visibility instead. Always returns true, so every handled
     * item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        when (item.itemId) {
            R.id.nav_about -> {
                appVersionDialog.show()
                drawerLayout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_contact -> {
                startActivity<SupportActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_logout -> {
                logoutDialog.show()
                drawerLayout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_profile -> {
                Intent(this, ProfileActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }.let {
                    startActivity(it)
                }
                finish()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.nav_rate -> {
                Toast.makeText(this, "COMING SOON...", Toast.LENGTH_SHORT).show()
                drawerLayout.closeDrawer(GravityCompat.START)
            }
            // Starts a new NavigationActivity and finishes this one, so the dashboard reloads and
            // a new 15-minute timer begins.
            R.id.nav_dashboard -> {
                startActivity<NavigationActivity>()
                finish()
            }
            R.id.nav_tutorial -> {
                startActivity<TutorialActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.navSukiList -> {
                startActivity<SukiListActivity>()
                finish()
            }
            R.id.nav_faqs -> {
                startActivity<FAQActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.nav_load_threshold -> {
                startActivity<ThresholdSetting>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.nav_load_history -> {
                startActivity<TransactionsActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.nav_money_history -> {
                startActivity<MoneyWalletActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.nav_bills_history -> {
                startActivity<WalletBaseActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            // The visibility of nav_load_history stands for the whole group. If it is visible, the
            // group collapses and the down arrow returns; if it is hidden, all four children
            // appear and the up arrow shows.
            R.id.nav_notebook -> {
                val check = navigationView.menu
                    .findItem(R.id.nav_load_history)
                    .isVisible
                if (check) {
                    navigationView.menu
                        .findItem(R.id.nav_notebook)
                        .setActionView(R.layout.menu_arrow)
                } else {
                    navigationView.menu
                        .findItem(R.id.nav_notebook)
                        .setActionView(R.layout.menu_arrow_up)
                }
                navigationView.menu
                    .findItem(R.id.nav_load_history)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_money_history)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_bills_history)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_sales_profit)
                    .isVisible = !check
            }
            R.id.nav_sales_profit -> {
                startActivity<SalesProfitActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            // The tools group has a single child, nav_load_threshold, which also serves as its
            // state indicator.
            R.id.nav_tools -> {
                val check = navigationView.menu
                    .findItem(R.id.nav_load_threshold)
                    .isVisible
                if (check) {
                    navigationView.menu
                        .findItem(R.id.nav_tools)
                        .setActionView(R.layout.menu_arrow)
                } else {
                    navigationView.menu
                        .findItem(R.id.nav_tools)
                        .setActionView(R.layout.menu_arrow_up)
                }
                navigationView.menu
                    .findItem(R.id.nav_load_threshold)
                    .isVisible = !check
            }
            // nav_contact serves as this group's state. Four children follow the toggle, while
            // nav_rate is forced hidden on every tap.
            R.id.nav_support -> {
                val check = navigationView.menu
                    .findItem(R.id.nav_contact)
                    .isVisible
                if (check) {
                    navigationView.menu
                        .findItem(R.id.nav_support)
                        .setActionView(R.layout.menu_arrow)
                } else {
                    navigationView.menu
                        .findItem(R.id.nav_support)
                        .setActionView(R.layout.menu_arrow_up)
                }
                navigationView.menu
                    .findItem(R.id.nav_tutorial)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_faqs)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_contact)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_about)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_rate)
                    .isVisible = false
            }
            // nav_profile serves as the settings group's state, and all four settings children
            // flip together.
            R.id.nav_settings -> {
                val check = navigationView.menu
                    .findItem(R.id.nav_profile)
                    .isVisible
                if (check) {
                    navigationView.menu
                        .findItem(R.id.nav_settings)
                        .setActionView(R.layout.menu_arrow)
                } else {
                    navigationView.menu
                        .findItem(R.id.nav_settings)
                        .setActionView(R.layout.menu_arrow_up)
                }
                navigationView.menu
                    .findItem(R.id.nav_profile)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_security_setting)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_data_privacy)
                    .isVisible = !check
                navigationView.menu
                    .findItem(R.id.nav_account_management)
                    .isVisible = !check
            }

            R.id.nav_security_setting -> {
                startActivity<SecuritySettingsActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.nav_account_management -> {
                startActivity<AccountManagementBaseActivity>()
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
            R.id.nav_data_privacy -> {
                // Passes a boolean extra keyed "DataPrivacyConsentActivity.FROM_SETTINGS" set to
                // true.
                startActivity<DataPrivacyConsentActivity>("DataPrivacyConsentActivity.FROM_SETTINGS" to true)
                drawerLayout.closeDrawer(GravityCompat.START)
                finish()
            }
        }
        return true
    }
}
