/*
 * Tests the merchant operations of MerchantService and the merchant login through StaffService,
 * against the running host. Each instance draws a random suffix u. Merchants are created through
 * addMerchant, so their function, takeout and login setup is the service's own. The login account
 * is the ExtStr u@u with the password "000000", which is what canLogin checks after stop,
 * re-enable and reset.
 */
package cn.dy.base.pcweb.system;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.pcweb.system.pojo.MerchantInfo;
import cn.dy.base.pcweb.system.pojo.TakeoutCfg;
import cn.dy.base.pcweb.system.service.MerchantService;
import cn.dy.base.pcweb.system.service.StaffService;

public class MerchantServiceTest extends HostTest {
	private final MerchantService merchants = service(MerchantService.class);
	private final StaffService staff = service(StaffService.class);
	private final String u = UUID.randomUUID().toString().substring(0, 8);

	/**
	 * Shop name, AppId, WeixinCode and ExtStr all derive from code, so a duplicate test can copy
	 * exactly one of them from another merchant.
	 */
	private static MerchantInfo info(String superId, String code) {
		MerchantInfo m = new MerchantInfo();
		m.setSuper_id(superId);
		m.setShopName("shop" + code);
		m.setAppId("app" + code);
		m.setWeixinCode(code);
		m.setExtStr(code + "@" + code);
		return m;
	}

	/**
	 * Takeout is on and in-store is off, with a window from begin to 2200 and a fee limit of 2000.
	 */
	private static TakeoutCfg cfg(int begin) {
		TakeoutCfg c = new TakeoutCfg();
		c.setIs_out("1");
		c.setIs_instore("0");
		c.setBegin_time(begin);
		c.setEnd_time(2200);
		c.setFee_limit(2000);
		return c;
	}

	/** adds the merchant of that code (a sub-merchant of superId unless "0"); its id */
	private String add(String superId, String code) {
		MerchantInfo m = info(superId, code);
		assertEquals("0", merchants.addMerchant(m, cfg(1000)).getResponse_code());
		return m.getId();
	}

	private boolean canLogin(String account, String pwd) {
		try {
			// The login fails either by returning no token or by throwing
			// ServiceBusinessException; both count as false.
			return staff.login(account, pwd).token_id != null;
		} catch (ServiceBusinessException e) {
			return false;
		}
	}

	@Test
	public void addMerchantWithTakeoutSettingsAndFunctions() {
		String id = add("0", u);
		// A new merchant starts with sts 0 and a non-empty createDate. It gets its takeout row,
		// seven function rows and no rows in wx_merchant_staff_info.
		assertEquals(0, jdbc.queryForInt("select sts from wx_merchant where id=? and createDate<>''", id));
		assertEquals(1000, jdbc.queryForInt("select begin_time from wx_takeout_config where merchant_id=? and is_out='1'", id));
		assertEquals(7, jdbc.queryForInt("select count(*) from sm_merchant_fun where merchant_id=?", id));
		assertEquals(0, jdbc.queryForInt("select count(*) from wx_merchant_staff_info where merchant_id=?", id));
	}

	@Test
	public void duplicateMerchantRefused() {
		add("0", u);
		// Each candidate shares exactly one of the four fields with the existing merchant. All
		// four are refused, so only the first "shop" + u row exists.
		MerchantInfo[] dups = { info("0", u + "a"), info("0", u + "b"), info("0", u + "c"), info("0", u + "d") };
		dups[0].setAppId("app" + u);
		dups[1].setWeixinCode(u);
		dups[2].setShopName("shop" + u);
		dups[3].setExtStr(u + "@" + u);
		for (MerchantInfo dup : dups) {
			assertEquals("-1", merchants.addMerchant(dup, cfg(1000)).getResponse_code());
		}
		assertEquals(1, jdbc.queryForInt("select count(*) from wx_merchant where shopName like ?", "shop" + u + "%"));
	}

	@Test
	public void updateMerchantWithSubMerchantsAndTakeout() {
		String id = add("0", u);
		String sub = add(id, u + "s");
		MerchantInfo m = info("0", u);
		m.setId(id);
		m.setAppId("new" + u);
		m.setRemark("remark" + u);
		m.setApiurl("http://api/" + u);
		assertEquals("0", merchants.updateMerchant(m, cfg(900)).getResponse_code());
		assertEquals("remark" + u, jdbc.queryForObject("select remark from wx_merchant where id=? and apiurl=?", String.class, id, "http://api/" + u));
		// Updating a merchant's AppId is carried over to its sub-merchant.
		assertEquals("new" + u, jdbc.queryForObject("select AppId from wx_merchant where id=?", String.class, sub));
		assertEquals(900, jdbc.queryForInt("select begin_time from wx_takeout_config where merchant_id=?", id));
	}

	@Test
	public void updateMerchantAgainWhenASubMerchantSharesItsAppId() {
		String id = add("0", u);
		String sub;
		int n = 0;
		do { // a sub-merchant whose row comes before the merchant's among the rows of one AppId
			sub = add(id, u + "s" + (++n));
		} while (sub.compareTo(id) > 0);
		MerchantInfo m = info("0", u);
		m.setId(id);
		assertEquals("0", merchants.updateMerchant(m, cfg(900)).getResponse_code());
		// The second update right after the first must also succeed, and its begin_time of 800 is
		// the one stored.
		assertEquals("0", merchants.updateMerchant(m, cfg(800)).getResponse_code());
		assertEquals(800, jdbc.queryForInt("select begin_time from wx_takeout_config where merchant_id=?", id));
	}

	@Test
	public void stopAndReEnableMerchant() {
		String id = add("0", u);
		String sub = add(id, u + "s");
		assertTrue(merchants.stopMerchant(id, false));
		// A stop with false sets sts 1 but leaves the login working.
		assertEquals(1, jdbc.queryForInt("select sts from wx_merchant where id=?", id));
		assertTrue(canLogin(u + "@" + u, "000000"));
		assertTrue(merchants.stopMerchant(id, true));
		// A stop with true leaves both the merchant and its sub-merchant at sts 2 or above, and
		// the login fails.
		assertEquals(2, jdbc.queryForInt("select min(sts) from wx_merchant where id in (?, ?)", id, sub));
		assertFalse(canLogin(u + "@" + u, "000000"));
	}

	@Test
	public void getMerchantByIdWithTakeoutSettings() {
		String id = add("0", u);
		Map<?, ?> m = merchants.queryMerchantByid(id);
		// Keys come back in lower case, and begin_time is read through Number so the exact numeric
		// type does not matter. An unknown id gives null.
		assertEquals("shop" + u, m.get("shopname"));
		assertEquals(1000, ((Number) m.get("begin_time")).intValue());
		assertNull(merchants.queryMerchantByid("no" + u));
	}

	@Test
	public void listMerchantsPaged() {
		String id = add("0", u);
		add(id, u + "s1");
		add(id, u + "s2");
		Map<?, ?> page = (Map<?, ?>) merchants.queryMerchantList("", id, 2, 2).getContent().get("List");
		// Filtering by the merchant's id yields the merchant and its two subs, 3 in all, so page 2
		// of size 2 holds one row. Content "List" is a map with its own totalCount and List.
		assertEquals(3, page.get("totalCount"));
		assertEquals(1, ((List<?>) page.get("List")).size());
		// The name filter "shop" + u + "s" matches only the two sub-merchants.
		page = (Map<?, ?>) merchants.queryMerchantList("shop" + u + "s", "", 1, 10).getContent().get("List");
		assertEquals(2, page.get("totalCount"));
	}

	@Test
	public void resetMerchantPassword() {
		String id = add("0", u);
		merchants.stopMerchant(id, false);
		staff.updatePwd(u + "@" + u, "000000", "other");
		assertTrue(merchants.resetPwd(id, u));
		// resetPwd restores "000000" even after the password was changed, while the merchant is at
		// sts 1.
		assertTrue(canLogin(u + "@" + u, "000000"));
	}

	@Test
	public void takeoutSettings() {
		String id = add("0", u);
		TakeoutCfg c = (TakeoutCfg) merchants.queryMerchantOutCfg(id).getContent().get("takeoutcfg");
		// The stored takeout settings come back as cfg(1000) set them.
		assertEquals(2000, c.getFee_limit());
		assertEquals(2200, c.getEnd_time());
	}

	@Test
	public void findMerchantByAppIdAndService() {
		String id = add("0", u);
		RepMessage out = merchants.queryMerchantByAppid("app" + u, "1");
		List<?> list = (List<?>) out.getContent().get("list");
		assertEquals(1, list.size());
		assertEquals(id, ((MerchantInfo) list.get(0)).getId());
		// With these takeout settings, "1" as the second argument finds the merchant by AppId and
		// "0" finds nothing.
		assertTrue(((List<?>) merchants.queryMerchantByAppid("app" + u, "0").getContent().get("list")).isEmpty());
	}
}
