// Stand-in for the service-bus framework (written from its callers): the web context paths of the
// host and the token checkers registered for its web applications; the host lets a request under
// a web context path through only when the checker of web.app.name allows it.
package cn.dy.base.framework.esb.transport.adapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CharacterEncodingFilter {
	private static final List<String> contextPaths = new CopyOnWriteArrayList<String>();
	private static final Map<String, ICheckToken> checkers = Collections.synchronizedMap(new HashMap<String, ICheckToken>());

	/** the host's web context paths once it has started (the host fills this list) */
	public static List<String> getContextPaths() {
		return contextPaths;
	}

	public static void setCheckTokenImp(String webAppName, ICheckToken checkToken) {
		checkers.put(webAppName, checkToken);
	}

	/** read by the host */
	public static ICheckToken getCheckTokenImp(String webAppName) {
		return checkers.get(webAppName);
	}

	/** the host asks the ICheckToken alone: nothing to keep */
	public static void setCheckServiceName(String contextPath, String service, String method) {
	}
}
