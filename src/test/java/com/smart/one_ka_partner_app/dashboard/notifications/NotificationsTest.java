/*
 * Drives NotificationViewModel directly against a fresh backend with a signed-in session. It reads
 * the unread count, lists the messages, opens the first unread one and sees the count drop by one,
 * then deletes it and checks that a new list no longer holds its id.
 */
package com.smart.one_ka_partner_app.dashboard.notifications;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import com.smart.one_ka_partner_app.models.AnnouncementMessageData;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message listed, opened and deleted as NotificationFragment and NotificationDetails do; the unread count goes down. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Awaits the message list the view model posts after getListAllMessage.
     */
    private static List<AnnouncementMessageData> list(NotificationViewModel vm) {
        return await(vm.getMessageListData(), () -> vm.getListAllMessage("1", "")).getData();
    }

    @Test
    public void openAndDeleteAMessage() {
        NotificationViewModel vm = new NotificationViewModel(app);
        int unread = await(vm.getMessageCount(), vm::getNotificationCountDashboard);
        AnnouncementMessageData first = null;
        // Keeps the first unread message; the backend must hold at least one, or reading its id
        // below fails.
        for (AnnouncementMessageData m : list(vm)) if (first == null && !m.getAttributes().isRead()) first = m;
        String id = first.getId();

        assertEquals(first.getAttributes().getSubject(), await(vm.getMessageSelectedData(), () -> vm.getSelectedNotificationMessage(id)).getAttributes().getSubject());
        // Opening the message marks it read, so an unread count of 3 becomes 2.
        assertEquals(unread - 1, (int) await(vm.getMessageCount(), vm::getNotificationCountDashboard));

        vm.removeNotification(id);
        // The delete has no awaited result, so its success flag is polled for up to 20 seconds.
        TestBackend.idleUntil(() -> Boolean.TRUE.equals(vm.getLoadingDataDeleteSuccess().getValue()), 20_000);
        for (AnnouncementMessageData m : list(vm)) assertFalse(id.equals(m.getId()));
    }
}
