/*
 * Keeps one in-memory map from username to consecutive login errors, shared by all callers through
 * create(). addLoginErr increments and returns the count, and addLoginSucc drops it.
 * removeExpireErr clears entries idle for an hour, scanning at most once every five minutes.
 */
package cn.dy.base.system.support;

import cn.dy.base.system.domain.LoginError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录错误的管理器
 *
 */
public class LoginErrManager {
	static LoginErrManager instance;
	Map<String,LoginError> map;
	private LoginErrManager(){
		map = new ConcurrentHashMap<String,LoginError>();
	}
	public synchronized static LoginErrManager create(){
		if(instance==null){
			instance = new LoginErrManager();
		}
		return instance;
	}
	
	private long last_time=0;//最后检查时间
	/**
	 * For example, in a scan at 10:00 an entry whose last error was at 9:00 is removed. Exceptions
	 * during the scan are ignored.
	 */
	public void removeExpireErr(){
		try{
			long nowTime = System.currentTimeMillis();
			if(nowTime-last_time>=5*60*1000){
				last_time = nowTime;
				Object[] keys = map.keySet().toArray();
				for(Object key:keys){
					LoginError loginError = map.get(key);
					if((nowTime - loginError.last_error_time)>=60*60*1000){//超过一个小时了,清除错误记录
						map.remove(key);
					}
				}
			}
		}catch(Exception ex){}
	}
	//移除登录错误
	public void addLoginSucc(String account){
		if(account != null){
			map.remove(account);
		}
	}
	
	//添加登录错误
	public synchronized int addLoginErr(String account){
		if(account!=null){
			LoginError loginError = map.get(account);
			if(loginError==null){
				loginError = new LoginError();
				loginError.account=account;
				loginError.repeat_error_times=0;
			}
			loginError.last_error_time = System.currentTimeMillis();
			loginError.repeat_error_times++;
			map.put(account, loginError);
			return loginError.repeat_error_times;
		}else{
			return 0;
		}
	}
}
