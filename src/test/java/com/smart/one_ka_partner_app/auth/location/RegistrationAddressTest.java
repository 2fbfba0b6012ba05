package com.smart.one_ka_partner_app.auth.location;

import static com.smart.one_ka_partner_app.testutil.TestBackend.await;
import static org.junit.Assert.assertEquals;

import com.smart.one_ka_partner_app.models.LocationData;
import com.smart.one_ka_partner_app.testutil.TestBackend;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the registration form's address lists, each narrowed by the choice before it (RegisterFormActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAddressTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void provinceThenMunicipalityThenBarangay() {
        LocationViewModel locations = new LocationViewModel(RuntimeEnvironment.getApplication());
        List<LocationData> provinces = await(locations.getProvinces(), () -> locations.getRegProvinces("", true));
        LocationData province = provinces.get(0);
        assertEquals("Metro Manila", province.getInfo().getName());

        List<LocationData> munis = await(locations.getMunis(), () -> locations.getRegMunis("", province.getId()));
        LocationData muni = munis.get(0);
        assertEquals("Makati City", muni.getInfo().getName());

        List<LocationData> brgys = await(locations.getBrgys(), () -> locations.getRegBrgys("", province.getId(), muni.getId()));
        assertEquals("Poblacion", brgys.get(0).getInfo().getName());
        List<LocationData> other = await(locations.getMunis(), () -> locations.getRegMunis("", provinces.get(1).getId()));
        assertEquals("Cebu City", other.get(0).getInfo().getName());
    }
}
