/*
 * Records, per account, a repeated-error count and the time of the last login error.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

/**
 * 登录错误记录
 */
public class LoginError implements Serializable {
	private static final long serialVersionUID = 1L;
	public String account;
	public int repeat_error_times;
	public long last_error_time;
}
