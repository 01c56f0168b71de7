// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.def;

public interface IModule {
	void loadModule(IModuleContext context);

	void uninstallModule();

	Object createService(Class<?> interfaceClass);

	boolean serviceAlive(String serviceName);
}
