/*
 * Hosts the OTP step: it reads the RegData passed by the launching intent and shows an OtpFragment
 * built from that data in containerAuth.
 */
package com.smart.one_ka_partner_app.auth

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.otp.OtpFragment
import com.smart.one_ka_partner_app.models.RegData

class AuthBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_base)

        val extras = intent.extras
        // The extra is read under the literal key OtpFragment.EXTRA_PROFILE, so the launcher must
        // store its RegData under that exact string.
        val regdata : RegData = extras?.getSerializable("OtpFragment.EXTRA_PROFILE") as RegData
        supportFragmentManager.beginTransaction().replace(R.id.containerAuth, OtpFragment.newInstance(regdata)).commit()

    }
}
