/*
 * Shows the sign-up consent page, with a fixed title and the terms text from a string resource.
 * Its Next button opens SignUpFormActivity. This activity is not finished, so back from the form
 * returns here.
 */
package com.smart.one_ka_partner_app.auth.signup

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.R

import org.jetbrains.anko.startActivity

class SignUpConsentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_consent)
        init()
    }

    private fun init() {
        setToolbar()
        setConsents()
        setEvents()
    }

    private fun setConsents() {
        findViewById<TextView>(R.id.consentTitle).text = "Consent Page"
        // The terms come from R.string.sign_up_terms, so they can be changed or localised without
        // touching this code.
        findViewById<TextView>(R.id.consentBody).text = getString(R.string.sign_up_terms)
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Consent Page"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setEvents() {
        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            // Starts the form without extras and without finish(), which keeps this page in the
            // back stack.
            startActivity<SignUpFormActivity>()
        }
    }

}
