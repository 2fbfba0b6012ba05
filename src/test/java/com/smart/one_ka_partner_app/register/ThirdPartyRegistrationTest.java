/*
 * Opens the wallet and bill-payment registration screens directly by intent, with a signed-in
 * session, and checks where each sends the user. page() follows the started activity, checks its
 * class, and reads the URL its WebView last loaded through Robolectric's shadow. The wallet screen
 * needs its terms box ticked before Next leads to the partner sign-up page. On the bill-payment
 * screen, the terms link opens the terms page, and the box, Next and a Verify tap then reach the
 * same sign-up page.
 */
package com.smart.one_ka_partner_app.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.common.WebViewActivity;
import com.smart.one_ka_partner_app.register.bc.BcRegistrationActivity;
import com.smart.one_ka_partner_app.register.paymaya.PaymayaRegistrationActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import com.smart.one_ka_partner_app.utils.WebHostActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The third-party registration screens (opened by their intents) hand over to the partner's sign-up page and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyRegistrationTest {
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

    /** Opens the web screen that was started, and answers the address its page loads. */
    private static String page(Activity from, Class<? extends Activity> web) {
        Activity screen = Screens.follow(from);
        // Fails if the started screen is not the expected class, before any URL is read.
        assertEquals(web, screen.getClass());
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void registrationsOpenThePartnersPages() {
        Activity wallet = Screens.open(new Intent(app, PaymayaRegistrationActivity.class));
        Screens.click(wallet, R.id.termsCheckbox);
        Screens.click(wallet, R.id.nextBtn);
        // Only the prefix is checked, so anything the screen adds after it passes.
        assertTrue(page(wallet, WebHostActivity.class).startsWith("https://register.partner.example/?app=paymaya&ref=1001"));

        Activity bills = Screens.open(new Intent(app, BcRegistrationActivity.class));
        // Taps the linked words inside the label; the terms page is checked first, then the same
        // screen goes on to registration.
        Screens.clickLink(bills.findViewById(R.id.termsPolicyLabel), "Terms and Conditions");
        assertEquals("https://legal.example/terms-and-condition-and-ondata-privacy-policy", page(bills, WebViewActivity.class));
        Screens.click(bills, R.id.termsCheckbox);
        Screens.click(bills, R.id.nextBtn);
        // Next brings up a dialog whose Verify button starts the web screen.
        Screens.click("Verify");
        assertTrue(page(bills, WebHostActivity.class).startsWith("https://register.partner.example/?app=paymaya&ref=1001"));
    }
}
