// Stand-in for the service-bus framework (written from its callers): an uploaded file, saved by
// the host, with the query parameters of its request.
package cn.dy.base.framework.esb.def;

import java.util.Map;

public class FileAttach {
	private final String saveFileName;
	private final Map<String, String> params;

	public FileAttach(String saveFileName, Map<String, String> params) {
		this.saveFileName = saveFileName;
		this.params = params;
	}

	/** null when absent */
	public String getParamValue(String name) {
		return params.get(name);
	}

	/** path of the saved upload */
	public String getSaveFileName() {
		return saveFileName;
	}
}
