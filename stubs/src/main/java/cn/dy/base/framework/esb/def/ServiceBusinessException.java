// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.def;

public class ServiceBusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final String detail;

	public ServiceBusinessException(String message, String detail) {
		super(message);
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
