/*
 * Reads system settings from a database-backed data dictionary with static helpers, and looks up
 * the dictionary on each call. The numeric policy getters return fixed defaults when a value is
 * missing or cannot be parsed. The name lookups scan one dictionary group and return "未定义", or the
 * code passed in, when nothing matches. getConfigValue() is the general lookup by group and
 * parameter code.
 */
package cn.dy.base.system.util;

import cn.dy.base.framework.dict.DataDictFactory;
import cn.dy.base.framework.dict.DictItem;
import cn.dy.base.framework.dict.IDataDict;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统配置参数工具
 */
public class ConfigUtils {
	private static final IDataDict dataDict = DataDictFactory.getDBFactory();
	protected static Logger logger = LoggerFactory.getLogger(ConfigUtils.class);
	private static final String SYSTEM_GROUP = "SYSTEM";
	
	/**
	 * 是否是单企业模式 系统参数组 "SYSTEM"
	 */
	public static boolean isSingleCorporation()
	{
		// Gives true only for "Y" in any case; a missing value gives false.
		return StringUtils.equalsIgnoreCase("Y", dataDict.decodeParam(SYSTEM_GROUP, "SIGNLE_CORPORATION"));
	}
	
	/**
	 * 获取默认密码,字典组"SEC_POLICY"
	 */
	public static String getDefaultPassword()
	{
		String pass = "000000";
	
		try
		{
			// defaultString replaces only null, so a stored empty string is returned as empty and
			// not as "000000".
			return StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "INIT_PWD"), pass);
		}
		catch (Exception e)
		{
			return pass;
		}

	}
	
	/**
	 *    错误密码最大次数 SEC_POLICY/INPUT_ERR_TIMES
	 */
	public static int getErrInputTimes()
	{
		int defaultValue = 5;
		try
		{
			// A missing value makes trim() throw a NullPointerException, and text such as "abc"
			// fails the parse; both fall back to 5. " 7 " gives 7.
			String value = StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "INPUT_ERR_TIMES").trim(), Integer.toString(defaultValue));
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
	
	
	
	/**
	 *    获取锁定时间
	 */
	public static int getLockHours()
	{
		int defaultValue = 1;
		try
		{
			// Same fallback pattern, with a default of 1 hour.
			String value = StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "LOCK_TIME").trim(), Integer.toString(defaultValue));
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
	
	
	/**
	 *    强制变更密码天数 CHANG_DAYS
	 */
	public static int getChangeDays()
	{
		int defaultValue = 30;
		try
		{
			// Same fallback pattern, with a default of 30 days.
			String value = StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "CHANG_DAYS").trim(), Integer.toString(defaultValue));
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
	
	/**
	 * 获取机构性质名，机构性质字典组"SYSTEM_ORG_NATURE"
	 */
	public static String getOrgNatureName(String orgNature)
	{
		// Matches on param_value and returns param_name; a null code matches an item whose value
		// is null.
		DictItem[] aItem = dataDict.findItem("SYSTEM_ORG_NATURE");
		if (aItem == null)
			return "未定义";
		for(DictItem item:aItem)
		{
			if (StringUtils.equals(item.param_value, orgNature))
				return item.param_name;
		}
		return "未定义";
	}

	
	/**
	 * 获取第一类交易类型名 SYSTEM_TRADE_TYPE
	 */
	public static String getTradeType1Name(String tradeType1)
	{
		DictItem[] aItem = dataDict.findItem("SYSTEM_TRADE_TYPE");
		if (aItem == null)
			return "未定义";
		for(DictItem item:aItem)
		{
			if (StringUtils.equals(item.param_value, tradeType1))
				return item.param_name;
		}
		return "未定义";
	}
	
	
	
	/**
	 *  获取模块名
	 */
	public static String getModuleName(String moduleCode)
	{
		// Unlike the trade-type lookups, this one matches on param_code and returns param_value,
		// and it falls back to the code itself.
		DictItem[] aItem = dataDict.findItem("SYSTEM_MODULE");
		if (aItem == null)
			return moduleCode;
		for(DictItem item:aItem)
		{
			if (StringUtils.equals(item.param_code, moduleCode))
				return item.param_value;
		}
		return moduleCode;
	}
	
	/**
	 * 获取子模块名
	 */
	public static String getChildModuleName(String moduleCode, String childModuleCode)
	{
		DictItem[] aItem = dataDict.findItem("SYSTEM_MODULE");
		if (aItem == null)
			return childModuleCode;
		for(DictItem item:aItem)
		{
			if (StringUtils.equals(item.param_code, moduleCode))
			{
				// Child items are looked up under the matched module's group and code. If no child
				// matches, the scan goes on to later module items with the same code.
				DictItem[] childItems = dataDict.findChildItem(item.group_code, item.param_code);
				if (childItems == null)
					return childModuleCode;
				
				for(DictItem childItem:childItems)
				{
					if (StringUtils.equals(childItem.param_code, childModuleCode))
						return childItem.param_value;
				}
			}	
		}

		return childModuleCode;
	}
	
	/**
	 * 获取第二类交易类型名
	 */
	public static String getTradeType2Name(String tradeType2)
	{
		
		DictItem[] aItem = dataDict.findItem("SYSTEM_TRADE_SUBTYPE");
		if (aItem == null)
			return "未定义";
		for(DictItem item:aItem)
		{
			if (StringUtils.equals(item.param_value, tradeType2))
				return item.param_name;
		}
		return "未定义";
	}
	
	/**
	 *  获取预警类型，get item by param value
	 */
	public static String getAlertTypeName(int alertType)
	{
		// The number is compared as text, so 3 matches an item whose value is "3".
		String sAlertType = String.valueOf(alertType);
		DictItem[] aItem = dataDict.findItem("ALERT_TYPE");
		if (aItem == null)
			return "未定义";
		for(DictItem item:aItem)
		{
			if (StringUtils.equals(item.param_value, sAlertType))
				return item.param_name;
		}
		return "未定义";
	}
	
	/**
	 * 获取对应key相对应的value
	 * @param groupCode 组编号
	 * @param paramCode 参数编号
	 * @param defaultString 默认配置
	 */
	public static String getConfigValue(String groupCode,String paramCode,String defaultString)
	{
		DictItem[] items = dataDict.findItem(groupCode);
		if(items!=null){
			for(DictItem item:items){
				if(item.param_code.equals(paramCode)){
					// The first item with the code wins, and an empty value counts as absent, so
					// the default is returned.
					return StringUtils.isEmpty(item.param_value)?defaultString:item.param_value;
				}
			}
			return defaultString;
		}
		return defaultString;
	}
}
