package com.brinovo.smartgate.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the servers the app talks to: the school server (".../user/mobileservice/*.ashx",
 * reached as http://127.0.0.1 or http://localhost) and the cloud hosts (cloud.example,
 * cloudservice.example, ...). It listens on 127.0.0.1:80; stubs/hosts points the cloud host names at it.
 * Each .ashx call is answered by the method registered for its methodName parameter (query or
 * multipart body; see SchoolCalls, CloudCalls, ...), from the state in {@link Store}; the calls that
 * go through VConn name it "method" and read a bare JSON array. A picture uploaded to the store is
 * served at its path; any other path ending in an image extension gets a 1x1 PNG, so the image urls
 * in the replies load. https://cloud.example is served on 127.0.0.1:443 with the key in
 * stubs/cloud.p12, which surefire's argLine makes the test JVM trust. Courseware files are served from
 * stubs/server/courseware/, and the local course server ({@link LocalCourseServer}) starts with it.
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

	/** The coursewares' files, at their paths (/courseware/LESSON/file) below this folder. */
	private static final File COURSEWARE = new File("stubs/server");

	private static final Map<String, Call> CALLS = new HashMap<String, Call>();
	/** The JVM-wide system property holding the servers that have the ports (each Robolectric sandbox has its own statics). */
	private static final String RUNNING = "smartgate.stub.server";
	private static Store store;
	private static HttpServer[] servers;
	private static boolean started;

	/**
	 * Starts the server once per JVM and Robolectric sandbox: a sandbox that starts it (tests of another graphics
	 * mode, say) takes the port over from the one that had it and answers from its own state, so that store() is the
	 * state of the server that the running tests reach. A port bound by anything else counts as running.
	 */
	public static synchronized void start() {
		Object running = System.getProperties().get(RUNNING);
		if (started && running == servers) {
			return;
		}
		try {
			if (store == null) {
				store = new Store(new File(Store.SEED));
				SchoolCalls.register(CALLS, store);
				NoticeCalls.register(CALLS, store);
				CloudCalls.register(CALLS, store);
				ForumCalls.register(CALLS, store);
				ExamCalls.register(CALLS, store);
				QuestionnaireCalls.register(CALLS, store);
				CourseCalls.register(CALLS, store);
				ChatCalls.register(CALLS, store);
			}
			if (running instanceof HttpServer[]) {
				for (HttpServer old : (HttpServer[]) running) {
					old.stop(0);
				}
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StubServer::handle);
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			server.start();
			HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			tls.createContext("/", StubServer::handle);
			tls.setExecutor(executor);
			tls.start();
			servers = new HttpServer[] { server, tls, LocalCourseServer.start() };
			System.getProperties().put(RUNNING, servers);
		} catch (BindException e) {
			store = null; // already running, with the state of whatever started it
		} catch (Exception e) {
			throw new RuntimeException("stub server did not start", e);
		}
		started = true;
	}

	/** The server's state, for tests to read. Only the Robolectric sandbox that started the server last has it. */
	public static synchronized Store store() {
		if (store == null) {
			throw new IllegalStateException(started
					? "the stub server was started from another classloader (another Robolectric sandbox); its state is there"
					: "the stub server is not started");
		}
		return store;
	}

	private static SSLContext tlsContext() throws Exception {
		char[] password = "smartgate".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/cloud.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().toLowerCase();
			if (path.endsWith(".ashx")) {
				Request request = new Request(exchange);
				send(exchange, 200, "application/json; charset=utf-8",
						answer(request).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/smartgate/setup/version.html")) {
				send(exchange, 200, "text/html; charset=utf-8",
						store.version().toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/suggestion.html")) {
				send(exchange, 200, "text/html; charset=utf-8", suggestion(exchange).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/courseware/") && new File(COURSEWARE, exchange.getRequestURI().getPath()).isFile()) {
				send(exchange, 200, "application/octet-stream",
						Files.readAllBytes(new File(COURSEWARE, exchange.getRequestURI().getPath()).toPath()));
			} else if (store != null && store.file(path) != null) {
				send(exchange, 200, "image/jpeg", store.file(path));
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

	/** The school's 意见反馈 page (the menu's app_url): a form, whose post is kept in the school's "suggestions" and thanked for. */
	private static String suggestion(HttpExchange exchange) throws Exception {
		if (!"POST".equals(exchange.getRequestMethod())) {
			return "<html><body><form method=\"post\" action=\"/suggestion.html\">"
					+ "<textarea name=\"content\"></textarea><input type=\"submit\" value=\"发送\"></form></body></html>";
		}
		Request request = new Request(exchange);
		synchronized (store) {
			JSONObject school = request.school();
			if (!school.has("suggestions")) {
				school.put("suggestions", new JSONArray());
			}
			school.getJSONArray("suggestions").put(request.param("content"));
		}
		return "<html><body>感谢您的意见！</body></html>";
	}

	private static String answer(Request request) throws Exception {
		String methodName = request.param("methodName");
		// ForumModel and ComMode (through VConn) send "method" and read a JSON array
		boolean bare = methodName.isEmpty();
		if (bare) {
			methodName = request.param("method");
		}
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
			if (bare) {
				return new JSONArray().put(new JSONObject().put("isSuccess", false).put("errorMsg", e.getMessage())
						.put("msg", e.getMessage()).put("errMsg", e.getMessage())).toString();
			}
			reply.put("isSuccess", false);
			reply.put("errorMsg", e.getMessage());
			data.put("msg", e.getMessage());
		}
		reply.put("data", data);
		return reply.toString();
	}

	/** Sends the body; a "Range: bytes=a-[b]" request gets that part (206), a HEAD request the headers only. */
	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
			int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
			String last = range.substring(range.indexOf('-') + 1);
			int end = last.isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(last), body.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
			body = Arrays.copyOfRange(body, start, end + 1);
			status = 206;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** One call: its decoded query parameters (and multipart fields and files) and the school its Host names. */
	public static class Request {

		private final Map<String, String> params = new HashMap<String, String>();
		private final Map<String, byte[]> files = new HashMap<String, byte[]>();
		private final String host;

		Request(HttpExchange exchange) throws Exception {
			host = exchange.getRequestHeaders().getFirst("Host");
			parse(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				readMultipart(exchange.getRequestBody(), type.replaceFirst(".*boundary=([^;]*).*", "$1"));
			} else if ("POST".equals(exchange.getRequestMethod())) { // a form (UrlEncodedFormEntity)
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

		/** Text fields are URL-decoded like query values (the app encodes them); file fields are kept as bytes. */
		private void readMultipart(InputStream in, String boundary) throws Exception {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1); // one char per byte
			String delimiter = "--" + boundary;
			for (int start = text.indexOf(delimiter); start >= 0;) {
				int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
				int headersEnd = text.indexOf("\r\n\r\n", start);
				if (next < 0 || headersEnd < 0) {
					break;
				}
				String headers = text.substring(start, headersEnd);
				String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					files.put(name, content);
				} else {
					params.put(name, URLDecoder.decode(new String(content, StandardCharsets.UTF_8), "UTF-8"));
				}
				start = next + 2;
			}
		}

		/** The bytes of an uploaded file field, null when absent. */
		public byte[] file(String name) {
			return files.get(name);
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

		/**
		 * The user of this school named by the userUid parameter. A call whose loginToken is not the one of the
		 * user's last login (the user has logged in on another device since) is refused with "异地登录".
		 */
		public JSONObject user() throws Refused {
			JSONObject user = store.userByUid(school(), param("userUid"));
			if (user == null) {
				throw new Refused("用户不存在");
			}
			String token = user.optString("loginToken");
			if (!token.isEmpty() && !param("loginToken").isEmpty() && !token.equals(param("loginToken"))) {
				throw new Refused("您的账号已在其他设备登录（异地登录），请重新登录");
			}
			return user;
		}
	}
}
