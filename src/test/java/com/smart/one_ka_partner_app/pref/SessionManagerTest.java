/*
 * Checks SessionManager's stored session directly. A saved user survives the application's
 * onCreate running again, turning the rewards flag off leaves the login in place, and holding a
 * profile without logging in exposes no user. Each check builds a fresh SessionManager on the
 * Robolectric application, so what it sees comes from what was stored, not from one object's
 * fields.
 */
package com.smart.one_ka_partner_app.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smart.one_ka_partner_app.DMSApplication;
import com.smart.one_ka_partner_app.models.Profile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session that sign-in stores, which every later start reads (SplashActivity, PIN, drawer header). */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void storedUserOutlivesARestartOfTheApp() {
        DMSApplication app = (DMSApplication) RuntimeEnvironment.getApplication();
        Profile profile = new Profile();
        profile.setFirstName("Ana");
        // The third argument reads back as the profile's email, and the first as getId.
        new SessionManager(app).setLoggedInUser("7", profile, "+639171234567", true, "token-1");
        // Storing the bill-payment registration key is what makes isBcRegistered true below.
        new SessionManager(app).setRegistration(SessionManager.KEY_REGISTRATION_BC);

        app.onCreate();   // the app starts again: its stores are set up anew from what was kept

        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        Profile stored = session.getLoggedInUser();
        assertEquals("Ana", stored.getFirstName());
        assertEquals("7", stored.getId());
        assertEquals("+639171234567", stored.getEmail());
        assertTrue(stored.isBcRegistered());
    }

    @Test
    public void rewardsFlagOffKeepsTheSession() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLoggedInUser("7", new Profile(), "+639171234567", true, "token-1");
        session.setMVPRLoggedIn(true);
        session.setMVPRLoggedIn(false);
        assertFalse(session.isMVPRLoggedIn());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void noUserWithoutTheLoginFlag() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // holdUserProfile keeps the data but sets no login flag, so getLoggedInUser gives null.
        session.holdUserProfile("7", new Profile(), "+639171234567", true, "token-1");
        assertNull(session.getLoggedInUser());
    }
}
