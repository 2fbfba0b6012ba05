/*
 * Serves as the starting screen of registration. When set up, it clears data through WipeData,
 * then lets the user go to LoginPaymaya with the INITIAL_LOGIN flag or open the registration form.
 * The system back key and the toolbar back arrow both reopen NavigationActivity with the
 * PAYMAYA_ENROLL extra set to true and finish this screen. Toolbar cancel instead clears the task.
 */
package com.smart.one_ka_partner_app.paymaya.registration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.paymaya.login.LoginPaymaya
import com.smart.one_ka_partner_app.utils.WipeData
import org.jetbrains.anko.startActivity

class PaymayaInitialRegistrationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_initial_registration)
        setToolbar()
        setEvents()
    }

    /**
     * Does the same as the toolbar back arrow: it passes the enroll extra to NavigationActivity
     * before this screen closes.
     */
    override fun onBackPressed() {
        PaymayaInitialRegistrationActivity@ this.startActivity<NavigationActivity>("DashboardFragment.PAYMAYA_ENROLL" to true )
        this.finish()
        super.onBackPressed()
    }


    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).setText("Registration")
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            PaymayaInitialRegistrationActivity@ this.startActivity<NavigationActivity>("DashboardFragment.PAYMAYA_ENROLL" to true )
            this.finish()
        }
        // Unlike back, cancel passes no extra and replaces the whole task with NavigationActivity.
        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            this.startActivity(intent)
            this.finish()
        }
        supportActionBar?.setBackgroundDrawable(ColorDrawable(this.getResources().getColor(R.color.colorPaymayaGreen)))

        if(Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }

    }


    private fun setEvents(){
        // Runs every time onCreate runs, before either button is wired.
        WipeData.clearPaymayaReg(this)
        findViewById<Button>(R.id.BtnLogin).setOnClickListener {
            // This screen stays open, so back from the login screen returns here.
            PaymayaInitialRegistrationActivity@ this.startActivity<LoginPaymaya>( LoginPaymaya.FLAG_LOGIN_PAYMAYA to LoginPaymaya.INITIAL_LOGIN )
        }
        findViewById<Button>(R.id.BtnNextRegister).setOnClickListener {
            PaymayaInitialRegistrationActivity@ this.startActivity<PaymayaRegistrationFormActivity>()
        }
    }
}
