/*
 * Checks that the CMS content behind FAQActivity comes back through CMSViewModel from a signed-in
 * TestBackend.
 */
package com.smart.one_ka_partner_app.support;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.smart.one_ka_partner_app.dashboard.CMSViewModel;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FAQ page that FAQActivity asks for by its content id, signed in. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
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

    @Test
    public void faqContentArrives() {
        CMSViewModel cms = new CMSViewModel(app);
        // The FAQ comes through the same getTopUpConsents call and body LiveData that the consent
        // text uses, keyed by its content id; await blocks until the body posts.
        String body = await(cms.getBodyTopUpConsent(), () -> cms.getTopUpConsents("b778bd71-2512-48fe-907e-3dbc0fc3a537"));
        // The body is the failure message, so a mismatch shows what arrived.
        assertTrue(body, body.startsWith("<h3>How do I sell load?</h3>"));
    }
}
