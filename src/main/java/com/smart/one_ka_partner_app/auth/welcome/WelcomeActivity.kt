/*
 * Runs a four-page onboarding flow in a WelcomeCoordinatorLayout. Each page's next button moves to
 * the following page, and the skip button is hidden only on the last page. The last page's button,
 * the skip button and the back key all call WipeData.LogOut before opening LoginActivity. Skip and
 * back also clear the task first.
 */
package com.smart.one_ka_partner_app.auth.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.redbooth.WelcomeCoordinatorLayout
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.utils.WipeData

import org.jetbrains.anko.startActivity

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        setupOnBoardingScreens()
        attachActions()
    }

    private fun setupOnBoardingScreens() {
        // The order given here sets the page indices 0 to 3 that the buttons in attachActions use.
        findViewById<WelcomeCoordinatorLayout>(R.id.coordinator).addPage(
            R.layout.welcome_page_1, R.layout.welcome_page_2, R.layout.welcome_page_3,
            R.layout.welcome_page_4
        );
        findViewById<WelcomeCoordinatorLayout>(R.id.coordinator).setOnPageScrollListener(object : WelcomeCoordinatorLayout.OnPageScrollListener {
            override fun onPageSelected(v: View, pageSelected: Int) {
                // numOfPages - 1 is the last index. With four pages, selecting index 3 hides skip,
                // and going back to index 2 shows it again.
                if (pageSelected == findViewById<WelcomeCoordinatorLayout>(R.id.coordinator).numOfPages - 1)
                    findViewById<Button>(R.id.skipBtn).visibility = View.INVISIBLE
                else
                    findViewById<Button>(R.id.skipBtn).visibility = View.VISIBLE
            }

            override fun onScrollPage(v: View, progress: Float, maximum: Float) {

            }

        })
    }

    private fun attachActions() {
        // Page indices start at zero, so btnNextOne moves to index 1, the second page.
        findViewById<Button>(R.id.btnNextOne).setOnClickListener {
            findViewById<WelcomeCoordinatorLayout>(R.id.coordinator).setCurrentPage(1, true)
        }
        findViewById<Button>(R.id.btnNextTwo).setOnClickListener {
            findViewById<WelcomeCoordinatorLayout>(R.id.coordinator).setCurrentPage(2, true)
        }
        findViewById<Button>(R.id.btnNextThree).setOnClickListener {
            findViewById<WelcomeCoordinatorLayout>(R.id.coordinator).setCurrentPage(3, true)
        }
        // The last page's button starts login with a plain startActivity and no task flags, unlike
        // skip and back.
        findViewById<Button>(R.id.btnNextFour).setOnClickListener {
            WipeData.LogOut(this)
            startActivity<LoginActivity>()
            finish()
        }
        findViewById<Button>(R.id.skipBtn).setOnClickListener {
            WipeData.LogOut(this)
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(loginIntent)
            finish()
            finish()
        }
    }

    /**
     * super is not called, so back never goes to an earlier page or screen. It always logs out and
     * opens login on a cleared task.
     */
    override fun onBackPressed() {

        WipeData.LogOut(this)
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(loginIntent)
        finish()
        finish()

    }
}
