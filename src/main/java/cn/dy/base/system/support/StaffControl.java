/*
 * Manages operator accounts in the database: it creates, updates, activates, deactivates and reads
 * them, along with their roles and directly granted function rights, and it changes passwords.
 * Writes run inside a Spring TransactionTemplate, so the staff row, role links and authority links
 * change together. Create, update and password change each end by writing an operation log entry
 * whose actor ids come from SystemModule.context. Reads use the DAOs or SQL run through
 * DBExecuteUtil. activeStaff and cancelStaff reuse updateStaff, and modifyStaffPassword decrypts
 * with the private half of the key pair whose public half getRSAPublicKey publishes.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.util.encryption.RSAUtil;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.dao.AuthorityDao;
import cn.dy.base.system.dao.FunctionDao;
import cn.dy.base.system.dao.StaffDao;
import cn.dy.base.system.domain.Function;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.domain.RSAPublicKey;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.domain.StaffExt;
import cn.dy.base.system.service.StaffService;
import cn.dy.base.system.util.AuthUtil;
import cn.dy.base.system.util.ConfigUtils;
import cn.dy.base.system.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * @ClassName: StaffControl
 * @Description: 操作员帐号
 */
public class StaffControl implements StaffService {
	protected static Logger logger = LoggerFactory.getLogger(StaffControl.class);
	/**
	 * Wraps the writes so that the staff row, role links and authority links are committed or
	 * rolled back as one unit.
	 */
	private TransactionTemplate transactionTemplate;
	private StaffDao staffDao;
	private AuthorityDao authorityDao;
	private FunctionDao functionDao;
	public StaffControl(){
		// The transaction manager and all three DAOs are built on the single DataSource taken from
		// this pool.
		DBConnectPool pool = DBConnectPool.create();
		DataSource dataSource=pool.getDataSource();
		DataSourceTransactionManager tm = new DataSourceTransactionManager(dataSource);
		transactionTemplate = new TransactionTemplate(tm);
		staffDao = new StaffDao(dataSource);
		authorityDao = new AuthorityDao(dataSource);
		functionDao = new FunctionDao(dataSource);
	}

	public RSAPublicKey getRSAPublicKey() {
		RSAPublicKey publicKey = new RSAPublicKey();
		// The modulus and public exponent are sent as lowercase hex strings, so a client can
		// rebuild the public key and encrypt the values that modifyStaffPassword later decrypts
		// with decryptFromHex.
		publicKey.setModulus(((java.security.interfaces.RSAPublicKey) Tools.getRSAKeyPair().getPublic()).getModulus().toString(16));
		publicKey.setPublicExponent(((java.security.interfaces.RSAPublicKey) Tools.getRSAKeyPair().getPublic()).getPublicExponent().toString(16));
		return publicKey;
	}

	/**
	 * @Override 创建操作员（操作员，操作员拥有的角色，操作员直接拥有的功能权限）
	 */
	public long createNewStaff(Staff staff, long[] roles, String[] functions) {
		return transactionTemplate.execute(new TransactionCallback<Long>() {
			public Long doInTransaction(TransactionStatus status) {
				// The id is taken before the insert so that the staff object, the role links and
				// the authority links all use the same key.
				long id = staffDao.getUniqueId();
				// 新增operator记录
				staff.setId(id);
				staff.setCreate_date(new Date());
				// A new account starts with its password-update date equal to its creation date.
				staff.setPwd_update_date(staff.getCreate_date());
				staffDao.addStaff(staff);
				// 密码处理
				if (StringUtils.isEmpty(staff.getPassword())) {
					// initStaffPassword opens its own TransactionTemplate block. Under Spring's
					// default REQUIRED propagation it joins this outer transaction, so a rollback
					// here also undoes the default password.
					initStaffPassword(id);
				} else {
					staffDao.updatePassword(id, staff.getPassword(), staff.getCreate_date());
				}
				// 操作员拥有的角色
				authorityDao.removeStaffRole(staff.getId());
				if (roles != null && roles.length > 0) {
					for (long role_id : roles) {
						authorityDao.addStaffRole(staff.getId(), role_id);
					}
				}
				// 操作员直接拥有的权限
				authorityDao.removeStaffAuthorities(staff.getId());
				if (functions != null && functions.length > 0) {
					for (String func_id : functions) {
						// Unlike updateStaff, this loop inserts every element as it is, including
						// empty ids.
						authorityDao.addStaffAuthority(staff.getId(), func_id);
					}
				}
				//记录日志
				OperationControl operationControl = new OperationControl();
				Operation operation = new Operation();
				if(SystemModule.context != null){
					try{
						// A missing or non-numeric context value throws inside parseInt. The empty
						// catch swallows it, so the log is still written and keeps whatever id
						// value the Operation already held.
						if(operation.staff_id == 0)
							operation.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
						if(operation.corp_id == 0)
							operation.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					}catch(Exception e){
					}
				}
				operation.module = "cn.dy.base.system";
				operation.child_module = "cn.dy.base.system.Staff";
				operation.operation_name = "创建帐号";
				operation.operation_obj = "帐号";
				// The content records the acting operator and the created account, for example
				// "操作员[5]创建企业[12.Acme]帐号[301.ops]" for actor 5 creating account 301 named ops in
				// corporation 12.
				operation.operate_content = "操作员[" + operation.staff_id + "]创建企业[" + staff.getCorp_id() + "." + staff.getCorp_name() + "]帐号["
				+ staff.getId() + "." + staff.getAccount() + "]";
				operationControl.writeOperationLog(operation);
				return id;
			}
		});
	}

	/**
	 * @Override 删除操作员
	 */
	public void deleteStaff(long staff_id) {
		// Only staffDao.deleteStaff is called here. Roles and authorities are not removed in this
		// method.
		staffDao.deleteStaff(staff_id);
	}

	/**
	 * @Override 获取操作员所有的权限ID
	 */
	public List<String> getStaffAuthorities(long staff_id) {
		return authorityDao.getStaffAuthorities(staff_id);
	}
	/**
	 * 获取操作员所有的权限ID
	 */
	public List<String> getStaffAuthorities1(String staff_id) {
		return authorityDao.getStaffAuthorities1(staff_id);
	}

	/**
	 * @Override 获取操作员拥有的系统菜单列表
	 */
	public List<Function> getStaffMenus(long staff_id) {
		List<Function> menus = new ArrayList<Function>();
		// The "nobutton" entry is a filter handed to FunctionDao. The menu keeps that query's
		// order and drops any function whose id is not among the staff's authority ids.
		List<Function> functions = functionDao.queryFunction(Collections.singletonMap("nobutton", "nobutton"));
		List<String> authorities = getStaffAuthorities(staff_id);
		for (Function func : functions) {
			// List.contains scans the list linearly, so the cost grows with functions ×
			// authorities.
			if (authorities.contains(func.getId())) {
				menus.add(func);
			}
		}
		return menus;
	}
	/**
	 * @Override 获取操作员拥有的系统菜单列表
	 */
	public List<Function> getStaffMenus1(String staff_id) {
		List<Function> menus = new ArrayList<Function>();
		List<Function> functions = functionDao.queryFunction(Collections.singletonMap("nobutton", "nobutton"));
		// Same filtering as getStaffMenus, but the authority ids come from the String-keyed
		// getStaffAuthorities1.
		List<String> authorities = getStaffAuthorities1(staff_id);
		for (Function func : functions) {
			if (authorities.contains(func.getId())) {
				menus.add(func);
			}
		}
		return menus;
	}
	/**
	 * @Override 获取操作员拥有的角色
	 */
	public List<Long> getStaffRoles(long staff_id) {
		return authorityDao.getStaffRoles(staff_id);
	}

	/**
	 * @Override 获取操作员详细信息(出于界面显示安全，所以不返回密码字段)
	 */
	public Staff getStaff(long staff_id) {
		Staff staff = staffDao.getStaff(staff_id);
		if (staff != null) {
			// The password is cleared only on the returned copy, and a missing account still
			// returns null.
			staff.setPassword(null);
		}
		return staff;
	}
	/**
	 * 获取操作员详细信息(用于修改)
	 */
	public StaffExt getStaffDetailExt(long staff_id) {
		DBExecuteUtil db = new DBExecuteUtil();
		String sql = "SELECT a.id, a.corp_id, b.account corp_account, b.name corp_name,a.password,b.short_name corp_short_name, a.account, a.password, a.nickname, a.pwd_update_date, a.sts, a.create_date,a.signature,b.call_out_nbr,a.contact_nbr,a.id_key,a.syn_time FROM sm_staff_info a, sm_corporation_info b WHERE a.corp_id = b.id and a.id=:id";
		Map<String, Object> nameParam = new HashMap<String, Object>();
		nameParam.put("id", staff_id);
		// The same id parameter map is reused by all four queries in this method.
		Staff staff = db.queryObject(sql, nameParam,Staff.class);
		sql = "select id usr_id,name usr_name from ecc_contact_info where staff_id=:id";
		 Staff otherStaff = db.queryObject(sql, nameParam,Staff.class);
		
		// The contact fields are copied only when an ecc_contact_info row exists for this staff.
		// Otherwise usr_id and usr_name stay as they were loaded.
		if(otherStaff != null){
		staff.setUsr_id(otherStaff.getUsr_id());
		staff.setUsr_name(otherStaff.getUsr_name());
		}
		sql = "select distinct role_id from sm_staff_role where staff_id=:id";
		List<Staff> staffs = db.queryList(sql, nameParam, Staff.class);
		StaffExt staffExt = new StaffExt();
		staffExt.call_out_nbr = staff.getCall_out_nbr();
		staffExt.account = staff.getAccount();
		staffExt.corp_account = staff.getCorp_account();
		staffExt.corp_id = staff.getCorp_id();
		staffExt.corp_name = staff.getCorp_name();
		staffExt.corp_short_name = staff.getCorp_short_name();
		staffExt.create_date = staff.getCreate_date();
		staffExt.id = staff.getId();
		staffExt.lock_time = staff.getLock_time();
		staffExt.nickname = staff.getNickname();
		staffExt.password = staff.getPassword();
		staffExt.pwd_update_date = staff.getPwd_update_date();
		staffExt.signature = staff.getSignature();
		staffExt.sts = staff.getSts();
		staffExt.usr_id = staff.getUsr_id();
		staffExt.usr_name = staff.getUsr_name();
		staffExt.contact_nbr = staff.getContact_nbr();
		staffExt.syn_time = staff.getSyn_time();
		staffExt.id_key = staff.getId_key();
		// The three list fields start as empty strings, so an account with no roles or rights
		// returns "" rather than null.
		staffExt.role_id = "";
		staffExt.right_id = "";
		staffExt.right_name = "";
		if(staffs != null){
		for(Staff child : staffs){
			// A role_id of 0 is skipped. Every kept id is followed by "#", so roles 3 and 7 become
			// "3#7#".
			if(child.getRole_id() == 0){
				continue;
			}
			staffExt.role_id += Long.toString(child.getRole_id());
			staffExt.role_id += "#";
		}
		}
		// Only active functions (STS=1) granted directly to the staff (object_type=1) are
		// included. Role-derived rights are not.
		sql = "SELECT DISTINCT a.FUNC_ID right_id,b.name right_name FROM sm_authority_list a,sm_function_info b WHERE a.FUNC_ID=b.ID AND b.STS=1 AND a.object_type=1 AND a.object_id=:id";
		List<StaffExt> rights = db.queryList(sql, nameParam, StaffExt.class);
		if(rights != null && rights.size() > 0){
			for(StaffExt right : rights){
				if(StringUtils.isEmpty(right.right_id)){
					continue;
				}
				staffExt.right_id += right.right_id;
				staffExt.right_id += "#";
				// Ids and names are appended in step, so rights F1 "Add" and F2 "Edit" give
				// right_id "F1#F2#" and right_name "Add||Edit||". Rows with an empty id are
				// skipped in both lists.
				staffExt.right_name += right.right_name;
				staffExt.right_name += "||";
			}
		}
		return staffExt;
	}
	/**
	 * @Override 获取操作员详细信息
	 */
	public Staff getStaffDetail(long staff_id) {
		DBExecuteUtil db = new DBExecuteUtil();
		// Unlike getStaff, this query returns the stored password, which updateStaff relies on for
		// its comparison.
		String sql = "SELECT a.id, a.corp_id, b.account corp_account, b.name corp_name,a.password,b.short_name corp_short_name, a.account, a.password, a.nickname, a.pwd_update_date, a.sts, a.create_date,a.signature,b.call_out_nbr,a.contact_nbr,a.id_key,a.syn_time FROM sm_staff_info a, sm_corporation_info b WHERE a.corp_id = b.id and a.id=:id";
		Map<String, Object> nameParam = new HashMap<String, Object>();
		nameParam.put("id", staff_id);
		Staff staff = db.queryObject(sql, nameParam,Staff.class);
		sql = "select id usr_id,name usr_name from ecc_contact_info where staff_id=:id";
		 Staff otherStaff = db.queryObject(sql, nameParam,Staff.class);
		
		if(otherStaff != null){
		staff.setUsr_id(otherStaff.getUsr_id());
		staff.setUsr_name(otherStaff.getUsr_name());
		}
		return staff;
	}

	/**
	 * @Override 操作员权限（检查操作员是否拥有指定的权限）
	 */
	public boolean hasAuthority(long staff_id, String func_id) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("staff_id", String.valueOf(staff_id));
		// String.valueOf turns a null func_id into the text "null" before it reaches the query.
		fields.put("func_id", String.valueOf(func_id));
		List<String> list = authorityDao.queryAuthority(fields);
		// Any matching row, whether one or several, counts as having the authority.
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @Override 操作员角色
	 */
	public boolean isRole(long staff_id, long role_id) {
		return authorityDao.getStaffRole(staff_id, role_id);
	}

	/**
	 * 操作员统计
	 */
	public long countOfStaff(Map<String, String> fields) {
		return staffDao.countOfStaff(fields);
	}

	/**
	 * @Override 操作员查询
	 */
	public Page<Staff> queryStaff(final Map<String, String> fields) {
		return transactionTemplate.execute(new TransactionCallback<Page<Staff>>() {
			public Page<Staff> doInTransaction(TransactionStatus status) {
				Page<Staff> page = new Page<Staff>();
				// The count and the page of records are read in one transaction from the same
				// fields map, so the total describes the same filter as the records.
				page.setTotal_count(countOfStaff(fields));
				page.setRecords(staffDao.queryStaff(fields));
				return page;
			}
		});
	}

	/**
	 * @Override 激活操作员帐号
	 */
	public void activeStaff(long staff_id) {
		// getStaffDetail includes the stored password, so updateStaff finds it equal to the old
		// one and calls staffDao.updateStaff with true.
		Staff staff = getStaffDetail(staff_id);
		if (staff == null) {
			throw new ServiceBusinessException("不存在该帐号[" + staff_id + "]", "");
		}
		staff.setSts("Y");
		DBExecuteUtil db = new DBExecuteUtil();
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("staff_id", staff_id);
		// The current roles and direct functions are read back and passed to updateStaff, which
		// deletes and re-inserts them. The net effect is that only sts changes.
		List<Long> roles = db.queryList("select role_id from sm_staff_role where staff_id=:staff_id", params,Long.class);
		long roleIds[] = new long[roles.size()];
		for(int i =0;i<roles.size();i++){
			roleIds[i] = roles.get(i);
		}
		List<String> funs = db.queryList("select func_id from sm_authority_list where object_id=:staff_id and object_type=1", params, String.class);
		// The master account arguments are null, so AuthUtil.synAccount receives nulls for both.
		updateStaff(staff, roleIds, funs.toArray(new String[0]),null, null);
	}
	/**
	 * @Override 失效操作员帐号
	 */
	public void cancelStaff(long staff_id) {
		Staff staff = getStaffDetail(staff_id);
		if (staff == null) {
			throw new ServiceBusinessException("不存在该帐号[" + staff_id + "]", "");
		}
		// Mirrors activeStaff but sets sts to "N". The roles and direct rights are rewritten
		// unchanged.
		staff.setSts("N");
		DBExecuteUtil db = new DBExecuteUtil();
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("staff_id", staff_id);
		List<Long> roles = db.queryList("select role_id from sm_staff_role where staff_id=:staff_id", params,Long.class);
		long roleIds[] = new long[roles.size()];
		for(int i =0;i<roles.size();i++){
			roleIds[i] = roles.get(i);
		}
		List<String> funs = db.queryList("select func_id from sm_authority_list where object_id=:staff_id and object_type=1", params, String.class);
		updateStaff(staff, roleIds, funs.toArray(new String[0]),null, null);
	}
	/**
	 * @Override 修改操作员
	 */
	public void updateStaff(final Staff staff, final long[] roles, final String[] functions,final String masterAccount, final String masterAccountPwd) {
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// The old record is read before anything is written, so oldChildAccount below
				// reflects the account name and corporation as they were before this update.
				Staff old_staff = getStaffDetail(staff.getId());
				if (old_staff == null) {
					throw new ServiceBusinessException("不存在该帐号[" + staff.getId() + "." + staff.getAccount() + "]", "");
				}
				
				// 修改operator记录
				staff.setPwd_update_date(new Date());
				staff.setLock_time(null);
				// The flag passed to staffDao.updateStaff is true only when the incoming password
				// equals the stored value exactly. A null stored password always gives false.
				if (old_staff.getPassword() != null && old_staff.getPassword().equals(staff.getPassword())) {
					staffDao.updateStaff(staff, true);
				} else {
					staffDao.updateStaff(staff, false);
				}
				// 操作员拥有的角色
				authorityDao.removeStaffRole(staff.getId());
				if (roles != null && roles.length > 0) {
					for (long role_id : roles) {
						authorityDao.addStaffRole(staff.getId(), role_id);
					}
				}
				// 操作员直接拥有的权限
				authorityDao.removeStaffAuthorities(staff.getId());
				if (functions != null && functions.length > 0) {
					for (String func_id : functions) {
						// Empty function ids are skipped here, so a blank entry in the array does
						// not create an authority row.
						if(StringUtils.isEmpty(func_id))
							continue;
						authorityDao.addStaffAuthority(staff.getId(), func_id);
					}
				}
				//控制台账号操作
				String oldChildAccount = old_staff.getAccount() + "@" + old_staff.getCorp_id();
				// Because this runs inside the transaction callback, an exception from synAccount
				// rolls back the staff, role and authority changes made above.
				AuthUtil.create().synAccount(staff, masterAccount, masterAccountPwd,oldChildAccount);
				//记录日志
				OperationControl operationControl = new OperationControl();
				Operation operation = new Operation();
				if(SystemModule.context != null){
					try{
						if(operation.staff_id == 0)
							operation.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
						if(operation.corp_id == 0)
							operation.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					}catch(Exception e){
					}
				}
				operation.module = "cn.dy.base.system";
				operation.child_module = "cn.dy.base.system.Staff";
				operation.operation_name = "修改帐号";
				operation.operation_obj = "帐号";
				operation.operate_content = "操作员[" + operation.staff_id + "]修改企业[" + staff.getCorp_id() + "." + staff.getCorp_name() + "]帐号["
				+ staff.getId() + "." + staff.getAccount() + "]";
				operationControl.writeOperationLog(operation);
			}
		});
	}

	/**
	 * @Override 初始化帐号密码
	 */
	public void initStaffPassword(final long staff_id) {
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// The default password comes from ConfigUtils. A null date is passed here, unlike
				// the explicit dates used at creation and on password change.
				staffDao.updatePassword(staff_id, ConfigUtils.getDefaultPassword(), null);
			}
		});
	}

	/**
	 * @Override 修改帐号密码
	 */
	public void modifyStaffPassword(final long staff_id, String password, String old_password) {
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// Both arguments are expected as hex-encoded RSA ciphertext that the private key
				// can decrypt.
				String decryptedPassword = RSAUtil.decryptFromHex(Tools.getRSAKeyPair().getPrivate(), password);
				String decryptedOldPassword = RSAUtil.decryptFromHex(Tools.getRSAKeyPair().getPrivate(), old_password);
				Staff staff = getStaffDetail(staff_id);
				// The stored password is compared, ignoring case, with the MD5 hex digest of the
				// decrypted old password, so uppercase and lowercase stored digests both match.
				if (StringUtils.equalsIgnoreCase(staff.getPassword(), DigestUtils.md5Hex(decryptedOldPassword))) {
					// The decrypted plaintext is handed to updatePassword together with the
					// current time as the new password-update date.
					staffDao.updatePassword(staff_id, decryptedPassword, new Date());
					//记录日志
					OperationControl operationControl = new OperationControl();
					Operation operation = new Operation();
					if(SystemModule.context != null){
						try{
							if(operation.staff_id == 0)
								operation.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
							if(operation.corp_id == 0)
								operation.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
						}catch(Exception e){
						}
					}
					operation.module = "cn.dy.base.system";
					operation.child_module = "cn.dy.base.system.Staff";
					operation.operation_name = "修改密码";
					operation.operation_obj = "帐号";
					operation.operate_content = "操作员[" + operation.staff_id + "]修改企业[" + staff.getCorp_id() + "." + staff.getCorp_name() + "]帐号["
					+ staff.getId() + "." + staff.getAccount() + "]密码";
					operationControl.writeOperationLog(operation);
				} else {
					// A wrong old password throws inside the callback, so nothing is written and
					// no log entry is made.
					throw new ServiceBusinessException("原始密码不正确", "原始密码不正确");
				}
			}
		});
	}
	
}
