/*
 * Reply of the upload links request, holding its uploadlinks object.
 */
package com.smart.one_ka_partner_app.models

data class UploadLinksResponse(
    val uploadlinks: uploadlinks
)
