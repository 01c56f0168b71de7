/*
 * Serializable account type that declares nothing beyond its serial version id.
 */
package cn.dy.base.passport.domain;

import java.io.Serializable;

/**
 * 认证中心账号信息
 */
public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
