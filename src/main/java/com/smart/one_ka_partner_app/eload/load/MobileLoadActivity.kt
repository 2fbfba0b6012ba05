/*
 * Hosts the mobile load flow in one container. ELoadProviderNumberFragment goes into mainContainer
 * first, and later fragments replace it through switchFragment or slideFragment, both fixed to
 * that container. Toolbar back and system back both leave for NavigationActivity as a fresh task.
 */
package com.smart.one_ka_partner_app.eload.load

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.smart.one_ka_partner_app.BaseActivity
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.extensions.gone
import com.smart.one_ka_partner_app.extensions.show

class MobileLoadActivity : BaseActivity() {

    /**
     * Public mutable flag held on the activity, so it lasts across fragment swaps within the same
     * activity instance.
     */
    var isSuki = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_load_base)

        initializeFragment()
        setToolbar()
    }

    private fun initializeFragment(){
        initialFragment(R.id.mainContainer, ELoadProviderNumberFragment())
    }

    private fun setToolbar(){
        findViewById<TextView>(R.id.toolbarTitle).text = "Mobile Load"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * With no argument the button is shown. Passing false hides it through the gone extension.
     */
    fun showSukiBtn(isShow: Boolean = true){
        if(isShow)
            show(findViewById<LinearLayout>(R.id.sukiListBtn))
        else
            gone(findViewById<LinearLayout>(R.id.sukiListBtn))
    }

    /**
     * Both wrappers fix the target to mainContainer, so callers pass only the fragment.
     */
    fun switchFragment(fragment: Fragment) {
        this.switchFragment(R.id.mainContainer, fragment)
    }
    fun slideFragment(fragment: Fragment) {
        this.slideFragment(R.id.mainContainer, fragment)
    }

    /**
     * Opens NavigationActivity with CLEAR_TASK and NEW_TASK, which clears the task stack. No
     * fragment back stack is popped first.
     */
    override fun onBackPressed() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        finish()
    }
}
