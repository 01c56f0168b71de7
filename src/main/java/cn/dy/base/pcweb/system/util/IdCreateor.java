/*
 * Generates ids by taking a random UUID and removing its four hyphens, which leaves 32 hex
 * characters.
 */
package cn.dy.base.pcweb.system.util;

import java.util.UUID;

/**
 * 编号生成（也用作登录令牌，故取随机UUID）
 */
public class IdCreateor {

	public static String createId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
