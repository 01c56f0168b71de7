// Stand-in for the service-bus framework (written from its callers): a service loaded in this
// process.
package cn.dy.base.framework.esb.call.imp;

import cn.dy.base.framework.host.Host;

public class ServiceProxy<T> {
	public T lookUpServiceInterface(Class<T> c) {
		return c.cast(Host.local().service(c.getName()));
	}
}
