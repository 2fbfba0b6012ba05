package com.smart.one_ka_partner_app.history.sales;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import com.smart.one_ka_partner_app.eload.load.ELoadViewModel;
import com.smart.one_ka_partner_app.models.Promo;
import com.smart.one_ka_partner_app.models.Provider;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.time.LocalDate;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H04: a load sent today is in the day's sales that SalesProfitFragment shows. */
@RunWith(RobolectricTestRunner.class)
public class SalesProfitTest {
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

    /** ELoadViewModel's providers LiveData, whose getter shares its JVM signature with getProviders(). */
    @SuppressWarnings("unchecked")
    private static MutableLiveData<List<Provider>> providers(ELoadViewModel vm) {
        try {
            for (java.lang.reflect.Method m : ELoadViewModel.class.getMethods()) {
                if (m.getName().equals("getProviders") && m.getReturnType() == MutableLiveData.class) return (MutableLiveData<List<Provider>>) m.invoke(vm);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("getProviders");
    }

    private double todaysSales(SalesProfitViewModel vm) {
        String total = await(vm.getTransactionList(), () -> vm.getFilteredSalesProfit("daily", LocalDate.now().toString())).getTotalSales();
        return Double.parseDouble(total.replaceAll("[^0-9.]", ""));
    }

    @Test
    public void sentLoadIsInTheDaysSales() {
        SalesProfitViewModel sales = new SalesProfitViewModel(app);
        double before = todaysSales(sales);

        ELoadViewModel eload = new ELoadViewModel(app);
        Provider provider = await(providers(eload), eload::getProviders_2).get(0);
        String category = await(eload.getPromoCategories(), () -> eload.getPromoCategories(provider.getId(), "1")).get(0).getId();
        Promo promo = await(eload.getPromos(), () -> eload.getPromosOnCategory(category, "1")).get(0);
        assertEquals(Boolean.TRUE, await(eload.getLoadIsSuccess(),
                () -> eload.sendLoadV2("123456", provider, "9987654321", promo.getDetails().getElpKeyword(), "", false, "0")));

        assertEquals(before + Double.parseDouble(promo.getDetails().getAmount().replace(",", "")), todaysSales(sales), 0.001);
    }
}
