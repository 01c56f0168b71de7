/*
 * Static readers over one data dictionary, obtained once from DataDictFactory.getDBFactory() when
 * the class loads. The security-policy getters read SEC_POLICY parameters and fall back to fixed
 * values on any exception. The name lookups scan all items of a group and return the first match,
 * or else a fixed placeholder or the code that was passed in. getConfigValue is the generic form
 * that AuthUtil uses for its settings.
 */
package cn.dy.base.system.util.copy;

import cn.dy.base.framework.dict.DataDictFactory;
import cn.dy.base.framework.dict.DictItem;
import cn.dy.base.framework.dict.IDataDict;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtils
{
	private static final IDataDict dataDict;
	protected static Logger logger = LoggerFactory.getLogger(ConfigUtils.class);
	private static final String SYSTEM_GROUP = "SYSTEM";
	static
	{
		dataDict = DataDictFactory.getDBFactory();
	}
	

	public static boolean isSingleCorporation()
	{
		// Only "Y" in any letter case counts as true. Null or any other value is false.
		return StringUtils.equalsIgnoreCase("Y", dataDict.decodeParam(SYSTEM_GROUP, "SIGNLE_CORPORATION"));
	}

	  public static String getDefaultPassword()
	  {
	    try
	    {
	      return StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "INIT_PWD"), "000000");
	    }
	    catch (Exception e)
	    {
	    	//ignore
	    }
	    return "000000";
	  }

	  public static int getErrInputTimes()
	  {
	    try
	    {
	      // A missing value makes trim throw, and the catch then returns 5. Text that is not a
	      // number also gives 5, while " 3 " gives 3.
	      return Integer.parseInt(StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "INPUT_ERR_TIMES").trim(), "5"));
	    }
	    catch (Exception e)
	    {
	    	//ignore
	    }
	    return 5;
	  }

	  public static int getLockHours()
	  {
	    try
	    {
	      // Same pattern as above, with 1 as the fallback for a missing or non-numeric value.
	      return Integer.parseInt(StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "LOCK_TIME").trim(), "1"));
	    }
	    catch (Exception e)
	    {
	    	//ignore
	    }
	    return 1;
	  }

	  public static int getChangeDays()
	  {
	    try
	    {
	      // Same pattern as above, with 30 as the fallback.
	      return Integer.parseInt(StringUtils.defaultString(dataDict.decodeParam("SEC_POLICY", "CHANG_DAYS").trim(), "30"));
	    }
	    catch (Exception e)
	    {
	    	//ignore
	    }
	    return 30;
	  }
	

	public static String getOrgNatureName(String org_nature)
	{
		// This matches on param_value and returns param_name. A missing group and no match both
		// give the placeholder.
		DictItem[] items = dataDict.findItem("SYSTEM_ORG_NATURE");
		if (items == null)
			return "未定义";
		for (DictItem item : items)
		{
			if (StringUtils.equals(item.param_value, org_nature))
			{
				return item.param_name;
			}
		}
		return "未定义";
	}

	public static String getTradeType1Name(String tradeType1)
	{
		DictItem[] items = dataDict.findItem("SYSTEM_TRADE_TYPE");
		if (items == null)
			return "未定义";
		for (DictItem item : items)
		{
			if (StringUtils.equals(item.param_value, tradeType1))
			{
				return item.param_name;
			}
		}
		return "未定义";
	}
	public static String getModuleName(String module_code)
	{
		DictItem[] items = dataDict.findItem("SYSTEM_MODULE");
		if (items == null)
			return module_code;
		for (DictItem item : items)
		{
			// Unlike the other lookups, this matches on param_code and returns param_value. It
			// falls back to the code it was given.
			if (StringUtils.equals(item.param_code, module_code))
			{
				return item.param_value;
			}
		}
		return module_code;
	}
	public static String getChildModuleName(String parentModuleCode,String childModuleCode)
	{
		DictItem[] items = dataDict.findItem("SYSTEM_MODULE");
		if (items == null)
			return childModuleCode;
		for (DictItem item : items)
		{
			// After a parent match with no matching child, the scan moves on to later items, so
			// another item with the same code can still supply the child.
			if (StringUtils.equals(item.param_code, parentModuleCode))
			{
				DictItem[] childItems = dataDict.findChildItem(item.group_code, item.param_code);
				if (childItems == null)
					return childModuleCode;
				for (DictItem childItem : childItems)
				{
					if (StringUtils.equals(childItem.param_code, childModuleCode))
					{
						return childItem.param_value;
					}
				}
			}
		}
		return childModuleCode;
	}
	
	public static String getTradeType2Name(String tradeType2)
	{
		DictItem[] items = dataDict.findItem("SYSTEM_TRADE_SUBTYPE");
		if (items == null)
			return "未定义";
		for (DictItem item : items)
		{
			if (StringUtils.equals(item.param_value, tradeType2))
			{
				return item.param_name;
			}
		}
		return "未定义";
	}
	
	public static String getAlertTypeName(int alert_type)
	{
		// The number is compared as text, so 2 matches the value "2".
		String alert_type_str = String.valueOf(alert_type);
		DictItem[] items = dataDict.findItem("ALERT_TYPE");
		if (items == null)
			return "未定义";
		for (DictItem item : items)
		{
			if (StringUtils.equals(item.param_value, alert_type_str))
			{
				return item.param_name;
			}
		}
		return "未定义";
	}
	public static String getConfigValue(String groupCode, String config,String deflt)
	{
		DictItem[] items = dataDict.findItem(groupCode);
		if (items == null)
			return deflt;
		for (DictItem item : items)
		{
			if (item.param_code.equals(config))
			{
				// An empty stored value is treated like a missing one and yields the default.
				return StringUtils.isEmpty(item.param_value)?deflt:item.param_value;
			}
		}
		return deflt;
	}
}
