/*
 * Shows one notification message chosen by the id in the launching intent, and lets the user open
 * its link or delete it. onCreate builds the progress dialog, then subscribeUi reads the intent
 * extras, creates the NotificationViewModel, requests the message and attaches observers, and then
 * setToolbar wires the back and delete buttons. After that, the view model's LiveData drives the
 * screen: loading flags show or hide the dialog, the selected message fills the views, and a
 * successful delete leaves the screen. Back, the toolbar arrow and a successful delete all go
 * through backPressedFunction, which reopens NotificationActivity and finishes this activity.
 */
package com.smart.one_ka_partner_app.dashboard.notifications

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.afollestad.materialdialogs.MaterialDialog
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.common.StringHelper
import com.smart.one_ka_partner_app.dashboard.CMSViewModel
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.pref.SessionManager
import org.jetbrains.anko.startActivity

class NotificationDetails : AppCompatActivity() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private lateinit var notificationViewModel: NotificationViewModel
    private lateinit var progressDialog: MaterialDialog

    private var viewModel: CMSViewModel? = null

    private lateinit var profile: Profile
    private lateinit var sessionManager: SessionManager

    /**
     * Filled from the intent in subscribeUi and read later by the delete confirmation, so it must
     * be set before any delete can run.
     */
    var CONTENT_ID = ""
    private var CONTENT_TYPE = ""
    private var CONTENT_BODY = ""

    companion object {
        const val TAG_FRAGMENT_SUKI_TRANSACTIONS = 1001
        const val EXTRA_ANNOUNCEMENT_MESSAGE_ID = "NotificationDetails.EXTRA_ANNOUNCEMENT_MESSAGE_ID"
        const val EXTRA_ANNOUNCEMENT_TYPE = "NotificationDetails.EXTRA_ANNOUNCEMENT_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_details)

        // The dialog must exist before the observers in subscribeUi can call show or dismiss on
        // it, because progressDialog is lateinit.
        setupDialog()
        subscribeUi()
        // The delete listener uses notificationViewModel and CONTENT_ID, both assigned in
        // subscribeUi.
        setToolbar()
    }

    private fun setToolbar() {
        findViewById<TextView>(R.id.toolbarTitle).text = "Notification Inbox"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            backPressedFunction()
        }
        findViewById<ImageView>(R.id.toolbarDeleteMsg).setOnClickListener {

            val builder = AlertDialog.Builder(this@NotificationDetails)
            //set title for alert dialog
            builder.setTitle("Delete Message")
            //set message for alert dialog
            builder.setMessage("Are you sure you want to delete this message?")
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false)
            //performing negative action
            builder.setNegativeButton("Cancel"){dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            //performing positive action
            builder.setPositiveButton("Delete"){dialogInterface, _ ->
                dialogInterface.dismiss()
                // The outcome comes back through loadingDataDeleteSuccess, whose observer closes
                // the progress dialog and, on success, leaves the screen.
                notificationViewModel.removeNotification(CONTENT_ID)
            }
            // Create the AlertDialog
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()

        }
    }

    private fun setupDialog() {
        progressDialog = MaterialDialog.Builder(this)
            .content(
                "Please wait.."
            )
            .progress(true, 0)
            .cancelable(false)
            .build()
    }

    private fun subscribeUi() {
        // getStringExtra returns a nullable String, so a missing extra becomes the text "null"
        // here.
        CONTENT_ID = intent.getStringExtra(EXTRA_ANNOUNCEMENT_MESSAGE_ID).toString()
        CONTENT_TYPE = intent.getStringExtra(EXTRA_ANNOUNCEMENT_TYPE).toString()
        notificationViewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)
        sessionManager = SessionManager(this)
        profile = sessionManager.loggedInUser

        // The request is sent before the observers are attached; LiveData keeps its latest value
        // and delivers it once the activity is started.
        notificationViewModel.getSelectedNotificationMessage(CONTENT_ID)

        notificationViewModel.message.observe(this, Observer {
            Toast.makeText(this@NotificationDetails, it, Toast.LENGTH_LONG).show()
        })
        notificationViewModel.loadingDataDeleteSuccess.observe(this, Observer {
            if (it == null) return@Observer

            // On true, the dialog closes and the screen is left; on false, the dialog only closes
            // and the message stays on screen.
            if (it) {
                progressDialog.dismiss()
                backPressedFunction()
            } else {
                progressDialog.dismiss()
            }
        })


        notificationViewModel.isLoading.observe(this, Observer {
            // Null values are skipped, so the dialog keeps its current state.
            if (it == null) return@Observer

            if (it) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })

        notificationViewModel.messageSelectedData.observe(this, Observer {
            if (it == null) return@Observer
            findViewById<TextView>(R.id.msgTitle).text = it.attributes.subject
            findViewById<TextView>(R.id.msgDate).text = it.attributes.createdAt
            findViewById<TextView>(R.id.msgCategory).text = StringHelper.capitalize(it.attributes.category)
            findViewById<TextView>(R.id.msgDesc).text = it.attributes.body
            findViewById<TextView>(R.id.msgLinkLabel).text = it.attributes.link?.label + " "
            findViewById<TextView>(R.id.msgLink).text = it.attributes.link?.href
            // The link row is hidden only when both label and href are null, for example when the
            // message has no link object at all.
            if (it.attributes.link?.label == null && it.attributes.link?.href == null) {
                findViewById<LinearLayout>(R.id.layoutLink).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layoutLink).visibility = View.VISIBLE
            }
            // Without an image source the view is removed from layout; otherwise Glide loads the
            // source into it.
            if (it.attributes.image?.src == null) {
                findViewById<ImageView>(R.id.msgImg).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.msgImg).visibility = View.VISIBLE
                Glide.with(this)
                    .load(it.attributes.image?.src)
                    .into(findViewById<ImageView>(R.id.msgImg))
            }

            // The listener is set again each time new message data arrives, and it reads the
            // displayed text rather than the model, trimming surrounding whitespace.
            findViewById<TextView>(R.id.msgLink).setOnClickListener {
                val text = findViewById<TextView>(R.id.msgLink).text.toString()
                val url = text.trim()

                // startActivity throws when no installed app can handle the URI; that case is
                // caught and shown as "Invalid Link".
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    this@NotificationDetails.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(this@NotificationDetails, "Invalid Link", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The system back button uses the same exit path as the toolbar arrow, so the list screen is
     * always started again.
     */
    override fun onBackPressed() {
        backPressedFunction()
    }

    private fun backPressedFunction() {
        // CONTENT_TYPE is passed as the tab extra so the list opens on that tab, and finish
        // removes this screen from the back stack.
        startActivity<NotificationActivity>(
            "NotificationActivity.EXTRA_ANNOUNCEMENT_TAB" to CONTENT_TYPE
        )
        finish()

    }

}
