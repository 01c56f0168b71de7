// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.def;

import java.util.List;
import java.util.Map;

public interface IModuleContext {
	/** a value of the current call's context, null when absent */
	String getContextByName(String name);

	String getModuleName();

	Map<String, String> getReqContext();

	List<FileAttach> getAttachs();

	boolean containerStarted();

	Object getContainerContext(String name);
}
