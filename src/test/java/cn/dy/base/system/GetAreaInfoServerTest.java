/*
 * Checks the province, city and county lists of the seeded area data in code order, and that an
 * unknown province code yields an empty city list.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.system.domain.CityInfo;
import cn.dy.base.system.domain.CountyInfo;
import cn.dy.base.system.domain.ProvinceInfo;
import cn.dy.base.system.service.GetAreaInfoServer;

public class GetAreaInfoServerTest extends HostTest {
	@Test
	public void provincesCitiesCountiesInOrder() {
		GetAreaInfoServer areas = service(GetAreaInfoServer.class);
		List<String> names = new ArrayList<String>();
		for (ProvinceInfo p : areas.getProvinceInfo()) {
			names.add(p.province_code + p.province_name);
		}
		// Cities of province 440000 and counties of city 440300 are appended after the provinces
		// as code plus name.
		for (CityInfo c : areas.getCityInfo("440000")) {
			names.add(c.city_code + c.city_name);
		}
		for (CountyInfo c : areas.getCountyInfo("440300")) {
			names.add(c.county_code + c.county_name);
		}
		assertEquals(Arrays.asList("110000北京市", "310000上海市", "440000广东省", "440100广州市", "440300深圳市", "440303罗湖区", "440304福田区"), names);
		assertTrue(areas.getCityInfo("999999").isEmpty());
	}
}
