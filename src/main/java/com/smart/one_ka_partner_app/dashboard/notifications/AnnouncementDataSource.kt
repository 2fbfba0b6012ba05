/*
 * Callback contracts for announcement requests: one reports a single selected message, the other a
 * message list with its metadata, each with a failure path carrying an error string.
 */
package com.smart.one_ka_partner_app.dashboard.notifications

import com.smart.one_ka_partner_app.models.AnnouncementMessage
import com.smart.one_ka_partner_app.models.AnnouncementMessageData
import com.smart.one_ka_partner_app.models.AnnouncementMessageSelectedMeta

/**
 * Result callbacks for announcement requests.
 */
interface AnnouncementDataSource {
    interface OnSelectedMessage {
        fun successful(response: AnnouncementMessageData)
        fun failed(errorMessage: String)
    }
    /**
     * A list result delivers the messages and their selection metadata together in one call.
     */
    interface OnListAllMessage{
        fun successful(response: AnnouncementMessage, metaData: AnnouncementMessageSelectedMeta)
        fun failed(errorMessage: String)
    }
}
