/*
 * Shows the logged-in user's name, mobile number and saved address as the first step of Pay Bills
 * enrollment, reading all three from SessionManager. The Next button logs an analytics event with
 * the same details and opens the privacy notice screen. The toolbar back arrow and the system back
 * key both return to NavigationActivity with the PAYBILLS_ENROLL extra set.
 */
package com.smart.one_ka_partner_app.pay_bills.Enrollment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.smart.one_ka_partner_app.NavigationActivity
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.pref.SessionManager

import org.jetbrains.anko.startActivity

class PaybillsEnrollmentActivity : AppCompatActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var sessionManager:SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paybills_enrollment)

        init()
    }

    /**
     * setEvents runs before initializeData and before the analytics assignment. This works because
     * the click handler reads sessionManager and firebaseAnalytics only when tapped, after
     * onCreate has finished.
     */
    fun init(){
        setEvents()
        setToolbar()
        initializeData()
        firebaseAnalytics = Firebase.analytics
    }

    fun setToolbar(){
        findViewById<TextView>(R.id.toolbarTitle).text = "Pay Bills Enrollment"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Opens NavigationActivity with the boolean extra keyed
                // "DashboardFragment.PAYBILLS_ENROLL", then finish() drops this screen so back
                // does not return to it.
                startActivity<NavigationActivity>("DashboardFragment.PAYBILLS_ENROLL" to true)
                finish()
            }
        })
    }

    fun setEvents(){
        findViewById<Button>(R.id.btnNext).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                var user = sessionManager.loggedInUser
                firebaseAnalytics.logEvent("paybills_enrollment"){
                    param("name",user.firstName+" "+user.lastName)
                    // Logs the raw min value, not the local-form number shown on screen.
                    param("mobile_number",user.min.toString())
                    param("address",sessionManager.keyFullAddress.toString())
                    param("isSuccess","true")
                }
                startActivity<PaybillsEnrollmentPrivacyNoticeActivity>()
            }
        })
    }

    private fun initializeData(){
        sessionManager = SessionManager(this)
        var user = sessionManager.loggedInUser

        // Numbers starting with the +63 prefix are shown in local form with a leading 0
        var  min = if (user.min.isNullOrEmpty()){
            user.mobile.toString()
            // When min is null or empty this prefix test cannot match, so the mobile field is
            // shown instead.
            if (user.min?.take(3)=="+63"){
                user.min?.replaceRange(0, 3,"0").toString()
            }else{
                user.mobile.toString()
            }
        }else{
            user.min.toString()
            if (user.min?.take(3)=="+63"){
                // Example: "+639171234567" becomes "09171234567", and a number without the prefix
                // is shown unchanged.
                user.min?.replaceRange(0, 3,"0").toString()
            }else{
                user.min.toString()
            }
        }

        findViewById<TextView>(R.id.tvName).text = "${user.firstName} ${user.lastName}"
        findViewById<TextView>(R.id.tvRetailerNumber).text = min
        findViewById<TextView>(R.id.tvAddress).text = sessionManager.keyFullAddress

    }

    /**
     * Does the same as the toolbar back arrow, with super.onBackPressed() finishing this activity.
     */
    override fun onBackPressed() {
        startActivity<NavigationActivity>("DashboardFragment.PAYBILLS_ENROLL" to true)
        super.onBackPressed()
    }

}
