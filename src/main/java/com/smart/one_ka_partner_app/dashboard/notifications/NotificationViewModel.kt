/*
 * Loads announcements, consents, notification messages and the unread count through a
 * NotificationRepository and publishes each result in a MutableLiveData field for the screens to
 * observe. Each public method follows the same steps: set isLoading to true and a success flag to
 * false, build a new repository from the Application, then start a request with an anonymous
 * callback. On success the callback stores the payload and raises the flag; on failure it clears
 * isLoading and writes the error text to message. Several methods write the same isLoading,
 * loadingDataSuccess, message and meta fields, so whichever callback runs last sets their value.
 * Because every write uses value rather than postValue, both the calls and their callbacks must
 * run on the main thread.
 */
package com.smart.one_ka_partner_app.dashboard.notifications

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.data_source.ConsentsDataSource
import com.smart.one_ka_partner_app.data_source.SukiDataSource
import com.smart.one_ka_partner_app.models.AnnouncementMessage
import com.smart.one_ka_partner_app.models.AnnouncementMessageData
import com.smart.one_ka_partner_app.models.AnnouncementMessageSelectedMeta
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.ConsentsResponse
import com.smart.one_ka_partner_app.models.PaginationData
import com.smart.one_ka_partner_app.models.TopUpConsentsResponse
import com.smart.one_ka_partner_app.models.Transaction

class NotificationViewModel(app: Application) : AndroidViewModel(app) {

    val TAG: String = NotificationViewModel::class.java.simpleName

    /**
     * True from the start of any request until its success or failure callback runs; both paths
     * clear it.
     */
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Only the failure callbacks write this, so it holds the latest error text and is never
     * cleared on success.
     */
    val message = MutableLiveData<String>()
    val transactionList = MutableLiveData<List<Transaction>>()
    /**
     * Filled by both getListAnnouncement and getAnnouncementToSelectedUser, so an observer cannot
     * tell which of the two requests produced the current list.
     */
    val announcementData = MutableLiveData<List<ConsentData>>()
    val messageListData = MutableLiveData<AnnouncementMessage>()
    val messageSelectedData = MutableLiveData<AnnouncementMessageData>()
    /**
     * Receives only the body text of the consent details fetched by
     * getSelectedAnnouncementMessage.
     */
    var bodyTopUpConsent = MutableLiveData<String>()
    /**
     * Each fetch resets this to false and only its success callback sets it to true, so after a
     * failure it stays false.
     */
    val loadingDataSuccess = MutableLiveData<Boolean>()
    /**
     * Kept apart from loadingDataSuccess so that a delete neither resets nor reports the state of
     * a fetch.
     */
    val loadingDataDeleteSuccess = MutableLiveData<Boolean>()
    /**
     * Pagination from the latest successful call to any of the three list methods, whichever
     * category it was for.
     */
    val meta = MutableLiveData<PaginationData>()

    val messageListDataAdvisory = MutableLiveData<AnnouncementMessage>()
     val messageListDataPromo = MutableLiveData<AnnouncementMessage>()

    val messageCount = MutableLiveData<Int>()


    /**
     * Fetches the announcement consents for one retailer and category, filtered by isActive.
     */
    fun getListAnnouncement(retailerID: String,
                            category: String,
                            isActive: Boolean) {
        isLoading.value = true
        loadingDataSuccess.value = false
        // A new repository is built on every call; none is kept between requests.
        val repo = NotificationRepository(getApplication())
        repo.getListAnnouncement(retailerID, category,isActive, object : ConsentsDataSource.Consents {
            override fun successful(response: ConsentsResponse) {
                announcementData.value = response.consentList
                isLoading.value = false
                loadingDataSuccess.value = true
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }


    /**
     * Same flow and same result field as getListAnnouncement, but asks the repository for
     * announcements aimed at the selected user.
     */
    fun getAnnouncementToSelectedUser(retailerId : String,
                                        category : String,
                                        isActive: Boolean){
        isLoading.value = true
        loadingDataSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.getAnnouncementToSelectedUser(retailerId, category,isActive, object : ConsentsDataSource.Consents {
            override fun successful(response: ConsentsResponse) {
                announcementData.value = response.consentList
                isLoading.value = false
                loadingDataSuccess.value = true
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })

    }

    /**
     * Fetches one announcement by id; the callback is a TopUpConsents object rather than the
     * Consents one used by the list methods.
     */
    fun getSelectedAnnouncementMessage(messageID: String) {
        isLoading.value = true
        loadingDataSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.getSelectedAnnouncementMessage(messageID, object : ConsentsDataSource.TopUpConsents(){
            override fun successful(response: TopUpConsentsResponse) {
                // Only the body of the consent details is kept; the rest of the response is
                // dropped.
                bodyTopUpConsent.value =  response.consentList.details.body
                isLoading.value = false
                loadingDataSuccess.value = true
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }


    /**
     * The page number is passed as a String and defaults to "1"; the message list and its
     * pagination go into separate fields.
     */
    fun getListAllMessage(page:String = "1",
                            category: String){
        isLoading.value = true
        loadingDataSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.getListAllMessage(page,category, object : AnnouncementDataSource.OnListAllMessage{
            override fun successful(response: AnnouncementMessage, metaData: AnnouncementMessageSelectedMeta) {
                isLoading.value = false
                loadingDataSuccess.value = true
                messageListData.value = response
                // The pagination comes from the second callback argument, not from the message
                // response itself.
                meta.value = metaData.pagination
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }

        })
    }

    /**
     * Makes the same repository request as getListAllMessage; only the field that receives the
     * list differs, while meta is still shared.
     */
    fun getListAllMessageAdvisory(page:String = "1",
                          category: String){
        isLoading.value = true
        loadingDataSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.getListAllMessage(page,category, object : AnnouncementDataSource.OnListAllMessage{
            override fun successful(response: AnnouncementMessage, metaData: AnnouncementMessageSelectedMeta) {
                isLoading.value = false
                loadingDataSuccess.value = true
                messageListDataAdvisory.value = response
                meta.value = metaData.pagination
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }

        })
    }

    /**
     * Like getListAllMessageAdvisory, but the list goes to messageListDataPromo.
     */
    fun getListAllMessagePromo(page:String = "1",
                                  category: String){
        isLoading.value = true
        loadingDataSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.getListAllMessage(page,category, object : AnnouncementDataSource.OnListAllMessage{
            override fun successful(response: AnnouncementMessage, metaData: AnnouncementMessageSelectedMeta) {
                isLoading.value = false
                loadingDataSuccess.value = true
                messageListDataPromo.value = response
                meta.value = metaData.pagination
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }

        })
    }


    /**
     * Requests the dashboard summary and keeps only the unread total.
     */
    fun getNotificationCountDashboard() {
        isLoading.value = true
        loadingDataSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.getNotificationCountDashboard(object : AnnouncementDataSource.OnListAllMessage{
            override fun successful(response: AnnouncementMessage, metaData: AnnouncementMessageSelectedMeta) {
                isLoading.value = false
                loadingDataSuccess.value = true
                // The count is read from the response's own meta; the separate metaData argument
                // is not used here.
                messageCount.value = response.meta.totalUnread
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }

        })
    }

    /**
     * Fetches one notification message by id and stores the whole message data for the detail
     * view.
     */
    fun getSelectedNotificationMessage(messageID: String) {
        isLoading.value = true
        loadingDataSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.getSelectedNotificationMessage(messageID, object : AnnouncementDataSource.OnSelectedMessage{
            override fun successful(response: AnnouncementMessageData ) {
                messageSelectedData.value = response
                isLoading.value = false
                loadingDataSuccess.value = true
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }

        })
    }

    /**
     * Deletes one notification by id; success is reported through loadingDataDeleteSuccess, and no
     * list is reloaded afterwards.
     */
    fun removeNotification(messageID: String) {
        isLoading.value = true
        loadingDataDeleteSuccess.value = false
        val repo = NotificationRepository(getApplication())
        repo.removeNotification(messageID, object : SukiDataSource.Generic{
            override fun onSuccess() {
                loadingDataDeleteSuccess.value = true
                isLoading.value = false
            }

            // On failure loadingDataDeleteSuccess stays false from the reset above, and the error
            // text goes to message.
            override fun onFailed(errMsg: String) {
                message.value = errMsg
                isLoading.value = false
            }

        })
    }
}
