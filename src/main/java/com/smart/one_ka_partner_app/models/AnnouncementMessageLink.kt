/*
 * Holds the href and label strings read from an announcement's link object.
 */
package com.smart.one_ka_partner_app.models

data class AnnouncementMessageLink(
    var href: String,
    var label: String
)
