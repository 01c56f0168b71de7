/*
 * Implements the staff service by forwarding each call to the shared LoginControll instance, or to
 * OpeLogImp for operation logs. The first call of any of them goes through create(), which starts
 * the session thread and its reload, and check waits until that reload has finished.
 */
package cn.dy.base.pcweb.system.imp;

import cn.dy.base.pcweb.system.pojo.OpeLog;
import cn.dy.base.pcweb.system.pojo.SeatInfo;
import cn.dy.base.pcweb.system.service.StaffService;
import cn.dy.base.system.util.ConfigUtils;

/**
 * 员工接口实现<br/>
 * <br/>
 * <br/>
 * 
 */
public class StaffServiceImp implements StaffService{

	@Override
	public SeatInfo login(String account, String pwd) {
		return LoginControll.create().login(account, pwd);
	}

	@Override
	public void logout(String token_id) {
		LoginControll.create().logout(token_id);
	}

	@Override
	public boolean check(String token_id) {
		return LoginControll.create().check(token_id);
	}

	@Override
	public void wirteLog(OpeLog opeLog) {
		OpeLogImp.wirteLog(opeLog);
	}

	@Override
	public void updatePwd(String account,String pwd,String newPwd) {
		LoginControll.create().updatePwd(account, pwd,newPwd);
	}

	public boolean updateNickName(String openId, String nickName) {
		return LoginControll.create().updateNickName(openId,nickName);
	}

	@Override
	public boolean addAccount(String account, String pwd, String name,String merchantId) {
		return LoginControll.create().addAccount(account,pwd,name,merchantId);
	}

	@Override
	public boolean delAccount(String account, String merchantId) {
		return LoginControll.create().delAccount(account, merchantId);
	}

	public boolean delAllAccount(String super_merchantId) {
		return LoginControll.create().delAllAccount(super_merchantId);
	}

	/**
	 * The caller gives no password here; the reset always writes the configured default password,
	 * hashed by LoginControll.resetPwd.
	 */
	@Override
	public boolean resetPwd(String account) {
		return LoginControll.create().resetPwd(account, ConfigUtils.getDefaultPassword());
	}

}
