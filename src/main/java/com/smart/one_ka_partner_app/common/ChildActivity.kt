package com.smart.one_ka_partner_app.common

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens opened from another screen of the app.
 */
open class ChildActivity : AppCompatActivity() {

    fun startActivityTransition(cls: Class<*>, extras: Bundle) {
        startActivity(Intent(this, cls).putExtras(extras))
    }
}
