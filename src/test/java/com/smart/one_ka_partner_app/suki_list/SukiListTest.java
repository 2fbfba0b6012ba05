package com.smart.one_ka_partner_app.suki_list;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.smart.one_ka_partner_app.models.SukiData;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K01: adding, renumbering and removing a suki, as SukiListFragment does, shows in the list read back. */
@RunWith(RobolectricTestRunner.class)
public class SukiListTest {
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

    /** The numbers listed, or none when the view model reports the list empty. */
    private static List<String> numbers(SukiViewModel vm) {
        vm.getSukiList().setValue(null);
        vm.getEmptyList().setValue(null);
        vm.getSukiList("1");
        TestBackend.idleUntil(() -> vm.getSukiList().getValue() != null || vm.getEmptyList().getValue() != null, 20_000);
        List<String> out = new ArrayList<>();
        if (vm.getSukiList().getValue() != null) {
            for (SukiData s : vm.getSukiList().getValue()) out.add(s.getDetails().getTargetMobile());
        }
        return out;
    }

    @Test
    public void listReflectsAddRenumberAndRemove() {
        SukiViewModel vm = new SukiViewModel(app);
        assertEquals(Boolean.TRUE, await(vm.getAddSukiSuccess(), () -> vm.addSuki("09981112222")));
        assertEquals(true, numbers(vm).contains("09981112222"));

        assertEquals(Boolean.TRUE, await(vm.getUpdateSukiSuccess(), () -> vm.updateSuki("09981112222", "09983334444")));
        List<String> renumbered = numbers(vm);
        assertEquals(true, renumbered.contains("09983334444"));
        assertEquals(false, renumbered.contains("09981112222"));

        assertEquals(Boolean.TRUE, await(vm.getRemoveSukiSuccess(), () -> vm.removeSuki("09983334444")));
        assertEquals(false, numbers(vm).contains("09983334444"));
    }
}
