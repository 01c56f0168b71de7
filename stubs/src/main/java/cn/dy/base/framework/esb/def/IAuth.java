// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.def;

import java.util.List;
import java.util.Map;

public interface IAuth {
	String getTokenName();

	void setContext(Map<String, String> context);

	List<String> getAuth(String token);

	boolean check(List<String> auth, String token);
}
