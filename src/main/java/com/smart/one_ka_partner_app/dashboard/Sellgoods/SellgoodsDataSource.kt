/*
 * Defines the callbacks for sell-goods lookups: a request ends in onSuccess with the parsed
 * response, or in onFailed with a message, onStatusCode with an error code, or both.
 */
package com.smart.one_ka_partner_app.dashboard.Sellgoods

import com.smart.one_ka_partner_app.models.SellGoodsResponse
import com.smart.one_ka_partner_app.models.SellGoodsResponseviaMin

interface SellgoodsDataSource {

    interface Sellgoods {
        fun onSuccess(response: SellGoodsResponse)
        fun onFailed(errorMessage: String)
        fun onStatusCode(errorCode: Int)

    }

    interface SellgoodsviaMin {
        fun onSuccess(response: SellGoodsResponseviaMin)
        fun onFailed(errorMessage: String)
        fun onStatusCode(errorCode: Int)

    }
}
