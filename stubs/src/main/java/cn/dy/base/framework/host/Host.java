// Stand-in for the service-bus framework's container (written from its callers): the host that
// starts the program. It loads the modules of the settings, and serves over HTTP (JDK
// com.sun.net.httpserver) one call per request: POST /<service>/<method> with a JSON object body.
// Every body key (and query parameter) is a call parameter, matched against @ESBAnnotation.names,
// and a context value of the call (token_id, staff_id, corp_id, client_ip, ...). A body that is
// not JSON is saved to a temporary file and handed to the call as a FileAttach. The answer is the
// result as JSON (200) or {"error": message, "detail": detail}: 400 unknown service or method,
// 401 refused by the module's IAuth, 500 failure. A request under web.context.path is no call: it
// is allowed (200 {"allowed":true}) or refused (403) by the ICheckToken of web.app.name.
package cn.dy.base.framework.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.FileAttach;
import cn.dy.base.framework.esb.def.IAuth;
import cn.dy.base.framework.esb.def.IModule;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.esb.transport.adapter.CharacterEncodingFilter;
import cn.dy.base.framework.esb.transport.adapter.ICheckToken;

public class Host {
	protected static Logger logger = LoggerFactory.getLogger(Host.class);

	/** the JSON of the calls: dates as yyyy-MM-dd HH:mm:ss, nulls written */
	public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls()
			.disableHtmlEscaping().create();

	private static Host running;
	private static Host bare;

	private final List<IModule> modules = new ArrayList<IModule>();
	private final List<IAuth> auths = new ArrayList<IAuth>();
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final Map<String, IAuth> serviceAuths = Collections.synchronizedMap(new HashMap<String, IAuth>());
	private HttpServer server;
	private ExecutorService pool;

	/** constructs each module of the setting "modules" and its IAuth; with load, loads it */
	private Host(boolean load) {
		for (String name : Settings.get("modules", "").split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			String[] classes = Settings.get("module." + name.trim()).split(",");
			IModule module = (IModule) create(classes[0]);
			modules.add(module);
			auths.add(classes.length > 1 ? (IAuth) create(classes[1]) : null);
			if (load) {
				module.loadModule(new HostContext(name.trim()));
			}
		}
	}

	public static void main(String[] args) {
		logger.info("host listening on port " + start().getPort());
	}

	/** loads the modules and starts the HTTP server; once, until stop() */
	public static synchronized Host start() {
		if (running == null) {
			Host host = new Host(true);
			host.listen();
			Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
			running = host;
		}
		return running;
	}

	/** the running host; without one, a host whose modules are constructed but not loaded */
	public static synchronized Host local() {
		if (running != null) {
			return running;
		}
		if (bare == null) {
			bare = new Host(false);
		}
		return bare;
	}

	private void listen() {
		try {
			server = HttpServer.create(new InetSocketAddress(Settings.get("http.host", "127.0.0.1"),
					Integer.parseInt(Settings.get("http.port", "8796"))), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.start();
		if (Settings.get("web.context.path") != null) {
			CharacterEncodingFilter.getContextPaths().add(Settings.get("web.context.path"));
		}
		HostContext.started = true;
	}

	/** the port the HTTP server listens on (http.port=0: a free one) */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/** stops the HTTP server and uninstalls the modules */
	public synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		pool.shutdown();
		server = null;
		HostContext.started = false;
		CharacterEncodingFilter.getContextPaths().clear();
		synchronized (Host.class) {
			if (running == this) {
				running = null;
			}
		}
		for (IModule module : modules) {
			module.uninstallModule();
		}
	}

	/** the service object of an interface name or of a stand-in (setting service.<name>), made on first use; null when none */
	public synchronized Object service(String name) {
		if (!services.containsKey(name)) {
			String standIn = Settings.get("service." + name);
			Object service = standIn == null ? null : create(standIn);
			IAuth auth = null;
			if (standIn == null) {
				Class<?> c;
				try {
					c = Class.forName(name);
				} catch (ClassNotFoundException e) {
					return null;
				}
				for (int i = 0; service == null && i < modules.size(); i++) {
					service = modules.get(i).createService(c);
					auth = auths.get(i);
				}
			}
			if (service == null) {
				return null;
			}
			services.put(name, service);
			serviceAuths.put(name, auth);
		}
		return services.get(name);
	}

	/** a call in this process (no token check); a parameter absent from args takes the current thread's context value */
	public Object call(String name, String method, JsonObject args) {
		Map<String, String> context = new HostContext(null).getReqContext();
		Set<String> present = new HashSet<String>(context.keySet());
		present.addAll(args.keySet());
		Object service = service(name);
		Method m = service == null ? null : find(service, method, present);
		if (m == null) {
			throw new ServiceBusinessException("unknown service or method", name + "/" + method);
		}
		return invoke(service, m, args, context);
	}

	private void handle(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String json;
		Path file = null;
		try {
			Map<String, String> query = new HashMap<String, String>();
			if (exchange.getRequestURI().getRawQuery() != null) {
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					int eq = pair.indexOf('=');
					query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			JsonObject args = new JsonObject();
			query.forEach(args::addProperty);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String text = new String(body, StandardCharsets.UTF_8).trim();
			List<FileAttach> attachs = new ArrayList<FileAttach>();
			if (text.startsWith("{")) {
				JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> args.add(e.getKey(), e.getValue()));
			} else if (body.length > 0) {
				file = Files.write(Files.createTempFile("esb-upload", null), body);
				attachs.add(new FileAttach(file.toString(), query));
			}
			Map<String, String> context = new HashMap<String, String>();
			for (Map.Entry<String, JsonElement> e : args.entrySet()) {
				if (!e.getValue().isJsonNull()) {
					context.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				}
			}
			context.putIfAbsent("client_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
			HostContext.setRequest(context, attachs);
			Object answer;
			String web = Settings.get("web.context.path");
			if (web != null && (path.equals(web) || path.startsWith(web + "/"))) {
				ICheckToken checker = CharacterEncodingFilter.getCheckTokenImp(Settings.get("web.app.name"));
				boolean allowed = checker != null && checker.check(path, context.get("token_id"), web);
				status = allowed ? 200 : 403;
				answer = allowed ? Collections.singletonMap("allowed", true) : error("refused", path);
			} else {
				String name = path.substring(1, Math.max(path.lastIndexOf('/'), 1));
				Object service = service(name);
				Method m = service == null ? null : find(service, path.substring(path.lastIndexOf('/') + 1), context.keySet());
				if (m == null) {
					status = 400;
					answer = error("unknown service or method", path);
				} else if (!allowed(m, serviceAuths.get(name), context)) {
					status = 401;
					answer = error("not logged in or the token is no longer valid", path);
				} else {
					answer = invoke(service, m, args, context);
				}
			}
			json = GSON.toJson(answer);
		} catch (Throwable e) {
			status = 500;
			if (e instanceof ServiceBusinessException) {
				json = GSON.toJson(error(e.getMessage(), ((ServiceBusinessException) e).getDetail()));
			} else {
				logger.warn(path, e);
				json = GSON.toJson(error(e.getMessage() == null ? e.toString() : e.getMessage(), e.getClass().getName()));
			}
		} finally {
			HostContext.clearRequest();
			if (file != null) {
				file.toFile().delete();
			}
		}
		try {
			byte[] out = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
		} catch (IOException e) {
			logger.warn(path, e);
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> error(String message, String detail) {
		Map<String, String> error = new LinkedHashMap<String, String>();
		error.put("error", message);
		error.put("detail", detail);
		return error;
	}

	/** true without req_login or IAuth, else when auth.check(auth.getAuth(token), token) is true */
	private static boolean allowed(Method m, IAuth auth, Map<String, String> context) {
		if (auth == null || !m.getAnnotation(ESBAnnotation.class).req_login()) {
			return true;
		}
		String token = context.get(auth.getTokenName());
		try {
			auth.setContext(context);
			return auth.check(auth.getAuth(token), token);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String[] names(Method m) {
		String[] names = m.getAnnotation(ESBAnnotation.class).names();
		return names.length == 1 && names[0].isEmpty() ? new String[0] : names;
	}

	/** the annotated method of that name whose names are all present, with most names; failing that the one matching most */
	private static Method find(Object service, String method, Set<String> present) {
		List<Class<?>> types = new ArrayList<Class<?>>(Arrays.asList(service.getClass().getInterfaces()));
		types.add(service.getClass());
		Method best = null;
		int bestScore = -1;
		for (Class<?> type : types) {
			for (Method m : type.getMethods()) {
				if (m.getName().equals(method) && m.getAnnotation(ESBAnnotation.class) != null) {
					String[] names = names(m);
					int hits = (int) Arrays.stream(names).filter(present::contains).count();
					int score = hits == names.length ? 1000 + hits : hits;
					if (score > bestScore) {
						best = m;
						bestScore = score;
					}
				}
			}
		}
		return best;
	}

	/** converts the arguments to the parameter types and runs the method; throws what it throws */
	private static Object invoke(Object service, Method m, JsonObject args, Map<String, String> context) {
		String[] names = names(m);
		Class<?>[] classes = m.getParameterTypes();
		Type[] types = m.getGenericParameterTypes();
		Object[] values = new Object[classes.length];
		for (int i = 0; i < classes.length; i++) {
			String name = i < names.length ? names[i] : "";
			JsonElement e = args.get(name);
			if ((e == null || e.isJsonNull()) && context.get(name) != null) {
				e = new JsonPrimitive(context.get(name));
			}
			values[i] = e == null || e.isJsonNull() ? null : GSON.fromJson(e, types[i]);
			if (values[i] == null && classes[i].isPrimitive()) {
				values[i] = Array.get(Array.newInstance(classes[i], 1), 0);
			}
		}
		try {
			return m.invoke(service, values);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object create(String className) {
		try {
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + className, e);
		}
	}
}
