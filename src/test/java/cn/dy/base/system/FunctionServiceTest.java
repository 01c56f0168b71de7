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
		top.id = "SYSB_F";
		top.parent_id = "ROOT";
		top.style = "1";
		top.sts = 1;
		assertEquals("SYSB_F", funs.createNewFunction(top));
		add("SYSB_F_A", "SYSB_F", "2", 1);
		add("SYSB_F_B", "SYSB_F", "2", 1);
		add("SYSB_F_OFF", "SYSB_F", "2", 0);
		try {
			add("SYSB_F_A", "SYSB_F", "2", 1);
			fail("duplicate id inserted");
		} catch (ServiceBusinessException e) {
		}
		assertEquals("1", funs.getFunction("SYSB_F").style);
		Function detail = funs.getFunctionDetail("SYSB_F_B");
		assertEquals("SYSB_F", detail.parent_id);
		assertEquals(2, detail.order_index);
		assertEquals(2, funs.getChildNums("SYSB_F"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("par_func_id", "SYSB_F");
		assertEquals(3, funs.countOfFunction(fields));
		assertFalse(ids(funs.getFunTree(false)).contains("SYSB_F_OFF"));
		assertTrue(ids(funs.getFunTree(true)).contains("SYSB_F_OFF"));
	}

	@Test
	public void queryByStylesInTreeOrder() {
		add("SYSB_Q", "ROOT", "1", 1);
		add("SYSB_Q_A", "SYSB_Q", "2", 1);
		add("SYSB_Q_B", "SYSB_Q", "2", 1);
		add("SYSB_Q_BTN", "SYSB_Q_A", "9", 1);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("styles", "1,2");
		Page<Function> page = funs.queryFunction(fields);
		List<String> ids = new ArrayList<String>();
		for (Function f : page.getRecords()) {
			ids.add(f.id);
		}
		int at = ids.indexOf("SYSB_Q");
		assertEquals(Arrays.asList("SYSB_Q", "SYSB_Q_A", "SYSB_Q_B"), ids.subList(at, at + 3));
		assertFalse(ids.contains("SYSB_Q_BTN"));
	}

	@Test
	public void functionsBelowTheTopAreReadWithoutTheirParent() {
		add("SYSB_K", "ROOT", "1", 1);
		add("SYSB_K_A", "SYSB_K", "2", 1);
		add("SYSB_K_B", "SYSB_K", "2", 1);
		add("SYSB_K_OFF", "SYSB_K", "2", 0);
		assertEquals("SYSB_K", funs.getFunction("SYSB_K_A").parent_id);
		assertNull(funs.getFunction("SYSB_K_OFF"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("par_func_id", "SYSB_K");
		Page<Function> page = funs.queryFunction(fields);
		assertEquals(3, page.getTotal_count());
		assertEquals(Arrays.asList("SYSB_K_A", "SYSB_K_B"), page.getRecords().stream().map(f -> f.id).collect(Collectors.toList()));
	}

	@Test
	public void moveBeforeAfterAndInside() {
		add("SYSB_M", "ROOT", "1", 1);
		add("SYSB_M_A", "SYSB_M", "2", 1);
		add("SYSB_M_B", "SYSB_M", "2", 1);
		add("SYSB_M_C", "SYSB_M", "2", 1);
		add("SYSB_M2", "ROOT", "1", 1);
		add("SYSB_M2_X", "SYSB_M2", "2", 1);
		funs.moveFunction("SYSB_M_C", "SYSB_M_A", "prev");
		assertEquals(Arrays.asList("SYSB_M_C", "SYSB_M_A", "SYSB_M_B"), children("SYSB_M"));
		funs.moveFunction("SYSB_M_C", "SYSB_M_B", "next");
		assertEquals(Arrays.asList("SYSB_M_A", "SYSB_M_B", "SYSB_M_C"), children("SYSB_M"));
		funs.moveFunction("SYSB_M2_X", "SYSB_M_A", "next");
		assertEquals(Arrays.asList("SYSB_M_A", "SYSB_M2_X", "SYSB_M_B", "SYSB_M_C"), children("SYSB_M"));
		funs.moveFunction("SYSB_M2", "SYSB_M", "inner");
		assertEquals(Arrays.asList("SYSB_M_A", "SYSB_M2_X", "SYSB_M_B", "SYSB_M_C", "SYSB_M2"), children("SYSB_M"));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), jdbc.queryForList(
				"select order_index from sm_function_info where parent_id='SYSB_M' order by order_index", Integer.class));
	}

	@Test
	public void renameCarriesChildrenAndGrantsThenDeleteBothForms() {
		add("SYSB_R", "ROOT", "1", 1);
		add("SYSB_R_C", "SYSB_R", "2", 1);
		add("SYSB_R_T", "ROOT", "1", 1);
		jdbc.update("insert into sm_authority_list values (880501, 2, 'SYSB_R')");
		Function renamed = funs.getFunctionDetail("SYSB_R");
		renamed.id = "SYSB_R2";
		renamed.name = "sysb改名";
		funs.updateFunction("SYSB_R", renamed);
		assertNull(funs.getFunctionDetail("SYSB_R"));
		assertEquals("sysb改名", funs.getFunctionDetail("SYSB_R2").name);
		assertEquals(Arrays.asList("SYSB_R_C"), children("SYSB_R2"));
		assertEquals("SYSB_R2", jdbc.queryForObject("select func_id from sm_authority_list where object_id=880501", String.class));
		try {
			funs.updateFunction("SYSB_R2", funs.getFunctionDetail("SYSB_R_C"));
			fail("renamed onto an existing id");
		} catch (ServiceBusinessException e) {
		}

		funs.deleteFunction("SYSB_R2", new String[] { "SYSB_R_C" }, "SYSB_R_T");
		assertNull(funs.getFunctionDetail("SYSB_R2"));
		assertEquals(0, jdbc.queryForInt("select count(*) from sm_authority_list where func_id='SYSB_R2'"));
		assertEquals(Arrays.asList("SYSB_R_C"), children("SYSB_R_T"));
		funs.deleteFunction("SYSB_R_C");
		assertNull(funs.getFunctionDetail("SYSB_R_C"));
	}

	@Test
	public void corporationFunctionsOnly() {
		add("SYSB_C", "ROOT", "1", 1);
		add("SYSB_C_A", "SYSB_C", "2", 1);
		add("SYSB_C_B", "SYSB_C", "2", 1);
		jdbc.update("insert into sm_corp_fun values (880601, 'SYSB_C'), (880601, 'SYSB_C_A')");
		assertEquals(Arrays.asList("ROOT", "SYSB_C", "SYSB_C_A"), ids(funs.getFunTree(false, 880601)));
		Page<Function> page = funs.queryCorpFunction(880601);
		assertEquals(2, page.getTotal_count());
		assertEquals("SYSB_C_A", page.getRecords().get(1).id);
	}

	@Test
	public void recordVisitTakesContextAndRequestTime() throws Exception {
		Date asked = new Date(System.currentTimeMillis() - 120000L);
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(asked);
		context("staff_id", "1", "corp_id", "1", "token_id", "sysb-visit", "timestamp", stamp);
		VisitInfo visit = new VisitInfo();
		visit.fun_id = "SYSB_VISIT";
		funs.recordVisit(visit);
		Map<String, Object> row = jdbc.queryForMap("select * from sm_fun_visit where fun_id='SYSB_VISIT'");
		assertEquals(1L, ((Number) row.get("staff_id")).longValue());
		assertEquals("sysb-visit", row.get("token_id"));
		assertEquals(32, row.get("id").toString().length());
		assertEquals(stamp, new SimpleDateFormat("yyyyMMddHHmmss").format((Date) row.get("visit_time")));
	}
}
