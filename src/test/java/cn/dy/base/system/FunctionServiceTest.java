/*
 * Tests the function service, acting as staff 1 of corporation 1. It covers creating functions
 * under ROOT with a style and status, reading single functions, counts and paged queries, and the
 * tree with and without disabled entries. It also covers moving before, after and into a parent,
 * renaming with children and grants carried over, and both delete forms. Finally it covers
 * per-corporation function sets and visit records whose time comes from the context. add() inserts
 * through insertFunction, and children() reads order_index straight from sm_function_info so
 * ordering is checked in the table.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Function;
import cn.dy.base.system.domain.VisitInfo;
import cn.dy.base.system.domain.ZTreeNode;
import cn.dy.base.system.service.FunctionService;

public class FunctionServiceTest extends HostTest {
	private FunctionService funs;

	@Before
	public void setUp() {
		funs = service(FunctionService.class);
		context("staff_id", "1", "corp_id", "1");
	}

	/**
	 * sts 0 entries are left out of getFunction, getChildNums and getFunTree(false), as the tests
	 * below show.
	 */
	private void add(String id, String parent, String style, int sts) {
		Function f = new Function();
		f.id = id;
		f.name = id + "名";
		f.parent_id = parent;
		f.style = style;
		f.sts = sts;
		funs.insertFunction(f);
	}

	private static List<String> children(String parent) {
		return jdbc.queryForList("select id from sm_function_info where parent_id=? order by order_index", String.class, parent);
	}

	private static List<String> ids(List<ZTreeNode> nodes) {
		List<String> ids = new ArrayList<String>();
		for (ZTreeNode n : nodes) {
			ids.add(n.id);
		}
		return ids;
	}

	@Test
	public void createGetDetailCountChildren() {
		Function top = new Function();
		top.id = "TEST_F";
		top.parent_id = "ROOT";
		top.style = "1";
		top.sts = 1;
		// createNewFunction returns the id of the new function.
		assertEquals("TEST_F", funs.createNewFunction(top));
		add("TEST_F_A", "TEST_F", "2", 1);
		add("TEST_F_B", "TEST_F", "2", 1);
		add("TEST_F_OFF", "TEST_F", "2", 0);
		try {
			add("TEST_F_A", "TEST_F", "2", 1);
			fail("duplicate id inserted");
		} catch (ServiceBusinessException e) {
		}
		assertEquals("1", funs.getFunction("TEST_F").style);
		Function detail = funs.getFunctionDetail("TEST_F_B");
		assertEquals("TEST_F", detail.parent_id);
		// order_index counts a parent's children from 1 in insert order, so B, the second child,
		// has 2.
		assertEquals(2, detail.order_index);
		// getChildNums gives 2 because it leaves out the disabled child. countOfFunction gives 3
		// because it counts it.
		assertEquals(2, funs.getChildNums("TEST_F"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("par_func_id", "TEST_F");
		assertEquals(3, funs.countOfFunction(fields));
		assertFalse(ids(funs.getFunTree(false)).contains("TEST_F_OFF"));
		assertTrue(ids(funs.getFunTree(true)).contains("TEST_F_OFF"));
	}

	@Test
	public void queryByStylesInTreeOrder() {
		add("TEST_Q", "ROOT", "1", 1);
		add("TEST_Q_A", "TEST_Q", "2", 1);
		add("TEST_Q_B", "TEST_Q", "2", 1);
		add("TEST_Q_BTN", "TEST_Q_A", "9", 1);
		Map<String, String> fields = new HashMap<String, String>();
		// A comma-separated list of styles. The style 9 child is excluded from the results.
		fields.put("styles", "1,2");
		Page<Function> page = funs.queryFunction(fields);
		List<String> ids = new ArrayList<String>();
		for (Function f : page.getRecords()) {
			ids.add(f.id);
		}
		// Other functions share the result, so the check starts where TEST_Q appears. Its children
		// must follow it directly, in tree order.
		int at = ids.indexOf("TEST_Q");
		assertEquals(Arrays.asList("TEST_Q", "TEST_Q_A", "TEST_Q_B"), ids.subList(at, at + 3));
		assertFalse(ids.contains("TEST_Q_BTN"));
	}

	@Test
	public void functionsBelowTheTopAreReadWithoutTheirParent() {
		add("TEST_K", "ROOT", "1", 1);
		add("TEST_K_A", "TEST_K", "2", 1);
		add("TEST_K_B", "TEST_K", "2", 1);
		add("TEST_K_OFF", "TEST_K", "2", 0);
		assertEquals("TEST_K", funs.getFunction("TEST_K_A").parent_id);
		// getFunction returns null for a function whose sts is 0.
		assertNull(funs.getFunction("TEST_K_OFF"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("par_func_id", "TEST_K");
		Page<Function> page = funs.queryFunction(fields);
		// The total counts all three children, including the disabled one. The records hold only
		// the two enabled children and not the parent itself.
		assertEquals(3, page.getTotal_count());
		assertEquals(Arrays.asList("TEST_K_A", "TEST_K_B"), page.getRecords().stream().map(f -> f.id).collect(Collectors.toList()));
	}

	@Test
	public void moveBeforeAfterAndInside() {
		add("TEST_M", "ROOT", "1", 1);
		add("TEST_M_A", "TEST_M", "2", 1);
		add("TEST_M_B", "TEST_M", "2", 1);
		add("TEST_M_C", "TEST_M", "2", 1);
		add("TEST_M2", "ROOT", "1", 1);
		add("TEST_M2_X", "TEST_M2", "2", 1);
		// Trace: A, B, C. C prev A gives C, A, B. C next B gives A, B, C. X from TEST_M2 next A
		// gives A, X, B, C. TEST_M2 inner TEST_M appends it last. Finally order_index is
		// renumbered 1 to 5.
		funs.moveFunction("TEST_M_C", "TEST_M_A", "prev");
		assertEquals(Arrays.asList("TEST_M_C", "TEST_M_A", "TEST_M_B"), children("TEST_M"));
		funs.moveFunction("TEST_M_C", "TEST_M_B", "next");
		assertEquals(Arrays.asList("TEST_M_A", "TEST_M_B", "TEST_M_C"), children("TEST_M"));
		funs.moveFunction("TEST_M2_X", "TEST_M_A", "next");
		assertEquals(Arrays.asList("TEST_M_A", "TEST_M2_X", "TEST_M_B", "TEST_M_C"), children("TEST_M"));
		funs.moveFunction("TEST_M2", "TEST_M", "inner");
		assertEquals(Arrays.asList("TEST_M_A", "TEST_M2_X", "TEST_M_B", "TEST_M_C", "TEST_M2"), children("TEST_M"));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), jdbc.queryForList(
				"select order_index from sm_function_info where parent_id='TEST_M' order by order_index", Integer.class));
	}

	@Test
	public void renameCarriesChildrenAndGrantsThenDeleteBothForms() {
		add("TEST_R", "ROOT", "1", 1);
		add("TEST_R_C", "TEST_R", "2", 1);
		add("TEST_R_T", "ROOT", "1", 1);
		// A grant row pointing at TEST_R. After the rename its func_id must point at TEST_R2.
		jdbc.update("insert into sm_authority_list values (880501, 2, 'TEST_R')");
		Function renamed = funs.getFunctionDetail("TEST_R");
		renamed.id = "TEST_R2";
		renamed.name = "test改名";
		// updateFunction takes the old id and the changed object. The child TEST_R_C is reparented
		// to the new id.
		funs.updateFunction("TEST_R", renamed);
		assertNull(funs.getFunctionDetail("TEST_R"));
		assertEquals("test改名", funs.getFunctionDetail("TEST_R2").name);
		assertEquals(Arrays.asList("TEST_R_C"), children("TEST_R2"));
		assertEquals("TEST_R2", jdbc.queryForObject("select func_id from sm_authority_list where object_id=880501", String.class));
		try {
			// Renaming TEST_R2 to the id of TEST_R_C, which already exists, is refused.
			funs.updateFunction("TEST_R2", funs.getFunctionDetail("TEST_R_C"));
			fail("renamed onto an existing id");
		} catch (ServiceBusinessException e) {
		}

		// This form deletes TEST_R2 and its grants and moves the listed child under TEST_R_T. The
		// one-argument form then removes TEST_R_C.
		funs.deleteFunction("TEST_R2", new String[] { "TEST_R_C" }, "TEST_R_T");
		assertNull(funs.getFunctionDetail("TEST_R2"));
		assertEquals(0, jdbc.queryForInt("select count(*) from sm_authority_list where func_id='TEST_R2'"));
		assertEquals(Arrays.asList("TEST_R_C"), children("TEST_R_T"));
		funs.deleteFunction("TEST_R_C");
		assertNull(funs.getFunctionDetail("TEST_R_C"));
	}

	@Test
	public void corporationFunctionsOnly() {
		add("TEST_C", "ROOT", "1", 1);
		add("TEST_C_A", "TEST_C", "2", 1);
		add("TEST_C_B", "TEST_C", "2", 1);
		// Corporation 880601 is granted only TEST_C and TEST_C_A. Its tree shows ROOT plus those
		// two, and the query counts 2 with TEST_C_A second.
		jdbc.update("insert into sm_corp_fun values (880601, 'TEST_C'), (880601, 'TEST_C_A')");
		assertEquals(Arrays.asList("ROOT", "TEST_C", "TEST_C_A"), ids(funs.getFunTree(false, 880601)));
		Page<Function> page = funs.queryCorpFunction(880601);
		assertEquals(2, page.getTotal_count());
		assertEquals("TEST_C_A", page.getRecords().get(1).id);
	}

	@Test
	public void recordVisitTakesContextAndRequestTime() throws Exception {
		// The timestamp is two minutes old. visit_time must equal it to the second, so the visit
		// time comes from the context's timestamp, not from the clock at write time.
		Date asked = new Date(System.currentTimeMillis() - 120000L);
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(asked);
		context("staff_id", "1", "corp_id", "1", "token_id", "test-visit", "timestamp", stamp);
		VisitInfo visit = new VisitInfo();
		visit.fun_id = "TEST_VISIT";
		funs.recordVisit(visit);
		Map<String, Object> row = jdbc.queryForMap("select * from sm_fun_visit where fun_id='TEST_VISIT'");
		// The staff id and token are taken from the context. The generated id is 32 characters
		// long.
		assertEquals(1L, ((Number) row.get("staff_id")).longValue());
		assertEquals("test-visit", row.get("token_id"));
		assertEquals(32, row.get("id").toString().length());
		assertEquals(stamp, new SimpleDateFormat("yyyyMMddHHmmss").format((Date) row.get("visit_time")));
	}
}
