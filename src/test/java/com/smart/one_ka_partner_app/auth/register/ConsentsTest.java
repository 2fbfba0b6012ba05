/*
 * Runs RegisterConsentActivity twice for one retailer. Opened from SettingsActivity, disagreeing
 * ends the session and returns to LoginActivity. The next sign-in starts the consent screen with
 * FROM_LOGIN set, and agreeing there leads to the dashboard. The consents endpoint must then
 * report terms-and-conditions as agreed. agreedShown makes each run wait for the consents to load
 * before any button is tapped.
 */
package com.smart.one_ka_partner_app.auth.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.settings.SettingsActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RegisterConsentActivity from settings (a consent withdrawn, then logged out) and on login (agreed again, to the dashboard). */
@RunWith(RobolectricTestRunner.class)
public class ConsentsTest {
    private static final String MIN = "+639171234567";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withdrawnInSettingsThenAgreedOnLogin() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity settings = Screens.open(new Intent(app, SettingsActivity.class));
            Screens.click("Data Privacy Consents");
            Activity consents = Screens.follow(settings);
            agreedShown(consents);
            Screens.click(consents, R.id.disagreeBtn);
            // Only after Proceed confirms the withdrawal must LoginActivity start with the session
            // cleared.
            Screens.click("Proceed");
            assertEquals(LoginActivity.class.getName(), Screens.started(consents).getComponent().getClassName());
            assertFalse(new SessionManager(app).isLoggedIn());

            Activity otp = Screens.logIn(MIN, "Partner1234");
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            Intent next = Screens.started(otp);
            assertTrue(next.getBooleanExtra(RegisterConsentActivity.FROM_LOGIN, false));
            consents = Screens.open(next);
            agreedShown(consents);
            // Agree is tapped three times before the dashboard starts.
            for (int i = 0; i < 3; i++) Screens.click(consents, R.id.agreeBtn);
            assertEquals(NavigationActivity.class.getName(), Screens.started(consents).getComponent().getClassName());

            String answer = backend.call("GET", "api/v1/external/users/consents", new SessionManager(app).getToken());
            boolean agreed = false;
            // backend.call puts a three-digit status and a space before the body, as in "200
            // {...}", so substring(4) leaves only the JSON. Only the terms-and-conditions entry
            // sets agreed. If that entry is missing, agreed stays false and the assertion fails.
            for (JsonElement e : JsonParser.parseString(answer.substring(4)).getAsJsonObject().getAsJsonArray("data")) {
                JsonObject consent = e.getAsJsonObject().getAsJsonObject("attributes");
                if (consent.get("slug").getAsString().equals("terms-and-conditions")) agreed = consent.get("has_agreed").getAsBoolean();
            }
            assertTrue(agreed);
        }
    }

    /** The screen has read the retailer's agreed consents: its second consent is shown ticked. */
    private static void agreedShown(Activity screen) {
        ViewGroup list = screen.findViewById(R.id.contentList);
        // The rows arrive after the screen opens, so this waits up to 10 seconds for at least two
        // rows with the second row's checkbox ticked.
        TestBackend.idleUntil(() -> list.getChildCount() > 1 && ((CompoundButton) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked(), 10_000);
    }
}
