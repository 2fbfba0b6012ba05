/*
 * Drives the e-wallet registration through the real screens under Robolectric against a
 * TestBackend, then checks what that backend received. registrationForm signs in and submits the
 * first form. review builds on it through the phone and email code screens and the personal,
 * address, ID and selfie steps to the review screen, which each test then submits or edits.
 * One-time codes are read back from the backend's server, camera results are handed to the
 * CameraView's own callback object, and dates go through the shown DatePickerDialog. Each test
 * opens its own backend in try-with-resources, so no server state carries from one test to the
 * next.
 */
package com.smart.one_ka_partner_app.paymaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaDataPrivacyActivity;
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaEmailVerActivity;
import com.smart.one_ka_partner_app.paymaya.registration.PaymayaPhoneVerActivity;
import com.smart.one_ka_partner_app.pref.PaymayaRegManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The e-wallet registration from the dashboard's Money Wallet card, its review, status and the account convert. */
@RunWith(RobolectricTestRunner.class)
public class WalletRegistrationTest {
    /**
     * Mobile number that signs in for most tests; the backend's server also files codes and the
     * submitted application under it, as lastOtp(JUAN) and ewalletApplication(JUAN) show.
     */
    private static final String JUAN = "+639281234567";

    /** Signs the retailer in, goes from the card's register button through the consent to the form, and sends it. */
    private static Activity registrationForm(TestBackend backend, String mobile) {
        backend.signIn(mobile);
        Activity home = Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
        Screens.click("Register Money Wallet");
        Screens.click("Verify");
        Screens.click("Agree");
        // The screen started from home once the three dialog buttons are tapped; the form in turn
        // is started from it.
        Activity start = Screens.follow(home);
        Screens.click("Register a new wallet");
        Activity form = Screens.follow(start);
        Screens.type(form, R.id.tvEmail, "juan.delacruz@example.com");
        Screens.type(form, R.id.tvPassword, "Wallet2024x");
        // Returns the form without following it, so callers pick the next screen: review follows
        // on to phone verification, and p09 taps the convert button instead.
        Screens.click(form, R.id.BtnNextPaymaya);
        return form;
    }

    /**
     * Juan's registration from the dashboard through its screens to the review; when asked, an ID with no expiry
     * date, which the app sends as 2025-11-11, a date now past.
     */
    private static Activity review(TestBackend backend, boolean noExpiry) throws Exception {
        // Sets the clock before the dashboard opens, so the screens' "now" matches the host time
        // from the first screen on.
        clockNow();
        Activity form = registrationForm(backend, JUAN);
        // Read right after the form is sent, so newCode below can skip it and wait for the code
        // the phone screen requests.
        String signInCode = backend.server.lastOtp(JUAN);
        Activity phone = Screens.follow(form);
        Screens.type(phone, R.id.OTPmin, newCode(backend, JUAN, signInCode));
        Screens.click(phone, R.id.BtnNextPaymaya);
        Activity email = Screens.follow(phone);
        // A null before accepts the first code ever filed for the email address.
        Screens.type(email, R.id.OTPcodeEmail, newCode(backend, "juan.delacruz@example.com", null));
        Screens.click(email, R.id.BtnNextPaymaya);
        Activity privacy = Screens.follow(email);
        Screens.click("I agree");
        Activity steps = Screens.follow(privacy);
        Screens.click("Start");

        Activity personal = Screens.follow(steps);
        // Waits up to 20 seconds for the lists to load: the country spinner at position 174, and
        // at least four rows in each of the two lists, counting the hint row, so the selections
        // below have rows to pick.
        TestBackend.idleUntil(() -> spinner(personal, R.id.tvCountry).getSelectedItemPosition() == 174
                && spinner(personal, R.id.tvSourceOfFunds).getCount() >= 4 && spinner(personal, R.id.tvNatureWork).getCount() >= 4, 20_000);
        Screens.type(personal, R.id.tvMiddleName, "P");
        Screens.click(personal, R.id.tvBdate);
        // DatePickerDialog months are zero-based, so 1988, 1, 10 is submitted as 1988-02-10, as
        // p06 asserts.
        pickDate(1988, 1, 10);
        Screens.type(personal, R.id.tvPlaceOfBirth, "Cebu City");
        Screens.click(personal, R.id.BtnNextPaymaya);
        // The first Next is pressed while both lists still show their hint row, so the screen
        // refuses with this toast; the refusal is part of the checked path.
        assertEquals("Select Required Field: Source of Funds", ShadowToast.getTextOfLatestToast());
        // Rows 2 and 1 come out as Business Income and Retail Trade in the submitted application,
        // per p06.
        select(personal, R.id.tvSourceOfFunds, 2);
        select(personal, R.id.tvNatureWork, 1);
        Screens.click(personal, R.id.BtnNextPaymaya);

        Activity address = Screens.follow(personal);
        TestBackend.idleUntil(() -> spinner(address, R.id.spinnerPermanentCountry).getSelectedItemPosition() == 174, 20_000);
        // Runs pending frames after the spinner settles and before the address fields are typed
        // into.
        Screens.frames();
        Screens.type(address, R.id.tvPrimaryAddress, "5 Luna Street");
        Screens.type(address, R.id.tvBrgy, "Lahug");
        Screens.type(address, R.id.tvCityAddress, "Cebu City");
        Screens.type(address, R.id.tvProvinceAddress, "Cebu");
        Screens.type(address, R.id.tvZipCodeAddress, "6000");
        Screens.click(address, R.id.checkboxAddress);
        // p06 expects the permanent_* fields to carry exactly these typed values.
        Screens.click(address, R.id.BtnNextPaymaya);

        Activity idType = Screens.follow(address);
        // The ID type picked here reaches the backend as DRIVERS_LICENSE.
        Screens.click("Driver's License");
        // The user has allowed the camera and storage, so the ID and selfie screens ask nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        Screens.click(idType, R.id.BtnShowCamera);
        Activity id = Screens.follow(idType);
        Screens.type(id, R.id.tvIDnumber, "N01-23-456789");
        // With noExpiry the expiry is left to the not-applicable box, and the app then sends the
        // past date named in the Javadoc; p08 uses this path and expects a declined application.
        if (noExpiry) {
            Screens.click(id, R.id.checkboxNotApplicable);
        } else {
            // Brings the clock up to date again just before the picker opens, because the picker
            // keeps the clock's time of day and the app treats now as the earliest allowed date.
            clockNow();
            Screens.click(id, R.id.tvExpirationDate);
            // Month 5 is June, so the ID is submitted with expiry 2031-06-30.
            pickDate(2031, 5, 30);
        }
        // Each side is selected before its own capture, and both pictures are taken before Next.
        Screens.click(id, R.id.btnFrontCam);
        takePicture(id);
        Screens.click(id, R.id.btnBackCam);
        takePicture(id);
        Screens.click(id, R.id.BtnNextPaymaya);

        Activity tutorial = Screens.follow(id);
        Screens.click("Skip tutorial");
        Activity selfie = Screens.follow(tutorial);
        Screens.click("Record");
        // The file goes where the app expects the recording, named from the timestamp
        // PaymayaRegManager holds once Record is tapped, so the app finds it when the camera
        // reports the video.
        File video = new File(selfie.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "PaymayaVideoSelfie/" + PaymayaRegManager.INSTANCE.getVideotimestamp() + "VerificationVideo.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // The library's result stub has a non-public constructor, so stub() builds it by
        // reflection; only its file is set.
        VideoResult.Stub recorded = stub(VideoResult.Stub.class);
        recorded.file = video;
        // Reports the video as taken and then the recording as ended, through the view's own
        // callback object, in that order.
        camera(selfie).dispatchOnVideoTaken(recorded);
        camera(selfie).dispatchOnVideoRecordingEnd();
        // Advances the main looper 13 seconds so work the selfie screen posted with a delay runs
        // before Done is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        Screens.click("Done");
        return Screens.follow(selfie);
    }

    /**
     * The device's clock reads the time the app reads (the ID's date picker keeps the clock's time of day,
     * and the app makes "now" its earliest date): set once before the screens open, then kept up.
     */
    private static void clockNow() {
        // Copies the host's current time into SystemClock once per call; review calls it again
        // before the expiry picker to keep it up to date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Waits for a one-time code to the number or address other than the one sent before, and reads it. */
    private static String newCode(TestBackend backend, String to, String before) {
        // Polls for up to 20 seconds until a code exists for the recipient and differs from
        // before; with before null, any code ends the wait. For example, with the sign-in code as
        // before, only the later code from the phone screen counts.
        TestBackend.idleUntil(() -> backend.server.lastOtp(to) != null && !backend.server.lastOtp(to).equals(before), 20_000);
        return backend.server.lastOtp(to);
    }

    private static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Picks a row of a spinner's list as the finger does (row 0 is the hint). */
    private static void select(Activity screen, int id, int row) {
        // A spinner's item-selected listener runs on a later pass, so frames() lets it run before
        // the caller moves on.
        spinner(screen, id).setSelection(row);
        Screens.frames();
    }

    /** Sets the shown date picker and taps OK. */
    private static void pickDate(int year, int month, int day) {
        // Takes the latest shown dialog, so this must follow the click that opened the picker; the
        // cast fails if another dialog was shown after it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // OK passes the date to the dialog's listener, and frames() lets the screen update its
        // field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.frames();
    }

    /** The camera as a device runs it: its results go to the app's CameraView listeners. */
    private static CameraEngine.Callback camera(Activity screen) throws Exception {
        // Reads CameraView's private mCameraCallbacks, the object the camera engine reports to, so
        // a dispatch on it reaches the listeners the screen registered, as a real capture would.
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        return (CameraEngine.Callback) callbacks.get(screen.findViewById(R.id.cameraView));
    }

    /**
     * Calls a type's no-argument constructor even when it is not public; used for the library's
     * PictureResult and VideoResult stubs.
     */
    private static <T> T stub(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** The user taps Capture and the camera hands over a JPEG picture. */
    private static void takePicture(Activity screen) throws Exception {
        // Capture is tapped first so the screen is waiting for a result; a blank 320x200 bitmap
        // compressed to JPEG at quality 90 then arrives as the picture's data.
        Screens.click(screen, R.id.btn_capture);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PictureResult.Stub picture = stub(PictureResult.Stub.class);
        picture.data = jpeg.toByteArray();
        camera(screen).dispatchOnPictureTaken(picture);
        Screens.frames();
    }

    /** The submitted values of these keys, joined by spaces. */
    private static String fields(JsonObject sent, String... keys) {
        StringBuilder values = new StringBuilder();
        // Puts a single space between values, with none in front: birth_country and nationality
        // give "PH PH". A missing key makes JsonObject.get return null, so getAsString throws.
        for (String key : keys) values.append(values.length() == 0 ? "" : " ").append(sent.get(key).getAsString());
        return values.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Full path with an expiry date: the review shows Philippines, the status reads In Process
     * after Submit, the stored application matches what was typed and picked, and Check status
     * then reads Registered.
     */
    @Test
    public void p06_registrationSubmitsWhatWasTypedWithThePhilippines() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity review = review(backend, false);
            assertEquals("Philippines", text(review, R.id.txtCountry));
            Screens.click("Submit");
            Screens.follow(review);
            Screens.text("In Process");

            JsonObject sent = backend.server.ewalletApplication(JUAN);
            // Every country field comes out PH, although no country spinner was touched in review.
            assertEquals("PH PH PH PH", fields(sent, "birth_country", "nationality", "present_country", "permanent_country"));
            // First and last names are never typed in these screens; they come from data the app
            // already holds for the signed-in retailer.
            assertEquals("Juan P Dela Cruz 1988-02-10 Cebu City", fields(sent, "first_name", "middle_name", "last_name", "birth_date", "birth_city"));
            assertEquals("Business Income Retail Trade", fields(sent, "income_source", "work_nature"));
            assertEquals("5 Luna Street Lahug Cebu City Cebu 6000", fields(sent, "permanent_line1", "permanent_barangay", "permanent_city", "permanent_state", "permanent_zip_code"));
            assertEquals("DRIVERS_LICENSE N01-23-456789 2031-06-30", fields(sent, "id_type", "id_number", "id_expire_date"));

            Screens.click("Check status");
            Screens.text("Registered");
        }
    }

    /**
     * Changes two values from the review's personal-info edit and checks that both the refreshed
     * review and the submission carry them.
     */
    @Test
    public void p07_anEditFromTheReviewIsWhatIsSubmitted() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity review = review(backend, false);
            Screens.click(review, R.id.btnChangePersonalInfo);
            Activity edit = Screens.follow(review);
            // This edit screen's list is tvSourceOfFund, with exactly five rows, unlike the first
            // form's tvSourceOfFunds; row 4 is submitted as Pension.
            TestBackend.idleUntil(() -> spinner(edit, R.id.tvCountry).getSelectedItemPosition() == 174
                    && spinner(edit, R.id.tvSourceOfFund).getCount() == 5, 20_000);
            Screens.type(edit, R.id.tvPlaceOfBirth, "Manila");
            select(edit, R.id.tvSourceOfFund, 4);
            Screens.click(edit, R.id.BtnNextPaymaya);
            Activity reviewed = Screens.follow(edit);
            assertEquals("Manila Pension", text(reviewed, R.id.txtPlaceOfBirth) + " " + text(reviewed, R.id.txtSourceOfFunds));
            Screens.click("Submit");
            Screens.follow(reviewed);
            Screens.text("In Process");

            // The countries stay PH after the edit.
            assertEquals("Manila Pension PH PH", fields(backend.server.ewalletApplication(JUAN), "birth_city", "income_source", "birth_country", "nationality"));
        }
    }

    /**
     * Takes the no-expiry path. Check status then reports a decline, Register again starts
     * NavigationActivity, and the backend no longer holds an application for the number.
     */
    @Test
    public void p08_aDeclinedApplicationShowsWhyAndCanStartAgain() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity review = review(backend, true);
            Screens.click("Submit");
            Activity summary = Screens.follow(review);
            Screens.text("In Process");
            Screens.click("Check status");
            Screens.text("Your Application was declined");
            Screens.click("Register again");
            assertEquals(NavigationActivity.class.getName(), Screens.started(summary).getComponent().getClassName());
            assertNull(backend.server.ewalletApplication(JUAN));
        }
    }

    /**
     * A different number: after the form is sent, the screen offers the convert button, and the
     * flow ends on a screen showing Click to Refresh.
     */
    @Test
    public void p09_anExistingWalletIsConvertedAndLinked() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity form = registrationForm(backend, "+639175550001");
            Screens.click("Convert to business account");
            Activity convert = Screens.follow(form);
            Screens.click("Convert my account");
            Activity submitted = Screens.follow(convert);
            Screens.click("Done");
            Screens.follow(submitted);
            Screens.text("Click to Refresh");
        }
    }

    /** The screen as the system recreates it when the phone is turned, then two seconds of use. */
    private static Activity turned(ActivityController<?> screen) {
        // recreate() runs the full destroy and re-create cycle with saved state, and get() gives
        // the new instance.
        Activity again = screen.recreate().get();
        // Idles for two seconds of real time, polling until the deadline with a ten-second cap, so
        // work the new instance posts has time to run.
        long until = System.nanoTime() + 2_000_000_000L;
        TestBackend.idleUntil(() -> System.nanoTime() > until, 10_000);
        return again;
    }

    /**
     * Each verification screen is built from the intent the previous one started, its code is
     * read, and the phone is turned before typing; the test passes only if the code read before
     * the turn is still accepted after it.
     */
    @Test
    public void p10_theCodesSentStillWorkAfterThePhoneIsTurned() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity form = registrationForm(backend, JUAN);
            String signInCode = backend.server.lastOtp(JUAN);
            // Screens.started(form) is the intent the form launched; setup() takes the screen
            // through to resumed.
            ActivityController<PaymayaPhoneVerActivity> phone = Robolectric.buildActivity(PaymayaPhoneVerActivity.class, Screens.started(form)).setup();
            String smsCode = newCode(backend, JUAN, signInCode);
            Activity phoneTurned = turned(phone);
            Screens.type(phoneTurned, R.id.OTPmin, smsCode);
            Screens.click(phoneTurned, R.id.BtnNextPaymaya);

            ActivityController<PaymayaEmailVerActivity> email = Robolectric.buildActivity(PaymayaEmailVerActivity.class, Screens.started(phoneTurned)).setup();
            String emailCode = newCode(backend, "juan.delacruz@example.com", null);
            Activity emailTurned = turned(email);
            Screens.type(emailTurned, R.id.OTPcodeEmail, emailCode);
            Screens.click(emailTurned, R.id.BtnNextPaymaya);
            // Passing the email step is shown by the data privacy screen being the next one
            // started.
            assertEquals(PaymayaDataPrivacyActivity.class.getName(), Screens.started(emailTurned).getComponent().getClassName());
        }
    }
}
