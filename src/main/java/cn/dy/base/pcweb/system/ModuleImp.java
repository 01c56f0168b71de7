/*
 * Registers this module with the ESB framework and maps each service interface name to the class
 * that implements it. The constructor fills the map, loadModule keeps the context in a static
 * field, and createService builds a new implementation object for each request.
 */
package cn.dy.base.pcweb.system;

import cn.dy.base.framework.esb.def.IModule;
import cn.dy.base.framework.esb.def.IModuleContext;
import cn.dy.base.pcweb.system.imp.LoginControll;
import cn.dy.base.pcweb.system.imp.MemberServiceImp;
import cn.dy.base.pcweb.system.imp.MerchantServiceImp;
import cn.dy.base.pcweb.system.imp.StaffServiceImp;
import cn.dy.base.pcweb.system.service.MemberService;
import cn.dy.base.pcweb.system.service.MerchantService;
import cn.dy.base.pcweb.system.service.StaffService;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleImp implements IModule {

	public static IModuleContext context;

	protected static Logger logger = LoggerFactory.getLogger(ModuleImp.class);

	/**
	 * Static, so each new ModuleImp replaces the map for every instance.
	 */
	protected static HashMap<String, Class<?>> instanceMap;

	public ModuleImp() {
		init();
	}

	private void init() {
		instanceMap = new HashMap<String, Class<?>>();
		instanceMap.put(StaffService.class.getName(), StaffServiceImp.class);
		instanceMap.put(MerchantService.class.getName(), MerchantServiceImp.class);
		instanceMap.put(MemberService.class.getName(), MemberServiceImp.class);
	}
	
	
	@Override
	public void loadModule(IModuleContext context) {
		// Stored statically because uninstallModule reads it; calling uninstallModule before
		// loadModule fails on the null context.
		ModuleImp.context = context;
		logger.warn("模块[" + context.getModuleName() + "]启动");
	}

	@Override
	public void uninstallModule() {
		LoginControll.create().shutdown();
		logger.warn("模块[" + context.getModuleName() + "]卸载");
	}

	@Override
	public Object createService(Class<?> interfaceClass) {
		try {
			Class<?> cl = instanceMap.get(interfaceClass.getName());
			return cl.newInstance();
		} catch (Exception e) {
			logger.warn("", e);
		}
		return null;
	}

	@Override
	public boolean serviceAlive(String serviceName) {
		// Reports every service as alive without checking anything.
		return true;
	}
}
