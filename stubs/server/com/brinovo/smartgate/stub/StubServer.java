package com.brinovo.smartgate.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stands in for the servers the app talks to: the school server (".../user/mobileservice/*.ashx",
 * reached as http://127.0.0.1 or http://localhost) and the cloud host cloudservice.example
 * (getServerURL). It listens on 127.0.0.1:80; stubs/hosts points the cloud host names at it.
 * Each .ashx call is answered by the method registered for its methodName query parameter
 * (see SchoolCalls), from the state in {@link Store}; any other path ending in an image
 * extension gets a 1x1 PNG, so the image urls in the replies load.
 */
public class StubServer {

	/** Answers one methodName. A JSONObject result becomes the reply's "data"; anything else is sent as it is. */
	public interface Call {
		Object answer(Request request) throws Exception;
	}

	/** Thrown by a call to reply isSuccess=false with this errorMsg (also given as data.msg). */
	public static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		public Refused(String errorMsg) {
			super(errorMsg);
		}
	}

	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNoaGj4DwAFhAKAjM1mJgAAAABJRU5ErkJggg==");

	private static final Map<String, Call> CALLS = new HashMap<String, Call>();
	private static Store store;
	private static boolean started;

	/** Starts the server once per JVM. A port already bound by an earlier start (another Robolectric classloader) counts as running. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			store = new Store(new File(Store.SEED));
			SchoolCalls.register(CALLS, store);
			ExamCalls.register(CALLS, store);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		} catch (BindException e) {
			store = null; // already running, with the state of the classloader that started it
		} catch (Exception e) {
			throw new RuntimeException("stub server did not start", e);
		}
		started = true;
	}

	/** The server's state, for tests to read. Only the Robolectric classloader that started the server has it. */
	public static synchronized Store store() {
		if (store == null) {
			throw new IllegalStateException(started
					? "the stub server was started from another classloader (another Robolectric sandbox); its state is there"
					: "the stub server is not started");
		}
		return store;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().toLowerCase();
			if (path.endsWith(".ashx")) {
				Request request = new Request(exchange);
				send(exchange, 200, "application/json; charset=utf-8",
						answer(request).getBytes(StandardCharsets.UTF_8));
			} else if (path.matches(".*\\.(png|jpg|jpeg|gif|bmp)$")) {
				send(exchange, 200, "image/png", PNG);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static String answer(Request request) throws Exception {
		String methodName = request.param("methodName");
		Call call = CALLS.get(methodName);
		JSONObject reply = new JSONObject();
		reply.put("timeStamp", request.param("timeStamp"));
		JSONObject data = new JSONObject();
		try {
			if (call == null) {
				System.err.println("stub server: no call for methodName " + methodName);
				throw new Refused("未知方法 " + methodName);
			}
			Object result;
			synchronized (store) {
				result = call.answer(request);
			}
			if (!(result instanceof JSONObject)) {
				return String.valueOf(result);
			}
			data = (JSONObject) result;
			reply.put("isSuccess", true);
			reply.put("errorMsg", "");
		} catch (Refused e) {
			reply.put("isSuccess", false);
			reply.put("errorMsg", e.getMessage());
			data.put("msg", e.getMessage());
		}
		reply.put("data", data);
		return reply.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** One call: its decoded query parameters and the school its Host names. */
	public static class Request {

		private final Map<String, String> params = new HashMap<String, String>();
		private final String host;

		Request(HttpExchange exchange) throws Exception {
			host = exchange.getRequestHeaders().getFirst("Host");
			parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) { // a form (UrlEncodedFormEntity)
				parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) throws Exception {
			if (query != null && !query.isEmpty()) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
					params.put(name, value);
				}
			}
		}

		/** The parameter's value, "" when absent. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The school server this request reached. */
		public JSONObject school() throws Refused {
			JSONObject school = store.schoolByHost(host);
			if (school == null) {
				throw new Refused("没有这个学校服务器: " + host);
			}
			return school;
		}

		/** The user of this school named by the userUid parameter. */
		public JSONObject user() throws Refused {
			JSONObject user = store.userByUid(school(), param("userUid"));
			if (user == null) {
				throw new Refused("用户不存在");
			}
			return user;
		}
	}
}
