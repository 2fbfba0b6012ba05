/*
 * Shows the settings menu, where each row opens a further screen; nothing is read or saved here,
 * and the toolbar back arrow uses the inherited onBackPressed.
 */
package com.smart.one_ka_partner_app.settings

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.register.RegisterConsentActivity
import com.smart.one_ka_partner_app.common.ChildActivity
import com.smart.one_ka_partner_app.profile.ProfileActivity

import org.jetbrains.anko.startActivity

class SettingsActivity : ChildActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setToolbar()
        attachActions()
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Settings"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun attachActions() {
        findViewById<LinearLayout>(R.id.profileSettings).setOnClickListener {
            startActivity<ProfileActivity>()
        }

        findViewById<LinearLayout>(R.id.securitySettings).setOnClickListener {
            // Started without extras, so SecuritySettingsActivity reads FROM_MPIN and
            // FROM_BIOMETRICS as false and keeps the stored fingerprint flag.
            startActivity<SecuritySettingsActivity>()
        }

        findViewById<LinearLayout>(R.id.applicationSettings).setOnClickListener {
            // The boolean extra is passed under a literal key string, which has to equal the key
            // the receiving activity reads for it to take effect.
            startActivity<RegisterConsentActivity>(
                    "RegisterConsentActivity.FROM_SETTINGS" to true
            )
        }
    }
}
