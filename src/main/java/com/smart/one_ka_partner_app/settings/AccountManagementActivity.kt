/*
 * Shows an account management screen with a RecyclerView of consent items and four fixed
 * deactivation rows, each opening AccountManagementDetails with an id and title passed as intent
 * extras. List rows come from the view model's consentData LiveData, and its isLoading LiveData
 * drives a blocking progress dialog. onCreate's order matters: the dialog is built before the
 * observers are registered, and the observers run only once the activity is started, after
 * initiliazeUi has created the adapter. Both the toolbar back arrow and the system back button
 * restart NavigationActivity in a cleared task instead of returning to the previous screen.
 */
package com.smart.one_ka_partner_app.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.AddFundViewModel

import kotlinx.android.synthetic.main.activity_account_management.*

import org.jetbrains.anko.startActivity

class AccountManagementActivity : AppCompatActivity() {

    /**
     * Created in initiliazeUi, after subscribeUi registers the consentData observer; this works
     * because LiveData delivers values only once the activity reaches STARTED, after onCreate has
     * returned.
     */
    private lateinit var adapter: AccountManagementAdapter
    /**
     * Built once in setDialogs and toggled by the isLoading observer, so it must exist before that
     * observer can fire.
     */
    private lateinit var progressDialog: MaterialDialog
    private lateinit var viewModel: AddFundViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management)
        setToolbar()
        setDialogs()
        subscribeUi()
        initiliazeUi()
        setEvents()

    }

    fun setToolbar(){

        //Toolbar
        val toolBarTitleTxt = findViewById<TextView>(R.id.toolbarTitle)
        toolBarTitleTxt.text = "Account Management"

        val toolbarBack = findViewById<ImageView>(R.id.toolbarBack)
        toolbarBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@AccountManagementActivity, NavigationActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the current task, so
                // NavigationActivity becomes its only activity and back from there cannot return
                // here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
                finish()
            }
        })
    }

    /**
     * Passed to the adapter; a tapped list row opens the details screen with the item's id, title
     * and body under the companion keys.
     */
    private val callBack = object : AccountManagementAdapter.OnSelectItemCallback {
        override fun onSelect(item: ConsentData) {

            startActivity<AccountManagementDetails>(
                CONTENT_ID to item.id,
                CONTENT_TITLE to item.details.title,
                CONTENT_BODY to item.details.body
            )

        }
    }
        private fun setDialogs(){

            // Indeterminate spinner with cancelable(false), so the user cannot dismiss it while
            // loading; only isLoading turning false closes it.
            progressDialog = MaterialDialog.Builder(this)
                .content("Please wait..")
                .progress(true, 0)
                .cancelable(false)
                .build()
        }

    fun initiliazeUi(){
        var linearLayoutManager = LinearLayoutManager(this)
        adapter = AccountManagementAdapter(this, mutableListOf(), callBack)
        recyclerAccountManagement.layoutManager = linearLayoutManager
        recyclerAccountManagement.adapter = adapter

    }

    fun subscribeUi(){
        viewModel = ViewModelProviders.of(this).get(AddFundViewModel::class.java)
        viewModel.isLoading.observe(this, Observer { isLoading ->

            when (isLoading) {
                true -> progressDialog.show()
                false -> progressDialog.dismiss()
            }
        })

        // A null list is ignored; a non-null list first sets the recycler's visibility, then
        // replaces the adapter's contents.
        viewModel.consentData.observe(this, Observer { data ->
            if (data != null) {
                setEmptyList(data)
                adapter.updateList(data)
            }
        })
    }
    private fun setEmptyList(data: List<ConsentData>) {

        // An empty list hides the recycler with the gone extension; show brings it back for a
        // later non-empty update.
        if (data.isEmpty()) {
            recyclerAccountManagement.gone()
        } else {
            recyclerAccountManagement.show()
        }
    }

    private fun setEvents(){

        val llPayBillsDeactivate : LinearLayout = findViewById(R.id.llPayBillsDeactivate)
        // Forced visible in code, whatever visibility the layout gives this row.
        llPayBillsDeactivate.visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.LLKaPartnerAppAccount).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Fixed rows send only an id and a title, with no CONTENT_BODY extra, unlike rows
                // from the list.
                startActivity<AccountManagementDetails>(
                    CONTENT_ID to "e5b0cdc2-7538-4148-8918-d09c9d1c1bf6",
                    CONTENT_TITLE to "Deactivate Ka-Partner App Account"
                )
            }
        })

        findViewById<LinearLayout>(R.id.llMVPrewards).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity<AccountManagementDetails>(
                    CONTENT_ID to "f96e108f-bb9e-41f1-b494-8b9e19ed893b",
                    CONTENT_TITLE to "Deactivate Smart Ka-Partner Rewards"
                )
            }
        })

        findViewById<LinearLayout>(R.id.llPayMaya).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity<AccountManagementDetails>(
                    CONTENT_ID to "4287f333-8285-4f16-8eda-3f723002591b",
                    CONTENT_TITLE to "Deactivate PayMaya Wallet"
                )
            }
        })

        findViewById<LinearLayout>(R.id.llPayBillsDeactivate).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity<AccountManagementDetails>(
                    CONTENT_ID to "163d69e4-c0de-444f-865a-4b63fd3b3d99",
                    CONTENT_TITLE to "Deactivate Pay Bills"
                )
            }
        })
    }

    /**
     * Same cleared-task restart of NavigationActivity as the toolbar back arrow.
     */
    override fun onBackPressed() {

        val intent = Intent(this@AccountManagementActivity, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
        finish()
    }

    /**
     * Intent extra keys, prefixed with the class name, shared by the list callback and the fixed
     * rows.
     */
    companion object {
        const val CONTENT_ID = "AccountManagementActivity.CONTENT_ID"
        const val CONTENT_TITLE = "AccountManagementActivity.CONTENT_TITLE"
        const val CONTENT_BODY = "AccountManagementActivity.CONTENT_BODY"
    }
}
