/*
 * Runs the e-wallet jobs of the dashboard's Money Wallet card against a TestBackend started in
 * each test. These are login, password reset by email code, the merchant QR with save, share and
 * print, redeeming and generating money-in codes, and the older partner list. The helpers chain:
 * dashboard signs in and opens NavigationActivity, walletLogin drives the login from it, and
 * moneyInCode and amountInput start from that logged-in dashboard.
 */
package com.smart.one_ka_partner_app.paymaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.smart.one_ka_partner_app.NavigationActivity;
import com.smart.one_ka_partner_app.R;
import com.smart.one_ka_partner_app.billers.BillersBaseActivity;
import com.smart.one_ka_partner_app.paymaya.login.LoginOtpPaymaya;
import com.smart.one_ka_partner_app.paymaya.partnersTopUp.PaymayaPartnerFragment;
import com.smart.one_ka_partner_app.pref.SessionManager;
import com.smart.one_ka_partner_app.testutil.Screens;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The e-wallet jobs of the dashboard's Money Wallet card, as the seeded retailer uses them. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * lastOtp(MIN) reads the code the backend last sent to this number, and the add-money details
     * must show it.
     */
    private static final String MIN = "+639171234567";

    /** Signs in and opens the dashboard; its card offers "Click to Refresh" while no e-wallet session is stored. */
    private static Activity dashboard(TestBackend backend) {
        backend.signIn();
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class));
    }

    /** Logs in to the e-wallet from the card with its password and code; returns the dashboard it lands on. */
    private static Activity walletLogin(TestBackend backend) {
        // The login is password first, then the code read by lastOtp(MIN). Each step is a new
        // activity reached by Screens.follow, and the last one is the dashboard again.
        Activity home = dashboard(backend);
        Screens.click("Click to Refresh");
        Activity login = Screens.follow(home);
        Screens.type(login, R.id.edtPassword, "Wallet1234");
        Screens.click(login, R.id.BtnSubmitLogin);
        Activity otp = Screens.follow(login);
        Screens.type(otp, R.id.txtOtpPin, backend.server.lastOtp(MIN));
        Screens.click(otp, R.id.proceedBtn);
        return Screens.follow(otp);
    }

    /** From the dashboard's Add Money: types the money-in code and goes on to its details, as the backend read them. */
    private static Activity moneyInCode(Activity home, String code) {
        // Add Money with a typed code must show MIN once Next is tapped. The same screen is
        // returned so that callers can read its detail fields.
        Screens.click(home, R.id.containerAddFund);
        Activity addMoney = Screens.follow(home);
        Screens.type(addMoney, R.id.etAddMoneyCode, code);
        Screens.click(addMoney, R.id.btnNext);
        Screens.text(MIN);
        return addMoney;
    }

    /**
     * Copies the bitmap's pixels row by row (stride w) into one array and decodes them with the
     * ZXing QR reader. decode throws when no QR code is found, which fails the test.
     */
    private static String qr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void p01_walletLoginWithItsCodeShowsTheBalanceOnTheCard() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity home = walletLogin(backend);
            // After the login the card shows the balance, and the session must hold a non-empty
            // token and device ID.
            assertEquals("₱ 2,500", Screens.text("₱ 2,500").getText().toString());
            SessionManager session = new SessionManager(home);
            assertFalse(session.getKeyPaymayaToken().isEmpty());
            assertFalse(session.getKeyPaymayaDeviceID().isEmpty());
        }
    }

    @Test
    public void p02_forgotWalletPasswordByEmailCodeThenTheNewOneLogsIn() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity home = dashboard(backend);
            Screens.click("Click to Refresh");
            Activity login = Screens.follow(home);
            // Forgot password sends a code to the retailer's email address, which is shown on the
            // verify screen. lastOtp of that address supplies the code, and the reset screen takes
            // the new password twice.
            Screens.click(login, R.id.TvForgotPassword);
            Activity verify = Screens.follow(login);
            Screens.text("maria.santos@example.com");
            Screens.type(verify, R.id.OTPcodeEmail, backend.server.lastOtp("maria.santos@example.com"));
            Screens.click(verify, R.id.BtnNextPaymaya);
            Activity reset = Screens.follow(verify);
            Screens.type(reset, R.id.tvPassword, "Newpass5678");
            Screens.type(reset, R.id.tvPasswordRetype, "Newpass5678");
            Screens.click(reset, R.id.BtnNextPaymayaforgot);
            Activity again = Screens.follow(reset);

            Screens.type(again, R.id.edtPassword, "Newpass5678");
            Screens.click(again, R.id.BtnSubmitLogin);
            // Logging in with the new password must start LoginOtpPaymaya, the code step, which is
            // as far as this test goes.
            assertEquals(LoginOtpPaymaya.class.getName(), Screens.started(again).getComponent().getClassName());
        }
    }

    @Test
    public void p03_merchantQrShowsTheRetailersIdAndIsSavedSharedAndPrinted() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity home = walletLogin(backend);
            Screens.click(home, R.id.containerQrCode);
            Activity qr = Screens.follow(home);
            Screens.text("MARIA SANTOS");
            ImageView image = qr.findViewById(R.id.imgQrcode);
            // The image on screen must decode to text containing the "v" field with value
            // QR9171234567.
            assertTrue(qr(((BitmapDrawable) image.getDrawable()).getBitmap()).contains("\"v\": \"QR9171234567\""));

            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            // With the next insert ID set to 0, the first image insert returns
            // EXTERNAL_CONTENT_URI/1. That URI's output stream is registered to saved, so the
            // written PNG lands in memory.
            shadowOf(qr.getContentResolver()).setNextDatabaseIdForInserts(0);
            shadowOf(qr.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
            Screens.click("Save or share QR code");
            Screens.click("Save to gallery");
            // Save to gallery first asks for a permission. The test grants whatever was requested
            // and passes a results array of zeros, and 0 is PERMISSION_GRANTED for every entry.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Screens.started(qr).getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(qr).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            qr.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            // The insert must name the file from the account name plus -QRCode.png under
            // Pictures/QrCode. The written bytes must decode back to the same QR value.
            ContentValues entry = shadowOf(qr.getContentResolver()).getInsertStatements().get(0).getContentValues();
            assertEquals("Maria Santos-QRCode.png", entry.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
            assertEquals("Pictures/QrCode", entry.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
            assertTrue(qr(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size())).contains("\"v\": \"QR9171234567\""));

            // Print is only tapped, with no check. Share then starts a chooser whose EXTRA_INTENT
            // is a PNG send, and its stream URI uses the app's provider authority.
            Screens.click("Print");
            Screens.click("Share");
            Intent send = Screens.started(qr).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/png", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.smart.one_ka_partner_app.provider", stream.getAuthority());
        }
    }

    @Test
    public void p04_moneyInCodeAndPinAddItsAmountLessTheFee() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity addMoney = moneyInCode(walletLogin(backend), "482177305519");
            // Code 482177305519 must be read with a ₱ 15.0 fee. The balance then goes from 2,500
            // to 2,985, so 485 was added: a 500 amount less the 15 fee.
            assertEquals("₱ 15.0", ((TextView) addMoney.findViewById(R.id.tvServiceFee)).getText().toString());
            Screens.click(addMoney, R.id.btnConfirm);
            Activity pin = Screens.follow(addMoney);
            // The six digit keys, one through six, are tapped in order, entering 123456 on the
            // keypad instead of using Screens.pin.
            for (int digit : new int[] {R.id.txtOne, R.id.txtTwo, R.id.txtThree, R.id.txtFour, R.id.txtFive, R.id.txtSix}) {
                Screens.click(pin, digit);
            }
            Activity success = Screens.follow(pin);
            // The success screen and the dashboard reached by Back to home must both show the new
            // balance.
            Screens.text("₱ 2,985");
            Screens.click("Back to home");
            Screens.follow(success);
            Screens.text("₱ 2,985");
        }
    }

    @Test
    public void p05_topUpPartnerGeneratesAMoneyInCodeTheBackendAccepts() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity addFund = amountInput(backend);
            Screens.type(addFund, R.id.etAmountInput, "1,000");
            Screens.click(addFund, R.id.btnGenerateMoneyCode);
            TextView code = addFund.findViewById(R.id.tvMoneyCode);
            // The generated code counts as ready once its text is 12 characters long, the same
            // length as the code typed in p04.
            TestBackend.idleUntil(() -> code.getText().length() == 12, 10_000);

            // Cancel returns to the dashboard, where the new code is redeemed through Add Money.
            // Its amount must read ₱ 1000.0, which is the typed 1,000 without its comma.
            Screens.click(addFund, R.id.toolbarCancel);
            Activity addMoney = moneyInCode(Screens.follow(addFund), code.getText().toString());
            assertEquals("₱ 1000.0", ((TextView) addMoney.findViewById(R.id.tvAmountReceive)).getText().toString());
        }
    }

    @Test
    public void p10_olderPartnerListShowsAPartnersSteps() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            walletLogin(backend);
            // BillersBaseActivity is opened directly after the login and must show the 2,500
            // balance. The partner fragment is then added over container_biller with a back-stack
            // entry, and choosing a partner must show its steps.
            AppCompatActivity bills = (AppCompatActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), BillersBaseActivity.class));
            Screens.text("2,500");
            bills.getSupportFragmentManager().beginTransaction().add(R.id.container_biller, new PaymayaPartnerFragment()).addToBackStack(null).commit();
            Screens.click("Bayad Center");
            Screens.text("Give your money-in code to the teller and pay the amount.");
        }
    }

    /** From the dashboard's Top Up Partners: opens the partner outlets' amount input. */
    private static Activity amountInput(TestBackend backend) {
        // Opens Partner Outlets and waits until the web view has been given content. The
        // add-money-code button must be visible before it is tapped, and the screen is returned at
        // its amount input.
        Activity home = walletLogin(backend);
        Screens.click(home, R.id.btnTopUpPartners);
        Activity addFund = Screens.follow(home);
        Screens.click("PARTNER OUTLETS");
        WebView content = addFund.findViewById(R.id.wvPartnerContent);
        TestBackend.idleUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, 10_000);
        assertEquals(View.VISIBLE, addFund.findViewById(R.id.btnAddMoneyCode).getVisibility());
        Screens.click(addFund, R.id.btnAddMoneyCode);
        return addFund;
    }

    @Test
    public void p05b_moneyInCodeWithCentavosShowsItsAmountWithTwoDecimals() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity addFund = amountInput(backend);
            // An amount with centavos keeps two decimals in the details, so 1,000.55 shows as PHP
            // 1000.55.
            Screens.type(addFund, R.id.etAmountInput, "1,000.55");
            Screens.click(addFund, R.id.btnGenerateMoneyCode);
            Screens.assertShows(addFund, R.id.tvAmountDetails, "PHP 1000.55");
        }
    }

    @Test
    public void p05c_aLoneDecimalPointAsAmountAsksForTheMinimum() throws Exception {
        try (TestBackend backend = TestBackend.start()) {
            Activity addFund = amountInput(backend);
            // A lone "." is refused as below the minimum, and the error is set on the amount field
            // itself.
            Screens.type(addFund, R.id.etAmountInput, ".");
            Screens.click(addFund, R.id.btnGenerateMoneyCode);
            assertEquals("Amount must be minimum of PHP 100", ((TextView) addFund.findViewById(R.id.etAmountInput)).getError().toString());
        }
    }
}
