/*
 * Callback types for the provider, promo category, promo, NBO and wallet fund requests. Each pairs
 * onSuccess, which gets the parsed data, with onFailed, which gets a message. The first five are
 * abstract classes and are implemented as object : X(). FundCategory and FundSummary are
 * interfaces and are written as object : X.
 */
package com.smart.one_ka_partner_app.data_source

import com.smart.one_ka_partner_app.models.FundCategories
import com.smart.one_ka_partner_app.models.FundDetails
import com.smart.one_ka_partner_app.models.NboListing
import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.models.Promo
import com.smart.one_ka_partner_app.models.PromoCategory
import com.smart.one_ka_partner_app.models.Provider

/**
 * Callbacks of the e-load and wallet funding requests.
 */
interface ELoadDataSource {
    abstract class ProvidersDataSource {
        abstract fun onSuccess(providersSource: List<Provider>)
        abstract fun onFailed(errMsg: String)
    }

    abstract class CategoriesDataSource {
        abstract fun onSuccess(promoCategoriesSource: List<PromoCategory>)
        abstract fun onFailed(errMsg: String)
    }

    abstract class PromosDataSource {
        /**
         * The promo list arrives with metaData, the PaginationMeta sent alongside it.
         */
        abstract fun onSuccess(promosSource: List<Promo>, metaData: PaginationMeta)
        abstract fun onFailed(errMsg: String)
    }

    abstract class NBOCategory {
        /**
         * NBOCategory hands over one NboListing rather than a list.
         */
        abstract fun onSuccess(nboSource: NboListing)
        abstract fun onFailed(errMsg: String)
    }

    /**
     * The nested class shares its name with the model class, so the model type is written out in
     * full.
     */
    abstract class NBOstatus {
        abstract fun onSuccess(data: com.smart.one_ka_partner_app.models.NBOstatus)
        abstract fun onFailed(errMsg: String)
    }

    interface FundCategory {
        fun onSuccess(fundCategories: List<FundCategories>)
        fun onFailed(errMsg: String)
    }

    interface FundSummary {
        fun onSuccess(fundDetailsSummary: FundDetails)
        fun onFailed(errMsg: String)
    }
}
