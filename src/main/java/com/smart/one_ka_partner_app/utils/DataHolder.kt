/*
 * Process-wide holder for consent data. Each setter clears its list and copies the new elements
 * into the same instance, so callers that keep a reference see the new contents. Passing
 * `agreedConsentDataList` into its own setter leaves it empty.
 */
package com.smart.one_ka_partner_app.utils

import com.smart.one_ka_partner_app.models.ConsentDetails
import com.smart.one_ka_partner_app.models.UpdateConsentData

object DataHolder {
    var agreedConsentDataList: MutableList<UpdateConsentData> = mutableListOf()
        private set

    fun setAgreedConsentDataList(consentDataList: List<UpdateConsentData>) {
        agreedConsentDataList.clear()
        agreedConsentDataList.addAll(consentDataList)
    }

    /**
     * Can only be written here, and nothing in this object reads it.
     */
    private val faqDataList: MutableList<ConsentDetails> = mutableListOf()
    fun setFaqDataList(consentDataList: MutableList<ConsentDetails>) {
        faqDataList.clear()
        faqDataList.addAll(consentDataList)
    }
}
