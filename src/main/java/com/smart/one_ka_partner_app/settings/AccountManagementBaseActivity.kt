/*
 * Hosts AccountManagementFragment in container_acctmngmt and gives fragments toolbar helpers and
 * shared back handling. The fragment is added only on first creation, since the FragmentManager
 * restores it after a configuration change. Back pops the fragment back stack while entries
 * remain, then restarts NavigationActivity in a cleared task.
 */
package com.smart.one_ka_partner_app.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R

class AccountManagementBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management_base)
        // On recreation the restored fragment is already attached; adding it again would stack a
        // second copy in the container.
        if (savedInstanceState == null) {
            init()
        }
    }

    private fun init(){
        initializeFragment()
    }

    fun setToolbar(){

        //Toolbar
        val toolBarTitleTxt = findViewById<TextView>(R.id.toolbarTitle)
        toolBarTitleTxt.text = "Account Management"

        val toolbarBack = findViewById<ImageView>(R.id.toolbarBack)
        // Routes the arrow through onBackPressed so it follows the same pop-or-restart rule as the
        // system back button.
        toolbarBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * Changes only the title text; the back-arrow listener from setToolbar is left as it is.
     */
    fun setToolbarDetails(title:String){

        val toolBarTitleTxt = findViewById<TextView>(R.id.toolbarTitle)
        toolBarTitleTxt.text = title
    }

    fun initializeFragment(){
        // Added without addToBackStack, so this first fragment is not a back-stack entry and back
        // while it shows takes the else branch.
        supportFragmentManager.beginTransaction()
            .add(R.id.container_acctmngmt,
                AccountManagementFragment()
            )
            .commit()
    }



    override fun onBackPressed() {
        // A count above zero means a fragment pushed with addToBackStack is showing; popping
        // returns to the previous one.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {

            val intent = Intent(this@AccountManagementBaseActivity, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            finish()
        }
    }
}
