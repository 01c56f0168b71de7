/*
 * Serializable login-result type that declares no fields except its serial version id.
 */
package cn.dy.base.passport.domain;

import java.io.Serializable;

/**
 * 认证中心登录结果
 */
public class LoginResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
