/*
 * Manages roles, their function authorizations, role-to-staff listings and a role tree for the
 * role service. The constructor takes one DataSource and gives it to the transaction template and
 * to both DAOs. createNewRole, deleteRole, updateRole and setRoleFunction run inside
 * transactionTemplate.execute, so a runtime exception thrown in the callback rolls back the role
 * and authority changes made there. Each of these four builds an Operation from the staff and corp
 * ids in SystemModule.context and passes it to OperationControl.writeOperationLog. queryRoleUsr
 * joins two queries in code and then sorts the result rows.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.dao.AuthorityDao;
import cn.dy.base.system.dao.RoleDao;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.domain.Role;
import cn.dy.base.system.domain.StaffRoleExt;
import cn.dy.base.system.domain.ZTreeNode;
import cn.dy.base.system.service.RoleService;
import cn.dy.base.system.util.ConfigUtils;
import cn.dy.base.system.util.ZTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 角色管理
 */
public class RoleControl implements RoleService
{
	protected static Logger logger = LoggerFactory.getLogger(RoleControl.class);
	/**
	 * Built on the same DataSource that the DAOs receive, so the writes made inside its callbacks
	 * belong to one transaction.
	 */
	private TransactionTemplate transactionTemplate;
	private RoleDao roleDao;
	private AuthorityDao authorityDao;
	
	public RoleControl()
	{
		// The pool's DataSource is shared by the transaction manager and both DAOs.
		DBConnectPool pool = DBConnectPool.create();
		DataSource ds = pool.getDataSource();
		DataSourceTransactionManager tm = new DataSourceTransactionManager(ds);
		transactionTemplate = new TransactionTemplate(tm);
		roleDao = new RoleDao(ds);
		authorityDao = new AuthorityDao(ds);
	}
	
	/**
	 * 创建角色，role中ID不需要提供
	 * 
	 * @param role		角色
	 * @param functions	授权的功能列表
	 * @return			角色ID
	 */
	public long createNewRole(final Role role,final String[] functions)
	{
		return transactionTemplate.execute(new TransactionCallback<Long>()
		{
			@Override
			public Long doInTransaction(TransactionStatus status) 
			{
				// The duplicate-name check runs before any insert. The exception must be
				// unchecked, because doInTransaction declares none, so TransactionTemplate rolls
				// back.
				if(roleDao.checkRoleName(role) > 0)
					throw new ServiceBusinessException("该角色名称已存在","该角色名称已存在");
				
				// Any id the caller set on role is overwritten. The passed Role object is changed
				// in place and keeps the new id.
				long id = roleDao.getUniqueId();
				role.setId(id);
				roleDao.addRole(role);
				
				// A null or empty functions array creates the role with no authorities.
				if (functions != null && functions.length > 0)
				{
					for (String func_id : functions)
						authorityDao.addRoleAuthority(role.getId(), func_id);
				}
				Operation op = new Operation();
				OperationControl control = new OperationControl();
				op.module = "cn.dy.base.system";
				op.child_module = "cn.dy.base.system.Role";
				op.operation_obj = "角色";
				// If the context is null, or a value fails to parse, the ids keep whatever
				// Operation set them to. A failure on staff_id also skips corp_id.
				if(SystemModule.context != null)
				{
					try 
					{
						op.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
						op.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					}
					catch (Exception e) {
					}
				}
				op.operation_name = "创建角色";
				op.operate_content = "操作员[" + op.staff_id + "]创建角色[" + role.getName() + "]";
				control.writeOperationLog(op);
				// The id returned is the one taken from getUniqueId.
				return id;
			}
		});
	}
	
	/**
	 * 删除角色
	 * 
	 * @param role_id	角色ID
	 */
	public void deleteRole(final long role_id)
	{
		transactionTemplate.execute(new TransactionCallback<Long>()
		{
			@Override
			public Long doInTransaction(TransactionStatus status) 
			{
				Role role = roleDao.getRole(role_id);
				// An unknown role_id changes nothing and writes no log entry.
				if(role != null)
				{
					// Authorities are removed before the role row in the same transaction, so the
					// role never exists with a partial set of grants.
					authorityDao.removeRoleAuthorities(role_id);
					roleDao.deleteRole(role_id);
					Operation op = new Operation();
					OperationControl control = new OperationControl();
					op.module = "cn.dy.base.system";
					op.child_module = "cn.dy.base.system.Role";
					op.operation_obj = "角色";
					if(SystemModule.context != null)
					{
						try 
						{
							op.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
							op.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
						}
						catch (Exception e) {
						}
					}
					op.operation_name = "删除角色";
					op.operate_content = "操作员[" + op.staff_id + "]删除角色[" + role.getName() + "]";
					control.writeOperationLog(op);
				}
				// The return value is discarded, because deleteRole is void.
				return 0l;
			}
		});
	}

	/**
	 * 获取角色拥有的功能
	 * 
	 * @param role_id	角色ID
	 * @return			功能ID列表
	 */
	@Override
	public List<String> getRoleAuthorities(long role_id) 
	{
		return authorityDao.getRoleAuthorities(role_id);
	}

	/**
	 * 判断角色中是否有相应的功能
	 * 
	 * @param role_id	角色ID
	 * @param func_id	功能ID
	 * @return
	 * 			true：角色拥有该功能
	 * 			false：角色未拥有该功能
	 */
	@Override
	public boolean hasAuthority(long role_id, String func_id) 
	{
		Map<String,String> fields = new LinkedHashMap<String,String>();
		fields.put("role_id", String.valueOf(role_id));
		// With a null func_id, String.valueOf gives the text "null", and that is what gets
		// queried.
		fields.put("func_id", String.valueOf(func_id));
		List<String> list = this.authorityDao.queryAuthority(fields);
		// Any matching row counts as having the authority.
		if(list!=null && list.size()>0)
			return true;
		return false;
	}

	/**
	 * 统计角色数目
	 */
	@Override
	public long countOfRole(Map<String, String> fields) 
	{
		return roleDao.countOfRole(fields);
	}

	/**
	 * 获取指定角色信息
	 * @param role_id	角色ID
	 * @return  角色
	 */
	@Override
	public Role getRole(long role_id) 
	{
		return roleDao.getRole(role_id);
	}

	/**
	 * 查询角色对应的人员
	 * @param roleName		角色名称
	 * @param account		用户账号
	 * @return
	 * 			角色-部门-人员-工号-账号-人员类型
	 */
	@Override
	public List<List<String>> queryRoleUsr(String roleName, String account) 
	{
		// With no context, or an empty corp_id, the corp filter is left out and all corporations
		// are listed.
		String corpId = "";
		if(SystemModule.context != null)
			corpId = SystemModule.context.getContextByName("corp_id");
		//查询系统人员
		String sql = "select DISTINCT a.role_id,a.staff_id,b.account,c.name role_name from sm_staff_role a,sm_staff_info b,sm_role_info c where a.staff_id=b.id and b.sts='Y' and c.id=a.role_id ";
		if(!StringUtils.isEmpty(corpId))
			sql += "and b.corp_id=:corp_id ";
		if(roleName!=null && roleName.trim().length()>0)
		{
			// The term is wrapped for a contains match. For example, "adm" becomes "%adm%", while
			// "%adm" gets only the trailing "%".
			if(!roleName.startsWith("%"))
				roleName = "%" + roleName;
			if(!roleName.endsWith("%"))
				roleName += "%";
			sql += "and c.name like :roleName ";
		}
		if(account!=null&&account.trim().length()>0)
		{
			if(!account.startsWith("%"))
				account = "%" + account;
			if(!account.endsWith("%"))
				account += "%";
			sql += "and b.account like :account ";
		}
		sql += " order by c.name,b.account ";
		Map<String,Object> namedParameters = new HashMap<String,Object>();
		// All three parameters are put in the map even when their clause is not in the SQL.
		namedParameters.put("roleName", roleName);
		namedParameters.put("account", account);
		namedParameters.put("corp_id", corpId);
		DBExecuteUtil dbOpe = new DBExecuteUtil();
		List<StaffRoleExt> staffRoleExts = dbOpe.queryList(sql, namedParameters, StaffRoleExt.class);
		// An empty result returns an empty list instead of null.
		if(staffRoleExts==null || staffRoleExts.size()==0)
			return new ArrayList<List<String>>();
		// Fallback labels for user type codes "1" to "10". Codes 6 to 10 all map to the same
		// label.
		Map<String,String> nameMap = new HashMap<String, String>();
		nameMap.put("1", "企业员工");
		nameMap.put("2", "保安");
		nameMap.put("3", "物业");
		nameMap.put("4", "商户");
		nameMap.put("5", "访客");
		nameMap.put("6", "其它");
		nameMap.put("7", "其它");
		nameMap.put("8", "其它");
		nameMap.put("9", "其它");
		nameMap.put("10", "其它");
		// The contact query runs once per staff row, so a result of n staff rows costs n extra
		// queries.
		sql = "select a.name usr_name,a.code staff_code,a.usr_type usr_type_name,b.name dept_name from ecc_contact_info a,ecc_contact_group b,ecc_contact_holder c where a.id=c.contact_id and b.id=c.group_id and b.sts='NORMAL' and a.sts='Y' and a.staff_id=:staff_id ";
		List<List<String>> returnResult = new ArrayList<List<String>>();
		for(StaffRoleExt staffRoleExt : staffRoleExts)
		{
			// The same map is reused, so staff_id is overwritten on each pass.
			namedParameters.put("staff_id", staffRoleExt.staff_id);
			StaffRoleExt contact = dbOpe.queryObject(sql, namedParameters, StaffRoleExt.class);
			if(contact != null)
			{
				staffRoleExt.usr_name = contact.usr_name;
				staffRoleExt.staff_code = contact.staff_code;
				staffRoleExt.dept_name = contact.dept_name;
				// The label is looked up under CORP_USR_TYPE by the type code, with the nameMap
				// label as the third argument. An unknown code gives null as that argument.
				staffRoleExt.usr_type_name = ConfigUtils.getConfigValue("CORP_USR_TYPE", contact.usr_type_name, nameMap.get(contact.usr_type_name));
			}
			else
			{
				// Staff without a matching contact still produce a row, with empty strings in the
				// contact fields.
				staffRoleExt.usr_name = "";
				staffRoleExt.staff_code = "";
				staffRoleExt.dept_name = "";
				staffRoleExt.usr_type_name = "";
			}
			// Column order: role name, department, user name, staff code, account, user type
			// label.
			List<String> row = new ArrayList<String>();
			row.add(staffRoleExt.role_name);
			row.add(staffRoleExt.dept_name);
			row.add(staffRoleExt.usr_name);
			row.add(staffRoleExt.staff_code);
			row.add(staffRoleExt.account);
			row.add(staffRoleExt.usr_type_name);
			returnResult.add(row);
		}
		// Sorts descending by role name, then department, then user name, because each comparison
		// is o2 against o1. For example, roles "A" and "B" compare to a positive value, so "B"
		// comes first. This replaces the ascending order from the SQL.
		Comparator<List<String>> comparator = new Comparator<List<String>>(){
			public int compare(final List<String> o1, final List<String> o2) {
				if(o1.get(0).equals(o2.get(0)))
				{
					if(o1.get(1).equals(o2.get(1)))
					{
						return o2.get(2).compareTo(o1.get(2));
					}
					else
						return o2.get(1).compareTo(o1.get(1));
				}
				else
					return o2.get(0).compareTo(o1.get(0));
			}
		};
		Collections.sort(returnResult,comparator);
		return returnResult;
	}

	/**
	 * 查询角色 
	 * 
	 * @param fields	查询参数
	 * @return 角色列表
	 */
	@Override
	public Page<Role> queryRole(final Map<String, String> fields)
	{
		return transactionTemplate.execute(new TransactionCallback<Page<Role>>()
		{
			@Override
			public Page<Role> doInTransaction(TransactionStatus status)
			{
				Page<Role> page = new Page<Role>();
				// The count and the page records use the same fields map in one transaction.
				page.setTotal_count(countOfRole(fields));
				page.setRecords(roleDao.queryRole(fields));
				return page;
			}
		});
	}

	/**
	 * 更新角色
	 * @param role		角色，ID是必须提供的
	 * @param functions	授权的功能列表，若为空，不作更新；若有值，更新会重置该角色下的功能权限
	 * @throws ServiceBusinessException
	 * 				角色名称重复时会抛出该异常
	 */
	@Override
	public void updateRole(final Role role, final String[] functions)
	{
		transactionTemplate.execute(new TransactionCallbackWithoutResult()
		{
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) 
			{
				// The duplicate-name check happens before anything is written, and the rollback
				// rules are the same as in createNewRole.
				if(roleDao.checkRoleName(role) > 0)
					throw new ServiceBusinessException("该角色名称已存在","该角色名称已存在");
				// The old row is read before the update so the log can show the previous name.
				Role oldRole = roleDao.getRole(role.getId());
				roleDao.updateRole(role);
				// Authorities are replaced only when functions is non-empty. A null or empty array
				// leaves the existing grants untouched.
				if (functions != null && functions.length > 0)
				{
					authorityDao.removeRoleAuthorities(role.getId());
					for (String func_id : functions)
					{
						authorityDao.addRoleAuthority(role.getId(), func_id);
					}
				}
				Operation op = new Operation();
				OperationControl control = new OperationControl();
				op.module = "cn.dy.base.system";
				op.child_module = "cn.dy.base.system.Role";
				op.operation_obj = "角色";
				if(SystemModule.context != null)
				{
					try
					{
						op.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
						op.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					}
					catch (Exception e) {
					}
				}
				op.operation_name = "修改角色";
				op.operate_content = "操作员[" + op.staff_id + "]修改角色名[" + oldRole.getName()
				+ "]为[" + role.getName() + "]";
				control.writeOperationLog(op);
			}
		});
	}

	/**
	 * 设置角色功能 
	 * 
	 * @param role_id  	角色ID 
	 * @param functions 具有的功能列表
	 */
	@Override
	public void setRoleFunction(final int role_id, final String[] functions)
	{
		transactionTemplate.execute(new TransactionCallbackWithoutResult()
		{
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) 
			{
				// The role is read only to get its name for the log.
				Role role = roleDao.getRole(role_id);
				// All grants are removed unconditionally, so an empty or null array clears every
				// authority of the role. updateRole does not do this.
				authorityDao.removeRoleAuthorities(role_id);
				if (functions != null && functions.length > 0)
				{
					for (String func_id : functions)
					{
						authorityDao.addRoleAuthority(role_id, func_id);
					}
				}
				Operation op = new Operation();
				OperationControl control = new OperationControl();
				op.module = "cn.dy.base.system";
				op.child_module = "cn.dy.base.system.Role";
				op.operation_obj = "角色";
				if(SystemModule.context != null)
				{
					try
					{
						op.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
						op.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					}
					catch (Exception e) {
					}
				}
				op.operation_name = "修改角色权限";
				op.operate_content = "操作员[" + op.staff_id + "]修改角色[" + role.getName() + "]权限";
				control.writeOperationLog(op);
			}
		});
	}

	/**
	 * 人员角色替换
	 * @param role_id	角色ID
	 */
	@Override
	public void replaceStaffRoleId(String role_id,String replace_role_id)
	{
		// Runs outside transactionTemplate and writes no operation log.
		this.roleDao.replaceStaffRoleInfo(role_id, replace_role_id);
	}

	@Override
	public List<ZTreeNode> getFunTree(int corp_id) {
		DBExecuteUtil db =  new DBExecuteUtil();
		List<ZTreeNode>  result=new ArrayList<ZTreeNode>();
		// Role rows are mapped onto tree node fields, with constant values for sts (1) and
		// order_inde (0).
		String sql="select a.id,a.name,a.parent_id, 1 sts,0 order_inde from sm_role_info a where corp_id=:corp_id";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("corp_id", corp_id);
		List<ZTreeNode>  nodes=db.queryList(sql,params,ZTreeNode.class);
		for(ZTreeNode node:nodes){
			// Top-level roles, stored with parent_id "0", are moved under "ROOT", the id passed to
			// createZTree as the root.
			if("0".equals(node.parent_id)){
				node.parent_id="ROOT";
			}
		}
		// result starts empty and is returned after createZTree receives it, together with the
		// root label, the nodes and the ROOT id.
		ZTreeUtil.createZTree("角色树根节点",result,nodes,"ROOT",null);
		return result;
	}

}
