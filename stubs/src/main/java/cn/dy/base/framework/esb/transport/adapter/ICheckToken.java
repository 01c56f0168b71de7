// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.transport.adapter;

public interface ICheckToken {
	boolean check(String url, String token, String webContextPath);
}
