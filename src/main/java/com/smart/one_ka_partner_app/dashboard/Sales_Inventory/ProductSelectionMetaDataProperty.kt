/*
 * Exposes the fragment's productSelectionMetaData as a mutable property reference bound to that
 * fragment instance. get and set cast the stored receiver back to ItemCatalogDetailsFragment and
 * then read or write the field. set also casts the value to a nullable PaginationMeta, so a value
 * of any other type throws ClassCastException. name, owner and signature describe the property to
 * reflection.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import com.smart.one_ka_partner_app.models.PaginationMeta
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ProductSelectionMetaDataProperty(
    fragment: ItemCatalogDetailsFragment
) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as ItemCatalogDetailsFragment).productSelectionMetaData
    }

    override fun set(value: Any?) {
        (receiver as ItemCatalogDetailsFragment).productSelectionMetaData = (value as PaginationMeta?)
    }

    override val name: String
        get() = "productSelectionMetaData"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemCatalogDetailsFragment::class.java)
    }

    override fun getSignature(): String {
        return "getProductSelectionMetaData()Lcom/smart/one_ka_partner_app/models/PaginationMeta;"
    }
}
