package com.brinovo.smartgate.stub;

import com.brinovo.smartgate.stub.StubServer.Call;
import com.brinovo.smartgate.stub.StubServer.Refused;
import com.brinovo.smartgate.stub.StubServer.Request;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The school server's group chat calls, answered from the school's "chat" server (given to the app in the
 * login reply) and "rooms" with their members and seeded "history". The chat itself runs on Prosody
 * (stubs/prosody), which this class starts unless something listens on its port (.ci/run may have started
 * it); mod_smartgate gives Prosody the seed's accounts and rooms and logs what is said in the rooms to
 * target/prosody/muc_log.jsonl, where getMucChatHistory reads it.
 */
public class ChatCalls {

	static final int XMPP_PORT = 15222;
	static final File DATA = new File("target/prosody");
	static final File LOG = new File(DATA, "muc_log.jsonl");

	private final Store store;

	private ChatCalls(Store store) {
		this.store = store;
	}

	static void register(Map<String, Call> calls, Store store) throws Exception {
		ChatCalls c = new ChatCalls(store);
		calls.put("getMucRoomList", c::getMucRoomList);
		calls.put("GetMucRoomMember", c::getMucRoomMember);
		calls.put("getMucChatHistory", c::getMucChatHistory);
		startProsody();
	}

	/** The user's rooms (userUid a member). */
	private Object getMucRoomList(Request r) throws Exception {
		JSONObject school = r.school();
		String loginName = r.user().getString("login_name");
		JSONArray inkey = new JSONArray();
		JSONArray rooms = school.getJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) {
			JSONObject room = rooms.getJSONObject(i);
			JSONArray members = room.getJSONArray("members");
			if (members.toString().contains("\"" + loginName + "\"")) {
				inkey.put(new JSONObject().put("name", room.getString("name"))
						.put("naturalName", room.getString("naturalName"))
						.put("subdomain", school.getJSONObject("chat").getString("SubDomain"))
						.put("memberCount", members.length()).put("roomID", room.getInt("roomID")));
			}
		}
		return new JSONObject().put("inkey", inkey);
	}

	/** The members of room roomId: their user_name and XMPP account ("login_name#SubDomain@Domain"). */
	private Object getMucRoomMember(Request r) throws Exception {
		JSONObject school = r.school();
		JSONObject chat = school.getJSONObject("chat");
		JSONArray members = room(school, r.param("roomId")).getJSONArray("members");
		JSONArray inkey = new JSONArray();
		for (int i = 0; i < members.length(); i++) {
			String loginName = members.getString(i);
			inkey.put(new JSONObject().put("nickName", store.user(school, loginName).optString("user_name"))
					.put("jid", loginName + "#" + chat.getString("SubDomain") + "@" + chat.getString("Domain")));
		}
		return new JSONObject().put("inkey", inkey);
	}

	/**
	 * The newest perNum messages of room roomId before logTime (all when empty), newest first: the seed's
	 * history and what Prosody logged for the room. logTime is Openfire's: milliseconds, 15 digits. Each
	 * body is handed as the app reads it (EntityFactory.getChatHistory URL-decodes its fields but "d", and
	 * ChatMsgAdapter the text once more, as it does for live messages): the logged fields encoded once more.
	 */
	private Object getMucChatHistory(Request r) throws Exception {
		JSONObject school = r.school();
		JSONObject room = room(school, r.param("roomId"));
		JSONObject chat = school.getJSONObject("chat");
		String roomJid = room.getString("name") + "@" + chat.getString("SubDomain") + "." + chat.getString("Domain");
		List<JSONObject> messages = new ArrayList<JSONObject>();
		JSONArray history = room.getJSONArray("history");
		for (int i = 0; i < history.length(); i++) {
			JSONObject said = history.getJSONObject(i);
			messages.add(new JSONObject().put("logTime", said.getString("logTime"))
					.put("body", encoded(said.getJSONObject("body"))));
		}
		if (LOG.exists()) {
			for (String line : Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8)) {
				JSONObject said = new JSONObject(line);
				if (said.getString("room").equals(roomJid)) {
					messages.add(new JSONObject().put("logTime", String.format("%015d", said.getLong("time")))
							.put("body", encoded(new JSONObject(said.getString("body")))));
				}
			}
		}
		messages.sort((a, b) -> b.optString("logTime").compareTo(a.optString("logTime")));
		String before = r.param("logTime");
		int perNum = Integer.parseInt(r.param("perNum"));
		JSONArray inkey = new JSONArray();
		for (JSONObject said : messages) {
			if (inkey.length() < perNum && (before.isEmpty() || said.getString("logTime").compareTo(before) < 0)) {
				inkey.put(said.put("roomid", room.getInt("roomID")));
			}
		}
		return new JSONObject().put("inkey", inkey);
	}

	private static String encoded(JSONObject body) throws Exception {
		JSONObject out = new JSONObject();
		for (Iterator<String> keys = body.keys(); keys.hasNext();) {
			String key = keys.next();
			out.put(key, "d".equals(key) ? body.getString(key) : URLEncoder.encode(body.getString(key), "UTF-8"));
		}
		return out.toString();
	}

	private static JSONObject room(JSONObject school, String roomId) throws Exception {
		JSONArray rooms = school.getJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) {
			if (String.valueOf(rooms.getJSONObject(i).getInt("roomID")).equals(roomId)) {
				return rooms.getJSONObject(i);
			}
		}
		throw new Refused("群不存在");
	}

	/**
	 * Starts Prosody on fresh data (target/prosody) with stubs/prosody/prosody.cfg.lua, as .ci/run does, unless
	 * something listens on its port, and waits until mod_smartgate has put the seed in (it creates the log
	 * then). The JVM stops it when it exits.
	 */
	private static synchronized void startProsody() throws Exception {
		if (listening()) {
			return;
		}
		delete(DATA);
		DATA.mkdirs();
		Process prosody = new ProcessBuilder("prosody", "-F", "--config",
				new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(new File(DATA, "prosody.out")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
		for (int i = 0; i < 150 && !LOG.exists(); i++) {
			Thread.sleep(100);
		}
		if (!LOG.exists()) {
			throw new IllegalStateException("prosody did not start; see " + DATA + "/prosody.out and prosody.log");
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", XMPP_PORT), 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
