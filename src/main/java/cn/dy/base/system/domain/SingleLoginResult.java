/*
 * Serializable result of a single login: token, staff and corp ids and accounts, nickname, corp
 * names, login method, and a user id held as a String.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class SingleLoginResult implements Serializable{
	public String token_id;
    public int staff_id;
    public int corp_id;
    public String staff_account;
    public String corp_account;
    public String staff_nickname;
    public String corp_name;
    public String corp_short_name;
    public String login_method;
    public String user_id;
}
