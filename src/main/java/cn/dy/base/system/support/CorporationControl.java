/*
 * Manages corporations stored in sm_corporation_info: creating, updating, soft-disabling,
 * re-enabling and querying them. Writes run through DBExecuteUtil sessions that also keep the
 * sm_corp_fun function list and the sm_authority_list grants in line with the corporation's
 * '#'-separated fun_ids. Creation also adds a default admin staff account. Paged queries go
 * through a Spring TransactionTemplate and CorporationDao, both built on one pooled DataSource.
 * Each create, update, delete and enable ends by writing an Operation record through
 * OperationControl, naming the acting staff read from SystemModule.context.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.db.util.IDBSessionCallback;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.dao.CorporationDao;
import cn.dy.base.system.domain.Corporation;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.service.CorporationService;
import cn.dy.base.system.util.ConfigUtils;
import cn.dy.base.system.util.Tools;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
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
import org.springframework.transaction.support.TransactionTemplate;

public class CorporationControl implements CorporationService {

    protected static Logger logger = LoggerFactory.getLogger(CorporationControl.class);
    private DataSourceTransactionManager tm;
    private TransactionTemplate transactionTemplate;
    private CorporationDao corporationDao;

    /**
     * The transaction manager and the DAO are both built on the DataSource from
     * DBConnectPool.create(), so queryCorporation's template and the DAO work against the same
     * pool.
     */
    public CorporationControl() {
        DBConnectPool dbConnectPool = DBConnectPool.create();
        DataSource ds = dbConnectPool.getDataSource();
        tm = new DataSourceTransactionManager(ds);
        transactionTemplate = new TransactionTemplate(tm);
        corporationDao = new CorporationDao(ds);
    }

    /**
     * Repoints the transaction manager and the DAO; transactionTemplate holds tm itself, so it
     * follows the change, while the DBExecuteUtil instances the other methods create are not
     * touched here.
     */
    public void setDataSource(DataSource ds) {
        tm.setDataSource(ds);
        corporationDao.setDataSource(ds);
    }

    /**
     * Takes the id from seq_sm_corporation_info before the session opens and stores it on the
     * passed object, so the callback's child rows and the caller both see the same value.
     */
    @Override
    public long createNewCorporation(final Corporation corporation) {
        DBExecuteUtil dbExecuteUtil=new DBExecuteUtil();
        final long newId=Tools.getSequesce("seq_sm_corporation_info", dbExecuteUtil.getDataSource());
        corporation.setId(newId);
        // These properties are lookup or display values: getCorporation fills the *_name ones from
        // bc_* tables and fun_ids/fun_names from sm_corp_fun. They are named here to be left out
        // of the sm_corporation_info row.
        final String[] filterNames = new String[]{"province_name", "city_name", "county_name", "org_nature_name", "trade_type1_name", "trade_type2_name", "fun_ids", "fun_names"};
        // One session callback inserts, in order, the corporation row, its function list, the
        // admin staff, the admin's grants and the log entry.
        dbExecuteUtil.executeWidthSession(new IDBSessionCallback() {
            @Override
            public void execute(DBExecuteUtil dbOpe) {
            	// Local row bean whose public field names match sm_staff_info columns for
            	// dbOpe.insert; fields left unset stay null or 0.
            	class Bean_sm_staff_info implements Serializable {
                    
                    /**
                     * 员工编号
                     */
                    public long id;
                    /**
                     * 所属机构
                     */
                    public long corp_id;
                    /**
                     * 登录帐号
                     */
                   public String account;
                    /**
                     * 口令密码
                     */
                    public String password;
                    /**
                     * 员工昵称
                     */
                    public String nickname;
                    /**
                     * 密码上次修改时间
                     */
                    public Date pwd_update_date;
                    /**
                     * 状态
                     */
                    public String sts;
                    /**
                     * 创建时间
                     */
                    public Date create_date;
                    /**
                     * 个性签名
                     */
                    public String signature;
                    /**
                     * 帐号锁定时间
                     */
                    public Date lock_time;
                    /**
                     * 联系电话
                     */
                    public String contact_nbr;
                    /**
                     * 加密密码
                     */
                    public String id_key;
                    /**
                     * 同步时间
                     */
                    public Date syn_time;
                }
        		dbOpe.insert(corporation, "sm_corporation_info", false, false, filterNames);
            	String funIds=corporation.getFun_ids();
                // StringUtils.split treats null as empty and skips empty tokens: '3#5#' and '3##5'
                // both give [3, 5], and null gives no functions.
                String[] funs=StringUtils.split(StringUtils.defaultString(funIds),"#");
                Map<String,Object> params=new HashMap<String, Object>();
                // Clears any function rows for this id first, so afterwards sm_corp_fun holds
                // exactly the listed ids.
                String deleteSql="delete from sm_corp_fun where corp_id=:corp_id";
                params.put("corp_id", corporation.getId());
                dbOpe.executeSql(deleteSql, params);
                String insertSql="insert into sm_corp_fun(corp_id, fun_id)values(:corp_id,:fun_id)";
                // params keeps corp_id and only fun_id is replaced on each pass, so one map serves
                // every insert; a repeated id is inserted once per occurrence.
                for(String funId:funs){
                	params.put("fun_id", funId);
                	dbOpe.executeSql(insertSql, params);
                }
                
                Bean_sm_staff_info staff = new Bean_sm_staff_info();
                staff.account = "admin";
                staff.create_date = new Date();
                // The stored password is the lowercase hex MD5 of the configured default password,
                // not the plain text.
                staff.password = DigestUtils.md5Hex(ConfigUtils.getDefaultPassword());
                staff.corp_id = corporation.getId();
                // The staff id comes from its own sequence and must be set before the grants
                // below, which use it as object_id.
                staff.id = Tools.getSequesce("seq_sm_staff_info", dbOpe.getDataSource());
                staff.nickname = "admin";
                staff.syn_time = staff.create_date;
                staff.sts = "Y";
                dbOpe.insert(staff, "sm_staff_info");
                
                String sql="insert into sm_authority_list(object_id, func_id, object_type)values(:object_id, :func_id, :object_type)";
                // clear() drops corp_id and fun_id, leaving only the three grant parameters.
                // object_type 1 marks a staff grant, as updateCorporation's pruning shows, so the
                // admin receives every corporation function: '3#5' gives rows (admin id, 3, 1) and
                // (admin id, 5, 1).
                params.clear();
                for(String funId:funs){
                    params.put("func_id", funId);
                    params.put("object_id", staff.id);
                    params.put("object_type", 1);
                    dbOpe.executeSql(sql, params);
                }

                Operation operation=new Operation();
                // With no context or a non-integer value, staff_id and corp_id keep whatever
                // Operation starts with; the parse failure is swallowed and does not stop the
                // creation.
                if(SystemModule.context!=null){
                    try{
                        operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
                    }catch (Exception e){}
                }
                if(SystemModule.context!=null){
                    try{
                        operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
                    }catch (Exception e){}
                }
                operation.module="cn.dy.base.system";
                operation.child_module="cn.dy.base.system.Corporation";
                operation.operation_name="添加企业";
                operation.operation_obj="企业";
                // Logged as id.name: corporation 12 named Demo, created by staff 7, gives
                // '操作员[7]添加企业[12.Demo]'.
                String opeName=corporation.getId()+"."+corporation.getName();
                operation.operate_content="操作员["+operation.staff_id+"]添加企业["+opeName+"]";
                OperationControl operationControl=new OperationControl();
                operationControl.writeOperationLog(operation);

            }
        });
        return newId;
    }

    /**
     * Rewrites the row by id, replaces the function list, then prunes role and staff grants
     * outside it, all inside one session callback.
     */
    @Override
    public void updateCorporation(final Corporation corporation) {
        DBExecuteUtil dbExecuteUtil=new DBExecuteUtil();
        final String[] filterNames = new String[]{"province_name", "city_name", "county_name", "org_nature_name", "trade_type1_name", "trade_type2_name", "fun_ids", "fun_names"};
        dbExecuteUtil.executeWidthSession(new IDBSessionCallback() {
            @Override
            public void execute(DBExecuteUtil dbOpe) {
                // :id is bound from the corporation itself, so getId() must hold the existing
                // row's id; the same derived properties as on creation are left out.
                dbOpe.update(corporation, "sm_corporation_info", false, false, filterNames, "where id=:id", corporation);
                String funIds=corporation.getFun_ids();
                // String.split drops trailing empty tokens but keeps inner ones: '3#5#' gives [3,
                // 5], '3##5' gives [3, , 5]. fun_ids must be non-null here.
                String[] funs=funIds.split("#");
                Map<String,Object> params=new HashMap<String, Object>();
                // The delete and reinsert make sm_corp_fun match the new list; the pruning below
                // reads sm_corp_fun, so it must run after this.
                String deleteSql="delete from sm_corp_fun where corp_id=:corp_id";
                params.put("corp_id", corporation.getId());
                dbOpe.executeSql(deleteSql, params);
                String sql="insert into sm_corp_fun(corp_id, fun_id)values(:corp_id,:fun_id)";
                for(String funId:funs){
                    params.put("fun_id", funId);
                    dbOpe.executeSql(sql, params);
                }
                //删除没有授权的角色权限和没有分配的员工权限
                deleteSql="delete from sm_authority_list  where object_type=2 and object_id in(select id from sm_role_info where corp_id=:corp_id) and func_id not in(select p.fun_id from sm_corp_fun p where p.corp_id=:corp_id)";
                // params still holds corp_id; the last fun_id is also there but these statements
                // don't use it. Four passes remove grants held by this corporation's roles (type
                // 2) and staff (type 1) for functions no longer in sm_corp_fun or no longer active
                // (sts=1). Going from 3#5#7 to 3#5 removes every function 7 grant they hold.
                dbOpe.executeSql(deleteSql, params);
                deleteSql="delete from sm_authority_list  where object_type=2 and object_id in(select id from sm_role_info where corp_id=:corp_id) and func_id not in(select id from sm_function_info where sts=1)";
                dbOpe.executeSql(deleteSql, params);
                deleteSql="delete from sm_authority_list  where object_type=1 and object_id in(select id from sm_staff_info where corp_id=:corp_id) and func_id not in(select p.fun_id from sm_corp_fun p where p.corp_id=:corp_id)";
                dbOpe.executeSql(deleteSql, params);
                deleteSql="delete from sm_authority_list  where object_type=1 and object_id in(select id from sm_staff_info where corp_id=:corp_id) and func_id not in(select id from sm_function_info where sts=1)";
                dbOpe.executeSql(deleteSql, params);
                
                Operation operation=new Operation();
                if(SystemModule.context!=null){
                    try{
                        operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
                    }catch (Exception e){}
                }
                if(SystemModule.context!=null){
                    try{
                        operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
                    }catch (Exception e){}
                }
                
                operation.module="cn.dy.base.system";
                operation.child_module="cn.dy.base.system.Corporation";
                operation.operation_name="修改企业";
                operation.operation_obj="企业";
                
                String opeName=corporation.getId()+"."+corporation.getName();
                operation.operate_content="操作员["+operation.staff_id+"]修改企业["+opeName+"]";
                
                OperationControl operationControl=new OperationControl();
                operationControl.writeOperationLog(operation);

            }
        });
    }
    
    /**
     * A soft delete that only sets sts to 'N' and leaves related rows in place; unlike create and
     * update, it runs outside a session callback.
     */
    @Override
    public void deleteCorporation(long corp_id) {
        DBExecuteUtil dbExecuteUtil=new DBExecuteUtil();
        String sql = "update sm_corporation_info set sts = 'N' where id=:corp_id";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("corp_id", corp_id);
        dbExecuteUtil.executeSql(sql, params);

        Operation operation=new Operation();
        if(SystemModule.context!=null){
            try{
                operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
            }catch (Exception e){}
        }
        if(SystemModule.context!=null){
            try{
                operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
            }catch (Exception e){}
        }
        // Read after the update; getCorporation doesn't filter on sts, so the disabled row is
        // still found for the log text.
        Corporation corporation=this.getCorporation(corp_id);

        operation.module="cn.dy.base.system";
        operation.child_module="cn.dy.base.system.Corporation";
        operation.operation_name="注销企业";
        operation.operation_obj="企业";

        String opeName=corporation.getId()+"."+corporation.getName();
        operation.operate_content="操作员["+operation.staff_id+"]注销企业["+opeName+"]";
        OperationControl operationControl=new OperationControl();
        operationControl.writeOperationLog(operation);
    }

    /**
     * Resolves a value that may be a numeric id or an account name to the account of a corporation
     * with sts 'Y'.
     */
    @Override
    public String getCorporationAccount(String corp_id) {
        DBExecuteUtil dbExecuteUtil=new DBExecuteUtil();
        Map<String,Object> params=new HashMap<String, Object>();
        // Non-numeric or null input becomes -1, leaving only the account match: '12' matches id 12
        // or account '12', while 'demo' matches only account 'demo'.
        try{
            params.put("corp_id",Integer.valueOf(corp_id.trim()));
        }catch(Exception e){
            params.put("corp_id",-1);
        }
        params.put("account",corp_id);
        String sql="select distinct account from sm_corporation_info where (id=:corp_id or account=:account)and sts='Y'";
        String result=null;
        // Any exception from the query is swallowed and null is returned.
        try{
            result=dbExecuteUtil.queryObject(sql,params,String.class);
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Loads one corporation with province, city and county names looked up from the bc_* tables,
     * then attaches its active functions.
     */
    @Override
    public Corporation getCorporation(long corp_id) {
        DBExecuteUtil dbExecuteUtil=new DBExecuteUtil();
        String sql="select a.id, a.account, a.name, a.short_name, a.english_name, a.slogan,\n" +
                "       a.logo, a.province_code,\n" +
                "       (select t.province_name\n" +
                "           from bc_province_info t\n" +
                "          where t.province_code = a.province_code) province_name,\n" +
                "       a.city_code,\n" +
                "       (select t.city_name\n" +
                "           from bc_city_info t\n" +
                "          where t.city_code = a.city_code) city_name, a.county_code,\n" +
                "       (select t.county_name\n" +
                "           from bc_county_info t\n" +
                "          where t.county_code = a.county_code) county_name, a.linkman,\n" +
                "       a.address, a.postcode, a.phone_nbr, a.fax, a.email, a.website,\n" +
                "       a.org_nature, a.trade_type1, a.trade_type2, a.registered_capital,\n" +
                "       a.employee_num, a.computer_num, a.introduction, a.sts,a.call_out_nbr \n" +
                "  from sm_corporation_info a\n" +
                " where id =:corp_id ";
        Map<String,Object> params=new HashMap<String, Object>();
        params.put("corp_id",corp_id);
        Corporation result=dbExecuteUtil.queryObject(sql,params,Corporation.class);
        // Only functions whose sm_function_info row has sts=1 are included.
        sql="select a.fun_id,b.name from sm_corp_fun a,sm_function_info b where a.corp_id=:corp_id and a.fun_id=b.id and b.sts=1";
        String fun_ids="";
        String fun_names="";
        List funIds=dbExecuteUtil.queryList(sql,params,Map.class);
        // Each entry adds a trailing separator: functions 3 'Sales' and 5 'Stock' give '3#5#' and
        // 'Sales||Stock||'; with none, both stay empty. Both split calls above drop that trailing
        // '#'.
        for(Object fun:funIds){
            fun_ids+=((Map)fun).get("fun_id")+"#";
            fun_names+=((Map)fun).get("name")+"||";
        }
        // result is dereferenced here, so the corporation row must exist.
        result.setFun_ids(fun_ids);
        result.setFun_names(fun_names);
        return result;
    }

    /**
     * Delegates to CorporationDao; queryCorporation also calls it for the page total.
     */
    public long countOfCorporation(Map<String, String> fields) {
        return corporationDao.countOfCorporation(fields);
    }

    /**
     * The total and the records come from two DAO calls inside one template transaction and are
     * returned together in a Page.
     */
    @Override
    public Page<Corporation> queryCorporation(Map<String, String> fields) {
        return transactionTemplate.execute(new TransactionCallback<Page<Corporation>>() {
            @Override
            public Page<Corporation> doInTransaction(TransactionStatus status) {
                try {
                    Page<Corporation> page = new Page<>();
                    // fields is captured by the anonymous callback, so it must stay effectively
                    // final in this method.
                    page.setTotal_count(countOfCorporation(fields));
                    page.setRecords(corporationDao.queryCorporation(fields));
                    return page;
                } finally {
                    // read-only query, the transaction is always rolled back
                    status.setRollbackOnly();
                }
            }
        });
    }

    /**
     * Filters are appended after 'where 1 = 1 ', each starting with 'and' and ending with a space
     * for the next one. Null or empty arguments add no filter, and corporations of any sts are
     * returned.
     */
    @Override
    public List<Corporation> queryCorporations(String account, String corp_name, String province_code, String city_code) {
        DBExecuteUtil dbExecuteUtil=new DBExecuteUtil();
        String sql="select a.id, a.account, a.name, a.short_name, a.english_name, a.slogan,\n" +
                "       a.logo, a.province_code,\n" +
                "       (select t.province_name\n" +
                "           from bc_province_info t\n" +
                "          where t.province_code = a.province_code) province_name,\n" +
                "       a.city_code,\n" +
                "       (select t.city_name\n" +
                "           from bc_city_info t\n" +
                "          where t.city_code = a.city_code) city_name, a.county_code,\n" +
                "       (select t.county_name\n" +
                "           from bc_county_info t\n" +
                "          where t.county_code = a.county_code) county_name, a.linkman,\n" +
                "       a.address, a.postcode, a.phone_nbr, a.fax, a.email, a.website,\n" +
                "       a.org_nature, a.trade_type1, a.trade_type2, a.registered_capital,\n" +
                "       a.employee_num, a.computer_num, a.introduction, a.sts,a.call_out_nbr \n" +
                "  from sm_corporation_info a\n" +
                " where 1 = 1 ";
        Map<String,Object> params=new HashMap<String, Object>();
        // account and corp_name become contains-matches: 'ab' and 'ab%' both become '%ab%', an
        // already wrapped value is kept, and any inner % acts as a wildcard.
        if(StringUtils.isNotEmpty(account)){
            if(!account.startsWith("%")){
                account="%"+account;
            }
            if(!account.endsWith("%")){
                account=account+"%";
            }
            sql+="and account like :account ";
            params.put("account",account);
        }
        if(StringUtils.isNotEmpty(corp_name)){
            if(!corp_name.startsWith("%")){
                corp_name="%"+corp_name;
            }
            if(!corp_name.endsWith("%")){
                corp_name=corp_name+"%";
            }
            sql+="and name like :corp_name ";
            params.put("corp_name",corp_name);
        }
        // Province and city codes must match exactly.
        if(StringUtils.isNotEmpty(province_code)){
            sql+="and province_code =:province_code ";
            params.put("province_code",province_code);
        }
        if(StringUtils.isNotEmpty(city_code)){
            sql+="and city_code =:city_code ";
            params.put("city_code",city_code);
        }
        return dbExecuteUtil.queryList(sql,params,Corporation.class);
    }

    @Override
    public long checkCorporationInfo(Map<String, String> fields) {
        return corporationDao.checkCorporationInfo(fields);
    }

    /**
     * Re-enables through the DAO, then logs 启用企业 with the same staff lookup and id.name text as
     * deleteCorporation.
     */
    @Override
    public void enableCorporation(long corp_id) {
        corporationDao.enableCorporation(corp_id);
        Operation operation=new Operation();
        if(SystemModule.context!=null){
            try{
                operation.staff_id=Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
            }catch (Exception e){}
        }
        if(SystemModule.context!=null){
            try{
                operation.corp_id=Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
            }catch (Exception e){}
        }
        // Read after enabling, so the log text uses the stored name.
        Corporation corporation=this.getCorporation(corp_id);
        operation.module="cn.dy.base.system";
        operation.child_module="cn.dy.base.system.Corporation";
        operation.operation_name="启用企业";
        operation.operation_obj="企业";
        String opeName=corporation.getId()+"."+corporation.getName();
        operation.operate_content="操作员["+operation.staff_id+"]启用企业["+opeName+"]";
        OperationControl operationControl=new OperationControl();
        operationControl.writeOperationLog(operation);
    }
}
