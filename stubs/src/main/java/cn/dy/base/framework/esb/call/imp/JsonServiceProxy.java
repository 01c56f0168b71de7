// Stand-in for the service-bus framework (written from its callers): a call of another host in the
// host's format (POST http://<host:port>/<service>/<method>, a JSON object of the parameters), the
// address resolved through the setting route.<host:port> first; without an address, a call of the
// service in this process.
package cn.dy.base.framework.esb.call.imp;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import com.google.gson.JsonObject;

import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.host.Host;
import cn.dy.base.framework.host.Settings;

public class JsonServiceProxy<T> {
	private static final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(Duration.ofSeconds(10)).build();

	private final String service;
	private final String hostPort;
	private final Class<?> type;
	private final JsonObject params = new JsonObject();

	public JsonServiceProxy(String service, String hostPort, Class<?> type) {
		this.service = service;
		this.hostPort = hostPort;
		this.type = type;
	}

	public JsonServiceProxy(String service, Class<?> type) {
		this(service, null, type);
	}

	public void setParam(String name, Object value) {
		params.add(name, Host.GSON.toJsonTree(value));
	}

	/** the answer converted to the type; a failure is an unchecked exception */
	@SuppressWarnings("unchecked")
	public T call(String method) {
		String json;
		if (hostPort == null) {
			json = Host.GSON.toJson(Host.local().call(service, method, params));
		} else {
			HttpResponse<String> response;
			try {
				response = http.send(HttpRequest.newBuilder(URI.create("http://" + Settings.get("route." + hostPort, hostPort) + "/"
						+ service + "/" + method)).timeout(Duration.ofSeconds(60)).header("Content-Type", "application/json")
						.POST(HttpRequest.BodyPublishers.ofString(Host.GSON.toJson(params))).build(), HttpResponse.BodyHandlers.ofString());
			} catch (IOException | InterruptedException e) {
				throw new ServiceBusinessException("call of " + service + "/" + method + " failed", e.toString());
			}
			if (response.statusCode() != 200) {
				Map<?, ?> error = Host.GSON.fromJson(response.body(), Map.class);
				throw new ServiceBusinessException(String.valueOf(error.get("error")), (String) error.get("detail"));
			}
			json = response.body();
		}
		return type == Void.class ? null : (T) Host.GSON.fromJson(json, type);
	}
}
