/*
 * Opens the dashboard as a signed-in retailer and follows "Verify your account" to KycActivity. It
 * waits for the ID types to load, picks Driver's License, enters a number and checks the verified
 * message.
 */
package com.smart.one_ka_partner_app.kyc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashboard's "Verify your account" opens the KYC screen; an ID type and number are verified by the backend. */
@RunWith(RobolectricTestRunner.class)
public class KycTest {

    @Test
    public void verifyYourAccountWithAnId() throws Exception {
        // The backend lives only for this test and is closed by try-with-resources even if an
        // assertion fails.
        try (TestBackend backend = TestBackend.start()) {
            backend.signIn();
            Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
            Screens.click("Verify your account");
            Activity kyc = Screens.follow(home);
            assertEquals(KycActivity.class, kyc.getClass());

            Spinner ids = kyc.findViewById(R.id.spinnerIdType);
            // The ID type spinner fills after loading, so selection waits until it has exactly
            // three entries. Index 1 must then read Driver's License.
            TestBackend.idleUntil(() -> ids.getCount() == 3, 10_000);
            ids.setSelection(1);
            Screens.text("Driver's License");
            Screens.type(kyc, R.id.editIdNumber, "N01-23-456789");
            Screens.click(kyc, R.id.btnVerifyId);
            Screens.text("Your account is verified.");
        }
    }
}
