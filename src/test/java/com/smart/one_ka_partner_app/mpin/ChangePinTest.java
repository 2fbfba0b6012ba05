/*
 * Opens security settings and follows Change MPIN to the PIN screen. It enters the current PIN,
 * then the new one twice, checking the instruction text after each step and the toast at the end.
 * A fresh PIN lock then must accept the new PIN and start NavigationActivity.
 */
package com.smart.one_ka_partner_app.mpin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.settings.SecuritySettingsActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change MPIN in security settings (PinAuthActivity flag 4): old PIN, new PIN twice; the lock then takes the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePinTest {
    /**
     * The application context used to build the Intents for both screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNewPinOpensTheLock() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity security = Screens.open(new Intent(app, SecuritySettingsActivity.class));
            Screens.click("Change MPIN");
            // Screens.follow takes the activity that security started, which is the PIN screen for
            // changing the MPIN.
            Activity change = Screens.follow(security);
            TextView instruction = change.findViewById(R.id.pinInstruct);
            // 123456 is the current PIN. Each accepted entry moves the instruction to the next
            // step, so the text shows which step was reached.
            Screens.pin(change, "123456");
            assertEquals("Enter your new 6-DIGIT SECURITY PIN", instruction.getText().toString());
            Screens.pin(change, "135790");
            assertEquals("Enter your new 6-DIGIT SECURITY PIN again", instruction.getText().toString());
            Screens.pin(change, "135790");
            // The screen finishes once the change is accepted, and the latest toast must confirm
            // it.
            TestBackend.idleUntil(change::isFinishing, 10_000);
            assertEquals("Your MPIN has been changed.", ShadowToast.getTextOfLatestToast());

            // Flag 1 opens the lock as at start-up. Only the new PIN, 135790, is entered, and it
            // must start NavigationActivity.
            Activity lock = Screens.open(new Intent(app, PinAuthActivity.class).putExtra(PinAuthActivity.EXTRA_FLAG, 1));
            Screens.pin(lock, "135790");
            assertEquals(NavigationActivity.class.getName(), Screens.started(lock).getComponent().getClassName());
        }
    }
}
