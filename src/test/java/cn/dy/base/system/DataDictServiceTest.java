/*
 * Tests the data-dictionary service on throwaway TEST_* groups. It covers add, decode, update,
 * move and delete of items, and parent links from an item to an item of another group. It also
 * covers the cascaded item list, the tree view, export rows and spreadsheet import over HTTP.
 * item() builds entries with value "v"+code and fixed dates. codes(String) reads priority order
 * straight from frame_data_dict so reordering is checked in the table itself. Import needs a
 * logged-in token, which importDict() creates once and keeps in a static field.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.dict.DictItem;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.system.domain.DictNode;
import cn.dy.base.system.service.DataDictService;
import cn.dy.base.system.service.LoginService;

public class DataDictServiceTest extends HostTest {
	/**
	 * Column titles of the import sheet, in column order: group code, group name, param code,
	 * value, param name, begin time, end time, external code, status, parent group, parent param,
	 * memo.
	 */
	private static final String[] HEADER = { "分组编码", "分组名称", "参数编码", "参数值", "参数名称", "开始时间", "结束时间", "外部编码", "状态", "父分组", "父参数", "备注" };
	private DataDictService dict;

	@Before
	public void setUp() {
		dict = service(DataDictService.class);
		context("staff_id", "1", "corp_id", "1");
	}

	private static DictItem item(String group, String code, String parentGroup, String parentCode) {
		DictItem i = new DictItem();
		i.group_code = group;
		i.group_name = group + "组";
		i.param_code = code;
		i.param_value = "v" + code;
		i.param_name = code + "名";
		// GregorianCalendar months start at 0, so these are 2020-01-01 and 2100-01-01. The export
		// test expects exactly those strings.
		i.begin_time = new GregorianCalendar(2020, 0, 1).getTime();
		i.end_time = new GregorianCalendar(2100, 0, 1).getTime();
		i.is_use = "Y";
		i.parent_group_code = parentGroup;
		i.parent_param_code = parentCode;
		return i;
	}

	private void add(String group, String code, String parentGroup, String parentCode) {
		dict.addDict(item(group, code, parentGroup, parentCode));
	}

	private static List<String> codes(String group) {
		return jdbc.queryForList("select param_code from frame_data_dict where group_code=? order by priority", String.class, group);
	}

	private static List<String> codes(DictItem[] items) {
		List<String> codes = new ArrayList<String>();
		for (DictItem i : items) {
			codes.add(i.param_code);
		}
		return codes;
	}

	@Test
	public void addDecodeUpdateDeleteAndDuplicates() {
		add("TEST_D", "A", null, null);
		add("TEST_D", "B", null, null);
		add("TEST_DC", "C", "TEST_D", "A");
		assertEquals("vA", dict.decodeParam("TEST_D", "A"));
		DictItem[] items = dict.findItem("TEST_D");
		assertEquals(Arrays.asList("A", "B"), codes(items));
		// Priorities number a group's items from 1 in insert order, so B, the second item, has 2.
		assertEquals(2, items[1].priority.intValue());
		try {
			add("TEST_D", "A", null, null);
			fail("duplicate item added");
		} catch (ServiceBusinessException e) {
		}
		DictItem changed = item("TEST_D", "A2", null, null);
		// updateDict is keyed by the old code, so it can rename A to A2. The child C, linked to
		// TEST_D/A, follows the rename.
		dict.updateDict("TEST_D", "A", changed);
		assertNull(dict.decodeParam("TEST_D", "A"));
		assertEquals("vA2", dict.decodeParam("TEST_D", "A2"));
		assertEquals(Arrays.asList("C"), codes(dict.findChildItem("TEST_D", "A2")));
		// The same object is reused with code B so the update would collide with the existing B
		// and must be refused.
		changed.param_code = "B";
		try {
			dict.updateDict("TEST_D", "A2", changed);
			fail("item moved onto an existing one");
		} catch (ServiceBusinessException e) {
		}
		dict.deleteDict("TEST_D", "A2");
		assertEquals(Arrays.asList("B"), codes(dict.findItem("TEST_D")));
	}

	@Test
	public void childrenCascadeTreeAndGroupDelete() {
		add("TEST_T", "P0", null, null);
		add("TEST_T", "P1", null, null);
		add("TEST_T", "P2", null, null);
		add("TEST_TC", "C1", "TEST_T", "P1");
		add("TEST_TG", "G1", "TEST_TC", "C1");
		// Removing P0 renumbers the rest: P1 becomes priority 1 and P2 priority 2, as the tree
		// strings below show.
		dict.deleteDict("TEST_T", "P0");
		assertEquals(Arrays.asList("C1"), codes(dict.findChildItem("TEST_T", "P1")));
		// The cascade lists the group's own items first, then descendants in other groups: P1, P2,
		// then C1 under P1 and G1 under C1.
		assertEquals(Arrays.asList("P1", "P2", "C1", "G1"), codes(dict.findItemCascade("TEST_T")));

		List<String> tree = new ArrayList<String>();
		for (DictNode n : dict.getDictTreeByRoot("TEST_T")) {
			// Each entry concatenates code, style and priority. For example, "P131" is P1 with
			// style 3 and priority 1. Here items with children carry style 3 and leaves style 2.
			tree.add(n.dictItem.param_code + n.style + n.dictItem.priority);
		}
		// The tree is depth-first: P1, its child C1, C1's child G1, then P2.
		assertEquals(Arrays.asList("P131", "C131", "G121", "P222"), tree);
		List<DictNode> all = dict.getDictTree();
		assertEquals("ROOT", all.get(0).id);
		int group = -1;
		// This finds the TEST_T group node. The node right after it must be the group's first
		// item, so a group node precedes its items. If the group were missing, group would stay -1
		// and the check would read ROOT's node.
		for (int i = 0; i < all.size() && group < 0; i++) {
			group = "TEST_T".equals(all.get(i).id) ? i : -1;
		}
		assertEquals("P1", all.get(group + 1).dictItem.param_code);

		// Deleting P1 also removes C1 and G1 beneath it, so only P2 remains in the cascade.
		dict.deleteDict("TEST_T", "P1");
		assertEquals(Arrays.asList("P2"), codes(dict.findItemCascade("TEST_T")));
		// A null code deletes the whole group.
		dict.deleteDict("TEST_T", null);
		assertEquals(0, dict.findItem("TEST_T").length);
	}

	@Test
	public void moveReordersSiblingsAndMovesIntoGroup() {
		add("TEST_M", "A", null, null);
		add("TEST_M", "B", null, null);
		add("TEST_M", "C", null, null);
		add("TEST_MC", "X", "TEST_M", "A");
		add("TEST_MC", "Y", "TEST_M", "A");
		add("TEST_MC", "Z", "TEST_M", "A");
		// "prev" puts C before A, giving C, A, B. "next" puts X after Z, giving Y, Z, X.
		// Priorities are rewritten to match.
		dict.moveDict("TEST_M", "C", "TEST_M", "A", "prev");
		assertEquals(Arrays.asList("C", "A", "B"), codes("TEST_M"));
		dict.moveDict("TEST_MC", "X", "TEST_MC", "Z", "next");
		assertEquals(Arrays.asList("Y", "Z", "X"), codes("TEST_MC"));
		// "inner" with no target item moves Y to the top level of group TEST_M. Y takes that
		// group's name and loses its parent param code.
		dict.moveDict("TEST_MC", "Y", "TEST_M", null, "inner");
		Map<String, Object> moved = jdbc.queryForMap("select * from frame_data_dict where group_code='TEST_M' and param_code='Y'");
		assertEquals("TEST_M组", moved.get("group_name"));
		assertNull(moved.get("parent_param_code"));
	}

	@Test
	public void movedItemIsDecodedInItsNewGroup() {
		add("TEST_MD", "A", null, null);
		add("TEST_MD2", "B", null, null);
		add("TEST_MDC", "C", "TEST_MD", "A");
		assertEquals("vA", dict.decodeParam("TEST_MD", "A"));
		// The moved item keeps its code, value and children, and decoding under the old group
		// returns null.
		dict.moveDict("TEST_MD", "A", "TEST_MD2", null, "inner");
		assertEquals("vA", dict.decodeParam("TEST_MD2", "A"));
		assertEquals(Arrays.asList("C"), codes(dict.findChildItem("TEST_MD2", "A")));
		assertNull(dict.decodeParam("TEST_MD", "A"));
	}

	@Test
	public void exportRows() {
		add("TEST_E", "E1", null, null);
		DictItem old = item("TEST_E", "E2", null, null);
		old.is_use = "N";
		old.out_id = "o2";
		old.param_memo = "备注";
		dict.addDict(old);
		// Rows come back as strings in header order. The status is exported as "在用" for 'Y' and
		// "历史" for 'N', dates as yyyy-MM-dd, and null fields as empty strings.
		List<List<String>> rows = dict.queryDict("TEST_E");
		assertEquals(2, rows.size());
		assertEquals(Arrays.asList("TEST_E", "TEST_E组", "E1", "vE1", "E1名", "2020-01-01", "2100-01-01", "", "在用", "", "", ""), rows.get(0).subList(0, 12));
		assertEquals(Arrays.asList("E2", "o2", "历史", "备注"), Arrays.asList(rows.get(1).get(2), rows.get(1).get(7), rows.get(1).get(8), rows.get(1).get(11)));
	}

	/**
	 * Static, so across test instances the staff row 880801 is inserted and its single sign-on
	 * login made only the first time importDict runs.
	 */
	private static String token;

	private static String importDict(int type, String root, String[]... rows) throws Exception {
		if (token == null) {
			// System.nanoTime() keeps the token distinct between runs.
			token = "test-dict-" + System.nanoTime();
			jdbc.update("insert into sm_staff_info (id, corp_id, account, sts) values (880801, 1, 'test_dict', 'Y')");
			// Logs in by account@corp and token, so the import call below passes the token check.
			service(LoginService.class).login("test_dict@1", token, "127.0.0.1");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			// The header goes in front as row 0. Null cells are not created and stay blank in the
			// sheet. try-with-resources closes the workbook after it is written to the byte
			// stream.
			List<String[]> all = new ArrayList<String[]>(Arrays.asList(rows));
			all.add(0, HEADER);
			Sheet sheet = book.createSheet();
			for (int r = 0; r < all.size(); r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < all.get(r).length; c++) {
					if (all.get(r)[c] != null) {
						row.createCell(c).setCellValue(all.get(r)[c]);
					}
				}
			}
			book.write(out);
		}
		// The import type, root group and token travel as query parameters, and the body is the
		// raw xlsx bytes.
		return http("cn.dy.base.system.service.DataDictService", "importDict?import_type=" + type + "&group_code=" + root
				+ "&group_name=test&token_id=" + token, "application/octet-stream", out.toByteArray());
	}

	private static String[] row(String group, String code, String value, String use, String parentGroup, String parentCode) {
		// Eleven values: the memo column is left off, and begin time, end time and external code
		// stay empty.
		return new String[] { group, group + "组", code, value, code + "名", null, null, null, use, parentGroup, parentCode };
	}

	private static void imported(String answer) {
		// The whole answer is the assertion message, so a failed import shows the service's status
		// and text.
		assertTrue(answer, answer.startsWith("200 "));
	}

	@Test
	public void importAppendsReplacesAndReloadsUnderRoot() throws Exception {
		add("TEST_I", "OLD", null, null);
		// Type 1 appends: OLD stays and A, B follow it. A status of "历史" is stored as is_use 'N'.
		// C becomes a child of A through its parent columns.
		imported(importDict(1, "TEST_I", row("TEST_I", "A", "va", "在用", null, null), row("TEST_I", "B", "vb", "历史", null, null),
				row("TEST_IC", "C", "vc", null, "TEST_I", "A")));
		assertEquals(Arrays.asList("OLD", "A", "B"), codes("TEST_I"));
		assertEquals("va", dict.decodeParam("TEST_I", "A"));
		assertEquals("N", dict.findItem("TEST_I")[2].is_use);
		assertEquals(Arrays.asList("C"), codes(dict.findChildItem("TEST_I", "A")));

		// Type 2 updates existing items: A's value becomes va2, and the child group TEST_IC is
		// left as it was.
		imported(importDict(2, "TEST_I", row("TEST_I", "A", "va2", null, null, null)));
		assertEquals("va2", dict.decodeParam("TEST_I", "A"));
		assertEquals(Arrays.asList("C"), codes("TEST_IC"));

		// Type 3 replaces everything under the root: only N is left, and the child group TEST_IC
		// is emptied.
		imported(importDict(3, "TEST_I", row("TEST_I", "N", "vn", null, null, null)));
		assertEquals(Arrays.asList("N"), codes("TEST_I"));
		assertEquals(0, dict.findItem("TEST_IC").length);

		// A row whose group is not under the root makes the call answer 500 with "不在导入的根". Even
		// the valid N2 row is not added.
		String refused = importDict(1, "TEST_I", row("TEST_I", "N2", "vn2", null, null, null), row("TEST_IX", "X", "vx", null, null, null));
		assertTrue(refused, refused.startsWith("500 ") && refused.contains("不在导入的根"));
		assertEquals(Arrays.asList("N"), codes("TEST_I"));

		// a row that cannot be added undoes the whole import, the deletes with it
		add("TEST_IY", "Y", null, null);
		// Y already exists in TEST_IY, so adding it fails with "已经存在". The deletes and M are
		// undone as well, leaving N.
		refused = importDict(3, "TEST_I", row("TEST_I", "M", "vm", null, null, null), row("TEST_IY", "Y", "vy", null, "TEST_I", "M"));
		assertTrue(refused, refused.startsWith("500 ") && refused.contains("已经存在"));
		assertEquals(Arrays.asList("N"), codes("TEST_I"));
	}
}
