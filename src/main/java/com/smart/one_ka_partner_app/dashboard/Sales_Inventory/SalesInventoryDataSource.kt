/*
 * Declares callback contracts for the sales inventory data operations. Each nested interface pairs
 * a success callback that carries a model with a failure callback that carries an error message.
 * GenericResponse returns plain messages and adds a separate callback for a numeric status code.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import com.smart.one_ka_partner_app.models.BrandProductResponseID
import com.smart.one_ka_partner_app.models.ItemBrandandProductResponse
import com.smart.one_ka_partner_app.models.ItemCatalogResponse
import com.smart.one_ka_partner_app.models.ItemProductTypeResponse
import com.smart.one_ka_partner_app.models.PaginationMeta

interface SalesInventoryDataSource {


    interface GenericResponse {
        fun onSuccess(successMessage: String)
        fun onFailed(errorMessage: String)
        fun onStatusCode(errorCode: Int)
    }

    interface ItemCatalogListResponse {
        /**
         * A successful catalog load delivers the page of items together with its pagination
         * metadata.
         */
        fun successful(response: ItemCatalogResponse, metaData:PaginationMeta)
        fun failed(errorMessage: String)
    }

    interface BrandandProductResponse {
        fun onSuccess(response: ItemBrandandProductResponse)
        fun onFailed(errorMessage: String)
    }

    interface BrandandProductResponseID {
        fun onSuccess(response: BrandProductResponseID)
        fun onFailed(errorMessage: String)
    }
    interface ProductTypeResponse {
        fun onSuccess(response: ItemProductTypeResponse)
        fun onFailed(errorMessage: String)
    }


}
