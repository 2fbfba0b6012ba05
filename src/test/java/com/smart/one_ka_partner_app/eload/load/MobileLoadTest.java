package com.smart.one_ka_partner_app.eload.load;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import com.smart.one_ka_partner_app.history.WalletViewModel;
import com.smart.one_ka_partner_app.history.wallet.eload.LoadTransactionHistoryViewModel;
import com.smart.one_ka_partner_app.models.Promo;
import com.smart.one_ka_partner_app.models.Provider;
import com.smart.one_ka_partner_app.models.TransactionDetail;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L01: a promo sent as MobilePromosFragment and PinAuthActivity send it lowers the load wallet and shows in the e-load history. */
@RunWith(RobolectricTestRunner.class)
public class MobileLoadTest {
    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        backend.signIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** The LiveData of a getter that shares its JVM signature with a fetching method, as Kotlin compiled them. */
    @SuppressWarnings("unchecked")
    private static <T> MutableLiveData<T> live(Object vm, String getter) {
        for (java.lang.reflect.Method m : vm.getClass().getMethods()) {
            if (m.getName().equals(getter) && m.getParameterCount() == 0 && m.getReturnType() == MutableLiveData.class) {
                try {
                    return (MutableLiveData<T>) m.invoke(vm);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(getter);
    }

    private static double php(String s) {
        return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
    }

    @Test
    public void sentPromoLowersTheLoadWalletAndIsInTheHistory() {
        WalletViewModel wallet = new WalletViewModel(app);
        double before = php(await(live(wallet, "getLoadBalance"), wallet::getLoadBalance_2));

        ELoadViewModel eload = new ELoadViewModel(app);
        Provider provider = await(MobileLoadTest.<java.util.List<Provider>>live(eload, "getProviders"), eload::getProviders_2).get(0);
        String category = await(eload.getPromoCategories(), () -> eload.getPromoCategories(provider.getId(), "1")).get(0).getId();
        Promo promo = await(eload.getPromos(), () -> eload.getPromosOnCategory(category, "1")).get(0);
        assertEquals(Boolean.TRUE, await(eload.getLoadIsSuccess(),
                () -> eload.sendLoadV2("123456", provider, "9987654321", promo.getDetails().getElpKeyword(), "", false, "0")));

        double after = php(await(live(wallet, "getLoadBalance"), wallet::getLoadBalance_2));
        LoadTransactionHistoryViewModel history = new LoadTransactionHistoryViewModel(app);
        TransactionDetail sent = await(history.getTransactionList(), history::getTransactionList_2).get(0).getAttributes();
        assertEquals(promo.getDetails().getName(), sent.getPromoName());
        assertEquals(php(sent.getAmountDeducted()), before - after, 0.001);
        assertTrue(after < before && php(sent.getAmountDeducted()) < php(promo.getDetails().getAmount()));
    }
}
