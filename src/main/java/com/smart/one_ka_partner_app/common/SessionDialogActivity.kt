/*
 * Shows a session message that the user can only leave by logging out. Both the Okay button and
 * Back call WipeData.LogOut, then start LoginActivity and finish this activity. The NEW_TASK and
 * CLEAR_TASK flags make the login screen replace the whole back stack.
 */
package com.smart.one_ka_partner_app.common

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.utils.WipeData

class SessionDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it, so the only ways out are the Okay button and
        // Back, and both log out.
        setFinishOnTouchOutside(false)
        setContentView(R.layout.activity_session_dialog)
        findViewById<Button>(R.id.btnOkay).setOnClickListener {
            WipeData.LogOut(this@SessionDialogActivity)
            val intent = Intent(this@SessionDialogActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Back does not just close the screen; it runs the same logout path as the Okay button.
     */
    override fun onBackPressed() {
        WipeData.LogOut(this)
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
