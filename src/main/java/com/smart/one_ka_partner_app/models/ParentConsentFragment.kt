/*
 * Pairs a display title with a live Fragment instance, not a class or factory.
 */
package com.smart.one_ka_partner_app.models

import androidx.fragment.app.Fragment

data class ParentConsentFragment(
    var title:String,
    var fragment:Fragment
)
