// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.def;

import java.io.Serializable;
import java.util.Map;

public class RepMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String response_code;
	private String response_desc;
	private String response_detail;
	private Map<String, Object> content;

	public String getResponse_code() {
		return response_code;
	}

	public void setResponse_code(String response_code) {
		this.response_code = response_code;
	}

	public String getResponse_desc() {
		return response_desc;
	}

	public void setResponse_desc(String response_desc) {
		this.response_desc = response_desc;
	}

	public String getResponse_detail() {
		return response_detail;
	}

	public void setResponse_detail(String response_detail) {
		this.response_detail = response_detail;
	}

	public Map<String, Object> getContent() {
		return content;
	}

	public void setContent(Map<String, Object> content) {
		this.content = content;
	}
}
