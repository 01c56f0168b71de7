// Stand-in of a remote server (not the framework, not the project): the member node that
// MemberServiceImp.test calls as service memberService, method test, parameter id. Served by the
// host under the name memberService (setting service.memberService).
package cn.dy.base.framework.host;

import java.util.HashMap;
import java.util.Map;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.RepMessage;

public class MemberNodeStandIn {
	/** response_code "0" and content {"id": id} */
	@ESBAnnotation(names = { "id" }, req_login = false)
	public RepMessage test(String id) {
		RepMessage repMessage = new RepMessage();
		repMessage.setResponse_code("0");
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("id", id);
		repMessage.setContent(content);
		return repMessage;
	}
}
