/*
 * Follows the two web screens reached from the enrolment screen of a signed-in user: the terms
 * opened from the link in its label, and the partner page opened after ticking the terms, pressing
 * next and verifying in a dialog. Both checks read the address last loaded into each screen's web
 * view through Robolectric's shadow, and the partner page must also run JavaScript.
 */
package com.smart.one_ka_partner_app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.register.bc.BcRegistrationActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The web pages as the Pay Bills enrolment opens them: the terms (WebViewActivity), the partner's sign-up page (WebHostActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void termsAndPartnerPageLoadTheirUrls() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity enrol = Screens.open(new Intent(RuntimeEnvironment.getApplication(), BcRegistrationActivity.class));
            TextView terms = enrol.findViewById(R.id.termsPolicyLabel);
            ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
            Activity legal = Screens.follow(enrol);
            assertEquals("Terms and Conditions and Data Privacy Policy", ((TextView) legal.findViewById(R.id.headerTitle)).getText().toString());
            assertEquals("https://legal.example/terms-and-condition-and-ondata-privacy-policy", loaded(legal));

            Screens.click(enrol, R.id.termsCheckbox);
            Screens.click(enrol, R.id.nextBtn);
            // The verify button sits in the dialog shown after next, so it is reached through the
            // latest dialog rather than the screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnVerify).performClick();
            Activity partner = Screens.follow(enrol);
            // Only the start of the address is fixed, as the ref value after it varies; the loaded
            // address doubles as the failure message so a mismatch shows it.
            assertTrue(loaded(partner), loaded(partner).startsWith("https://register.partner.example/?app=paymaya&ref="));
            assertTrue(((WebView) partner.findViewById(R.id.webView)).getSettings().getJavaScriptEnabled());
        }
    }

    /**
     * Reads, through Robolectric's shadow, the address last loaded into the web view with the id
     * both screens share.
     */
    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
