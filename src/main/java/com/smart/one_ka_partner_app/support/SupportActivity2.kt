/*
 * Shows a second support layout whose toolbar title is read from the string extra stored under
 * TITLE, while the back icon keeps the default back behaviour.
 */
package com.smart.one_ka_partner_app.support

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.R

class SupportActivity2 : AppCompatActivity() {

    companion object{
        /**
         * Callers put the screen title under this key; if the extra is missing, the toolbar title
         * is blank.
         */
        const val TITLE : String = "SignUpFormActivity.MIN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support2)
        setToolbar()
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = intent.getStringExtra(TITLE)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { onBackPressed() }
    }
}
