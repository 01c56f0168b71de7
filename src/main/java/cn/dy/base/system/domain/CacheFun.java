/*
 * Serializable holder pairing a staff id and a function id with cached content and a token id;
 * toString prints all four fields, comma separated.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class CacheFun implements Serializable{
	public int staff_id;
	public String func_id;
	public String content;
	public String token_id;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("staff_id=").append(staff_id);
		sb.append(",func_id=").append(func_id);
		sb.append(",content=").append(content);
		sb.append(",token_id=").append(token_id);
		return sb.toString();
	}
	
}
