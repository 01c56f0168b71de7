/*
 * Tests the goods and goods-category operations of MerchantService through the running host
 * against the test database. Each instance draws an eight-character random suffix u, which keeps
 * its merchants, categories and goods apart from other tests and earlier runs. Merchants and goods
 * are inserted directly with jdbc; categories go through the service so its uniqueness rules
 * apply. Answers are read from content.result, which holds totalCount and List.
 */
package cn.dy.base.pcweb.system;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.pcweb.system.pojo.GoodCategory;
import cn.dy.base.pcweb.system.pojo.GoodInfo;
import cn.dy.base.pcweb.system.service.MerchantService;

public class GoodServiceTest extends HostTest {
	private final MerchantService merchants = service(MerchantService.class);
	private final String u = UUID.randomUUID().toString().substring(0, 8);

	private static String merchant(String id, String superId) {
		// A super_id of "0" marks a top-level merchant; sub-merchants pass their parent's id.
		jdbc.update("insert into wx_merchant(id, shopName, super_id) values(?, ?, ?)", id, "shop" + id, superId);
		return id;
	}

	private String cat(String merchantId, String name) {
		GoodCategory c = new GoodCategory();
		c.setMerchant_id(merchantId);
		c.setCategory_name(name);
		// The helper fails the test at once if setup is refused. It relies on addGoodCat filling
		// in the id of the object passed to it.
		assertEquals("0", merchants.addGoodCat(c).getResponse_code());
		return c.getId();
	}

	private String good(String merchantId, String catId, String isOut, String outId) {
		String id = UUID.randomUUID().toString();
		// Goods start with sts '1', and their out_id is chosen by the caller so that tests can
		// make two merchants share one.
		jdbc.update("insert into wx_good(id, merchant_id, category_id, good_name, is_out, out_id, sts) values(?, ?, ?, ?, ?, ?, '1')",
				id, merchantId, catId, "good" + u, isOut, outId);
		return id;
	}

	/** content.result of the answer: totalCount and List */
	private static Map<?, ?> result(RepMessage answer) {
		return (Map<?, ?>) answer.getContent().get("result");
	}

	private static int size(Map<?, ?> result) {
		return ((List<?>) result.get("List")).size();
	}

	@Test
	public void addCategoryOnceANamePerMerchant() {
		// Names are unique per merchant only: the same name is refused a second time under m, but
		// accepted under another merchant at the last step.
		String m = merchant("m" + u, "0");
		String id = cat(m, "drinks");
		assertEquals("drinks", jdbc.queryForObject("select category_name from wx_good_category where id=? and merchant_id=?", String.class, id, m));
		GoodCategory c = new GoodCategory();
		c.setMerchant_id(m);
		c.setCategory_name("drinks");
		assertEquals("-1", merchants.addGoodCat(c).getResponse_code());
		cat(merchant("o" + u, "0"), "drinks");
	}

	@Test
	public void modifyCategoryKeepsNamesUnique() {
		String m = merchant("m" + u, "0");
		String id = cat(m, "drinks");
		cat(m, "food");
		GoodCategory c = new GoodCategory();
		c.setId(id);
		c.setMerchant_id(m);
		c.setCategory_name("hot drinks");
		c.setDescription("warm");
		assertEquals("0", merchants.modifyGoodCat(c).getResponse_code());
		assertEquals("hot drinks", jdbc.queryForObject("select category_name from wx_good_category where id=? and description='warm'", String.class, id));
		c.setCategory_name("food");
		// Renaming to a name another category of the same merchant already holds is refused.
		assertEquals("-1", merchants.modifyGoodCat(c).getResponse_code());
	}

	@Test
	public void categoryWithGoodsNotDeleted() {
		String m = merchant("m" + u, "0");
		String id = cat(m, "drinks");
		String good = good(m, id, "1", "o" + u);
		// Deletion is refused while a good still points at the category; it succeeds once that
		// good row is removed.
		assertEquals("-1", merchants.delGoodCatById(id).getResponse_code());
		assertEquals(1, jdbc.queryForInt("select count(*) from wx_good_category where id=?", id));
		jdbc.update("delete from wx_good where id=?", good);
		assertEquals("0", merchants.delGoodCatById(id).getResponse_code());
		assertEquals(0, jdbc.queryForInt("select count(*) from wx_good_category where id=?", id));
	}

	@Test
	public void listCategoriesPaged() {
		String m = merchant("m" + u, "0");
		String id = cat(m, "drinks");
		cat(m, "cold drinks");
		cat(m, "food");
		// Three categories with page 2 of size 2 leave one row. "drink" matches both "drinks" and
		// "cold drinks", giving 2. Filtering by one id gives 1.
		Map<?, ?> r = result(merchants.getAllGoodCatByPage(m, "", "", 2, 2));
		assertEquals(3, r.get("totalCount"));
		assertEquals(1, size(r));
		assertEquals(2, result(merchants.getAllGoodCatByPage(m, "drink", "", 1, 10)).get("totalCount"));
		assertEquals(1, result(merchants.getAllGoodCatByPage(m, "", id, 1, 10)).get("totalCount"));
	}

	@Test
	public void listCategoriesByMerchantWithItsSuperMerchants() {
		String m = merchant("m" + u, "0");
		String sub = merchant("s" + u, m);
		cat(m, "drinks");
		cat(sub, "food");
		// A sub-merchant sees its own category plus its super merchant's, giving 2. The top
		// merchant sees only its own, giving 1.
		assertEquals(2, size(result(merchants.getAllGoodCatByMerchantId(sub))));
		assertEquals(1, size(result(merchants.getAllGoodCatByMerchantId(m))));
	}

	@Test
	public void listGoodsPagedAndFiltered() {
		String m = merchant("m" + u, "0");
		String c = cat(m, "drinks");
		good(m, c, "1", "a" + u);
		good(m, c, "0", "b" + u);
		good(m, null, "1", "c" + u);
		// Three goods with page 2 of size 2 leave one row. Category c gives 2, and its first row
		// carries the joined category name.
		Map<?, ?> r = result(merchants.getAllGoodByPage(m, "", "", "", 2, 2));
		assertEquals(3, r.get("totalCount"));
		assertEquals(1, size(r));
		r = result(merchants.getAllGoodByPage(m, c, "", "", 1, 10));
		assertEquals(2, r.get("totalCount"));
		assertEquals("drinks", ((GoodInfo) ((List<?>) r.get("List")).get(0)).getCategory_name());
		// "-1" as the category selects only the uncategorized good. "0" with "1" as the fourth
		// argument gives 2, matching the two goods with is_out '1'.
		assertEquals(1, result(merchants.getAllGoodByPage(m, "-1", "", "", 1, 10)).get("totalCount"));
		assertEquals(2, result(merchants.getAllGoodByPage(m, "0", "", "1", 1, 10)).get("totalCount"));
	}

	@Test
	public void updateGoodBySharedOutIdOrById() {
		String m = merchant("m" + u, "0");
		String sub = merchant("s" + u, m);
		String mine = good(m, null, "0", "o" + u);
		String subs = good(sub, null, "0", "o" + u);
		GoodInfo g = new GoodInfo();
		g.setId(subs);
		g.setOut_id("o" + u);
		g.setSuper_id(m);
		g.setGood_fee(12);
		g.setIs_out("1");
		// With super_id set to m, only the row with the given id changes. A fee of 12 is stored as
		// 1200, and the good of m sharing the out_id keeps fee 0.
		assertEquals("0", merchants.updateGoodInfo(g).getResponse_code());
		assertEquals(1200, jdbc.queryForInt("select good_fee from wx_good where id=? and is_out='1'", subs));
		assertEquals(0, jdbc.queryForInt("select good_fee from wx_good where id=?", mine));
		g.setSuper_id("0");
		g.setGood_fee(5);
		// With super_id "0", every good sharing the out_id is updated, so both rows end with fee
		// 500.
		assertEquals("0", merchants.updateGoodInfo(g).getResponse_code());
		assertEquals(2, jdbc.queryForInt("select count(*) from wx_good where out_id=? and good_fee=500", "o" + u));
	}

	@Test
	public void changeGoodStateBySharedOutIdOrById() {
		String m = merchant("m" + u, "0");
		String sub = merchant("s" + u, m);
		String mine = good(m, null, "0", "o" + u);
		String subs = good(sub, null, "0", "o" + u);
		// With m as super id, only the given row becomes "0" and the other good keeps '1'. With
		// "0", both rows sharing the out_id become "2".
		assertEquals("0", merchants.changeGoodSts(subs, "o" + u, m, "0").getResponse_code());
		assertEquals("0", jdbc.queryForObject("select sts from wx_good where id=?", String.class, subs));
		assertEquals("1", jdbc.queryForObject("select sts from wx_good where id=?", String.class, mine));
		assertEquals("0", merchants.changeGoodSts(mine, "o" + u, "0", "2").getResponse_code());
		assertEquals(2, jdbc.queryForInt("select count(*) from wx_good where out_id=? and sts='2'", "o" + u));
	}
}
