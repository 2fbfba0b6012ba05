/*
 * Groups child Consent entries under an id and title; Serializable lets it travel through an
 * Intent or Bundle.
 */
package com.smart.one_ka_partner_app.models

import java.io.Serializable

data class ParentConsent(
    var id:String,
    var title:String,
    var childrenConsent:List<Consent>
):Serializable
