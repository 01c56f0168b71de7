/*
 * Adapts the shared login registry to the service bus authentication interface: the bus reads the
 * token under the name token_id, and check accepts a token only when LoginControll considers it a
 * live session.
 */
package cn.dy.base.pcweb.system.imp;

import cn.dy.base.framework.esb.def.IAuth;

import java.util.List;
import java.util.Map;

/**
 * 接口授权认证<br/>
 * 		<br/>
 * 
 */
public class Authentication implements IAuth {
	
	public String getTokenName() {
		return "token_id";
	}

	public void setContext(Map<String, String> context) {
	}

	public List<String> getAuth(String token) {
		return null;
	}

	public boolean check(List<String> auth, String token) {
		return LoginControll.create().check(token); 
	}
}
