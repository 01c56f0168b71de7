/*
 * Plugs the system module into the ESB framework. A static table maps each service interface name
 * to its implementing class, and createService builds a new instance from that table on every
 * call. loadModule must run first: it stores the context and a shared LoginControl in static
 * fields, starts the Trace thread, constructs a CheckerCreate with both, and calls AuthUtil's
 * checkIsLocal. uninstallModule stops that thread.
 */
package cn.dy.base.system;

import cn.dy.base.framework.esb.def.IModule;
import cn.dy.base.framework.esb.def.IModuleContext;
import cn.dy.base.system.service.CorporationService;
import cn.dy.base.system.service.DataDictService;
import cn.dy.base.system.service.FunctionService;
import cn.dy.base.system.service.GetAreaInfoServer;
import cn.dy.base.system.service.LoginService;
import cn.dy.base.system.service.OperationService;
import cn.dy.base.system.service.ReportService;
import cn.dy.base.system.service.RoleService;
import cn.dy.base.system.service.StaffService;
import cn.dy.base.system.service.ToolbarMenuService;
import cn.dy.base.system.support.CheckerCreate;
import cn.dy.base.system.support.CorporationControl;
import cn.dy.base.system.support.DataDictControl;
import cn.dy.base.system.support.FunctionControl;
import cn.dy.base.system.support.GetAreaInfoControl;
import cn.dy.base.system.support.LoginControl;
import cn.dy.base.system.support.OperationControl;
import cn.dy.base.system.support.ReportControl;
import cn.dy.base.system.support.RoleControl;
import cn.dy.base.system.support.StaffControl;
import cn.dy.base.system.support.ToolbarMenuControl;
import cn.dy.base.system.support.Trace;
import cn.dy.base.system.util.AuthUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统管理模块
 */
public class SystemModule implements IModule {

	/**
	 * This is null until loadModule runs, so calling uninstallModule before loadModule throws a
	 * NullPointerException when it builds the log message.
	 */
	public static IModuleContext context;

	/**
	 * This instance is separate from the LoginControl objects that createService builds for
	 * LoginService requests.
	 */
	public static LoginControl loginControl;

	protected static Logger logger = LoggerFactory.getLogger(SystemModule.class);

	/**
	 * The table is keyed by the interface's fully qualified name. Registering a new service means
	 * adding an entry here whose class has an accessible no-argument constructor.
	 */
	protected static HashMap<String, Class<?>> instanceMap = new HashMap<String, Class<?>>();

	static {
		instanceMap.put(LoginService.class.getName(), LoginControl.class);
		instanceMap.put(StaffService.class.getName(), StaffControl.class);
		instanceMap.put(RoleService.class.getName(), RoleControl.class);
		instanceMap.put(FunctionService.class.getName(), FunctionControl.class);
		instanceMap.put(CorporationService.class.getName(), CorporationControl.class);
		instanceMap.put(OperationService.class.getName(), OperationControl.class);
		instanceMap.put(DataDictService.class.getName(), DataDictControl.class);
		instanceMap.put(GetAreaInfoServer.class.getName(), GetAreaInfoControl.class);
		instanceMap.put(ToolbarMenuService.class.getName(), ToolbarMenuControl.class);
		instanceMap.put(ReportService.class.getName(), ReportControl.class);
	}

	@Override
	public void loadModule(IModuleContext context) {
		// The context is stored first, so it is already in place when the later startup steps run.
		SystemModule.context = context;
		loginControl = new LoginControl();
		Trace.create().startThread();
		// The constructed CheckerCreate object is not kept here.
		new CheckerCreate(loginControl, context);
		AuthUtil.create().checkIsLocal();
		logger.warn("模块[" + context.getModuleName() + "]启动");
	}

	@Override
	public void uninstallModule() {
		Trace.create().stopThread();
		logger.warn("模块[" + context.getModuleName() + "]卸载");
	}

	@Override
	public Object createService(Class<?> interfaceClass) {
		// An interface that is not in the table makes this method return null.
		Class<?> cl = instanceMap.get(interfaceClass.getName());
		try {
			// Any exception from reflection or from the constructor is logged, and null is
			// returned. For example, OperationControl's constructor opens a data source, so a
			// failure there surfaces as null.
			return cl == null ? null : cl.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logger.warn("", e);
		}
		return null;
	}

	@Override
	public boolean serviceAlive(String serviceName) {
		// This reports true for every name, including names that are not registered.
		return true;
	}
}
