/*
 * Shows the static support screen titled "Support" and sends both the toolbar back icon and the
 * system back action to onBackPressed, which restarts NavigationActivity.
 */
package com.smart.one_ka_partner_app.support

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R

class SupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        setToolbar()
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Support"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { onBackPressed() }
    }

    /**
     * Clearing the task leaves NavigationActivity as the only screen, so back does not return to
     * earlier screens.
     */
    override fun onBackPressed() {
        val intent = Intent(this, NavigationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
        finish()
    }
}
