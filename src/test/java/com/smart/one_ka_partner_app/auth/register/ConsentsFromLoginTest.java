package com.smart.one_ka_partner_app.auth.register;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.smart.one_ka_partner_app.auth.pin.RegisterViewModel;
import com.smart.one_ka_partner_app.models.ConsentData;
import com.smart.one_ka_partner_app.models.UpdateConsentData;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J04: RegisterConsentActivity opened from login: the consents, the agreed ones, and the update. */
@RunWith(RobolectricTestRunner.class)
public class ConsentsFromLoginTest {
    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void agreedConsentsReadBackAgreed() {
        backend.signIn();

        RegisterViewModel consents = new RegisterViewModel(app);
        List<ConsentData> list = await(consents.getConsentData(), () -> consents.getRegistrationConsentsByGroup("kapartner-user", "registration"));
        assertFalse(list.isEmpty());
        String id = new SessionManager(app).getLoggedInUser().getId();
        assertEquals(Boolean.TRUE, await(consents.isUpdateSuccess(), () -> consents.updateAgreedConsents(id, answers(list, false), false)));
        assertTrue(await(consents.getAgreedConsentsSlugs(), consents::getAgreedConsents).isEmpty());

        assertEquals(Boolean.TRUE, await(consents.isUpdateSuccess(), () -> consents.updateAgreedConsents(id, answers(list, true), false)));
        List<String> agreed = await(consents.getAgreedConsentsSlugs(), consents::getAgreedConsents);
        for (ConsentData c : list) assertTrue(c.getDetails().getSlug(), agreed.contains(c.getDetails().getSlug()));
    }

    private static List<UpdateConsentData> answers(List<ConsentData> list, boolean agree) {
        List<UpdateConsentData> answers = new ArrayList<>();
        for (ConsentData c : list) answers.add(new UpdateConsentData(c.getId(), agree));
        return answers;
    }
}
