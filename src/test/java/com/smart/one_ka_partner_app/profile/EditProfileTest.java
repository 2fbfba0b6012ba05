/*
 * Edits the signed-in retailer's profile from the drawer's Profile screen and confirms each change
 * with the SMS code the backend sends. saveWithCode is the shared step: it notes the last code,
 * saves, waits for a newer one, types it on the code screen, and returns the profile screen it
 * comes back to. One test changes the first name and checks both the stored session and the
 * screen. The other fills the address from three dependent lists and checks the postal code and
 * the full address shown.
 */
package com.smart.one_ka_partner_app.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile screen's name and address edits, each confirmed by the SMS code on ProfileOTP, reach the retailer's profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * The number the codes go to; saveWithCode compares the codes filed for it.
     */
    private static final String MIN = "+639171234567";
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

    /** Saves, types the code the backend sent on ProfileOTP and proceeds; returns the profile screen it comes back to. */
    private Activity saveWithCode(Activity profile) {
        // Noted before saving, so the wait below ends only on the code this save requested; both
        // assume sign-in has already filed a code for the number, since equals is called on
        // lastOtp's result.
        String before = backend.server.lastOtp(MIN);
        Screens.click(profile, R.id.saveBtn);
        Activity otp = Screens.follow(profile);
        TestBackend.idleUntil(() -> !backend.server.lastOtp(MIN).equals(before), 10_000);
        Screens.type(otp, R.id.txtOtpPin, backend.server.lastOtp(MIN));
        Screens.click(otp, R.id.proceedBtn);
        Activity back = Screens.follow(otp);
        // Checks the confirmation text before handing back the screen.
        Screens.text("Your profile has been updated.");
        return back;
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void nameChangeConfirmedByCode() {
        Activity profile = Screens.drawer("Settings", "Profile");
        Screens.click(profile, R.id.toolbarEditProfile);
        Screens.type(profile, R.id.firstName, "Mariana");
        Activity back = saveWithCode(profile);
        // The edit reaches the stored session, not only the form.
        assertEquals("Mariana", new SessionManager(app).getLoggedInUser().getFirstName());
        assertEquals("Mariana", shown(back, R.id.firstName));
    }

    @Test
    public void addressPickedFromProvinceCityAndBarangayLists() {
        Activity profile = Screens.drawer("Settings", "Profile");
        Screens.click(profile, R.id.toolbarEditAddress);
        // Advances the main looper six seconds after opening the address editor, so its posted
        // work runs before typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Screens.type(profile, R.id.addressNames, "34 Osmena Blvd");
        int[] lists = {R.id.provInputEdit, R.id.muniInputEdit, R.id.brgyInputEdit};
        String[] picks = {"Cebu", "Cebu City", "Lahug"};
        // Picks go in order, province, city, barangay, and each list is opened only once it is
        // enabled and has rows, waiting up to ten seconds each.
        for (int i = 0; i < lists.length; i++) {
            AutoCompleteTextView field = profile.findViewById(lists[i]);
            TestBackend.idleUntil(() -> field.isEnabled() && field.getAdapter().getCount() > 0, 10_000);
            Screens.click(profile, lists[i]);
            Screens.clickRow(picks[i]);
        }
        // The postal code is filled from the picks, not typed: Lahug gives 6000.
        assertEquals("6000", shown(profile, R.id.postalCode));
        Activity back = saveWithCode(profile);
        // The shown address joins street, province, city, barangay and postal code in that order,
        // waited for up to ten seconds after returning.
        TestBackend.idleUntil(() -> shown(back, R.id.CompleteAddress).equals("34 Osmena Blvd Cebu Cebu City Lahug 6000"), 10_000);
    }
}
