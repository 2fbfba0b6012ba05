/*
 * Sets up a registration screen with one tab per parent consent group, each tab holding a child
 * fragment that lists that group's consents. onCreate runs init, which sets up the toolbar and
 * then setTabs; setTabs builds four parent groups into parentConsentList, wraps each in a
 * ParentConsentFragment, attaches the lazily created adapter to the pager and only then gathers
 * required consent ids. checkedAllConsents is the public entry point that either moves the pager
 * on by one page or, on the last page, checks the required consents before opening
 * RegisterRetailerActivity.
 */
package com.smart.one_ka_partner_app.auth.register

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Consent
import com.smart.one_ka_partner_app.models.ParentConsent
import com.smart.one_ka_partner_app.models.ParentConsentFragment

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_reg_parent_consent.*

import org.jetbrains.anko.startActivity

class RegisterParentConsentActivity : AppCompatActivity() {
    private val parentConsentFragmentList = ArrayList<ParentConsentFragment>()
    /**
     * Lazy, so the adapter is first built in setTabs and holds the same list object that setTabs
     * has just filled.
     */
    private val parentConsentsViewPagerAdapter by lazy { ParentConsentsViewPagerAdapter(parentConsentFragmentList, supportFragmentManager) }
    private val parentConsentList = ArrayList<ParentConsent>()
    private val reqConsentList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg_parent_consent)
        init()
    }

    private fun init() {
        setToolbar()
        setTabs()
    }

    private fun setTabs() {
        parentConsentFragmentList.clear()
        parentConsentFragmentList.addAll(generateSampleParentConsentFragments())
        viewPager.adapter = parentConsentsViewPagerAdapter
        // With the limit equal to the page count (four here), no tab's fragment is torn down while
        // another tab is shown.
        viewPager.offscreenPageLimit = parentConsentFragmentList.count()
        tabs.setupWithViewPager(viewPager)
        // Must run after generateSampleParentConsentFragments, since it reads parentConsentList,
        // which that call fills.
        setRequiredConsentList()
    }

    private fun setRequiredConsentList() {
        // Appends the ids of every child consent whose isRequired is true; reqConsentList is never
        // cleared, so a second call would add the same ids again.
        parentConsentList.forEach { parentConsent -> parentConsent.childrenConsent.filter { it.isRequired }.forEach { reqConsentList.add(it.id) } }
    }


    private fun generateSampleParentConsentFragments(): List<ParentConsentFragment> {
        val fragmentList = ArrayList<ParentConsentFragment>()
        parentConsentList.clear()
        (0..3)
                .mapTo(parentConsentList) { ParentConsent("$it", "Parent $it", generateSampleConsents(if (it < 1) "" else "$it")) }
        // The index equals the range value and reads parentConsentList, which holds exactly four
        // entries after the mapTo above.
        for ((i, _) in (0..3).withIndex()) {
            fragmentList.add(ParentConsentFragment(parentConsentList[i].title, buildChildConsentFragment(parentConsentList[i].childrenConsent)))
        }
        return fragmentList
    }

    private fun buildChildConsentFragment(consents: List<Consent>): RegisterChildConsentFragment {
        return RegisterChildConsentFragment().also {
            it.arguments = Bundle().apply {
                // The list from generateSampleConsents is an ArrayList, so the cast to
                // Serializable succeeds; CHILDRENCONSENT is the key it is stored under.
                putSerializable(CHILDRENCONSENT, consents as Serializable)
            }
        }
    }

    private fun generateSampleConsents(prefix: String): List<Consent> {
        val consentList = ArrayList<Consent>()
        val description = getString(R.string.lorem)
        consentList.add(Consent("${prefix}1", "Terms and Conditions", description))
        consentList.add(Consent("${prefix}2", "Terms of Use", description, false))
        consentList.add(Consent("${prefix}3", "Privacy Policy", description))
        return consentList
    }

    private fun setToolbar() {
        toolbarTitle.text = "Consent Page"
        toolbarBack.setOnClickListener {
            onBackPressed()
        }
    }

    fun checkedAllConsents() {
        // Move to the next page until the last one is reached
        if (viewPager.currentItem < parentConsentsViewPagerAdapter.count - 1)
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        else if (checkIfAllReqsChecked())
            startActivity<RegisterRetailerActivity>()
    }

    private fun checkIfAllReqsChecked(): Boolean {
        reqConsentList.forEach {
            parentConsentList.forEach {

            }
        }
        return false
    }

    companion object {
        const val CHILDRENCONSENT = "RegisterConsentActivity.CHILDRENCONSENT"
    }
}
