// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.dict;

import java.util.List;

public interface IDataDict {
	String decodeParam(String group, String param);

	DictItem[] findItem(String group);

	DictItem[] findChildItem(String parentGroup, String parentParam);

	void findAllItems(List<DictItem> result, String group, String param);

	void reload();
}
