/*
 * Opens the Support group's screens through NavigationActivity's drawer, and SupportActivity2
 * directly, against a TestBackend started and signed in for each test. The tutorial is checked by
 * the HTML its WebView receives. Contact Us is checked by its text and by where its back button
 * leads.
 */
package com.smart.one_ka_partner_app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial and contact/support from the drawer's Support group; SupportActivity2 by its intent. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestBackend backend;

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
    public void d14TutorialShowsItsPage() {
        Activity tutorial = Screens.drawer("Support", "Tutorial");
        WebView page = tutorial.findViewById(R.id.webView);
        // The tutorial page is passed to loadDataWithBaseURL after it loads, so the test waits up
        // to 10 s for that call.
        TestBackend.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10_000);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Sell load, pay bills and keep your suki list"));
    }

    @Test
    public void d15ContactUsAndTheSecondSupportScreen() {
        Activity support = Screens.drawer("Support", "Contact Us");
        assertEquals(SupportActivity.class, support.getClass());
        Screens.text("Need help? Read the FAQs and the Tutorial from the menu, or contact customer support.");
        // Back must start NavigationActivity by Intent, which started() has to find within its 20
        // s wait.
        Screens.click(support, R.id.toolbarBack);
        assertEquals(NavigationActivity.class.getName(), Screens.started(support).getComponent().getClassName());

        // SupportActivity2 takes its title from the TITLE extra, so "Help" must appear on the
        // screen.
        Screens.open(new Intent(app, SupportActivity2.class).putExtra(SupportActivity2.TITLE, "Help"));
        Screens.text("Help");
    }
}
