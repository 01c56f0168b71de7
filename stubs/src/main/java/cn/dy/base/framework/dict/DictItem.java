// Stand-in for the service-bus framework (written from its callers): one frame_data_dict row.
package cn.dy.base.framework.dict;

import java.io.Serializable;
import java.util.Date;

public class DictItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String group_code;
	public String group_name;
	public String param_code;
	public String param_value;
	public String param_name;
	public Date begin_time;
	public Date end_time;
	public String parent_group_code;
	public String parent_param_code;
	public String param_memo;
	public String is_use;
	public String is_readonly;
	public String is_delete;
	public Integer priority;
	public String out_id;

	public String getGroup_code() {
		return group_code;
	}

	public String getParam_code() {
		return param_code;
	}
}
