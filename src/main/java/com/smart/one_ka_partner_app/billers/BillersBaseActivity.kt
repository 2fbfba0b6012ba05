/*
 * Hosts the pay bills screen: on create it asks the login view model to validate the session, and
 * only an active session leads to fetching the PayMaya wallet balance, or to PayMaya login when no
 * token is saved. Each balance received is formatted into the toolbar and passed as a number to a
 * freshly placed categorized biller fragment. A failed fetch shows a blocking dialog that closes
 * the activity, and the loading flag toggles a modal progress dialog. Back handling pops fragments
 * or, when none are stacked, restarts the navigation screen as a new task.
 */
package com.smart.one_ka_partner_app.billers

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.auth.login.LoginViewModel
import com.smart.one_ka_partner_app.billers.category.CategorizedBillerFragment
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.pref.PaymayaRegManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.WipeData
import java.text.NumberFormat
import java.util.Locale
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.startActivity

class BillersBaseActivity : ChildActivity() {

    val TAG: String = BillersBaseActivity::class.java.simpleName
    private lateinit var payMayaViewModel: PaymayaViewModel
    private lateinit var logoutViewModel: LoginViewModel
    private var userToken: String = ""
    private lateinit var balanceDialog: MaterialDialog
    private lateinit var progressDialog: MaterialDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billers_base)

        payMayaViewModel = ViewModelProviders.of(this).get(PaymayaViewModel::class.java)
        logoutViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        //  validate if has active session
        logoutViewModel.validateSession()

        // Builds both dialogs before the observers attach, because those observers call show and
        // dismiss on these lateinit fields and would throw if they ran first.
        setProgressDialog()
        subscribedUi()
    }

    private fun getPaymayaWallet(){
        val session = SessionManager(this)
        userToken = session.keyPaymayaToken

        // An empty saved token means the user has not logged in to PayMaya, so no balance request
        // is made.
        if (userToken.length == 0 && userToken.isBlank()){
            redirectToPaymayaLogin()
        } else{
            payMayaViewModel.getPaymayaWalletBalance(userToken)
        }
    }

    private fun redirectToPaymayaLogin() {
        startActivity<LoginPaymaya>(LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.LOGIN_PAYBILLS)
        PaymayaRegManager.init(this)

        // The manager is initialized with this context before the login flag is saved.
        PaymayaRegManager.saveLoginPaymaya("true")
    }

    private fun subscribedUi() {
        logoutViewModel.authSuccessValidateSession.observe(this, Observer {
            isLoggedIn ->
            if (isLoggedIn != null){
                if (isLoggedIn){
                    getPaymayaWallet()
                    println("have active session")
                } else{
                    Toast.makeText(this, "Your session has expired or you do not have active session.", Toast.LENGTH_SHORT).show()

                    WipeData.LogOut(this)

                    // New task plus clear task drops the existing activity stack, so back cannot
                    // return here after logout.
                    startActivity(intentFor<LoginActivity>().newTask().clearTask())
                    finish()
                    finish()
                }
            }
        })

        payMayaViewModel.paymayaWalletBalance.observe(this, Observer { bal ->
            if (bal != null) {
                // Example: a balance of 1500.5 shows as "1,500.5" under an English (US) default
                // locale, while the fragment receives the raw 1500.5.
                val balanceStr = NumberFormat.getNumberInstance(Locale.getDefault()).format(bal.toDouble())
                // Every balance emission replaces the fragment and rebuilds the toolbar, so the
                // biller list appears only once a balance is known.
                initializeFragment(bal.toDouble())
                setToolBar(balanceStr)
            }

        })
        // True signals a failed balance fetch; null or false leaves the screen as is.
        payMayaViewModel.isLoginPaymaya.observe(this, Observer { failed ->
            if (failed == true) balanceDialog.show()
        })
        payMayaViewModel.isLoading().observe(this, Observer {
            isLoading ->

            if (isLoading){

                progressDialog.show()

            } else{

                progressDialog.dismiss()

            }
        })
    }

    /**
     * Replace is used without adding to the back stack, so this fragment is the root and leaves
     * the back stack count at zero.
     */
    fun initializeFragment(paymayaBalance:Double){
        // initial transaction
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container_biller, CategorizedBillerFragment.newInstance(paymayaBalance))
                .commit()
    }

    /**
     * Runs on each balance update, so the action bar and both click listeners are set again every
     * time.
     */
    fun setToolBar(wallet: String){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle()
        setToolbarWallet(wallet)

        // Wallet Balance title click does nothing
        findViewById<TextView>(R.id.toolbarTitle).setOnClickListener() {



        }

        // checks btn Back button click
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener() {

            val counts = supportFragmentManager.backStackEntryCount

            // Zero entries means only the root fragment is showing, so the screen is left for a
            // fresh navigation task; otherwise just the top fragment is popped.
            if (counts == 0) {
                super.onBackPressed()

                startActivity(intentFor<NavigationActivity>().newTask().clearTask())
                finish()
                finish()
            } else {
                supportFragmentManager.popBackStack()
            }
        }


    }

    /**
     * Defaults to "Pay Bills" when no title is passed.
     */
    fun setToolbarTitle(title:String = "Pay Bills"){
        findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    fun setToolbarWallet(title: String){
        // setting Wallet Title
        findViewById<TextView>(R.id.toolbarWallet).text = title
    }

    private fun setProgressDialog() {
        balanceDialog = MaterialDialog.Builder(this)
                .title("Oops!")
                .content("Failed to retrieve your PayMaya balance. Please try again later.")
                .cancelable(false)
                .positiveText("Ok")
                .onPositive { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Closing the dialog also ends the activity, since without a balance no biller
                    // fragment was placed.
                    finish()
                }.build()

        progressDialog = MaterialDialog.Builder(this)
                .title("Loading")
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
    }

    /**
     * Mirrors the toolbar back button so the system back key and the toolbar arrow behave the same
     * way.
     */
    override fun onBackPressed() {
        val counts = supportFragmentManager.backStackEntryCount

        if (counts == 0){
            super.onBackPressed()

            startActivity(intentFor<NavigationActivity>().newTask().clearTask())
            finish()
            finish()
        } else{
            supportFragmentManager.popBackStack()
        }

    }

}
