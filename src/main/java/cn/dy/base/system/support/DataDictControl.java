/*
 * Manages a data dictionary stored in the frame_data_dict table, where each row is keyed by
 * group_code and param_code and may point to a parent row through parent_group_code and
 * parent_param_code. Lookups are delegated to one shared IDataDict. Tree views are built in two
 * steps: dictToNode turns rows into DictNode objects and links them to group or parent nodes, then
 * createZTree walks them depth-first under a synthetic ROOT node. getDictTreeByRoot, queryDict and
 * importDict all use this tree. The write operations (add, update, delete, move, import) change
 * rows inside a DBExecuteUtil session, call reload on the factory dictionary, and record an
 * Operation log entry carrying the staff and corp ids from SystemModule.context when they parse.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.db.util.IDBSessionCallback;
import cn.dy.base.framework.dict.DataDictFactory;
import cn.dy.base.framework.dict.DictItem;
import cn.dy.base.framework.dict.IDataDict;
import cn.dy.base.framework.esb.def.FileAttach;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.esb.util.DBOpe;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.domain.DictNode;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.service.DataDictService;
import cn.dy.base.system.util.ExcelOpe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataDictControl implements DataDictService{
	/**
	 * Obtained once when the class loads; findItem, findChildItem and decodeParam all read through
	 * it.
	 */
	private final static IDataDict dataDict=DataDictFactory.getDBFactory();
	protected static Logger logger=LoggerFactory.getLogger(DataDictControl.class);
	/**
	 * Joins group_code and param_code into an item node id, for example group SEX and param M give
	 * "SEX_A_(CHILD)_A_M". Group nodes use the bare group_code as their id, so the two kinds of id
	 * stay apart unless a code contains this marker.
	 */
	final static String SPLIT = "_A_(CHILD)_A_";
	@Override
	public String decodeParam(String group_code,String param_code) {
		return dataDict.decodeParam(group_code,param_code);
	}
	@Override
	public DictItem[] findItem(String group_code) {
		return dataDict.findItem(group_code);
	}
	@Override
	public DictItem[] findChildItem(String parent_group_code,String parent_param_code) {
		return dataDict.findChildItem(parent_group_code,parent_param_code);
	}
	@Override
	public DictItem[] findItemCascade(String group_code){
		DictItem[] result=null;
		DictItem fathers[]=this.findItem(group_code);
		result=ArrayUtils.clone(fathers);
		// Walks the hierarchy level by level. Each pass gathers the children of every item found
		// in the previous pass and appends them. Example: group A holds a1 and a2, and a1 has
		// child b1, which gives [a1, a2, b1]. The loop ends when a level has no children.
		while(fathers!=null&&fathers.length>0){
			DictItem[] allchildren=null;
			for(DictItem father:fathers){
				DictItem[] children=this.findChildItem(father.group_code, father.param_code);
				// ArrayUtils.addAll with a null first array returns a copy of the second, and
				// returns null when both are null, so allchildren stays null when no father has
				// children and the loop stops.
				allchildren=ArrayUtils.addAll(allchildren, children);
			}
			result=ArrayUtils.addAll(result, allchildren);
			fathers=allchildren;	
		}
		return result;
	}
	/**
	 * 字典对象转换成节点对象
	 * @param dicts
	 * @return
	 */
	private List<DictNode> dictToNode(List<DictItem> dicts){
		List<DictNode> result=new ArrayList<DictNode>();
		Map<String,DictNode> treeMap=new HashMap<>();
		if(dicts!=null){
			long now=System.currentTimeMillis();
			// First pass: builds one node per row and computes its status, so the second pass can
			// find any parent whatever the row order.
			for(DictItem dictItem:dicts){
				DictNode node=new DictNode();
				// The parent defaults to the bare group code, so a row without parent codes hangs
				// under its group node.
				node.id=dictItem.group_code+SPLIT+dictItem.param_code;
				node.parent_id=dictItem.group_code;
				node.name=dictItem.param_name;
				node.dictItem=dictItem;
				// A row with an empty param_name is shown by its param_value instead.
				if(node.name==null||node.name.length()==0){
					node.name=dictItem.param_value;
				}
				if("Y".equals(dictItem.is_use)){
					node.sts=1;
				}else{
					node.sts=0;
				}
				if("Y".equals(dictItem.is_delete)){
					node.sts=0;
				}
				// The node is active (sts 1) only when is_use is Y, is_delete is not Y, both times
				// are set, begin is not after end, and now lies between them. Example: is_use Y
				// with a null end_time gives sts 0.
				if(node.sts==1&&dictItem.begin_time!=null&&dictItem.end_time!=null
						&&dictItem.begin_time.getTime()<=dictItem.end_time.getTime()
						&&dictItem.begin_time.getTime()<=now&&dictItem.end_time.getTime()>=now){
					node.sts=1;
				}else{
					node.sts=0;
				}
				// Inactive rows get is_use and is_delete set to N on the caller's own DictItem, so
				// queryDict shows them as history and importDict stores them as not in use.
				if(node.sts==0){
					dictItem.is_delete="N";
					dictItem.is_use="N";
				}
				treeMap.put(node.id, node);
			}		
			// Second pass: links each node to a group node or a parent item, in the input order.
			for(DictItem dictItem:dicts){
				String key=dictItem.group_code+SPLIT+dictItem.param_code;
				DictNode node=treeMap.get(key);
				result.add(node);
				//分组节点
				if(dictItem.parent_group_code==null||dictItem.parent_group_code.length()<=0||
						dictItem.parent_param_code==null||dictItem.parent_param_code.length()<=0){		
					DictNode parentNode=treeMap.get(node.parent_id);
					if(parentNode==null){
						parentNode=new DictNode();
						parentNode.id=node.parent_id;
						parentNode.name=dictItem.group_name;
						parentNode.sts=1;
						parentNode.parent_id="ROOT";
						parentNode.style="1";//分组
						parentNode.dictItem=new DictItem();
						parentNode.dictItem.group_code=dictItem.group_code;
						parentNode.dictItem.group_name=dictItem.group_name;
						treeMap.put(parentNode.id, parentNode);
						result.add(parentNode);
					}
					continue;
				}
				//子节点
				node.parent_id=dictItem.parent_group_code+SPLIT+dictItem.parent_param_code;
				DictNode parentNode=treeMap.get(node.parent_id);
				if(parentNode!=null){//标记存在子节点
					parentNode.style="3";
				}
			}
		}
		return result;
	}
	/**
	 * 根据数据字典形成树形结构的DictNode列表
	 * @return
	 */
	@Override
	public List<DictNode> getDictTree(){
		return this.getDictTreeByRoot("ROOT");
	}
	
	/**
	 * @param root
	 * 			父节点id
	 * @return
	 */
	@Override 
	public List<DictNode> getDictTreeByRoot(String root) {
		DBExecuteUtil db=new DBExecuteUtil();
		List<DictNode> result=new ArrayList<DictNode>();
		// The whole table is read on each call, ordered by group_code and then priority, and that
		// order becomes the sibling order in the tree.
		List<DictItem> dicts=db.queryList("select * from frame_data_dict order by group_code,priority" ,DictItem.class);
		List<DictNode> nodes=dictToNode(dicts);
		createZTree(result,nodes,root,null);
		// createZTree always puts the synthetic ROOT first. For any other root it is removed,
		// which leaves only that root's descendants in pre-order, without the root node itself.
		if(!"ROOT".equals(root)){
			result.remove(0);
		}
		return result;
	}
	
	/**
	 * Builds a depth-first, pre-order list. The first call adds the synthetic root and indexes
	 * every node by parent_id. Recursive calls pass that index along and find treeNodes non-empty,
	 * so both steps happen only once.
	 */
	void createZTree(List<DictNode> treeNodes,List<DictNode> nodes,String parentId,Map<String,List<DictNode>> childNodeMap){
		// Recursive calls always see a non-empty list, so only the outermost call adds the
		// synthetic root.
		if(treeNodes.size()==0){
			DictNode root=new DictNode();
			root.name="数据字典";
			root.dis_name=root.name;
			root.id="ROOT";
			root.parent_id="0";
			root.style="1";
			root.sts=1;
			root.icon="../zTree/css/zTreeStyle/img/diy/1_open.png";
			root.iconOpen="../zTree/css/zTreeStyle/img/diy/1_open.png";
			root.iconClose="../zTree/css/zTreeStyle/img/diy/1_close.png";
			root.dictItem=new DictItem();
			root.dictItem.group_code=root.id;
			root.dictItem.group_name=root.name;
			treeNodes.add(root);
		}	
		if(childNodeMap==null&&nodes!=null){
			childNodeMap=new HashMap<String,List<DictNode>>();
			for(DictNode node:nodes){
				// Children are appended in input order, which keeps the priority order from the
				// query within each parent.
				List<DictNode> list=childNodeMap.get(node.parent_id);
				if(list==null){
					list=new ArrayList<DictNode>();
				}
				node.dis_name=node.name;
				// Inactive nodes get an HTML gray font label in dis_name, while name stays plain.
				if(node.sts==0){
					node.dis_name="<font color=gray>"+node.dis_name+"</font>";
				}
				list.add(node);
				childNodeMap.put(node.parent_id, list);
			}
		}
		List<DictNode> list=childNodeMap.get(parentId);
		if(list!=null){
			int index=1;
			for(DictNode node:list){
				// Overwrites each child's priority with its 1-based position among its siblings,
				// for example 1, 2, 3 for three children, whatever value was stored.
				node.dictItem.priority=index++;
				treeNodes.add(node);
				createZTree(treeNodes,nodes,node.id,childNodeMap);
			}
		}
	}
	
	/**
	 * @param item
	 */
	@Override
	public void addDict(DictItem item){
		DBExecuteUtil dbUtil=new DBExecuteUtil();
		this.addDict(dbUtil, item);
	}
	/**
	 * Inserts one row on the given session. importDict passes its own db here, so all its inserts
	 * share one session.
	 */
	public void addDict(DBExecuteUtil db,DictItem item){
		db.startSession();
		try {
			String checkSql="select count(1) from frame_data_dict where group_code=:group_code and param_code=:param_code";
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("group_code", item.group_code);
			params.put("param_code", item.param_code);
			int count=db.queryObject(checkSql, params, Integer.class);
			// ServiceBusinessException is thrown from a method with no throws clause, so it is
			// unchecked. The catch below rolls back and rethrows it.
			if(count>=1)throw new ServiceBusinessException("字典["+item.group_code+"."+item.param_code+"]已经存在", "");
			
			String sql="insert into frame_data_dict(group_code, group_name, param_code, param_value, "
					+ "param_name, begin_time, end_time, parent_group_code, parent_param_code, param_memo, "
					+ "is_use, is_readonly, is_delete, priority, out_id)"
					+ "values(:group_code, :group_name, :param_code, :param_value, "
					+ ":param_name, :begin_time, :end_time, :parent_group_code, :parent_param_code, :param_memo, "
					+ ":is_use, :is_readonly, :is_delete, :priority, :out_id)";
			// If the max lookup below throws, the priority stays as given, or 1 when none was
			// given. Otherwise it becomes the group's highest stored priority plus 1, for example
			// 4 becomes 5.
			if(item.priority==null){
				item.priority=1;
			}String getSql="select max(priority) from frame_data_dict where group_code=:group_code";
			try{
				item.priority=1+db.queryObject(getSql, params, Integer.class);
			}catch(Exception e){
				
			}
			// The parameters are rebuilt from the item's own fields, so the named placeholders in
			// the insert match the field names.
			params=DBOpe.ObjectToMap(item, false, false ,null);
			db.executeSql(sql, params);
			// Reloads the shared dictionary so that later lookups include the new row.
			DataDictFactory.getDBFactory().reload();
			//字典新加记录
			Operation operation=new Operation();
			// A missing or non-numeric staff_id leaves the field at its default, and the exception
			// is ignored. corp_id below is handled the same way.
			if(SystemModule.context!=null)
			try{
				operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
			}catch(Exception e){
				
			}
			if(SystemModule.context!=null)
			try{
				operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
			}catch(Exception e){
			}
			operation.module="cn.dy.base.system";
			operation.child_module="cn.dy.base.system.Dict";
			operation.operation_name="新加字典";
			operation.operation_obj="数据字典";
			operation.operate_content="操作员["+operation.staff_id+"]新加字典["+item.group_code+"."+item.param_code+"]";
			OperationControl operationControl=new OperationControl();
			operationControl.writeOperationLog(operation);
		} catch (Exception ex) {
			db.rollback();
			if(ex instanceof RuntimeException){
				throw (RuntimeException)ex;
			}
		}finally{
			db.commit();
		}
	}
	/**
	 * @param old_group_code不能为空
	 * @param old_param_code 为空时会修改所有分组
	 * @param item
	 */
	@Override
	public void updateDict(String old_group_code, String old_param_code, DictItem item){
		DBExecuteUtil dbUtil=new DBExecuteUtil();
		dbUtil.executeWidthSession(new IDBSessionCallback(){
			public void execute(DBExecuteUtil db) {
				// An item marked in use is always stored as not deleted.
				if("Y".equals(item.is_use)){
					item.is_delete="N";
				}
				// A null old_param_code means a group rename: every row of the old group receives
				// the new group_code and group_name.
				if(old_param_code==null){
					Map<String,Object> params=new HashMap<String,Object>();
					params.put("group_code", old_group_code);
					String findSql="select * from frame_data_dict where group_code=:group_code ";
					List<DictItem> items=db.queryList(findSql,params ,DictItem.class);
					//修改分组会需要判断分组是否存在，同时会修改子节点的盘父分组编码
					if(!old_group_code.equals(item.group_code)){
						String countSql="select count(1) from frame_data_dict where group_code=:new_group_code";
						params.put("new_group_code", item.group_code);
						int count=db.queryObject(countSql, params, Integer.class);
						if(count>=1) throw new ServiceBusinessException("字典分组"+item.group_code+"]已经存在", "");
					}
					String sql="update frame_data_dict set group_code=:group_code,group_name=:group_name where group_code=:old_group_code and param_code=:old_param_code";
					// Each row is updated by its own full key, reusing one params map whose old_*
					// entries are overwritten on every pass.
					for(DictItem old_item:items){
						params.put("group_code", item.group_code);
						params.put("group_name", item.group_name);
						params.put("old_group_code", old_item.group_code);
						params.put("old_param_code", old_item.param_code);
						db.executeSql(sql, params);	
					}
					//修改子节点的盘父分组编码
					sql="update frame_data_dict set parent_group_code=:new_group_code where parent_group_code=:old_group_code";
					params.put("old_group_code", old_group_code);
					params.put("new_group_code",item.group_code);
					db.executeSql(sql, params);	
				}else{
					String checkSql="select count(1) from frame_data_dict where group_code=:group_code and param_code=:param_code";
					Map<String,Object> params=new HashMap<String,Object>();
					params.put("group_code", item.group_code);
					params.put("param_code", item.param_code);
					int count=db.queryObject(checkSql, params, Integer.class);
					// A matching row is rejected only when the key actually changes. Example:
					// moving A.1 to A.2 fails if A.2 exists, while keeping A.1 counts only itself
					// and passes.
					if(count>=1&&(!old_group_code.equals(item.group_code)||!old_param_code.equals(item.param_code)))
						throw new ServiceBusinessException("字典"+item.group_code+"."+item.param_code+"]已经存在", "");
					
					String sql="update frame_data_dict set group_code = :group_code,group_name = :group_name,param_code = :param_code,"
						+"param_value = :param_value,param_name = :param_name,begin_time = :begin_time,end_time = :end_time,"
						+"parent_group_code = :parent_group_code,parent_param_code = :parent_param_code,param_memo = :param_memo,"
						+"is_delete=:is_delete,is_use = :is_use,priority = :priority,out_id = :out_id where group_code=:old_group_code and param_code=:old_param_code";
					// The map holds the new codes under group_code and param_code and the old ones
					// under the old_* keys. The child update below reuses it to re-point children
					// from the old key to the new one.
					params=DBOpe.ObjectToMap(item, false, false, null);
					params.put("old_group_code", old_group_code);
					params.put("old_param_code", old_param_code);
					db.executeSql(sql, params);	
					//修改子节点的父编码
					sql="update frame_data_dict set parent_group_code=:group_code,parent_param_code=:param_code where parent_group_code=:old_group_code and parent_param_code=:old_param_code";
					db.executeSql(sql, params);	
				}
				DataDictFactory.getDBFactory().reload();
				//修改字典日志
				Operation operation=new Operation();
				if(SystemModule.context!=null)
					try{
						operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
					}catch(Exception e){
					}
				if(SystemModule.context!=null)
					try{
						operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					}catch(Exception e){
				}
				operation.module="cn.dy.base.system";
				operation.child_module="cn.dy.base.system.Dict";
				operation.operation_name="修改字典";
				operation.operation_obj="数据字典";
				// The log uses the old codes, so a group rename is logged with "null" as the param
				// part.
				operation.operate_content="操作员["+operation.staff_id+"]修改字典["+old_group_code+"."+old_param_code+"]";
				OperationControl operationControl=new OperationControl();
				operationControl.writeOperationLog(operation);
			}});
		
		
	}
	/**
	 * @param group_code为null时，删除所有字典
	 * @param param_code为null时，删除该分组下所有字典
	 */
	@Override
	public void deleteDict(String group_code,String param_code){
		DBExecuteUtil db=new DBExecuteUtil();
		// onlyOne false makes a delete with a param code remove every item findAllItems collects
		// for that key, not only the exact row.
		this.deleteDict(db, group_code, param_code, false);
	}
	public void deleteDict(DBExecuteUtil db,String group_code, String param_code,boolean onlyOne){
		db.startSession();
		try{
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("group_code", group_code);
			params.put("param_code", param_code);
			String sql=null;
			// A null group_code clears the whole table, and the log label is replaced with a
			// readable text.
			if(group_code==null){
				sql="delete from frame_data_dict ";
				group_code="所有分组";
				params.clear();
				db.executeSql(sql, params);	
			}else{
				List<DictItem> result=new ArrayList<DictItem>();
				sql="delete from frame_data_dict where group_code=:group_code and param_code=:param_code ";
				// With no param_code, each item findAllItems gathers for the group is deleted by
				// its own key. The param label in the log then reads "全部".
				if(param_code==null){
					DataDictFactory.getDBFactory().findAllItems(result,group_code, param_code);
					for(DictItem item:result){
						params.put("group_code", item.getGroup_code());
						params.put("param_code", item.getParam_code());
						db.executeSql(sql, params);	
					}
					param_code="全部";
				}else{
					if(!onlyOne){
						DataDictFactory.getDBFactory().findAllItems(result,group_code, param_code);
						for(DictItem item:result){
							params.put("group_code", item.getGroup_code());
							params.put("param_code", item.getParam_code());
							db.executeSql(sql, params);	
						}
					}else{
						// onlyOne deletes only the exact group_code and param_code row. importDict
						// relies on this when it replaces rows.
						db.executeSql(sql, params);		
					}	
				}
			}	
			// The shared dictionary is reloaded before logging. Errors are handled as in addDict:
			// rollback, and only runtime exceptions are rethrown.
			DataDictFactory.getDBFactory().reload();
			//记录日志
			Operation operation=new Operation();
			if(SystemModule.context!=null)
				try{
					operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
				}catch(Exception e){
				}
			if(SystemModule.context!=null)
				try{
					operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
				}catch(Exception e){
			}
			operation.module="cn.dy.base.system";
			operation.child_module="cn.dy.base.system.Dict";
			operation.operation_name="删除字典";
			operation.operation_obj="数据字典";
			operation.operate_content="操作员["+operation.staff_id+"]删除字典["+group_code+"."+param_code+"]";
			OperationControl operationControl=new OperationControl();
			operationControl.writeOperationLog(operation);
		} catch (Exception ex) {
			db.rollback();
			if(ex instanceof RuntimeException){
				throw (RuntimeException)ex;
			}
		}finally{
			db.commit();
		}
	}
	@Override
	public void moveDict(String src_group_code,String src_param_code, String target_group_code, String target_param_code,String moveType) {
		DBExecuteUtil dbOpe=new DBExecuteUtil();
		dbOpe.executeWidthSession(new IDBSessionCallback(){
			@Override
			public void execute(DBExecuteUtil db) {
				Map<String,Object> params=new HashMap<String,Object>();
				// The target row supplies group_name for the inner move and, when a param code is
				// given, the parent codes that decide which sibling list is reordered.
				String findSql="select * from frame_data_dict where group_code=:target_group_code ";
				if(target_param_code!=null){
					findSql+="and param_code=:target_param_code ";
					params.put("target_param_code",target_param_code);
				}
				findSql+="order by priority asc";
				params.put("target_group_code",target_group_code);
				DictItem targetItem=db.queryObject(findSql, params, DictItem.class);
				params.clear();
				if(!"inner".equals(moveType)){//排序
					String sql="select * from frame_data_dict where group_code=:target_group_code order by priority asc";
					params.put("target_group_code",target_group_code);
					if(target_param_code!=null&&StringUtils.isNoneEmpty(targetItem.parent_group_code,targetItem.parent_param_code)){
						sql=
							"select * from frame_data_dict where parent_group_code=:target_group_code  and parent_param_code=:target_param_code order by priority asc";
						// A target under a parent item is ordered among that item's children (the
						// parent codes go into the parameters named target_*); a top-level target
						// among the items of its group.
						params.put("target_param_code",targetItem.parent_param_code);
						params.put("target_group_code",targetItem.parent_group_code);
					}
					List<DictItem> items=db.queryList(sql, params, DictItem.class);
					// Siblings are renumbered from 1 with the source skipped and then inserted
					// beside the target. Example: a(1), b(2), c(3) with source c, target a and
					// "prev" gives c=1, a=2, b=3. For a moveType other than prev or next, the
					// source keeps its old priority.
					int order_index=1;
					sql="update frame_data_dict set priority=:priority where group_code=:group_code and param_code=:param_code";
					for(DictItem item:items){
						if(item.param_code.equals(src_param_code)&&item.group_code.equals(src_group_code)){
							continue;
						}
						// The target is matched by param_code alone. The source only gets a new
						// priority; its group and parent stay unchanged.
						if(item.param_code.equals(target_param_code)&&"prev".equals(moveType)){
							params.clear();
							params.put("group_code",src_group_code);
							params.put("param_code", src_param_code);
							params.put("priority",order_index);
							db.executeSql(sql, params);	
							order_index++;
						}
						params.clear();
						params.put("group_code",item.group_code);
						params.put("param_code", item.param_code);
						params.put("priority",order_index);
						db.executeSql(sql, params);	
						order_index++;
						if(item.param_code.equals(target_param_code)&&"next".equals(moveType)){
							params.clear();
							params.put("group_code",src_group_code);
							params.put("param_code", src_param_code);
							params.put("priority",order_index);
							db.executeSql(sql, params);	
							order_index++;
						}
					}
				}else{//移动
					// The source takes the target group's group_name, which is read from
					// targetItem.
					params.put("src_group_code",src_group_code);
					params.put("src_param_code",src_param_code);
					params.put("target_group_code",target_group_code);
					params.put("target_param_code",target_param_code);
					params.put("group_name",targetItem.group_name);
					//先清除父节点关联，再移入目标分组
					String preSql="update frame_data_dict set parent_group_code=null,parent_param_code=null where group_code=:src_group_code and param_code=:src_param_code";
					db.executeSql(preSql, params);	
					String sql="update frame_data_dict set group_code=:target_group_code,group_name=:group_name,parent_group_code=null,parent_param_code=null where group_code=:src_group_code and param_code=:src_param_code";
					db.executeSql(sql, params);	
					//子节点随之指向目标分组
					sql="update frame_data_dict set parent_group_code=:target_group_code where parent_group_code=:src_group_code and parent_param_code=:src_param_code";
					db.executeSql(sql, params);	
				}
				//记录日志
				Operation operation=new Operation();
				if(SystemModule.context!=null)
					try{
						operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
					}catch(Exception e){
					}
				if(SystemModule.context!=null)
					try{
						operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					}catch(Exception e){
				}
				operation.module="cn.dy.base.system";
				operation.child_module="cn.dy.base.system.Dict";
				operation.operation_name="移动字典";
				operation.operation_obj="数据字典";
				// Any moveType other than inner or prev is logged as "后面" (after).
				String position="后面";
				if("inner".equals(moveType)){
					position="下";
				}else if("prev".equals(moveType)){
					position="前面";
				}
				operation.operate_content="操作员["+operation.staff_id+"]移动字典["+src_group_code+"."+src_param_code+"]到["+target_group_code+"."+target_param_code+"]"+position;
				OperationControl operationControl=new OperationControl();
				operationControl.writeOperationLog(operation);
			}});
		// Reloads after the session callback returns, so the cache sees the committed move.
		DataDictFactory.getDBFactory().reload();
		
		
	}

	@Override
	public List<List<String>> queryDict(String group_code){
		DBExecuteUtil db=new DBExecuteUtil();
		List<DictNode> result=new ArrayList<DictNode>();
		List<DictItem> dicts=db.queryList("select * from frame_data_dict order by group_code,priority" ,DictItem.class);
		List<DictNode> nodes=dictToNode(dicts);
		// An empty or null group exports the whole tree. Otherwise only that group's descendants
		// are exported.
		if(group_code==null||group_code.length()==0){
			group_code="ROOT";
		}
		createZTree(result,nodes,group_code,null);
		List<List<String>> rows=new ArrayList<>();
		Map<String,DictNode> nodeMap=new HashMap<>();
		for(DictNode node:result){
			nodeMap.put(node.id, node);
		}
		for(DictNode node:result){
			// The synthetic root and group nodes (style "1") produce no row.
			if(node.id=="ROOT"||"1".equals(node.style)){
				continue;
			}
			List<String> row=new ArrayList<>();
			DictNode parentNode=nodeMap.get(node.parent_id);
			// For a top-level item the parent is its group node, so this column shows the group
			// name. For a child item it shows the parent item's name.
			String parentName=parentNode!=null?parentNode.name:"数据字典";
			row.add(node.dictItem.group_code);
			row.add(node.dictItem.group_name);
			row.add(node.dictItem.param_code);
			row.add(node.dictItem.param_value);
			row.add(node.dictItem.param_name==null?"":node.dictItem.param_name);
			// Missing dates are filled with today and 2100-01-01, both on the export row and on
			// the node's item.
			if(node.dictItem.begin_time==null) node.dictItem.begin_time=new Date();
			row.add(DateFormatUtils.format(node.dictItem.begin_time, "yyyy-MM-dd"));
			if(node.dictItem.end_time==null) node.dictItem.end_time=new Date("2100/01/01 00:00:00");
			row.add(DateFormatUtils.format(node.dictItem.end_time, "yyyy-MM-dd"));
			row.add(node.dictItem.out_id==null?"":node.dictItem.out_id);
			// dictToNode has already set is_use to N for inactive or expired rows, so these rows
			// export as "历史" (history).
			row.add("Y".equals(node.dictItem.is_use)?"在用":"历史");
			row.add(node.dictItem.parent_group_code==null?"":node.dictItem.parent_group_code);
			row.add(node.dictItem.parent_param_code==null?"":node.dictItem.parent_param_code);
			row.add(node.dictItem.param_memo==null?"":node.dictItem.param_memo);
			row.add(parentName);
			rows.add(row);
		}
		return rows;
	}

	@Override
	public void importDict(FileAttach fileAttach) {
		logger.info("call importDict");
		try{
			// With no argument, the first attachment of the current context is used. Any failure
			// while getting it leaves fileAttach null and ends in the error below.
			if(fileAttach==null){
				fileAttach=SystemModule.context.getAttachs().get(0);
			}
		}catch(Exception e){}
		if(fileAttach==null){
			throw new ServiceBusinessException("导入文件不存在,本次导入终止！", "");
		}
		//1:追加导入，序号接在已有字典之后；2:先删除相同编码的字典再导入；3:先删除导入根分组下的字典再导入
		int import_type=1;
		try{
			// import_type stays 1 (append) when the parameter is missing or not a number.
			import_type=Integer.parseInt(fileAttach.getParamValue("import_type").trim());
		}catch(Exception e){}
		ExcelOpe excelOpe=new ExcelOpe(fileAttach.getSaveFileName());
		List<List<Object>> data_list=excelOpe.excelToListList(0);
		// Row 0 is the header. It must have at least the nine columns that are always read,
		// indexes 0 through 8.
		if(data_list.get(0).size()<9){
			throw new ServiceBusinessException("导入内容不正确，字段数为"+data_list.get(0).size()+"小于9,本次导入终止！", "");
		}
		String parent_group_code=fileAttach.getParamValue("group_code");
		// An empty group code or ROOT means the import covers the whole dictionary, and null
		// stands for that below.
		if(parent_group_code==null||parent_group_code.length()==0||( "ROOT".equals(parent_group_code))){
			parent_group_code=null;
		}
		// Only used to name the import root in the out-of-scope error message.
		String parent_group_name=fileAttach.getParamValue("group_name");
		if(parent_group_code==null){
			parent_group_name="ROOT."+parent_group_name;
		}else{
			parent_group_name=parent_group_code+"."+parent_group_name;
		}
		List<Object> cell_list=null;
		Map<String,String> checkMap=new HashMap<String,String>();
		List<DictItem> items=new ArrayList<DictItem>();
		Calendar cal=Calendar.getInstance();
		for(int i=1;i<data_list.size();i++){
			cell_list=data_list.get(i);
			// The first five cells, the group code and name, the param code, value and name, are
			// required on every data row.
			if(StringUtils.isEmpty((String)cell_list.get(0))){
				throw new ServiceBusinessException("导入内容不正确，分组编码不得为空,本次导入终止！", "");
			}if(StringUtils.isEmpty((String)cell_list.get(1))){
				throw new ServiceBusinessException("导入内容不正确，分组名称不得为空,本次导入终止！", "");
			}if(StringUtils.isEmpty((String)cell_list.get(2))){
				throw new ServiceBusinessException("导入内容不正确，参数编码不得为空,本次导入终止！", "");
			}if(StringUtils.isEmpty((String)cell_list.get(3))){
				throw new ServiceBusinessException("导入内容不正确，参数翻译值不得为空,本次导入终止！", "");
			}if(StringUtils.isEmpty((String)cell_list.get(4))){
				throw new ServiceBusinessException("导入内容不正确，参数名称不得为空,本次导入终止！", "");
			}
			DictItem item=new DictItem();
			item.group_code=(String) cell_list.get(0);
			item.group_name=(String) cell_list.get(1);
			item.param_code=(String) cell_list.get(2);
			item.param_value=(String) cell_list.get(3);
			item.param_name=(String) cell_list.get(4);
			// A missing or unparseable begin date becomes the current time, which cal holds.
			if(cell_list.get(5)==null){
				item.begin_time=cal.getTime();
			}else{
				try {
					item.begin_time=DateUtils.parseDate((String) cell_list.get(5),new String[]{"yyyyMMddHHmmss","yyyyMMdd","yyyy-MM-dd","yyyy/MM/dd","yyyy/MM/dd HH:mm:ss","yyyy-MM-dd HH:mm:ss"});
				} catch (Exception e) {
					item.begin_time=cal.getTime();
				}			
			}
			if(cell_list.get(6)==null){
				// The default end is 100 years after now. cal is moved back afterwards so it keeps
				// pointing at now for later rows.
				cal.add(Calendar.YEAR, 100);
				item.end_time=cal.getTime();
				cal.add(Calendar.YEAR, -100);
			}else{
				try {
					item.end_time=DateUtils.parseDate((String) cell_list.get(6),new String[]{"yyyyMMddHHmmss","yyyyMMdd","yyyy-MM-dd","yyyy/MM/dd","yyyy/MM/dd HH:mm:ss","yyyy-MM-dd HH:mm:ss"});
				} catch (Exception e) {
					cal.add(Calendar.YEAR, 100);
					item.end_time=cal.getTime();
					cal.add(Calendar.YEAR, -100);
				}
			}
			item.out_id=(String) cell_list.get(7);
			item.is_use="Y";
			// Either "历史" or "N" in cell 8 marks the row as not in use. Any other value means in
			// use.
			if("历史".equals(cell_list.get(8))||"N".equals(cell_list.get(8))){
				item.is_use="N";
			}
			// The parent codes and the memo are optional columns, read only when the row is wide
			// enough.
			if(cell_list.size()>=10)
				item.parent_group_code=(String) cell_list.get(9);
			if(cell_list.size()>=11)
				item.parent_param_code=(String) cell_list.get(10);
			if(cell_list.size()>=12)
				item.param_memo=(String) cell_list.get(11);
			item.is_delete="N";
			item.is_readonly="N";
			item.priority=1;
			// The same group and param code appearing twice in the file ends the import before
			// anything is written.
			String key=item.group_code+"<|^_^|>"+item.param_code;
			if(checkMap.get(key)!=null){
				throw new ServiceBusinessException("导入内容不正确，存在重复的字典项目[分组编码="+item.group_code+",编码="+item.param_code+"],本次导入终止！", "");
			}else{
				checkMap.put(key, "");
			}
			items.add(item);
		}
		// The rows are built into a tree from the chosen root. A row whose group or parent chain
		// does not lead there is never visited. Example: with root G, a top-level row of group H
		// hangs under ROOT and is left out.
		List<DictNode> nodes=this.dictToNode(items);
		List<DictNode> treeNodes=new ArrayList<DictNode>();
		this.createZTree(treeNodes, nodes, parent_group_code==null?"ROOT":parent_group_code, null);
		int importNum=0;
		if(treeNodes!=null)
		for(DictNode node:treeNodes){
			// The synthetic root and group nodes (style "1") are not counted, so importNum is the
			// number of rows reached.
			if("1".equals(node.style)) continue;
			importNum++;
		}
		if(importNum<items.size()){
			throw new ServiceBusinessException("导入内容不正确，存在特别的分组不在导入的根["+parent_group_name+"]之内,本次导入终止！", "");
		}
		DBExecuteUtil db=new DBExecuteUtil();
		db.startSession();
		try {
			Map<String,Integer> priorityMap=new HashMap<String,Integer>();
			if(import_type==1){
				// Append mode loads each group's current highest priority, so new rows are
				// numbered after the existing ones, for example 8, 9 when the max is 7. The other
				// modes start at 1.
				List<Map> list=db.queryList("select a.group_code,max(a.priority) priority from frame_data_dict a group by a.group_code", Map.class);
				logger.info(list.toString());
				for(Map row: list){
					priorityMap.put(row.get("group_code").toString(), Integer.valueOf(row.get("priority")==null?"0":row.get("priority").toString()));
				}
			}
			// Priorities are handed out in tree order, and each group's running counter is kept in
			// priorityMap.
			for(DictNode node:treeNodes){
				if("1".equals(node.style)) continue;
				int priority=priorityMap.get(node.dictItem.group_code)==null?0:priorityMap.get(node.dictItem.group_code).intValue();
				node.dictItem.priority=priority+1;
				priorityMap.put(node.dictItem.group_code, node.dictItem.priority);
			}
			logger.info("parent_group_code="+parent_group_code+",import_type="+import_type);
			// Mode 3 first deletes everything under the import root in the same session. A null
			// root clears the whole table.
			if(import_type==3){
				deleteDict(db, parent_group_code, null, false);
			}
			for(DictNode node:treeNodes){
				if("1".equals(node.style)) continue;
				// Mode 2 deletes the exact existing key before inserting, so matching rows are
				// replaced instead of failing addDict's duplicate check.
				if(import_type==2){
					deleteDict(db, node.dictItem.group_code, node.dictItem.param_code, true);
					
				}
				// All inserts share this session, so one duplicate or failure rolls back the
				// entire import, including the deletes.
				addDict(db, node.dictItem);
			}
		} catch (Exception ex) {
			logger.warn("",ex);
			db.rollback();
			if(ex instanceof RuntimeException){
				throw (RuntimeException)ex;
			}
		}finally{
			// Reloads the shared dictionary whether or not the import succeeded, then ends the
			// session.
			DataDictFactory.getDBFactory().reload();
			db.commit();
		}
	}
}
