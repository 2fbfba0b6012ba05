/*
 * Splash screen that checks, after a short delay, whether the installed version is current and
 * then routes the user. ForceUpdateUtil's callback decides. A current version goes straight to
 * start(). Otherwise a dialog the user can't dismiss offers updating in the Play Store or carrying
 * on. start() sends logged-in users to PIN entry and everyone else to login, and finishes the
 * splash either way. checkUpdate reaches the same two outcomes from Play Core's update info.
 */
package com.smart.one_ka_partner_app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.auth.login.LoginActivity
import com.smart.one_ka_partner_app.mpin.PinAuthActivity
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.utils.ForceUpdateUtil

import org.jetbrains.anko.startActivity

class SplashActivity : AppCompatActivity() {
    private lateinit var sessionManager: SessionManager
    private lateinit var progressDialog: MaterialDialog
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_orig)
        firebaseAnalytics = Firebase.analytics
        setDialogs()
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // The 500 ms delay lets the splash layout appear before the version check starts.
        Handler().postDelayed(Runnable { checkVersion() }, 500)
    }

    /**
     * Called from the version callbacks, the dialog's cancel button and the Runnable wrappers.
     * sessionManager is only set once this runs.
     */
    fun start() {
        sessionManager = SessionManager(this)
        if (sessionManager!!.isLoggedIn) {
            if (BuildConfig.BUILD_TYPE == "staging" || BuildConfig.BUILD_TYPE == "release" || BuildConfig.BUILD_TYPE == "debug") {
                startActivity<PinAuthActivity>(PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_LOGIN)
            } else {
                startActivity<PinAuthActivity>(PinAuthActivity.EXTRA_FLAG to PinAuthActivity.EXTRA_IS_LOGIN)
            }
            finish()
        } else {
            // CLEAR_TASK with NEW_TASK removes every activity in the task, so login becomes the
            // root.
            val intent = Intent(this, LoginActivity::class.java)
            // BLOCK PRESS BACK BUTTON
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            finish()
        }
    }

    private fun checkVersion() {
        // Routing waits for this callback. If isUpdated is false, the user sees the update dialog.
        ForceUpdateUtil(this@SplashActivity).forceUpdate(object : ForceUpdateUtil.ForceUpdateUtilCallback {
            override fun onPost(isUpdated: Boolean) {
                if (isUpdated) {
                    start()
                } else {
                    oldVersion()
                }
            }
        })
    }

    private fun checkUpdate() {
        // Only the success listener routes, so if the query fails, neither start nor oldVersion
        // runs.
        val appUpdateInfoTask: Task<AppUpdateInfo>? = appUpdateManager.getAppUpdateInfo()

        Log.d("logs->","Checking for updates")
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)
            ) {
                Log.d("logs->","Update available$appUpdateInfo")
                oldVersion()
            } else {
                Log.d("logs->","No Update available$appUpdateInfo")
                start()
            }
        }

    }


    private fun setDialogs() {
        progressDialog = MaterialDialog.Builder(this)
            .title("")
            .content("Please wait..")
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    /**
     * With cancelable false, back press and outside taps can't close the dialog, so the user must
     * pick one of its two buttons.
     */
    private fun oldVersion() {

        val dialog = MaterialDialog.Builder(this)
            .customView(R.layout.dialog_force_update, false)
            .cancelable(false)
            .build()


        // Cancel lets the user continue on the current version.
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
            start()
        }
        // Update leaves the dialog open, so it is still showing when the user returns from the
        // store.
        dialog.findViewById<Button>(R.id.update).setOnClickListener {
            openInPlayStore()
        }

        dialog.show()

    }

    /**
     * Prefers the Play Store app. If that app isn't installed, the same link is opened
     * without a target package.
     */
    private fun openInPlayStore() {
        val appPackageName = packageName
        val intent = Intent(Intent.ACTION_VIEW)
        // The https form also opens in a browser, which the no-package fallback relies on.
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
        intent.setPackage("com.android.vending")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            startActivity(intent)
        }
    }
}
