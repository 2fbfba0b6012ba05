/*
 * Runs a multi-step forgot-password flow in one container, starting with ForgotPWFragment and
 * letting its fragments drive the toolbar and back navigation through public methods. Fragments
 * report which step is showing through setFragmentTag, and onBackPressed uses that value to choose
 * between restarting at login, recreating the first step, or popping the back stack.
 */
package com.smart.one_ka_partner_app.auth.forgotpw

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import kotlinx.android.synthetic.main.activity_forgot_p_w_base.*

class ForgotPWBaseActivity : AppCompatActivity() {

    // Holds whichever TAG_ constant a fragment last reported; until then it is 0, which
    // onBackPressed handles like the first step.
    private var currentFragment = 0

    companion object{
        const val TAG_FRAGMENT = 1001
        const val TAG_FRAGMENT_OTP = 1002
        const val TAG_FRAGMENT_PW_CHANGE = 1003
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_p_w_base)

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would put a second one in the container.
        if (savedInstanceState == null) {
            init()
        }

    }

    private fun init(){
        initializeFragment()
    }

    fun setToolbar(){
        toolbarTitle.text = "Forgot Password"

        toolbarBack.setOnClickListener {
            onBackPressed()
        }
    }

    fun setToolbarGone(){
        appBarLayout.visibility = View.GONE
    }

    fun initializeFragment(){
        supportFragmentManager.beginTransaction().add(R.id.container_forgotpass, ForgotPWFragment()).commit()
    }

    fun setFragmentTag(fragmentTag: Int){
        currentFragment = fragmentTag
    }

    fun backtoFragment(){
        // Replaces without touching the back stack, so any entry a later step added stays there.
        supportFragmentManager.beginTransaction().replace(R.id.container_forgotpass, ForgotPWFragment()).commit()
    }

    fun backtoOTPFragment(){
        // Reverses the most recent back-stack transaction, such as the replace that
        // ForgotPWFragment commits with addToBackStack.
        supportFragmentManager.popBackStack()
    }

    override fun onBackPressed() {
        when (currentFragment) {
            TAG_FRAGMENT -> {
                val i = Intent(this, LoginActivity::class.java)
                // Clearing the task leaves the login screen as the only activity, so back from it
                // does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                finish()
            }
            TAG_FRAGMENT_OTP -> backtoFragment()
            TAG_FRAGMENT_PW_CHANGE -> backtoOTPFragment()
            else -> {
                val i = Intent(this, LoginActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
                finish()
            }
        }
    }
}
