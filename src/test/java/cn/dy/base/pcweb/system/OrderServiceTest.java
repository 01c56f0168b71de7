/*
 * Tests order saving, state changes and paged order and detail queries of MerchantService through
 * the running host. The constructor runs once per test, because JUnit builds a new instance per
 * method. It inserts a fresh merchant m and a takeout row open from 1000 to 2200, so counts per
 * merchant start at zero. save() builds every order from the same two details and derives table_no
 * and open_id from tel, which is what the filters in listOrdersPagedAndFiltered select by.
 */
package cn.dy.base.pcweb.system;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.pcweb.system.pojo.GoodOrder;
import cn.dy.base.pcweb.system.service.MerchantService;

public class OrderServiceTest extends HostTest {
	private final MerchantService merchants = service(MerchantService.class);
	private final String m = "m" + UUID.randomUUID().toString().substring(0, 8);

	public OrderServiceTest() {
		jdbc.update("insert into wx_merchant(id, shopName) values(?, ?)", m, "shop" + m);
		// The takeout row reuses the merchant id as its own id.
		jdbc.update("insert into wx_takeout_config(id, merchant_id, is_out, begin_time, end_time) values(?, ?, '1', 1000, 2200)", m, m);
	}

	/**
	 * Every detail value is a string, and good_id and good_name are derived from fee.
	 */
	private static Map<String, String> detail(int fee, int num) {
		Map<String, String> d = new HashMap<String, String>();
		d.put("fee", String.valueOf(fee));
		d.put("good_id", "g" + fee);
		d.put("good_name", "good " + fee);
		d.put("good_num", String.valueOf(num));
		return d;
	}

	/** saves an order of that type, send time and tel with two details (300 and 500); its answer code */
	private String save(GoodOrder o, int type, String sendTime, String tel) {
		o.setMerchant_id(m);
		o.setOrder_type(type);
		o.setSend_time(sendTime);
		o.setTel(tel);
		// Tel "2" gives table "t2" and open id "open2", which the list filters look for.
		o.setTable_no("t" + tel);
		o.setOpen_id("open" + tel);
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		details.add(detail(300, 1));
		details.add(detail(500, 2));
		// The details are fee 300 ×1 and fee 500 ×2. The order fee checked later is 800, the sum
		// of the fee fields, not 1300.
		return merchants.saveOrder(o, details).getResponse_code();
	}

	private String save(int type, String sendTime, String tel) {
		GoodOrder o = new GoodOrder();
		assertEquals("0", save(o, type, sendTime, tel));
		return o.getId();
	}

	private static Map<?, ?> result(RepMessage answer) {
		return (Map<?, ?>) answer.getContent().get("result");
	}

	private static int total(RepMessage answer) {
		// The cast assumes the service puts an Integer under totalCount.
		return (Integer) result(answer).get("totalCount");
	}

	@Test
	public void saveOrderWithDetails() {
		String id = save(0, "", "1");
		assertEquals(800, jdbc.queryForInt("select fee from wx_order where id=? and merchant_id=? and send_time<>''", id, m));
		assertEquals(2, jdbc.queryForInt("select count(*) from wx_order_detail where order_id=? and good_name like 'good %'", id));
	}

	@Test
	public void takeoutTimeWindowChecked() {
		GoodOrder o = new GoodOrder();
		// Type 1 at 09:30 falls before the 1000 start of the window, so it is refused and no order
		// row is written.
		assertEquals("-1", save(o, 1, "09:30", "1"));
		assertEquals(0, jdbc.queryForInt("select count(*) from wx_order where merchant_id=?", m));
		String id = save(1, "12:00", "1");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// An accepted time is stored with today's date in front, as "yyyy-MM-dd HH:mm".
		assertEquals(today + " 12:00", jdbc.queryForObject("select send_time from wx_order where id=?", String.class, id));
	}

	@Test
	public void changeOrderState() {
		String id = save(0, "", "1");
		assertEquals("0", merchants.changeOrderSts(id, 3).getResponse_code());
		assertEquals(3, jdbc.queryForInt("select sts from wx_order where id=?", id));
	}

	@Test
	public void listOrdersPagedAndFiltered() {
		save(0, "", "1");
		String id = save(0, "", "1");
		save(1, "", "2");
		merchants.changeOrderSts(id, 2);
		// Three orders with page 2 of size 2 leave one row. Each filter then narrows the three:
		// two of type 0, one at table t2, and one for open id open2.
		RepMessage page = merchants.getAllMealOrderByPage(m, "", "", "", "", "", 2, 2);
		assertEquals(3, total(page));
		assertEquals(1, ((List<?>) result(page).get("List")).size());
		assertEquals(2, total(merchants.getAllMealOrderByPage(m, "0", "", "", "", "", 1, 10)));
		assertEquals(1, total(merchants.getAllMealOrderByPage(m, "", "t2", "", "", "", 1, 10)));
		assertEquals(2, total(merchants.getAllMealOrderByPage(m, "", "", "1", "", "", 1, 10)));
		assertEquals(1, total(merchants.getAllMealOrderByPage(m, "", "", "", "2", "", 1, 10)));
		// Page 0 with size 0 is accepted and still returns totalCount.
		assertEquals(1, total(merchants.getAllMealOrderByPage(m, "", "", "", "", "open2", 0, 0)));
	}

	@Test
	public void orderDetailsPaged() {
		String id = save(0, "", "1");
		// Both details are counted, but a page size of one returns a single row.
		Map<?, ?> r = result(merchants.getOrderDetailByPage(id, 2, 1));
		assertEquals(2, r.get("totalCount"));
		assertEquals(1, ((List<?>) r.get("List")).size());
	}
}
