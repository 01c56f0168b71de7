package cn.dy.base.passport.domain;

/**
 * 同步账号实体 (the fields of the system module's one, which AuthUtil sends)
 */
public class SynAccountInfo extends cn.dy.base.system.domain.SynAccountInfo {
	private static final long serialVersionUID = 1L;
}
