/*
 * Points store.host at a missing/ path on the local backend and checks that ForceUpdateUtil's
 * callback then answers TRUE.
 */
package com.smart.one_ka_partner_app.utils;

import static org.junit.Assert.assertEquals;

import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's store check when the store page can't be read (AppStartTest drives the published and newer versions). */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateUtilTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private Boolean check() {
        AtomicReference<Boolean> updated = new AtomicReference<>();
        new ForceUpdateUtil(RuntimeEnvironment.getApplication()).forceUpdate(updated::set);
        // Runs the main looper until the callback has stored an answer, failing after 20 seconds;
        // the reference stays null until then.
        TestBackend.idleUntil(() -> updated.get() != null, 20_000);
        return updated.get();
    }

    @Test
    public void unreadableStorePageLetsTheUserThrough() {
        // Set after start(), which points store.host at the plain base URL; close() clears it
        // again after the test.
        System.setProperty("store.host", backend.server.baseUrl() + "missing/");
        assertEquals(Boolean.TRUE, check());
    }
}
