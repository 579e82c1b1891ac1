// Stand-in for the analytics SDK's servers (config, event, deferred deeplink, GDPR, in-app campaigns, action history), which can't be had: keeps what the SDK sends on its own store, per app key; public getters for tests.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import org.json.*;

public final class Tracking {

	/** Events received, by app key, in the order they came. */
	public static final Map<String, List<JSONObject>> EVENTS = new ConcurrentHashMap<>();
	/** User properties last sent with an event, by app key + "/" + user id (or adid when there is none). */
	public static final Map<String, JSONObject> USER_PROPERTIES = new ConcurrentHashMap<>();
	/** Remote config served per app key, as the app's owner set it; "{}" when unset. */
	public static final Map<String, String> CONFIG = new ConcurrentHashMap<>();
	/** GDPR erasure requests received (their bodies). */
	public static final List<JSONObject> GDPR = new CopyOnWriteArrayList<>();
	/** The adids that asked for a deferred deeplink. */
	public static final Set<String> DEFERRED_ASKED = ConcurrentHashMap.newKeySet();
	/** A pending deferred deeplink per adid (a campaign click seen before the install); answered once. */
	public static final Map<String, String> DEFERRED = new ConcurrentHashMap<>();
	/** In-app message campaigns per app key (a JSON array, as the campaign server's owner set them); "[]" when unset. */
	public static final Map<String, String> CAMPAIGNS = new ConcurrentHashMap<>();
	/** Action history entries per app key + "/" + device adid or user id. */
	public static final Map<String, List<JSONObject>> HISTORIES = new ConcurrentHashMap<>();

	/** Devices (app key + "/" + adid) whose user asked to delete their data and stop; a restart request takes them off. */
	public static final Set<String> STOPPED = ConcurrentHashMap.newKeySet();

	private static final Set<String> APPS = ConcurrentHashMap.newKeySet();

	static void register() {
		on("/api/opengdpr_requests", r -> {
			JSONObject req = new JSONObject(body(r));
			String app = req.optString("property_id"), adid = req.getJSONArray("subject_identities").getJSONObject(0).optString("identity_value");
			GDPR.add(req);
			List<JSONObject> evts = EVENTS.getOrDefault(app, new ArrayList<>());
			evts.removeIf(e -> adid.equals(e.optString("adid")));
			return new Answer(201, "application/json", new JSONObject().put("subject_request_id", req.optString("subject_request_id")).toString().getBytes(StandardCharsets.UTF_8));
		});
		on("/api/v1/inappmessage/campaigns/get", r -> {
			String app = new JSONObject(body(r)).getJSONObject("common").optString("appkey");
			return json(new JSONObject().put("checksum", "c" + CAMPAIGNS.getOrDefault(app, "[]").hashCode()).put("minutes_to_expiry", 60).put("campaigns", new JSONArray(CAMPAIGNS.getOrDefault(app, "[]"))));
		});
		on("/api/v6/actionhistory/list", r -> {
			JSONObject req = new JSONObject(body(r));
			String app = req.getJSONObject("common").optString("appkey");
			String id = req.isNull("user_id") ? adid(req.getJSONObject("common")) : req.getString("user_id");
			JSONArray types = req.optJSONArray("action_types"), out = new JSONArray();
			List<JSONObject> all = HISTORIES.getOrDefault(app + "/" + id, Collections.emptyList());
			int size = req.optInt("size") > 0 ? req.optInt("size") : Integer.MAX_VALUE, from = req.optInt("size") > 0 ? Math.max(req.optInt("page"), 0) * size : 0, n = 0;
			for (JSONObject h : all) {
				if (types != null && !types.toString().contains(JSONObject.quote(h.optString("type")))) continue;
				if (req.optBoolean("only_unread") && h.optBoolean("is_read")) continue;
				if (n++ >= from && out.length() < size) out.put(h);
			}
			return json(new JSONObject().put("histories", out));
		});
	}

	/** The server learns an app (its owner registered it): its config, event and deferred deeplink paths. */
	public static void addApp(String appKey) {
		if (!APPS.add(appKey)) return;
		for (String host : new String[] { "prod", "dev" })
			on("/" + host + "/sdk.config/" + appKey + "/config.json", r -> json(CONFIG.getOrDefault(appKey, "{}")));
		on("/api/v6/event/bulk/" + appKey, r -> {
			JSONObject req = new JSONObject(body(r));
			String adid = adid(req.getJSONObject("common"));
			JSONArray evts = req.getJSONArray("evts");
			List<JSONObject> list = EVENTS.computeIfAbsent(appKey, k -> new CopyOnWriteArrayList<>());
			for (int i = 0; i < evts.length(); i++) {
				JSONObject e = evts.getJSONObject(i).put("adid", adid);
				list.add(e);
				String user = e.isNull("user_id") ? adid : e.getString("user_id");
				if (e.optJSONObject("user_properties") != null) USER_PROPERTIES.put(appKey + "/" + user, e.getJSONObject("user_properties"));
				device(appKey, "device", adid);
				if (!user.equals(adid)) device(appKey, "user", user);
			}
			return json(new JSONObject().put("result", "ok").put("count", evts.length()));
		});
		on("/api/v6/drworks/" + appKey, r -> {
			JSONObject req = new JSONObject(body(r));
			String adid = req.getJSONObject("identity").optString("adid"), type = req.optString("request_type");
			if (type.equals("DELETE")) {
				STOPPED.add(appKey + "/" + adid);
				EVENTS.getOrDefault(appKey, new ArrayList<>()).removeIf(e -> adid.equals(e.optString("adid")));
				USER_PROPERTIES.remove(appKey + "/" + adid);
				if (!req.isNull("user_id")) USER_PROPERTIES.remove(appKey + "/" + req.getString("user_id"));
			} else STOPPED.remove(appKey + "/" + adid);
			return json(new JSONObject().put("result", "ok"));
		});
		on("/api/v6/deferred-deeplink/" + appKey, r -> {
			String adid = new JSONObject(body(r)).optString("adid"), link = DEFERRED.remove(adid);
			DEFERRED_ASKED.add(adid);
			return link == null ? text(404, "application/json", "{}") : json(new JSONObject().put("deeplink", link));
		});
	}

	/** Delete paths of one device or user of the app, known once it has sent events: DELETE with history_id deletes that entry, else all. */
	static void device(String appKey, String kind, String id) {
		on("/api/v6/actionhistory/" + appKey + "/" + kind + "/" + id, r -> {
			JSONObject req = new JSONObject(body(r));
			List<JSONObject> list = HISTORIES.getOrDefault(appKey + "/" + id, new ArrayList<>());
			String one = req.isNull("history_id") ? null : req.getString("history_id");
			list.removeIf(h -> one == null || one.equals(h.optString("id")));
			return json(new JSONObject().put("result", "ok"));
		});
	}

	/** Every request these servers received (its path), in order. */
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

	private static void on(String path, Handler h) {
		route(path, r -> { REQUESTS.add(r.path); return h.handle(r); });
	}

	private static String adid(JSONObject common) {
		JSONObject identity = common.optJSONObject("identity");
		return identity == null ? "" : identity.optString("adid");
	}

	private static String body(Req r) { return new String(r.body, StandardCharsets.UTF_8); }

	private static Answer json(Object o) { return new Answer(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8)); }
}
