/*
 * Signs in before each test, registers the retailer for bill payment through BcRegisterViewModel,
 * and confirms that the data sharing consent is among the agreed ones. It then opens Data Privacy
 * from the drawer, agrees through the first two consent pages, declines data sharing and proceeds,
 * which sends the app to the login screen. A new sign-in then reads the agreed consents again, and
 * they must no longer include it.
 */
package com.smart.one_ka_partner_app.profile;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.auth.login.LoginActivity;
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel;
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the drawer's Data Privacy, an enrolled retailer opts out of data sharing; the backend then has that consent withdrawn. */
@RunWith(RobolectricTestRunner.class)
public class DataPrivacyTest {
    /**
     * Consent id the backend lists among the agreed consents; it is compared as a plain string.
     */
    private static final String DATA_SHARING = "0199367d-33f3-4ce9-b86a-838add371be3";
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

    private List<String> agreedConsents() {
        // A new view model on each call, so nothing read before the opt-out is reused; await
        // triggers getAgreedConsentsById and returns what the LiveData then holds.
        RegisterViewModel consents = new RegisterViewModel(app);
        return await(consents.getAgreedConsentIds(), consents::getAgreedConsentsById);
    }

    @Test
    public void dataSharingOptOutWithdrawsTheConsent() {
        BcRegisterViewModel payBills = new BcRegisterViewModel(app);
        assertEquals(Boolean.TRUE, await(payBills.isSuccess(), payBills::register));
        // The registration is recorded in the session as well as on the backend.
        new SessionManager(app).setRegistration("key_reg_bc");
        assertTrue(agreedConsents().contains(DATA_SHARING));

        Activity privacy = Screens.drawer("Settings", "Data Privacy");
        TextView title = privacy.findViewById(R.id.consentTitle);
        // Waits up to ten seconds for the consents to load, shown by the first title appearing.
        TestBackend.idleUntil(() -> "Terms and Conditions".contentEquals(title.getText()), 10_000);
        // Two Agree taps move past the first two consent pages to the data sharing page.
        Screens.click("Agree");
        Screens.click("Agree");
        assertEquals("Data Sharing", title.getText().toString());
        Screens.click("Disagree");
        Screens.click("Proceed");
        assertEquals(LoginActivity.class.getName(), Screens.started(privacy).getComponent().getClassName());

        // A new sign-in is needed because the opt-out ended on the login screen.
        backend.signIn();
        assertFalse(agreedConsents().contains(DATA_SHARING));
    }
}
