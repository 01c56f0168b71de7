/*
 * Token authentication hook that names 'token_id' as the token parameter and accepts a request
 * while LoginControl reports that id unexpired.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.esb.def.IAuth;
import cn.dy.base.system.SystemModule;

import java.util.List;
import java.util.Map;

public class Authentication implements IAuth {

    public String getTokenName() {
        return "token_id";
    }

    public void setContext(Map<String, String> context) {

    }

    public List<String> getAuth(String id) {
        return null;
    }

    public boolean check(List<String> auth, String id) {
        // The auth list is ignored, and getAuth supplies none; only login expiry decides.
        return !SystemModule.loginControl.isExpired(id);
    }

}
