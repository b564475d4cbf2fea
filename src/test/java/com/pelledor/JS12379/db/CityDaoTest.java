/*
 * Checks the city table that City.init(true) loads: the row count, one row's name and coordinates,
 * the grouping of rows by city name, and setting and clearing the check flag by area name through
 * CityDao. Each test calls City.init(true) before it uses CityDao.
 */
package com.pelledor.JS12379.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityDaoTest {

    @Test
    public void initFillsTheCityTableGroupedByCity() {
        City.init(true);
        LinkedHashMap<String, City> rows = CityDao.getInstance().getCityMap();
        assertEquals(110, rows.size());
        City xuanwu = rows.get("320102000000");
        assertEquals("南京市", xuanwu.cityName);
        assertEquals(32.048498, xuanwu.latLng.latitude, 1e-6);
        assertEquals(118.797757, xuanwu.latLng.longitude, 1e-6);

        // Passing null groups every row by city name; 14 groups are expected, in insertion order,
        // with 江苏省 first.
        LinkedHashMap<String, List<City>> groups = City.getCityMapByCityName(null);
        assertEquals(14, groups.size());
        assertEquals("江苏省", new ArrayList<>(groups.keySet()).get(0));
        assertEquals(12, groups.get("南京市").size());
        assertEquals("南京市", groups.get("南京市").get(0).areaName);
        // 鼓楼区 is expected in two groups, matching the two rows that the next test marks by that
        // name.
        assertEquals(2, City.getCityMapByCityName("鼓楼区").size());
    }

    @Test
    public void checkStateIsSetAndClearedByAreaName() {
        City.init(true);
        CityDao dao = CityDao.getInstance();
        // One area name marks every row that has it, here two rows with different codes, and
        // leaves other rows unchecked.
        dao.setStateFromArea("鼓楼区", true);
        assertTrue(dao.getCity("320106000000").isCheck);
        assertTrue(dao.getCity("320302000000").isCheck);
        assertFalse(dao.getCity("320102000000").isCheck);
        // Clearing resets the flag on the rows marked above.
        dao.clearCityCheckState();
        assertFalse(dao.getCity("320106000000").isCheck);
    }
}
