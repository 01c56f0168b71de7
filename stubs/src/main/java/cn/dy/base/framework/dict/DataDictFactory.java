// Stand-in for the service-bus framework (written from its callers): the data dictionary, read
// from frame_data_dict on first use and again on the first use after reload().
package cn.dy.base.framework.dict;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import cn.dy.base.framework.db.util.DBExecuteUtil;

public class DataDictFactory {
	private static final IDataDict dict = new DBDataDict();

	public static IDataDict getDBFactory() {
		return dict;
	}

	private static class DBDataDict implements IDataDict {
		private volatile List<DictItem> items;

		private List<DictItem> items() {
			List<DictItem> l = items;
			if (l == null) {
				items = l = new DBExecuteUtil().queryList("select * from frame_data_dict order by group_code, priority", DictItem.class);
			}
			return l;
		}

		public String decodeParam(String group, String param) {
			for (DictItem i : items()) {
				if (Objects.equals(group, i.group_code) && Objects.equals(param, i.param_code)) {
					return i.param_value;
				}
			}
			return null;
		}

		public DictItem[] findItem(String group) {
			return items().stream().filter(i -> Objects.equals(group, i.group_code)).toArray(DictItem[]::new);
		}

		public DictItem[] findChildItem(String parentGroup, String parentParam) {
			return items().stream().filter(i -> Objects.equals(parentGroup, i.parent_group_code)
					&& Objects.equals(parentParam, i.parent_param_code)).toArray(DictItem[]::new);
		}

		/** appends the group's items (or, with param, that item) and their descendants */
		public void findAllItems(List<DictItem> result, String group, String param) {
			List<DictItem> found = new ArrayList<DictItem>();
			for (DictItem i : findItem(group)) {
				if (param == null || param.equals(i.param_code)) {
					found.add(i);
				}
			}
			for (int n = 0; n < found.size(); n++) {
				for (DictItem c : findChildItem(found.get(n).group_code, found.get(n).param_code)) {
					if (!found.contains(c)) {
						found.add(c);
					}
				}
			}
			result.addAll(found);
		}

		public void reload() {
			items = null;
		}
	}
}
