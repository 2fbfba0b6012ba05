/*
 * Exposes the fragment's productTypeSelectionMetaData as a mutable property reference bound to one
 * fragment instance. get and set cast the stored receiver to ItemCatalogDetailsFragment and then
 * read or assign the field. Assigning a value that is not a PaginationMeta or null throws
 * ClassCastException. name, owner and signature describe the property to reflection.
 */
package com.smart.one_ka_partner_app.dashboard.Sales_Inventory

import com.smart.one_ka_partner_app.models.PaginationMeta
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ProductTypeSelectionMetaDataProperty(
    fragment: ItemCatalogDetailsFragment
) : MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as ItemCatalogDetailsFragment).productTypeSelectionMetaData
    }

    override fun set(value: Any?) {
        (receiver as ItemCatalogDetailsFragment).productTypeSelectionMetaData = (value as PaginationMeta?)
    }

    override val name: String
        get() = "productTypeSelectionMetaData"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ItemCatalogDetailsFragment::class.java)
    }

    override fun getSignature(): String {
        return "getProductTypeSelectionMetaData()Lcom/smart/one_ka_partner_app/models/PaginationMeta;"
    }
}
