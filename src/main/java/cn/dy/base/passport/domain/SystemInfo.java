/*
 * Serializable type for an attached system, holding nothing but its serial version id.
 */
package cn.dy.base.passport.domain;

import java.io.Serializable;

/**
 * 认证中心接入系统信息
 */
public class SystemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
