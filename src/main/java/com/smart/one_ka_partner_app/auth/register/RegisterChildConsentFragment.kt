/*
 * Hosts one page of the registration consent flow inside RegisterParentConsentActivity. It reads a
 * serialized list of Consent from its arguments, shows it as a horizontal FragRegContentsAdapter
 * list and displays the selected consent's title. The agree and disagree buttons record an answer
 * for the selected index through the adapter, and once every consent is agreed the activity's
 * checkedAllConsents is called. The adapter's selection callback keeps selectedConsentIdx in step
 * with the highlighted card.
 */
package com.smart.one_ka_partner_app.auth.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.smart.one_ka_partner_app.R
import com.smart.one_ka_partner_app.models.Consent
import kotlinx.android.synthetic.main.fragment_reg_child_consent.view.*

class RegisterChildConsentFragment: Fragment() {
    private var consentList: MutableList<Consent> = mutableListOf()
    // Replaced with the hosting activity in onViewCreated before init uses it.
    private var regConActivity: RegisterParentConsentActivity = RegisterParentConsentActivity()
    private lateinit var regContentsAdapter: FragRegContentsAdapter
    private var selectedConsentIdx = 0
    private var contentsSize = -1

    private val onSelectConsentCallback = object: FragRegContentsAdapter.OnConsentSelectedCallback {
        override fun onSelected(idx: Int) {
            // An index past the end, as reported after agreeing to the last consent, throws on the
            // lookup. The catch then leaves the title and selectedConsentIdx unchanged, as it also
            // does when the view is gone.
            try {
                requireView().consentTitle.text = consentList[idx].title
                selectedConsentIdx = idx
                requireView().consentLayout.smoothScrollTo(0, 0)
            } catch (e: Exception) {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reg_child_consent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if any other activity hosts this fragment.
        regConActivity = activity as RegisterParentConsentActivity
        init()
    }

    private fun init() {
        consentList.clear()
        // The value under this key is cast to a List of Consent; a missing argument leaves the
        // list empty.
        val childConsents = arguments?.getSerializable("RegisterConsentActivity.CHILDRENCONSENT")
        if (childConsents != null) {
            consentList.addAll(childConsents as List<Consent>)
        }

        setConsents()
        setEvents()
    }

    private fun setConsents() {
        val layoutManager = LinearLayoutManager(regConActivity, RecyclerView.HORIZONTAL, false)
        requireView().contentList.layoutManager = layoutManager

        regContentsAdapter = FragRegContentsAdapter(regConActivity, consentList, onSelectConsentCallback)
        requireView().contentList.adapter = regContentsAdapter
        contentsSize = regContentsAdapter.itemCount

        setInitialConsent()
    }

    private fun setInitialConsent() {
        // Needs at least one consent; with an empty list this lookup throws.
        val consent = consentList[0]
        requireView().consentTitle.text = consent.title
        selectedConsentIdx = 0
    }

    private fun setEvents() {
        // checkConsent moves the selection to the next card through the callback, so repeated taps
        // agree to the consents in order.
        requireView().agreeBtn.setOnClickListener {
            regContentsAdapter.checkConsent(true, selectedConsentIdx)

            if (regContentsAdapter.areCheckboxesChecked()) {
                regConActivity.checkedAllConsents()
            }
        }

        requireView().disagreeBtn.setOnClickListener {
            regContentsAdapter.checkConsent(false, selectedConsentIdx)
        }
    }
}
