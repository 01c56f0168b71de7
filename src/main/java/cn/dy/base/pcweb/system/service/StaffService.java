package cn.dy.base.pcweb.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.pcweb.system.pojo.OpeLog;
import cn.dy.base.pcweb.system.pojo.SeatInfo;

/**
 * 员工接口
 */
public interface StaffService {

	/** 登录 */
	@ESBAnnotation(names = {"account", "pwd"}, req_login = false)
	SeatInfo login(String account, String pwd);

	/** 退出 */
	@ESBAnnotation(names = {"token_id"}, req_login = false)
	void logout(String token_id);

	/** 校验令牌 */
	@ESBAnnotation(names = {"token_id"}, req_login = false)
	boolean check(String token_id);

	/** 记录操作日志 */
	@ESBAnnotation(names = {"opeLog"})
	void wirteLog(OpeLog opeLog);

	/** 修改密码 */
	@ESBAnnotation(names = {"account", "pwd", "newPwd"})
	void updatePwd(String account, String pwd, String newPwd);

	/** 增加帐号 */
	@ESBAnnotation(names = {"account", "pwd", "name", "merchantId"})
	boolean addAccount(String account, String pwd, String name, String merchantId);

	/** 删除帐号 */
	@ESBAnnotation(names = {"account", "merchantId"})
	boolean delAccount(String account, String merchantId);

	/** 重置密码 */
	@ESBAnnotation(names = {"account"})
	boolean resetPwd(String account);
}
