/*
 * Registers a new retailer end to end with a TestBackend and simulated mobile data for the new
 * SIM, then signs in and checks the saved profile. Each screen is reached by following the one
 * before. Codes for the email and the SIM are read from the backend as it sends them, and where a
 * code was already sent, newCode waits for a fresh one. The second test checks only the sign-up
 * form's chained address lists.
 */
package com.smart.one_ka_partner_app.auth.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.auth.signup.SignUpFormActivity;
import com.smart.one_ka_partner_app.auth.welcome.WelcomeActivity;
import com.smart.one_ka_partner_app.models.Profile;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.time.Duration;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A retailer registers a free SIM from the login screen on mobile data: consents, the SIM found by the
 * network, the form with its address lists, the confirmation, account and email code, SMS code, PIN twice,
 * email validation; then signs in with the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailerRegistrationTest {
    private static final String SIM = "+639181234567";
    private static final String EMAIL = "juan.cruz@example.com";

    @Test
    public void freeSimRegistersAndSignsIn() throws Exception {
        // Try-with-resources closes in reverse order, so the mobile-data setup closes before the
        // backend stops.
        try (TestBackend backend = TestBackend.start(); AutoCloseable network = Screens.mobileData("639181234567")) {
            Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            Screens.click(login, R.id.register);
            // The register tap opens a dialog, and its okay button must be pressed before the
            // consents screen starts.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
            Activity consents = Screens.follow(login);
            TestBackend.idleUntil(() -> ((RecyclerView) consents.findViewById(R.id.contentList)).getAdapter() != null, 20_000);
            int count = ((RecyclerView) consents.findViewById(R.id.contentList)).getAdapter().getItemCount();
            // Agree is tapped once for each item the loaded list holds; the count is read from the
            // adapter after the wait.
            for (int i = 0; i < count; i++) Screens.click(consents, R.id.agreeBtn);

            Activity sim = Screens.follow(consents);
            // The SIM screen fills in the number from the simulated network; waiting for it keeps
            // Next from being tapped too early.
            TestBackend.idleUntil(() -> SIM.equals(text(sim, R.id.smartNumText)), 20_000);
            Screens.click(sim, R.id.nextBtn);

            Activity form = Screens.follow(sim);
            assertEquals(SIM, text(form, R.id.minText));
            Screens.type(form, R.id.firstName, "Juan");
            Screens.type(form, R.id.middleInitial, "D");
            Screens.type(form, R.id.lastName, "Cruz");
            Screens.click(form, R.id.birthDate);
            Screens.pickDate(LocalDate.of(1992, 3, 4));
            Screens.type(form, R.id.mobileNumber, "9991112222");
            Spinner types = form.findViewById(R.id.spinnerRetailerType2);
            TestBackend.idleUntil(() -> types.getCount() == 3, 20_000);
            types.setSelection(1);
            Screens.click(form, R.id.nextBtn);
            // With no street address, Next must start nothing and set the required-field error on
            // that field.
            assertNull(shadowOf(form).peekNextStartedActivity());
            assertEquals("This field is required", ((TextView) form.findViewById(R.id.addressNames)).getError().toString());
            Screens.type(form, R.id.addressNames, "12 Mabini St");
            // Advances the main-looper clock six seconds so that delayed work queued after typing
            // runs before the province list is used.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Each pair holds a field id and an index into the names array. The loop waits for
            // each field to be enabled before opening it and picking its row.
            for (int[] field : new int[][] {{R.id.provInput, 0}, {R.id.muniInput, 1}, {R.id.brgyInput, 2}}) {
                TestBackend.idleUntil(() -> form.findViewById(field[0]).isEnabled(), 20_000);
                Screens.click(form, field[0]);
                Screens.clickRow(new String[] {"Metro Manila", "Makati City", "Poblacion"}[field[1]]);
            }
            // The postal code is filled in by the form after the three picks and is never typed.
            assertEquals("1210", text(form, R.id.postalCode));
            Screens.click(form, R.id.nextBtn);

            Activity confirm = Screens.follow(form);
            // The confirmation joins street and barangay with a space, while the stored profile
            // address checked at the end uses commas throughout.
            assertEquals("12 Mabini St Poblacion, Makati City, Metro Manila, 1210", text(confirm, R.id.address));
            assertEquals("Cellphone Shop", text(confirm, R.id.retailerType));
            Screens.click(confirm, R.id.nextBtn);

            Activity account = Screens.follow(confirm);
            Screens.type(account, R.id.emailText, EMAIL);
            Screens.type(account, R.id.passwordText, "Juan12345");
            Screens.type(account, R.id.confPasswordText, "Juan12345");
            Screens.click(account, R.id.nextBtn);
            TestBackend.idleUntil(() -> backend.server.lastOtp(EMAIL) != null, 20_000);
            Screens.type(account, R.id.OTPcodeEmail, backend.server.lastOtp(EMAIL));
            Screens.click(account, R.id.BtnNextOTP);

            Activity auth = Screens.follow(account);
            TestBackend.idleUntil(() -> backend.server.lastOtp(SIM) != null, 20_000);
            Screens.type(auth, R.id.txtOtpPin, backend.server.lastOtp(SIM));
            Screens.click(auth, R.id.proceedBtn);
            TestBackend.idleUntil(() -> auth.findViewById(R.id.pinView) != null, 20_000);
            // Twelve taps of txtOne enter a six-digit PIN and then its confirmation.
            for (int i = 0; i < 12; i++) Screens.click(auth, R.id.txtOne);

            // After the PIN a dialog with an x view appears, and tapping it brings up the email
            // dialog.
            TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.x) != null, 20_000);
            tap(ShadowDialog.getLatestDialog(), R.id.x);
            Dialog email = ShadowDialog.getLatestDialog();
            ((TextView) email.findViewById(R.id.emailText)).setText(EMAIL);
            // The email code from account setup is kept so that the regenerated code can be told
            // apart from it.
            String first = backend.server.lastOtp(EMAIL);
            tap(email, R.id.generateBtn);
            ((TextView) email.findViewById(R.id.emailOTP)).setText(newCode(backend, EMAIL, first));
            tap(email, R.id.proceedBtn);
            assertEquals(WelcomeActivity.class.getName(), Screens.started(auth).getComponent().getClassName());

            Activity again = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            TestBackend.idleUntil(() -> SIM.equals(text(again, R.id.userName)), 20_000);
            Screens.type(again, R.id.password, "Juan12345");
            Screens.click(again, R.id.loginBtn);
            // Keeps the SIM code from registration, since login sends a new code and the old one
            // must not be typed.
            String used = backend.server.lastOtp(SIM);
            Activity code = Screens.follow(again);
            Screens.type(code, R.id.txtOtpPin, newCode(backend, SIM, used));
            Screens.click(code, R.id.proceedBtn);
            // Only the start of the next screen is consumed here; the profile stored by the
            // sign-in is what is checked.
            Screens.started(code);
            Profile me = new SessionManager(RuntimeEnvironment.getApplication()).getLoggedInUser();
            assertEquals("Juan Cruz " + SIM + " Cellphone Shop " + EMAIL,
                    me.getFirstName() + " " + me.getLastName() + " " + me.getMin() + " " + me.getRetailerType() + " " + me.getEmail());
            assertTrue(me.isEmailValidated() && me.getConsentHasAgreed());
            // The stored full address joins every part with commas, so it reads 12 Mabini St,
            // Poblacion, Makati City, Metro Manila, 1210.
            assertEquals("12 Mabini St, Poblacion, Makati City, Metro Manila, 1210", me.getAddress().getFullAddress());
        }
    }

    /** The sign-up form's address lists: a picked province brings its municipalities, a picked municipality its barangays. */
    @Test
    public void signUpAddressFollowsThePicks() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity form = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SignUpFormActivity.class));
            for (int[] field : new int[][] {{R.id.provInput, 0}, {R.id.muniInput, 1}, {R.id.brgyInputEdit, 2}}) {
                // Each pick waits until the field is enabled and more than one window is open
                // before clicking.
                TestBackend.idleUntil(() -> form.findViewById(field[0]).isEnabled() && Screens.windows().size() > 1, 20_000);
                Screens.click(form, field[0]);
                Screens.clickRow(new String[] {"Metro Manila", "Makati City", "Poblacion"}[field[1]]);
            }
            assertEquals("1210", text(form, R.id.postalCode));
        }
    }

    /**
     * Clicks a view in the dialog, then runs frames so the result settles before the next lookup.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Screens.frames();
    }

    /** Waits for the backend to send a code other than the one before, and takes it. */
    private static String newCode(TestBackend backend, String to, String before) {
        // Waits up to 20 seconds for a code that differs from before, so a resent copy of the same
        // code is not taken.
        TestBackend.idleUntil(() -> backend.server.lastOtp(to) != null && !backend.server.lastOtp(to).equals(before), 20_000);
        return backend.server.lastOtp(to);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
