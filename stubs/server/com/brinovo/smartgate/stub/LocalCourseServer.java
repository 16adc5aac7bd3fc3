package com.brinovo.smartgate.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the local course server that libsmartcloudservice runs on http://127.0.0.1:32895.
 * <p>
 * SMARTARGS (from the school's getSmartPlayerArgs; the app upper-cases it) is the upper-case hex of the UTF-8 text
 * "serverURL|userUid|lessonUid|trainUid". The lesson's coursewares come from the school's getCoursewares; the
 * manifest is kept as {@code <cache>/<LESSONUID>/lesson.json}, so a cached lesson opens without the school.
 * <ul>
 * <li>COURSEPLAY.NEWV?SMARTARGS= : the coursewares as XML (Retn, Desc, LessonUid, CourseList/Course/...), each
 * file's Url being http://127.0.0.1:32895/LESSONUID/COURSEHASH/fileName; Retn -1 and no CourseList when unknown.</li>
 * <li>GET /LESSONUID/COURSEHASH/fileName : the file from the cache, else fetched from the school (Range kept).</li>
 * <li>PREDOWNLOAD.NEWV?OPT=n[&SMARTARGS=] : download tasks that fetch every file of a lesson into
 * {@code <cache>/<LESSONUID>/<COURSEHASH>/fileName}. 0 stop the downloader, 1 add (waiting), 2 pause, 3 start or
 * continue the downloader, 4 list all, 5 the current one, 6 remove (and its files), 7 recover a paused one. The
 * lists are lines "LESSONUID|TYPE|FRACTION" (TYPE 1 downloading or waiting, 2 paused; FRACTION 0-1 of the bytes),
 * the one downloading first; no tasks: an empty reply. Other options reply "0".</li>
 * <li>PREDOWNLOAD2.NEWV?LESSONUID=&COURSEHASH=&OPT=n : the same for one courseware of a lesson whose SMARTARGS
 * the server has seen (1 add, 2 pause, 5 query, 6 remove, 7 recover); "-1" for an unknown lesson.</li>
 * <li>CLEARCACHE.NEWV[?lessonUID=] : removes the lesson's (else every) cached files and tasks; replies "0".</li>
 * </ul>
 */
public class LocalCourseServer {

	public static final int PORT = 32895;
	static final String BASE = "http://127.0.0.1:" + PORT;

	/** The cache folder (under target/, where the build puts what it makes). */
	public static final File CACHE = new File("target/local-course-server");

	/** A download of a lesson (of one courseware when hash is set). */
	static class Task {
		final String lessonUid;
		final String hash;
		int type = 1;
		long done;
		long total = -1;
		boolean finished;

		Task(String lessonUid, String hash) {
			this.lessonUid = lessonUid;
			this.hash = hash;
		}

		String line() {
			double fraction = finished ? 1 : total <= 0 ? 0 : Math.min(0.99, (double) done / total);
			return lessonUid + "|" + type + "|" + fraction;
		}
	}

	/** The tasks by LESSONUID (or LESSONUID/COURSEHASH), in the order added. */
	private static final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	/** The SMARTARGS fields seen, by LESSONUID. */
	private static final Map<String, String[]> args = new HashMap<String, String[]>();
	private static Task current;
	private static boolean running;
	private static Thread downloader;

	static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", LocalCourseServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-course-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			String reply;
			if (path.equalsIgnoreCase("/COURSEPLAY.NEWV")) {
				reply = coursePlay(q.get("SMARTARGS"));
				send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equalsIgnoreCase("/PREDOWNLOAD.NEWV")) {
				reply = preDownload(parse(q.get("OPT")), q.get("SMARTARGS"));
			} else if (path.equalsIgnoreCase("/PREDOWNLOAD2.NEWV")) {
				reply = preDownload2(String.valueOf(q.get("LESSONUID")).toUpperCase(),
						String.valueOf(q.get("COURSEHASH")).toUpperCase(), parse(q.get("OPT")));
			} else if (path.equalsIgnoreCase("/CLEARCACHE.NEWV")) {
				reply = clearCache(q.get("lessonUID"));
			} else {
				serveFile(exchange, path);
				return;
			}
			send(exchange, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The SMARTARGS fields: serverURL, userUid, lessonUid, trainUid; null when it is not such a text. */
	static String[] decode(String smartArgs) {
		if (smartArgs == null || !smartArgs.matches("([0-9A-Fa-f]{2})+")) {
			return null;
		}
		byte[] bytes = new byte[smartArgs.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(smartArgs.substring(2 * i, 2 * i + 2), 16);
		}
		String[] fields = new String(bytes, StandardCharsets.UTF_8).split("\\|", -1);
		return fields.length == 4 ? fields : null;
	}

	/** The SMARTARGS the school gives for a lesson. */
	static String encode(String serverUrl, String userUid, String lessonUid, String trainUid) {
		StringBuilder hex = new StringBuilder();
		for (byte b : (serverUrl + "|" + userUid + "|" + lessonUid + "|" + trainUid).getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private static synchronized String[] remember(String smartArgs) {
		String[] fields = decode(smartArgs);
		if (fields != null) {
			args.put(fields[2].toUpperCase(), fields);
		}
		return fields;
	}

	private static String coursePlay(String smartArgs) throws Exception {
		String[] fields = remember(smartArgs);
		JSONObject lesson = fields == null ? null : lesson(fields, !complete(fields[2].toUpperCase()));
		if (lesson == null) {
			return "<Retn>-1</Retn>\n<Desc>课件获取失败</Desc>\n";
		}
		String lessonUid = fields[2].toUpperCase();
		StringBuilder xml = new StringBuilder("<Retn>0</Retn>\n<Desc>OK</Desc>\n<LessonUid>").append(lessonUid)
				.append("</LessonUid>\n<CourseList>\n");
		JSONArray courses = lesson.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			JSONObject course = courses.getJSONObject(i);
			xml.append("<Course>\n").append(tag("CourseHash", course.optString("courseHash")))
					.append(tag("CourseName", course.optString("courseName")))
					.append(tag("CourseType", course.optString("courseType")))
					.append(tag("CourseLength", course.optString("courseLength"))).append("<EntranceUrlList>\n");
			JSONArray files = course.getJSONArray("entranceUrls");
			for (int k = 0; k < files.length(); k++) {
				JSONObject file = files.getJSONObject(k);
				xml.append("<EntranceUrl>\n").append(tag("EntranceName", file.optString("entranceName")))
						.append(tag("FileName", file.optString("fileName")))
						.append(tag("FileLength", String.valueOf(file.optLong("fileLength"))))
						.append(tag("Url", localUrl(lessonUid, course, file))).append("</EntranceUrl>\n");
			}
			xml.append("</EntranceUrlList>\n</Course>\n");
		}
		return xml.append("</CourseList>\n").toString();
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">\n";
	}

	private static String localUrl(String lessonUid, JSONObject course, JSONObject file) throws Exception {
		return BASE + "/" + lessonUid + "/" + course.optString("courseHash").toUpperCase() + "/"
				+ URLEncoder.encode(file.optString("fileName"), "UTF-8").replace("+", "%20");
	}

	/** The lesson's manifest ({lessonUid, courses}): from the school when asked or not cached, else the cached one. */
	private static JSONObject lesson(String[] fields, boolean fromSchool) {
		File manifest = new File(CACHE, fields[2].toUpperCase() + "/lesson.json");
		if (fromSchool || !manifest.exists()) {
			try {
				URL url = new URL(fields[0] + "/user/mobileservice/LessonService.ashx?methodName=getCoursewares&userUid="
						+ URLEncoder.encode(fields[1], "UTF-8") + "&lessonUid=" + URLEncoder.encode(fields[2], "UTF-8")
						+ "&trainUid=" + URLEncoder.encode(fields[3], "UTF-8") + "&iver=1.0");
				JSONObject reply = new JSONObject(new String(read(url), StandardCharsets.UTF_8));
				if (reply.optBoolean("isSuccess")) {
					JSONObject lesson = reply.getJSONObject("data").getJSONObject("inkey");
					manifest.getParentFile().mkdirs();
					Files.write(manifest.toPath(), lesson.toString().getBytes(StandardCharsets.UTF_8));
					return lesson;
				}
			} catch (Exception e) {
				System.err.println("local course server: school not reached: " + e);
			}
		}
		try {
			return manifest.exists() ? new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8)) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether a finished download holds the whole lesson. */
	private static synchronized boolean complete(String lessonUid) {
		Task task = tasks.get(lessonUid);
		return task != null && task.finished;
	}

	private static void serveFile(HttpExchange exchange, String path) throws Exception {
		String[] parts = path.substring(1).split("/", 3);
		if (parts.length < 3) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lessonUid = parts[0].toUpperCase();
		File cached = new File(CACHE, lessonUid + "/" + parts[1].toUpperCase() + "/" + parts[2]);
		byte[] body = null;
		if (cached.isFile()) {
			body = Files.readAllBytes(cached.toPath());
		} else {
			String source = source(lessonUid, parts[1], parts[2]);
			if (source != null) {
				body = read(new URL(source));
			}
		}
		if (body == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, type(parts[2]), body);
		}
	}

	/** The school URL of a lesson's file, from the manifest. */
	private static String source(String lessonUid, String hash, String fileName) throws Exception {
		File manifest = new File(CACHE, lessonUid + "/lesson.json");
		if (!manifest.exists()) {
			return null;
		}
		JSONArray courses = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8))
				.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			JSONObject course = courses.getJSONObject(i);
			JSONArray files = course.getJSONArray("entranceUrls");
			for (int k = 0; k < files.length() && course.optString("courseHash").equalsIgnoreCase(hash); k++) {
				if (files.getJSONObject(k).optString("fileName").equals(fileName)) {
					return files.getJSONObject(k).optString("url");
				}
			}
		}
		return null;
	}

	private static synchronized String preDownload(int opt, String smartArgs) {
		String[] fields = smartArgs == null ? null : remember(smartArgs);
		String lessonUid = fields == null ? null : fields[2].toUpperCase();
		Task task = lessonUid == null ? null : tasks.get(lessonUid);
		switch (opt) {
		case 0:
			running = false;
			return "0";
		case 1:
			if (lessonUid == null) {
				return "-1";
			}
			if (task == null) {
				tasks.put(lessonUid, new Task(lessonUid, null));
			}
			return "0";
		case 2:
		case 7:
			if (task == null) {
				return "-1";
			}
			task.type = opt == 2 ? 2 : 1;
			return opt == 7 && running ? preDownload(3, null) : "0"; // a recovered task downloads again
		case 3:
			running = true;
			if (downloader == null || !downloader.isAlive()) {
				downloader = new Thread(LocalCourseServer::download, "local-course-download");
				downloader.setDaemon(true);
				downloader.start();
			}
			LocalCourseServer.class.notifyAll();
			return "0";
		case 4:
			return list();
		case 5:
			return current == null ? "" : current.line();
		case 6:
			if (lessonUid == null) {
				return "-1";
			}
			tasks.remove(lessonUid);
			delete(new File(CACHE, lessonUid));
			return "0";
		default:
			return "-1";
		}
	}

	private static synchronized String preDownload2(String lessonUid, String hash, int opt) {
		if (!args.containsKey(lessonUid)) {
			return "-1";
		}
		String key = lessonUid + "/" + hash;
		Task task = tasks.get(key);
		switch (opt) {
		case 1:
			if (task == null) {
				tasks.put(key, new Task(lessonUid, hash));
			}
			return "0";
		case 2:
		case 7:
			if (task == null) {
				return "-1";
			}
			task.type = opt == 2 ? 2 : 1;
			return "0";
		case 5:
			return task == null ? "" : task.line();
		case 6:
			tasks.remove(key);
			delete(new File(CACHE, lessonUid + "/" + hash));
			return "0";
		default:
			return preDownload(opt, null);
		}
	}

	/** The tasks' lines, the one downloading first. */
	private static String list() {
		List<Task> order = new ArrayList<Task>(tasks.values());
		if (current != null && order.remove(current)) {
			order.add(0, current);
		}
		StringBuilder lines = new StringBuilder();
		for (Task task : order) {
			lines.append(lines.length() == 0 ? "" : "\n").append(task.line());
		}
		return lines.toString();
	}

	private static synchronized String clearCache(String lessonUid) {
		if (lessonUid == null || lessonUid.isEmpty()) {
			tasks.clear();
			current = null;
			delete(CACHE);
		} else {
			String uid = lessonUid.toUpperCase();
			tasks.keySet().removeIf(key -> key.equals(uid) || key.startsWith(uid + "/"));
			delete(new File(CACHE, uid));
		}
		return "0";
	}

	/** The downloader: while running, takes the first waiting task and fetches its files; stops when none is left. */
	private static void download() {
		while (true) {
			Task task;
			synchronized (LocalCourseServer.class) {
				task = null;
				for (Task t : tasks.values()) {
					if (t.type == 1 && !t.finished) {
						task = t;
						break;
					}
				}
				if (!running || task == null) {
					current = null;
					downloader = null;
					return;
				}
				current = task;
			}
			try {
				fetch(task);
			} catch (Exception e) {
				System.err.println("local course server: download of " + task.lessonUid + " failed: " + e);
				synchronized (LocalCourseServer.class) {
					task.type = 2; // paused; recover (7) tries again
				}
			}
		}
	}

	/** Fetches the task's files that are not cached yet, continuing a partial one; returns when done, paused or removed. */
	private static void fetch(Task task) throws Exception {
		String[] fields;
		synchronized (LocalCourseServer.class) {
			fields = args.get(task.lessonUid);
		}
		JSONObject lesson = lesson(fields, true);
		if (lesson == null) {
			throw new IOException("no coursewares");
		}
		List<JSONObject> files = new ArrayList<JSONObject>();
		List<File> targets = new ArrayList<File>();
		long total = 0;
		JSONArray courses = lesson.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			JSONObject course = courses.getJSONObject(i);
			String hash = course.optString("courseHash").toUpperCase();
			if (task.hash != null && !task.hash.equals(hash)) {
				continue;
			}
			JSONArray entrances = course.getJSONArray("entranceUrls");
			for (int k = 0; k < entrances.length(); k++) {
				JSONObject file = entrances.getJSONObject(k);
				files.add(file);
				targets.add(new File(CACHE, task.lessonUid + "/" + hash + "/" + file.optString("fileName")));
				total += file.optLong("fileLength");
			}
		}
		synchronized (LocalCourseServer.class) {
			task.total = total;
			task.done = 0;
			for (File target : targets) {
				task.done += target.isFile() ? target.length() : 0;
			}
		}
		for (int i = 0; i < files.size(); i++) {
			File target = targets.get(i);
			if (target.isFile()) {
				continue;
			}
			File part = new File(target.getPath() + ".part");
			part.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(files.get(i).getString("url")).openConnection();
			if (part.length() > 0) {
				connection.setRequestProperty("Range", "bytes=" + part.length() + "-");
			}
			boolean append = connection.getResponseCode() == 206;
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + files.get(i).getString("url"));
			}
			synchronized (LocalCourseServer.class) {
				task.done += append ? part.length() : 0;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					synchronized (LocalCourseServer.class) {
						task.done += n;
						if (!running || task.type != 1 || tasks.get(key(task)) != task) {
							return;
						}
					}
				}
			}
			part.renameTo(target);
		}
		synchronized (LocalCourseServer.class) {
			task.finished = true;
		}
	}

	private static String key(Task task) {
		return task.hash == null ? task.lessonUid : task.lessonUid + "/" + task.hash;
	}

	private static byte[] read(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(5000);
		if (connection.getResponseCode() != 200) {
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static String type(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".html") || lower.endsWith(".htm") ? "text/html; charset=utf-8"
				: lower.endsWith(".txt") ? "text/plain; charset=utf-8" : lower.endsWith(".json") ? "application/json; charset=utf-8"
				: lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return -1;
		}
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
			int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
			String last = range.substring(range.indexOf('-') + 1);
			int end = last.isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(last), body.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
			body = java.util.Arrays.copyOfRange(body, start, end + 1);
			status = 206;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
