/*
 * Shows the confirmation screen reached after the conversion step succeeds. Both the submit button
 * and the cancel action clear the task and return to NavigationActivity, while the back arrow
 * starts PaymayaRegConvertAccountStep again instead of going back.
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

class PaymayaRegConvertAccountSubmit : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymaya_reg_convert_account_submit)

        setToolbar()

        // Submitting ends the flow the same way as cancel: the task is cleared and
        // NavigationActivity becomes its only activity.
        findViewById<Button>(R.id.btnConvertSubmit).setOnClickListener {
            val intent = Intent(this, NavigationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Registration"

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            // The back arrow does not call onBackPressed, because the conversion step finishes
            // itself on success and is no longer underneath; it starts that step again in a
            // cleared task, so the user can repeat the conversion.
            val intent = Intent(this, PaymayaRegConvertAccountStep::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        findViewById<LinearLayout>(R.id.toolbarCancel).setOnClickListener {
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
}
