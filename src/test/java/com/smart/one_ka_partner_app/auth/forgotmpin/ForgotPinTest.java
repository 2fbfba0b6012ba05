/*
 * Walks the PIN reset that the lock's forgot link opens, starting ForgotPinActivity with
 * EXTRA_FROM 13 for a signed-in retailer. The birth date is picked in a DatePickerDialog, the SMS
 * code is read from the backend, and the new PIN goes in twice on PinAuthActivity with flag 13.
 * That screen then hands over to the lock with flag 1, which must accept the new PIN and open the
 * dashboard.
 */
package com.smart.one_ka_partner_app.auth.forgotmpin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.mpin.PinAuthActivity;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Forgot PIN as the PIN lock's "Forgot Security PIN" opens it: ForgotPinActivity (birth date), ForgotMPINOtp
 * (the SMS code), PinAuthActivity flag 13 (the new PIN twice), then the lock takes the new PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPinTest {
    private static final String MIN = "+639171234567";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewPinOpensTheLock() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity forgot = Screens.open(new Intent(app, ForgotPinActivity.class).putExtra(ForgotPinActivity.EXTRA_FROM, 13));
            // The number comes from the signed-in session, so signIn has to run before the screen
            // opens.
            assertEquals(MIN, ((TextView) forgot.findViewById(R.id.minText)).getText().toString());
            Screens.click(forgot, R.id.edt_birthday);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so month 4 is May and the field must read
            // 1990-05-15.
            picker.updateDate(1990, 4, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the dialog's click reach the field before its text is read.
            Screens.frames();
            assertEquals("1990-05-15", ((TextView) forgot.findViewById(R.id.edt_birthday)).getText().toString());
            Screens.click(forgot, R.id.proceedBtn);

            Activity otp = Screens.follow(forgot);
            Screens.enterCode(backend, otp, MIN, R.id.proceedBtn);
            Activity newPin = Screens.follow(otp);
            assertEquals(13, newPin.getIntent().getIntExtra(PinAuthActivity.EXTRA_FLAG, 0));
            // The same six digits go in as the PIN and then as its confirmation; both entries must
            // match.
            Screens.pin(newPin, "246810");
            Screens.pin(newPin, "246810");
            Activity lock = Screens.follow(newPin);
            assertEquals(1, lock.getIntent().getIntExtra(PinAuthActivity.EXTRA_FLAG, 0));
            Screens.pin(lock, "246810");
            assertEquals(NavigationActivity.class.getName(), Screens.started(lock).getComponent().getClassName());
        }
    }
}
