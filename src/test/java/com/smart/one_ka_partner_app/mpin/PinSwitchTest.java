package com.smart.one_ka_partner_app.mpin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.settings.SecuritySettingsActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Enable MPIN switch of security settings, off (PinAuthActivity flag 9) and on again (flag 8), each confirmed by the PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pinLockOffThenOn() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity security = Screens.open(new Intent(app, SecuritySettingsActivity.class));
            security = flip(security, 9);
            assertEquals(false, ((CompoundButton) security.findViewById(R.id.mpinEnable)).isChecked());
            assertEquals(false, new SessionManager(app).getLoggedInUser().isPinEnabled());
            security = flip(security, 8);
            assertEquals(true, ((CompoundButton) security.findViewById(R.id.mpinEnable)).isChecked());
            assertEquals(true, new SessionManager(app).getLoggedInUser().isPinEnabled());
        }
    }

    /** Taps the switch, types the PIN on the screen it opens, and opens the security settings that screen returns to. */
    private static Activity flip(Activity security, int flag) {
        Screens.click(security, R.id.mpinEnable);
        Activity pin = Screens.follow(security);
        assertEquals(flag, pin.getIntent().getIntExtra(PinAuthActivity.EXTRA_FLAG, 0));
        Screens.pin(pin, "123456");
        return Screens.follow(pin);
    }
}
