/*
 * Maintains the function tree stored in sm_function_info. It creates, updates, deletes and moves
 * nodes, reads them singly, by page or per corp, builds a display tree, and records visits in
 * SM_FUN_VISIT. Each mutating method runs its statements inside one DBExecuteUtil session
 * callback. Each one that succeeds then writes an operation log entry, using staff and corp ids
 * read from SystemModule.context. Sibling order is held in order_index, which insert and move
 * renumber from 1 upward. deleteFunction with source ids relies on moveFunction's inner case to
 * re-parent those nodes before the delete.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.db.util.IDBSessionCallback;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.dao.FunctionDao;
import cn.dy.base.system.domain.Function;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.domain.VisitInfo;
import cn.dy.base.system.domain.ZTreeNode;
import cn.dy.base.system.service.FunctionService;
import cn.dy.base.system.util.ZTreeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class FunctionControl implements FunctionService {
	
	protected static Logger logger = LoggerFactory.getLogger(FunctionControl.class);
	
	private TransactionTemplate transactionTemplate;
	private FunctionDao functionDao;
	
	/**
	 * Binds the transaction template and the DAO to the same pool data source. This lets
	 * queryFunction read the count and the records inside one transaction.
	 */
	public FunctionControl() {
		DBConnectPool pool = DBConnectPool.create();
		DataSource dataSource = pool.getDataSource();
		DataSourceTransactionManager tm = new DataSourceTransactionManager(
				dataSource);
		transactionTemplate = new TransactionTemplate(tm);
		functionDao = new FunctionDao(dataSource);
	}

	@Override
	public String createNewFunction(Function function) {
		insertFunction(function);
		// The id comes from the caller and is not generated here. If that id already exists,
		// insertFunction throws, so nothing is returned.
		return function.id;
	}

	@Override
	public void deleteFunction(String func_id,String src_fun_ids[],String target_fun_id) {
		for(String src_id:src_fun_ids){
			moveFunction(src_id,target_fun_id,"inner");
		}
		deleteFunction(func_id);
	}

	@Override
	public void deleteFunction(String func_id) {
		DBExecuteUtil db=new DBExecuteUtil();
		db.executeWidthSession(new IDBSessionCallback(){
			@Override
			public void execute(DBExecuteUtil dbOpe) {
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("id", func_id);
				// Authority rows that reference the function are removed in the same session,
				// before the function row itself.
				dbOpe.executeSql("delete from sm_authority_list where func_id=:id ",map);
				dbOpe.executeSql("delete from sm_function_info where id=:id ",map);
				Operation operation=new Operation();
					// If the context is absent or the value is not an integer, the parse failure
					// is swallowed and staff_id keeps its default, so the log entry is still
					// written.
					if(SystemModule.context!=null){
						try{
				operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));}
						catch(Exception e){}
					}
					if(SystemModule.context!=null){
						try{
				operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));}
						catch(Exception e){}
					}
				operation.module="cn.dy.base.system";
				operation.child_module="cn.dy.base.system.Function";
				operation.operation_name= "删除应用";
				operation.operation_obj="功能应用";
				String opeName=func_id;
				operation.operate_content="操作员["+operation.staff_id+"]删除应用["+opeName+"]";
				// The log is written inside the session callback, after both deletes have been
				// issued.
				OperationControl operationControl = new OperationControl();
				operationControl.writeOperationLog(operation);
			}
		});
	}

	@Override
	public Function getFunction(String func_id) {
		return functionDao.getFunction(func_id);
	}

	@Override
	public long countOfFunction(Map<String, String> fields) {
		return functionDao.countOfFunction(fields);
	}

	@Override
	public int getChildNums(String fun_id) {
		DBExecuteUtil db = new DBExecuteUtil();
		String sql = "select count(1) from sm_function_info where parent_id=:fun_id and sts=1";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("fun_id", fun_id);
		return db.queryObject(sql, params, Integer.class);
	}

	@Override
	public Page<Function> queryFunction(final Map<String, String> fields) {
		return transactionTemplate.execute(new TransactionCallback<Page<Function>>(){

			@Override
			public Page<Function> doInTransaction(TransactionStatus status) {
				Page<Function> page = new Page<Function>();
				page.setTotal_count(countOfFunction(fields));
				page.setRecords(functionDao.queryFunction(fields));
				return page;
			}
		});
	}
	@Override
	public Page<Function> queryCorpFunction(long corp_id) {
		DBExecuteUtil db = new DBExecuteUtil();
		String sql = "select a.* from sm_function_info a,sm_corp_fun b where a.id=b.fun_id and b.corp_id=:corp_id";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("corp_id", corp_id);
		try{
		List<Function> funs = db.queryList(sql, params, Function.class);
		if(funs.size() ==0 ){
			return queryFunction(new HashMap<String,String>());
		}
		funs = FunctionDao.sortFuns(funs);
		Page<Function> page = new Page<Function>();
		page.setTotal_count(funs.size());
		page.setRecords(funs);
		return page;
		}catch(Exception e){
			return queryFunction(new HashMap<String,String>());
		}
	}
	@Override
	public Function getFunctionDetail(String fun_id) {
		DBExecuteUtil db=new DBExecuteUtil();
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("id", fun_id);
		return db.queryObject("select * from sm_function_info where id=:id",map,Function.class);
	}

	@Override
	public void moveFunction(final String src_fun_id,final String target_fun_id,final String moveType) {
		DBExecuteUtil db=new DBExecuteUtil();
		db.executeWidthSession(new IDBSessionCallback(){
			@Override
			public void execute(DBExecuteUtil dbOpe) {
				Map<String,Object> map=new HashMap<String,Object>();
				if(!"inner".equals(moveType)){
					map.put("target_fun_id", target_fun_id);
					Function targetFun=dbOpe.queryObject("select * from sm_function_info where id=:target_fun_id",map,Function.class);
					map.put("parent_id", targetFun.parent_id);
					// Siblings of the target, in current order. src is skipped in the loop so that
					// it is not numbered twice if it already shares this parent.
					List<Function> funs =dbOpe.queryList("select * from sm_function_info where parent_id=:parent_id order by order_index asc",map,Function.class);
					int order_index =1;
					for(Function fun:funs){
						if(fun.id.equals(src_fun_id)){
							continue;
						}
						// Worked example: siblings A(1), B(2), C(3); move C prev B. C is skipped
						// and A gets 1. At B, C is written with parent and 2, then B gets 3. The
						// result is A1, C2, B3.
						if("prev".equals(moveType)&&fun.id.equals(target_fun_id)){
							map.clear();
							map.put("parent_id", targetFun.parent_id);
							map.put("src_fun_id", src_fun_id);
							map.put("order_index", order_index);
							dbOpe.executeSql("update sm_function_info set parent_id=:parent_id,order_index=:order_index where id=:src_fun_id",map);
							order_index++;
						}
						map.clear();
						map.put("id", fun.id);
						map.put("order_index", order_index);
						dbOpe.executeSql("update sm_function_info set order_index=:order_index where id=:id",map);
						order_index++;
						// For "next", the target takes its number first and src takes the
						// following one. For example, moving A next B in A, B, C gives B1, A2, C3.
						if("next".equals(moveType)&&fun.id.equals(target_fun_id)){
							map.clear();
							map.put("parent_id", targetFun.parent_id);
							map.put("src_fun_id", src_fun_id);
							map.put("order_index", order_index);
							dbOpe.executeSql("update sm_function_info set parent_id=:parent_id,order_index=:order_index where id=:src_fun_id",map);
							order_index++;
						}
					}
				}else{
					map.put("target_fun_id", target_fun_id);
					map.put("src_fun_id", src_fun_id);
					map.put("parent_id", target_fun_id);
					// Appends after the current child count. For example, a target with 3 children
					// gives src order_index 4. The siblings src leaves behind are not renumbered.
					int order_index =dbOpe.queryObject("select count(1) from sm_function_info where parent_id=:parent_id",map,Integer.class)+1;
					map.put("order_index", order_index);
					dbOpe.executeSql("update sm_function_info set parent_id=:target_fun_id,order_index=:order_index where id=:src_fun_id",map);
				}
				Operation operation=new Operation();
					if(SystemModule.context!=null){
						try{
					operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));}
						catch(Exception e){}
					}
					if(SystemModule.context!=null){
						try{
					operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));}
						catch(Exception e){}
					}
					operation.module="cn.dy.base.system";
					operation.child_module="cn.dy.base.system.Function";
					operation.operation_name= "移动应用";
					operation.operation_obj="功能应用";
					String opeName=src_fun_id;
					// "next" and any unrecognised moveType both fall through to the default
					// position text.
					String position="后面";
					if("inner".equals(moveType)){
						position="下";
					}else if("prev".equals(moveType)){
						position="前面";
					}
					operation.operate_content="操作员["+operation.staff_id+"]移动应用["+opeName+"]到应用["
							+target_fun_id+"]"+position;
					OperationControl operationControl = new OperationControl();
					operationControl.writeOperationLog(operation);
			}
		});
	}

	@Override
	public void insertFunction(final Function function) {
		DBExecuteUtil db=new DBExecuteUtil();
		db.executeWidthSession(new IDBSessionCallback(){
			@Override
			public void execute(DBExecuteUtil dbOpe) {
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("id", function.id);
				int count=dbOpe.queryObject("select count(1) from sm_function_info where id=:id",map,Integer.class);
				if(count==0){
					map.clear();
					map.put("parent_id", function.parent_id);
					List<Function> funs =dbOpe.queryList("select * from sm_function_info where parent_id=:parent_id order by order_index asc",map,Function.class);
					// Existing siblings are compacted to 1..n in their current order, and the new
					// node gets n+1. For example, orders 2, 5, 9 become 1, 2, 3, and the new node
					// gets 4.
					int order_index =1;
					// The map is cleared once. Each put in the loop overwrites the same two keys
					// for the next update.
					map.clear();
					for(Function fun:funs){
						
						map.put("order_index", order_index);
						map.put("id", fun.id);
						dbOpe.executeSql("update sm_function_info set order_index=:order_index where id=:id",map);
						order_index++;
					}
					function.order_index=order_index;
					dbOpe.insert(function, "sm_function_info");
					
					Operation operation=new Operation();
					if(SystemModule.context!=null){
						try{
					operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));}
						catch(Exception e){}
					}
					if(SystemModule.context!=null){
						try{
					operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));}
						catch(Exception e){}
					}
					operation.module="cn.dy.base.system";
					operation.child_module="cn.dy.base.system.Function";
					operation.operation_name= "添加应用";
					operation.operation_obj="功能应用";
					String opeName=function.id;
					operation.operate_content="操作员["+operation.staff_id+"]添加应用["+opeName+"]到应用["
							+function.parent_id+"]下";
					OperationControl operationControl = new OperationControl();
					operationControl.writeOperationLog(operation);
				}else {
					throw new ServiceBusinessException("应用标识["+function.id+"]已经存在", ""); 
				}
			}
		});
	}

	@Override
	public void updateFunction(final String old_fun_id, final Function function) {
		DBExecuteUtil db=new DBExecuteUtil();
		db.executeWidthSession(new IDBSessionCallback(){
			@Override
			public void execute(DBExecuteUtil dbOpe) {
				int count=0;
				Map<String,Object> map=new HashMap<String,Object>();
				// When the id is unchanged, count stays 0 and the update proceeds without a
				// lookup.
				if(!old_fun_id.equals(function.id)){
					map.put("id", function.id);
					count=dbOpe.queryObject("select count(1) from sm_function_info where id=:id",map,Integer.class);
				}
				if(count==0){
					map.put("old_id", old_fun_id);
					dbOpe.update(function, "sm_function_info", "where id=:old_id", map);
					
					map.put("new_id", function.id);
					// When the id changes, authority entries and child rows are re-pointed from
					// the old id to the new id in the same session. This keeps references from
					// being left on the old id.
					dbOpe.executeSql("update SM_AUTHORITY_LIST set func_id=:new_id where func_id=:old_id", map);
					
					dbOpe.executeSql("update sm_function_info set parent_id=:new_id where parent_id=:old_id", map);
					Operation operation=new Operation();
					if(SystemModule.context!=null){
						try{
							operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));}
						catch(Exception e){}
					}
					if(SystemModule.context!=null){
						try{
							operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));}
						catch(Exception e){}
					}
					operation.module="cn.dy.base.system";
					operation.child_module="cn.dy.base.system.Function";
					operation.operation_name= "修改应用";
					operation.operation_obj="功能应用";
					String opeName=old_fun_id;
					if(!old_fun_id.equals(function.id))
						opeName="id从"+old_fun_id+"修改为"+function.id;
					operation.operate_content="操作员["+operation.staff_id+"]修改应用["+opeName+"]";
					OperationControl operationControl = new OperationControl();
					operationControl.writeOperationLog(operation);
				}else {
					throw new ServiceBusinessException("应用标识["+function.id+"]已经存在", ""); 
				}
			}
		});
	}

	@Override
	public List<ZTreeNode> getFunTree(boolean all) {
		// -1 disables corp filtering, because filtering only happens when corp_id > 0.
		return getFunTree(all,-1);
	}
	@Override
	public List<ZTreeNode> getFunTree(boolean all,int corp_id) {
		DBExecuteUtil db = new DBExecuteUtil();
		List<ZTreeNode> result = new ArrayList<ZTreeNode>();
		String sql = "select * from sm_function_info ";
		if (!all) {
			sql += "where sts=1";
		}
		Map<String, String> filterMap = new HashMap<String, String>();
		if(corp_id >0){
			try{
				String sql2 = "SELECT fun_id FROM sm_corp_fun WHERE corp_id=:corp_id ";
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("corp_id", corp_id);
				List funIds = db.queryList(sql2,params,String.class);
				for(Object funId:funIds){
					// Only the keys are used, as a set of allowed ids. The empty-string values
					// matter only in that get returns non-null for them.
					filterMap.put(funId.toString(), "");
				}
			}catch(Exception e){
			}
		}
		List<ZTreeNode> nodes = db.queryList(sql, ZTreeNode.class);
		// keep only the corp's functions; with no corp assignments the full tree is shown
		if(!filterMap.isEmpty()){
			List<ZTreeNode> newResult = new ArrayList<ZTreeNode>();
			for(ZTreeNode node:nodes){
				if(filterMap.get(node.id) != null)
				newResult.add(node);
			}
			nodes= newResult;
		}
		// ZTreeUtil.createZTree fills result from the flat node list, and that list is what the
		// method returns.
		ZTreeUtil.createZTree("应用树根节点", result, nodes, "ROOT", null);
		return result;
	}

	@Override
	public void recordVisit(VisitInfo visitInfo) {
		if(visitInfo == null) return;
		try{
        if(SystemModule.context!=null){
             // A non-numeric context value leaves the field at 0, because the parse exception is
             // swallowed.
             if(visitInfo.staff_id == 0){
                    try{
                    visitInfo.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
                    }catch(Exception e){}
                    }
             if(visitInfo.corp_id == 0){
                         try{
                    	 visitInfo.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
                         }catch(Exception e){}
            	 }
             if(visitInfo.user_id == 0){
                  	try{
                  	visitInfo.user_id = Integer.parseInt(SystemModule.context.getContextByName("user_id"));
                  	}catch(Exception e){}
              	}
             if(StringUtils.isEmpty(visitInfo.client_ip)){
            	 visitInfo.client_ip = SystemModule.context.getContextByName("client_ip");
                    }
                    if(StringUtils.isEmpty(visitInfo.token_id)){
                    	visitInfo.token_id = SystemModule.context.getContextByName("token_id");
                    }
                    if(StringUtils.isEmpty(visitInfo.staff_nickname)){
                    	visitInfo.staff_nickname = SystemModule.context.getContextByName("staff_nickname");
                    }
                    if(StringUtils.isEmpty(visitInfo.staff_account)){
                    	visitInfo.staff_account = SystemModule.context.getContextByName("staff_account");
                    }
        }
        
        }catch(Exception e){}
    
		DBExecuteUtil db = new DBExecuteUtil();
		if(visitInfo.id == null || visitInfo.id.equals("")){
			// Produces a 32-character hex id, since the dashes are stripped from the UUID.
			visitInfo.id = UUID.randomUUID().toString().replace("-", "");
		}
		if(visitInfo.visit_time == null)
		{
			visitInfo.visit_time = new Date();
			// prefer the request timestamp when it is within five minutes of server time
			if(SystemModule.context!=null){
				String timestamp=SystemModule.context.getContextByName("timestamp");
				try{
				Date result = DateUtils.parseDate(timestamp,new String[]{"yyyyMMddHHmmss"});
				// The window is 300000 ms. For example, with server time 10:00:00, a timestamp of
				// 09:57:30 (150000 ms apart) is used. A timestamp of 09:54:00 (360000 ms apart)
				// keeps the server time. A missing or unparseable timestamp also keeps the server
				// time.
				if( (Math.abs( result.getTime()- visitInfo.visit_time.getTime()))  <= 1000*5*60 )
					visitInfo.visit_time = result;
				}catch(Exception e){
					
				}
			}
		}
		db.insert(visitInfo, "SM_FUN_VISIT");		
	}
}
