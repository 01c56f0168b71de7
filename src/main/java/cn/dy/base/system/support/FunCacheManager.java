/*
 * Keeps an in-memory view of which function URLs each login token may reach, and answers access
 * checks for each request. repeat() fills cacheMap with token-to-function lists from the database
 * on its first call. It also rebuilds the set of restricted function URLs on that call and at most
 * every 30 seconds afterwards. load, unload, isOnline and isCache write and read the per-token
 * lists. check restricts only URLs found in that set: for those it queries the token's granted
 * functions and matches paths, and any other URL passes.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.transport.adapter.CharacterEncodingFilter;
import cn.dy.base.system.domain.CacheFun;
import cn.dy.base.system.service.LoginService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunCacheManager {

	protected static Logger logger = LoggerFactory
			.getLogger(FunCacheManager.class);
	static FunCacheManager instance;
	/**
	 * Keyed by token id; each value holds the functions granted to that token, with any query
	 * string cut off content.
	 */
	Map<String, List<CacheFun>> cacheMap;
	/**
	 * Used as a set, with empty-string values. load_funs replaces the whole map rather than
	 * changing it, so readers see either the old set or the new one.
	 */
	Map<String, String> cacheFunUrls;
	

	private FunCacheManager() {
		cacheMap = new ConcurrentHashMap<String, List<CacheFun>>();
		cacheFunUrls = new HashMap<String, String>();
	}

	/**
	 * Creates the instance under the class lock on first call; later calls return that same
	 * instance.
	 */
	public static FunCacheManager create() {
		synchronized (FunCacheManager.class) {
			if (instance == null)
				instance = new FunCacheManager();
		}
		return instance;
	}

	private void load_online() {
		DBExecuteUtil db = new DBExecuteUtil();
		String sql="SELECT DISTINCT a.id func_id,e.staff_id,a.content,f.token_id FROM sm_function_info a,sm_authority_list b,sm_staff_info c,sm_role_info d,sm_staff_role e,sm_login_info f WHERE a.id=b.func_id AND c.id=f.STAFF_ID AND a.sts=1 and ((c.id=b.OBJECT_ID AND b.OBJECT_TYPE=1 ) OR (d.id=b.OBJECT_ID AND b.OBJECT_TYPE=2 AND e.ROLE_ID=d.id AND c.id=e.STAFF_ID))";
		List<CacheFun> result = null;
		try {
			result = db.queryList(sql, CacheFun.class);
		} catch (Exception e) {
			logger.warn("", e);
		}
		// If the query fails or returns no rows, cacheMap is left as it was.
		if (result == null || result.size() <=0)return;
		for (CacheFun cacheFun : result) {
			if (cacheFun.content != null) {
				// For example, "user/list.do?id=3" becomes "user/list.do". Because index must be
				// above zero, a content starting with "?" is kept whole.
				int index = cacheFun.content.indexOf("?");
				if (index > 0) {
					cacheFun.content = cacheFun.content.substring(0, index);
				}
			}
			List<CacheFun> list = cacheMap.get(cacheFun.token_id);
			if (list == null) {
				list = new ArrayList<CacheFun>();
				cacheMap.put(cacheFun.token_id, list);
			}
			list.add(cacheFun);
		}
	}
	
	private boolean inFuns(String url,String web_context_path){
		try{
			if (cacheFunUrls.get(url)!=null){
				return true;
			} 
			// An empty context path means only the exact lookup above counts. A null one throws
			// here, and the catch returns false.
			if (web_context_path.length()<=0) {
				return false;
			}
			// Cuts by length alone: with context "/app", "/app/user/list.do" becomes
			// "/user/list.do".
			url=url.substring(web_context_path.length());
			if (cacheFunUrls.get(url)==null)return false;
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	
	
	private void load_funs() {
		Map<String, String> urlMaps=new HashMap<String, String>();
		DBExecuteUtil db = new DBExecuteUtil();
		String sql="select content from sm_function_info where content is not null and sts=1";
		try {
			List<String> urls = db.queryList(sql, String.class);
			for (String url:urls){
				if (url==null || url.trim().length()==0)continue;
				if (!url.startsWith("http://")&&!url.startsWith("/"))url="/"+url;
				int index = url.indexOf("?");
				if (index > 0) {
					url = url.substring(0, index);
				}
				urlMaps.put(url, "");
			}
		} catch (Exception e) {
			logger.warn("", e);
		}
		// Runs even after a failed query, so whatever was collected before the failure, possibly
		// nothing, becomes the new set.
		this.cacheFunUrls = urlMaps;
			
	}

	private List<String> lastContexts = null;

	/**
	 * Registers LoginService's check method with every web context path that
	 * CharacterEncodingFilter reports. lastContexts keeps the list last registered.
	 */
	public void setChecker() {
		List<String> contexts = CharacterEncodingFilter.getContextPaths();
		if (lastContexts == null || !lastContexts.contains(contexts)) {
			for (String context : contexts) {
				CharacterEncodingFilter.setCheckServiceName(context,
						LoginService.class.getName(), "check");
			}
			lastContexts = contexts;
		}

	}

	long last_repeat_time = -1;

	/**
	 * For example, with the last reload at 10 000 ms, a call at 39 999 ms does nothing and a call
	 * at 40 000 ms reloads. load_online runs only on the very first call.
	 */
	public void repeat() {
		long nowTime = System.currentTimeMillis();
		if (last_repeat_time == -1)
			this.load_online();
		// function urls are reloaded at most every 30 seconds
		if (last_repeat_time == -1 || ((nowTime - last_repeat_time >= 30 * 1000))) {
			last_repeat_time = nowTime;
			this.load_funs();
		}

	}

	public boolean isOnline(String token) {
		if (token == null)
			return false;
		return cacheMap.get(token) != null;
	}

	/**
	 * Replaces the token's list with a fresh query for the staff member. If the query throws, the
	 * token is removed. An empty result keeps the token with an empty list, so isOnline then
	 * returns true.
	 */
	public void load(String token, int staff_id) {
		DBExecuteUtil db = new DBExecuteUtil();
		String sql="SELECT DISTINCT a.id func_id,e.staff_id,a.content FROM sm_function_info a,sm_authority_list b,sm_staff_info c,sm_role_info d,sm_staff_role e WHERE a.id=b.FUNC_ID AND a.sts=1 and ((c.id=b.OBJECT_ID AND b.OBJECT_TYPE=1) OR (d.id=b.OBJECT_ID AND b.OBJECT_TYPE=2 AND c.id=e.STAFF_ID AND e.ROLE_ID=d.ID)) and c.id=:staff_id";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("staff_id", staff_id);
		List<CacheFun> result = null;
		try {
			result = db.queryList(sql, params, CacheFun.class);
			for (CacheFun cacheFun : result) {
				cacheFun.token_id = token;
				if (cacheFun.content != null) {
					int index = cacheFun.content.indexOf("?");
					if (index > 0) {
						cacheFun.content = cacheFun.content.substring(0, index);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("", e);
		}
		if (result != null) {
			cacheMap.put(token, result);
		} else {
			cacheMap.remove(token);
		}
	}

	/**
	 * Unlike isOnline, this passes a null token straight to the ConcurrentHashMap, which throws
	 * NullPointerException for a null key.
	 */
	public boolean isCache(String token) {
		if (cacheMap.get(token) != null)
			return true;
		return false;
	}

	public void unload(String token) {
		cacheMap.remove(token);
	}

	// keeps login tokens out of the log in readable form
	private static String maskToken(String token) {
		// For example, "abcdef12" is logged as "abcd****"; tokens of four characters or fewer
		// become just "****".
		if (token == null || token.length() <= 4)
			return "****";
		return token.substring(0, 4) + "****";
	}

	// a function url matches the requested url as a whole path, either directly
	// or below the web context path
	private static boolean matchesFun(String url, String content, String web_context_path) {
		// Uses the same normalisation as load_funs. For example, content "user/list.do?x=1" with
		// context "/app" matches both "/user/list.do" and "/app/user/list.do".
		String funUrl = content;
		if (!funUrl.startsWith("http://") && !funUrl.startsWith("/"))
			funUrl = "/" + funUrl;
		int index = funUrl.indexOf("?");
		if (index > 0)
			funUrl = funUrl.substring(0, index);
		if (url.equals(funUrl))
			return true;
		return web_context_path != null && web_context_path.length() > 0
				&& url.equals(web_context_path + funUrl);
	}

	public boolean checkUrl(String token, String url) {
		// Passing a null context path means only direct path matches count.
		return checkUrl(token, url, null);
	}

	private boolean checkUrl(String token, String url, String web_context_path) {
		DBExecuteUtil db = new DBExecuteUtil();
		// Reads the token's grants from the database on every call; cacheMap is not consulted.
		String sql="SELECT DISTINCT a.id func_id,e.staff_id,a.content,f.token_id FROM sm_function_info a,sm_authority_list b,sm_staff_info c,sm_role_info d,sm_staff_role e,sm_login_info f WHERE a.id=b.func_id AND c.id=f.STAFF_ID AND a.sts=1 and f.token_id=:token_id and ((c.id=b.OBJECT_ID AND b.OBJECT_TYPE=1 ) OR (d.id=b.OBJECT_ID AND b.OBJECT_TYPE=2 AND e.ROLE_ID=d.id AND c.id=e.STAFF_ID))";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token_id", token);
		List<CacheFun> result = null;
		try {
			result = db.queryList(sql, params, CacheFun.class);
		} catch (Exception e) {
			logger.warn("", e);
		}
		// A failed query or a token with no grants denies access and is logged with code 2.1.
		if (result == null || result.size() == 0) {
			logger.warn("2.1 check token[" + maskToken(token) + "],url=["
					+ url + "] false,no auth visit ["
					+ url + "]");
			return false;
		}
		for (CacheFun cacheFun : result) {
			if (cacheFun.content == null)
				continue;
			if (matchesFun(url, cacheFun.content, web_context_path)) {
				logger.debug("1.check token[" + maskToken(token) + "],url=["
						+ url + "] true");
				return true;
			}
		}
		logger.warn("2.2 check token[" + maskToken(token) + "],url=["
				+ url + "] false,no auth visit ["
				+ url + "]");
		return false;
	}

	public boolean check(String token, String url,String web_context_path) {
		try {
			logger.debug("0.check token[" + maskToken(token) + "],url=["
					+ url + "]");
			// Only URLs in the registered function set are checked against the token. Every other
			// URL returns true, and the .jsp test below only picks log code 3 or 4.
			if (inFuns(url,web_context_path)){
				return checkUrl(token, url, web_context_path);
			}else{
				if (!url.toLowerCase().endsWith(".jsp")){
					logger.debug("3.check token[" + maskToken(token) + "],url=["
							+ url + "] true");
					return true;
				}else{
					logger.debug("4.check token[" + maskToken(token) + "],url=["
							+ url + "] true");
					return true;
				}
			}
		} catch (Throwable e) {
			logger.warn("5.check token[" + maskToken(token) + "],url=["
					+ url + "]", e);
		}
		// Reached only when something was thrown, including an Error; the request is then denied.
		return false;
	}

	/**
	 * Times one query built by string concatenation against the same query with a named parameter,
	 * prints the results and elapsed milliseconds, then exits the JVM.
	 */
	public static void main(String[] args) {
		DBExecuteUtil db=new DBExecuteUtil();
		db.queryObject("select sysdate from dual", Date.class);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("attent_id", "624");
		long start_time=System.currentTimeMillis();
		System.out.println(db.queryObject("select * from (select b.usr_id,count(b.usr_id) cn from ip_attent_usr b where b.attent_id='"+map.get("attent_id")+"' group by b.usr_id  ) where cn>1", Integer.class));
		long end_time1=System.currentTimeMillis();
		System.out.println((end_time1-start_time)+"ms");
		System.out.println(db.queryObject("select * from (select b.usr_id,count(b.usr_id) cn from ip_attent_usr b where b.attent_id=:attent_id group by b.usr_id  ) where cn>1", map, Integer.class));
		long end_time2=System.currentTimeMillis();
		System.out.println((end_time1-start_time)+"ms,"+(end_time2-end_time1)+"ms");
		System.exit(0);
		

	}

}
