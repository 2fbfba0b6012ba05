/*
 * Shows the first registration step screen: its next button opens PaymayaPersonalInfoActivity, the
 * back arrow uses the normal back handling, and the cancel action clears the task back to
 * NavigationActivity. It applies the same green action bar and status bar colouring as the other
 * registration screens.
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
import org.jetbrains.anko.startActivity

class PaymayaRegistrationStep : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_registration_step)

        init()

    }

    private fun init() {

        setEvents()
        setToolbar()
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Registration"

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            // The back arrow goes through the standard back handling, the same as the system back
            // key.
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
            // Clearing the task drops every registration screen, so NavigationActivity becomes the
            // only activity left.
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorPaymayaGreen)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Match the status bar color to the action bar
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPaymayaGreen)
        }

    }

    private fun setEvents() {
        findViewById<Button>(R.id.BtnNextPaymaya).setOnClickListener {
            // This screen is not finished, so going back from the personal info step returns here;
            // the Intent carries no extras.
            startActivity<PaymayaPersonalInfoActivity>()
        }
    }


}
