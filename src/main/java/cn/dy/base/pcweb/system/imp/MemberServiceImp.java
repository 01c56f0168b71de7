/*
 * Implements the member service for member profiles and delivery addresses. Every method returns a
 * RepMessage with response_code "0" on success, or "-1" with a description, the exception text and
 * a log entry on failure. Reads go through MemberDao, and writes go through a new DBExecuteUtil
 * per call. Adding and updating an address run inside a session, so clearing the default flag and
 * the write itself are committed or rolled back together.
 */
package cn.dy.base.pcweb.system.imp;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.call.imp.JsonServiceProxy;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.pcweb.system.dao.MemberDao;
import cn.dy.base.pcweb.system.pojo.MemberAddress;
import cn.dy.base.pcweb.system.pojo.MemberInfo;
import cn.dy.base.pcweb.system.service.MemberService;
import cn.dy.base.pcweb.system.util.IdCreateor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 会员接口实现<br/>
 * <br/>
 * <br/>
 * 
 */
public class MemberServiceImp implements MemberService{
	protected static Logger logger = LoggerFactory.getLogger(MemberServiceImp.class);
	
	/**
	 * Single DAO instance used for the read queries.
	 */
	private MemberDao theMemberDao = new MemberDao();
	
	/**
	 * Example: adding an address with is_first 1 first sets is_first to 0 on every address of that
	 * open_id, then inserts the new address as the only default.
	 */
	@Override
	public RepMessage addMemberAddr(MemberAddress memberAddress) {
		RepMessage repMessage = new RepMessage();
		DBExecuteUtil db = new DBExecuteUtil();
		db.startSession();
		try{
			//如果新增加的地址是默认地址，则需要更新所有地址的为非默认地址
			if(memberAddress.getIs_first()==1){
				String sql=" update wx_member_addr set is_first=0 where open_id=:open_id ";
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("open_id", memberAddress.getOpen_id());
				db.executeSql(sql, params);
			}
				memberAddress.setId(IdCreateor.createId());//生成id
				int i = db.insert(memberAddress, "wx_member_addr");
				// A zero insert count is turned into an exception so the rollback also undoes the
				// default-flag reset.
				if(i==0){
					throw new Exception("插入会员收货地址失败");
				}
				repMessage.setResponse_code("0");//返回响应信息
				db.commit();
		}
		catch(Exception e){
			db.rollback();
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("新增会员收货地址失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("新增会员收货地址失败",e);
		}
		return repMessage;
	}

	/**
	 * Gives one member row per open_id: if the lookup succeeds and finds a member, that lookup
	 * response is returned unchanged. getMemberInfo catches its own errors, so when the lookup
	 * fails its code is "-1" and the code falls through to an insert.
	 */
	@Override
	public RepMessage addMemberInfo(MemberInfo memberInfo) {
		RepMessage repMessage = new RepMessage();
		DBExecuteUtil db = new DBExecuteUtil();
		try{
				//首先调用查询会员信息方法，查询微信openid是否存在
				repMessage = this.getMemberInfo(memberInfo.getOpen_id());
				if(repMessage.getResponse_code().equals("0")&&repMessage.getContent().get("memberinfo")!=null){
					return repMessage;//存在直接返回会员信息
				}
				repMessage = new RepMessage();
				
				memberInfo.setCard_no(IdCreateor.createId());//生成会员卡号
				// Timestamps are stored as text to the millisecond.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//设置日期格式
				memberInfo.setCreate_time(sdf.format(new Date()));
				memberInfo.setUpdate_time(sdf.format(new Date()));
				int i = db.insert(memberInfo, "wx_member_info");
				if(i==0){
					throw new Exception("插入会员信息失败");
				}
				repMessage.setResponse_code("0");//返回响应信息
		}
		catch(Exception e){
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("新增会员信息失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("新增会员信息失败",e);
		}
		return repMessage;
	}

	/**
	 * Updates by address id; if no row matches, the exception rolls back the reset of the default
	 * flags, so the old default remains.
	 */
	@Override
	public RepMessage updateMemberAddr(MemberAddress memberAddress) {
		RepMessage repMessage = new RepMessage();
		DBExecuteUtil db = new DBExecuteUtil();
		db.startSession();
		try{
			//如果修改后的地址是默认地址，则需要更新所有地址的为非默认地址
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("open_id", memberAddress.getOpen_id());
			if(memberAddress.getIs_first()==1){
				db.executeSql(" update wx_member_addr set is_first=0 where open_id=:open_id ", params);
			}
			params.put("id", memberAddress.getId());
			params.put("is_first", memberAddress.getIs_first());
			params.put("address", memberAddress.getAddress());
			if(db.executeSql(" update wx_member_addr set is_first=:is_first,address=:address where id=:id ", params)==0){
				throw new Exception("修改会员收货地址失败");
			}
			repMessage.setResponse_code("0");//返回响应信息
			db.commit();
		}
		catch(Exception e){
			db.rollback();
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("修改会员收货地址失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("修改会员收货地址失败",e);
		}
		return repMessage;
	}

	/**
	 * Overwrites every listed field for the open_id; the update count is ignored, so a missing
	 * member still reports success.
	 */
	@Override
	public RepMessage updateMemberInfo(MemberInfo memberInfo) {
		RepMessage repMessage = new RepMessage();
		DBExecuteUtil db = new DBExecuteUtil();
		try{
			String sql=" update wx_member_info set name=:name,mobile_no=:mobile_no,pwd=:pwd,update_time=:update_time,birthday=:birthday where open_id=:open_id ";
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("open_id", memberInfo.getOpen_id());
			params.put("name", memberInfo.getName());
			params.put("mobile_no", memberInfo.getMobile_no());
			params.put("pwd", memberInfo.getPwd());
			params.put("birthday", memberInfo.getBirthday());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//设置日期格式
			params.put("update_time", sdf.format(new Date()));
			db.executeSql(sql, params);
			repMessage.setResponse_code("0");//返回响应信息
		}
		catch(Exception e){
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("修改修改会员资料失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("修改修改会员资料失败",e);
		}
		return repMessage;
	}
	
	/**
	 * The address list is returned under the content key "list".
	 */
	@Override
	public RepMessage getMemberAddr(String openId) {
		RepMessage repMessage = new RepMessage();
		try{
			Map<String,Object> content = new HashMap<String,Object>();
			content.put("list", theMemberDao.getMemberAddrList(openId));
			
			
			repMessage.setContent(content);
			
			
			
			repMessage.setResponse_code("0");//返回响应信息
		}
		catch(Exception e){
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("查询会员地址失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("查询会员地址失败",e);
		}
		return repMessage;
	}

	/**
	 * The DAO result goes under "memberinfo"; addMemberInfo treats a null value there as "no
	 * member yet".
	 */
	@Override
	public RepMessage getMemberInfo(String openId) {
		RepMessage repMessage = new RepMessage();
		try{
			Map<String,Object> content = new HashMap<String,Object>();
			content.put("memberinfo", theMemberDao.getMemberInfo(openId));
			
			repMessage.setContent(content);
			
			repMessage.setResponse_code("0");//返回响应信息
		}
		catch(Exception e){
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("查询会员资料失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("查询会员资料失败",e);
		}
		return repMessage;
	}

	/**
	 * Calls the remote memberService "test" operation with the open id as parameter "id" and
	 * returns the remote response as is.
	 */
	@Override
	public RepMessage test(String openId) {
		RepMessage repMessage = new RepMessage();
		try{
			JsonServiceProxy<RepMessage> service = new JsonServiceProxy<RepMessage>("memberService", "203.0.113.10:8796",RepMessage.class);
			service.setParam("id", openId);
			
			
			repMessage = service.call("test");
		}
		catch(Exception e){
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("远程测试方法调用失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("远程测试方法调用失败",e);
		}
		return repMessage;
	}

	/**
	 * Reports success even when no row had that id.
	 */
	@Override
	public RepMessage deleteMemberAddr(String id) {
		RepMessage repMessage = new RepMessage();
		DBExecuteUtil db = new DBExecuteUtil();
		try{
			String sql=" delete from wx_member_addr where id=:id ";
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("id", id);
			db.executeSql(sql, params);
			repMessage.setResponse_code("0");//返回响应信息
		}
		catch(Exception e){
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("删除会员地址失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("删除会员地址失败",e);
		}
		return repMessage;
	}
}
