/*
 * Holds the src string read from an announcement's image object.
 */
package com.smart.one_ka_partner_app.models

data class AnnouncementMessageImage (
    var src: String
)
