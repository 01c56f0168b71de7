// Stand-in for the service-bus framework (written from its callers): the context the host gives
// each module. The values of a call (token_id, client_ip, staff_id, ...) and its attachments
// belong to the thread running that call.
package cn.dy.base.framework.host;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.dy.base.framework.esb.def.FileAttach;
import cn.dy.base.framework.esb.def.IModuleContext;

public class HostContext implements IModuleContext {
	private static final ThreadLocal<Map<String, String>> values = new ThreadLocal<Map<String, String>>();
	private static final ThreadLocal<List<FileAttach>> attachs = new ThreadLocal<List<FileAttach>>();

	/** true while the host's HTTP server listens */
	static volatile boolean started;

	private final String moduleName;

	public HostContext(String moduleName) {
		this.moduleName = moduleName;
	}

	/** sets the values and attachments of the call the current thread runs */
	public static void setRequest(Map<String, String> requestValues, List<FileAttach> requestAttachs) {
		values.set(requestValues);
		attachs.set(requestAttachs);
	}

	public static void clearRequest() {
		values.remove();
		attachs.remove();
	}

	public String getContextByName(String name) {
		return getReqContext().get(name);
	}

	public String getModuleName() {
		return moduleName;
	}

	public Map<String, String> getReqContext() {
		Map<String, String> v = values.get();
		return v == null ? Collections.<String, String> emptyMap() : v;
	}

	public List<FileAttach> getAttachs() {
		List<FileAttach> a = attachs.get();
		return a == null ? Collections.<FileAttach> emptyList() : a;
	}

	public boolean containerStarted() {
		return started;
	}

	/** "webAppName": the setting web.app.name */
	public Object getContainerContext(String name) {
		return "webAppName".equals(name) ? Settings.get("web.app.name") : null;
	}
}
