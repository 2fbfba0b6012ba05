/*
 * Groups the callback types that consent and CMS requests report to. Each type has a success
 * method, with the parsed reply or with nothing, and failed with a message.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.ConsentsResponse
import com.smart.one_ka_partner_app.models.TopUpConsentsResponse
import com.smart.one_ka_partner_app.models.TopUpListPartnerMeta

/**
 * Callbacks of the consent and CMS content requests.
 */
interface ConsentsDataSource {
    interface Consents {
        fun successful(response: ConsentsResponse)
        fun failed(errorMessage: String)
    }

    /**
     * Abstract classes must be subclassed, so callers write object : TopUpConsents() with
     * parentheses, unlike the interfaces here.
     */
    abstract class TopUpConsents {
        abstract fun successful(response: TopUpConsentsResponse)
        abstract fun failed(errorMessage: String)
    }

    abstract class TopUpList {
        abstract fun successful(partnerList: List<ConsentData>, metaData: TopUpListPartnerMeta)
        abstract fun failed(errorMessage: String)
    }

    interface SuccessFailed {
        fun successful()
        fun failed(errorMessage: String)
    }

    /**
     * Has the same two methods as SuccessFailed, but the two types cannot be swapped for each
     * other.
     */
    interface UpdateConsents {
        fun successful()
        fun failed(errorMessage: String)
    }
}
