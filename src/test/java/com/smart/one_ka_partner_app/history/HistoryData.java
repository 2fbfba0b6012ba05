package com.smart.one_ka_partner_app.history;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.smart.one_ka_partner_app.billers.register.BcRegisterViewModel;
import com.smart.one_ka_partner_app.eload.load.ELoadViewModel;
import com.smart.one_ka_partner_app.eload.paymaya.AddLoadWalletViewModel;
import com.smart.one_ka_partner_app.models.Provider;
import com.smart.one_ka_partner_app.paymaya.PaymayaViewModel;
import com.smart.one_ka_partner_app.payment.PaymentSummaryViewModel;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.HashMap;
import org.robolectric.RuntimeEnvironment;

/** What the histories show, made beforehand through the view models of the screens that make it (loads, e-wallet purchases, bills). */
final class HistoryData {
    static final String MIN = "+639171234567";

    private HistoryData() {
    }

    /** Sends a load with the PIN as PinAuthActivity does; a suki load records what was not paid of it. */
    static void load(int provider, String number, String keyword, String amount, boolean suki, String paid) {
        ELoadViewModel eload = new ELoadViewModel(RuntimeEnvironment.getApplication());
        Provider network = new Gson().fromJson("{\"id\":" + provider + ",\"attributes\":{\"is_mobile\":true}}", Provider.class);
        assertEquals(Boolean.TRUE, await(eload.getLoadIsSuccess(), () -> eload.sendLoadV2("123456", network, number, keyword, amount, suki, paid)));
    }

    /** Signs in to the e-wallet as LoginPaymaya does on a new device (code, then password); returns the wallet token. */
    static String eWallet(TestBackend backend) {
        PaymayaViewModel wallet = new PaymayaViewModel(RuntimeEnvironment.getApplication());
        String otpId = await(wallet.getPaymayaOtpID(), () -> wallet.sendOtpPaymaya("09171234567"));
        String device = await(wallet.getPaymayaDeviceToken(), () -> wallet.verifyOtpPaymaya(otpId, backend.server.lastOtp(MIN)));
        return await(wallet.getPaymayaLoginToken(), () -> wallet.authPaymaya("09171234567", "Wallet1234", device));
    }

    /** Buys load wallet with the e-wallet as AddLoadWalletActivity does; answers whether it went through. */
    static Boolean buyLoadWallet(String token, String product) {
        AddLoadWalletViewModel buy = new AddLoadWalletViewModel(RuntimeEnvironment.getApplication());
        return await(buy.getAuthSuccessBSL(), () -> buy.addLoad(token, "09171234567", product));
    }

    /** Enrols in Pay Bills as PaybillsEnrollmentTermsAndCondition does. */
    static void enrolInPayBills() {
        BcRegisterViewModel enrol = new BcRegisterViewModel(RuntimeEnvironment.getApplication());
        assertEquals(Boolean.TRUE, await(enrol.isSuccess(), enrol::register));
    }

    /** Pays an electricity bill from the e-wallet as PinAuthActivity does after the summary; answers whether it was paid. */
    static Boolean payBill(String token, String account, String amount) {
        HashMap<String, String> form = new HashMap<>();
        form.put("biller", "MECO1");
        form.put("account_number", account);
        form.put("account_name", "Juan Cruz");
        form.put("amount", amount);
        form.put("transaction_type", "debit");
        form.put("customer_phone", "09171112222");
        form.put("paymaya_token", token);
        PaymentSummaryViewModel pay = new PaymentSummaryViewModel(RuntimeEnvironment.getApplication());
        return await(pay.getPaymentSuccessfull(), () -> pay.transact(form));
    }
}
