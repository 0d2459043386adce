// Stands in for the app's backend server: its in-memory state and the ops the app's code sends.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Ops {
	private static final List<String> NO_USER = Arrays.asList("getCheckcode", "userRegistered", "userLogin",
			"forgetpassword", "getuserinfowithaccount", "checkupdate", "getuserinfowithcommunityid");
	private static final List<String> PROFILE = Arrays.asList("user_name", "user_birthday", "user_hometown", "user_fightcity",
			"user_fighttime", "user_school", "user_major", "user_career", "user_working_direction");
	private static final List<String> ACTIVITY = Arrays.asList("activity_name", "activity_des", "activity_category", "activity_cost",
			"activity_time", "activity_address", "activity_lat", "activity_lon", "activity_cover_url", "activity_image_url_array");
	private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
	private static final int[] STAR_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final JsonObject data;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> communities = new LinkedHashMap<>(), posts = new LinkedHashMap<>(),
			comments = new LinkedHashMap<>(), activities = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();
	private final int perPage;

	Ops(JsonObject data) {
		this.data = data;
		perPage = data.get("per_page").getAsInt();
		for (JsonElement e : data.getAsJsonArray("users")) users.put(str(e.getAsJsonObject(), "user_id"), e.getAsJsonObject());
		load("communities", "community_id", communities);
		load("posts", "post_id", posts);
		load("comments", "comment_id", comments);
		load("activities", "activity_id", activities);
	}

	private void load(String key, String id, Map<Integer, JsonObject> into) {
		for (JsonElement e : data.getAsJsonArray(key)) into.put(e.getAsJsonObject().get(id).getAsInt(), e.getAsJsonObject());
	}

	synchronized JsonObject handle(JsonObject q) {
		String op = str(q, "op"), uid = str(q, "user_id"), now = fmt.format(new java.util.Date());
		JsonObject me = uid == null ? null : users.get(uid), r = new JsonObject(), o;
		if (op == null || me == null && !NO_USER.contains(op)) return fail(op == null ? "no op" : "unknown user");
		r.addProperty("result", true);
		switch (op) {
		// accounts
		case "getCheckcode": {
			String mobile = str(q, "mobile");
			if (mobile == null || mobile.isEmpty()) return fail("no phone number");
			if (num(q, "type") == 1 && account(mobile) != null) return fail("phone number already used");
			if (num(q, "type") == 2 && account(mobile) == null) return fail("unknown account");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("[backend] check code for " + mobile + ": " + code);
			break;
		}
		case "userRegistered": {
			String mobile = str(q, "user_account");
			if (mobile == null || account(mobile) != null) return fail("phone number already used");
			if (str(q, "check_code") == null || !str(q, "check_code").equals(codes.get(mobile))) return fail("wrong check code");
			if (str(q, "password") == null || str(q, "password").isEmpty()) return fail("no password");
			codes.remove(mobile);
			String id = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(10000) + 1);
			o = new JsonObject();
			o.addProperty("user_id", id);
			o.addProperty("user_account", mobile);
			for (String k : new String[] {"password", "user_name", "user_sex"}) o.addProperty(k, str(q, k));
			o.addProperty("user_fightcity", str(q, "user_fight_city"));
			o.addProperty("user_head_icon_url", str(q, "user_head_icon"));
			users.put(id, o);
			r.addProperty("user_id", id);
			r.add("community_id", data.get("newcomer_community_id"));
			break;
		}
		case "userLogin":
			if ((o = account(str(q, "user_account"))) == null) return fail("unknown account");
			if (!str(o, "password").equals(str(q, "password"))) return fail("wrong password");
			r.addProperty("user_id", str(o, "user_id"));
			r.addProperty("user_name", str(o, "user_name"));
			r.addProperty("user_head_icon", str(o, "user_head_icon_url"));
			break;
		case "forgetpassword":
			if ((o = account(str(q, "phone_num"))) == null) return fail("unknown account");
			if (str(q, "check_code") == null || !str(q, "check_code").equals(codes.get(str(q, "phone_num")))) return fail("wrong check code");
			if (str(q, "new_password") == null || str(q, "new_password").isEmpty()) return fail("no password");
			codes.remove(str(q, "phone_num"));
			o.addProperty("password", str(q, "new_password"));
			break;
		case "getpersonalprofile":
			for (Map.Entry<String, JsonElement> e : me.entrySet()) if (!e.getKey().equals("password") && !e.getKey().equals("reports")) r.add(e.getKey(), e.getValue());
			LocalDate birth = age(r, "user_age", me);
			if (birth != null) {
				int m = birth.getMonthValue() - 1;
				r.addProperty("user_constellation", STARS[birth.getDayOfMonth() < STAR_DAY[m] ? m : (m + 1) % 12]);
			}
			r.addProperty("user_personal_id", uid);
			r.addProperty("user_praise_count", posts.values().stream().filter(p -> uid.equals(str(p, "publisher_id")))
					.mapToInt(p -> obj(p, "praises").size()).sum());
			break;
		case "updatepersonalprofile":
			if (str(q, "user_name") == null || str(q, "user_name").isEmpty()) return fail("no user name");
			for (String k : PROFILE) if (q.has(k)) me.add(k, q.get(k));
			if (q.has("user_head_icon")) me.add("user_head_icon_url", q.get("user_head_icon"));
			break;
		case "getuserinfowithaccount":
			if ((o = account(str(q, "user_account"))) == null) return fail("unknown account");
			for (String k : new String[] {"user_id", "user_account", "user_name"}) r.addProperty(k, str(o, k));
			r.addProperty("user_head_icon", str(o, "user_head_icon_url"));
			break;
		case "reportuser":
			if ((o = users.get(str(q, "report_user_id"))) == null) return fail("unknown user");
			report(o, uid, q, now);
			break;
		case "checkupdate": {
			JsonObject latest = data.getAsJsonObject("latest_version");
			r.addProperty("has_update", num(q, "apk_versioncode") < num(latest, "apk_versioncode"));
			r.addProperty("download_url", str(latest, "download_url"));
			break;
		}
		// communities
		case "newgetcommunity":
			for (String k : new String[] {"recommend", "good", "newest"}) {
				List<JsonObject> l = category(k);
				r.add(k + "_community", list(l.subList(0, Math.min(perPage, l.size())), c -> community(c, uid)));
			}
			break;
		case "newgetcommunitywithcategory": {
			int k = num(q, "commutity_category");
			if (k < 0 || k > 2) return fail("no such category");
			page(r, "community", category(new String[] {"recommend", "good", "newest"}[k]), q, c -> community(c, uid));
			break;
		}
		case "getcommunitydatawithid":
		case "getcommunitywithid":
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			o.addProperty("browser_count", num(o, "browser_count") + 1);
			for (Map.Entry<String, JsonElement> e : community(o, uid).entrySet()) r.add(e.getKey(), e.getValue());
			break;
		case "getnormalcommunityallpost":
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			page(r, "post", newest(posts, p -> num(p, "community_id") == num(q, "community_id"), "post_send_time"), q, p -> post(p, uid));
			break;
		case "getuserinfowithcommunityid": {
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			List<JsonObject> l = new ArrayList<>();
			for (Map.Entry<String, JsonElement> e : obj(o, "members").entrySet()) {
				JsonObject u = users.get(e.getKey()), m = new JsonObject();
				for (String k : new String[] {"user_id", "user_account", "user_name", "user_sex"}) m.addProperty(k, str(u, k));
				m.addProperty("user_head_icon", str(u, "user_head_icon_url"));
				m.addProperty("user_fight_city", str(u, "user_fightcity"));
				m.add("user_enter_time", e.getValue());
				l.add(m);
			}
			l.sort(Comparator.comparing(m -> str(m, "user_enter_time")));
			page(r, "userinfo", l, q, m -> m);
			break;
		}
		case "getcommunityreportpost":
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			if (!uid.equals(str(o, "publisher_id"))) return fail("not the community admin");
			page(r, "post", newest(posts, p -> num(p, "community_id") == num(q, "community_id") && p.has("reports"), "post_send_time"), q, p -> {
				JsonArray reports = p.getAsJsonArray("reports");
				JsonObject d = post(p, uid);
				d.add("post_report_type", reports.get(reports.size() - 1).getAsJsonObject().get("report_type"));
				return d;
			});
			break;
		case "getstrangercommunitydetail":
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			r.add("data", list(newest(posts, p -> num(p, "community_id") == num(q, "community_id"), "post_send_time"), p -> {
				JsonObject d = new JsonObject();
				d.add("post_id", p.get("post_id"));
				d.add("post_content", p.get("post_content"));
				d.add("post_cover_url", p.get("post_cover_url_cropped"));
				d.addProperty("post_people_count", comments.values().stream().filter(c -> num(c, "post_id") == num(p, "post_id"))
						.map(c -> str(c, "publisher_id")).distinct().count());
				d.addProperty("post_praise_able", obj(p, "praises").has(uid));
				return d;
			}));
			break;
		case "enternormalcommunity":
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			if (obj(o, "members").has(uid)) return fail("already joined");
			obj(o, "members").addProperty(uid, now);
			break;
		case "quitnormalcommunity":
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			if (uid.equals(str(o, "publisher_id"))) return fail("the owner cannot quit");
			if (obj(o, "members").remove(uid) == null) return fail("not a member");
			break;
		case "updatecommunitydes":
			if ((o = communities.get(num(q, "community_id"))) == null) return fail("no such community");
			if (!uid.equals(str(o, "publisher_id"))) return fail("not the community admin");
			o.addProperty("community_des", str(q, "community_des"));
			break;
		case "getpersonalcreatecommunity":
			r.add("data", list(filter(communities, c -> uid.equals(str(c, "publisher_id"))), c -> community(c, uid)));
			break;
		case "getpersonalentercommunity": {
			List<JsonObject> l = filter(communities, c -> obj(c, "members").has(uid) && !uid.equals(str(c, "publisher_id")));
			l.sort(Comparator.comparing((JsonObject c) -> str(obj(c, "members"), uid)).reversed());
			page(r, "community", l, q, c -> community(c, uid));
			break;
		}
		case "addcommunity": {
			String name = str(q, "community_name");
			if (name == null || name.trim().isEmpty()) return fail("no community name");
			if (communities.values().stream().anyMatch(c -> name.equals(str(c, "community_name")))) return fail("community name already used");
			int id = next(communities);
			o = new JsonObject();
			o.addProperty("community_id", id);
			o.addProperty("community_type", q.has("community_type") ? num(q, "community_type") : 0);
			o.addProperty("community_name", name);
			o.addProperty("community_des", str(q, "community_des"));
			o.addProperty("community_cover_url", str(q, "community_cover_url"));
			o.addProperty("publisher_id", uid);
			o.addProperty("create_time", now);
			obj(o, "members").addProperty(uid, now);
			communities.put(id, o);
			r.addProperty("community_id", id);
			break;
		}
		// posts
		case "addcommunitypost": {
			if (!communities.containsKey(num(q, "community_id"))) return fail("no such community");
			if (str(q, "post_content") == null || str(q, "post_content").trim().isEmpty()) return fail("no content");
			int id = next(posts);
			o = new JsonObject();
			o.addProperty("post_id", id);
			o.addProperty("community_id", num(q, "community_id"));
			o.addProperty("publisher_id", uid);
			o.addProperty("post_content", str(q, "post_content"));
			o.addProperty("post_send_time", now);
			for (String k : new String[] {"post_cover_url_base", "post_cover_url_cropped"}) if (q.has(k)) o.add(k, q.get(k));
			posts.put(id, o);
			r.addProperty("post_id", id);
			break;
		}
		case "gethotpost": {
			List<JsonObject> l = newest(posts, p -> true, "post_send_time");
			l.sort(Comparator.comparingInt((JsonObject p) -> -obj(p, "praises").size() - commentCount(p)));
			page(r, "post", l, q, p -> post(p, uid));
			break;
		}
		case "getnormalpostdetail":
		case "getvotepostdetail":
			if ((o = posts.get(num(q, "post_id"))) == null) return fail("no such post");
			o.addProperty("browser_count", num(o, "browser_count") + 1);
			for (Map.Entry<String, JsonElement> e : post(o, uid).entrySet()) r.add(e.getKey(), e.getValue());
			break;
		case "getnormalpostcomment":
			if (!posts.containsKey(num(q, "post_id"))) return fail("no such post");
			page(r, "comment", filter(comments, c -> num(c, "post_id") == num(q, "post_id")), q, c -> {
				JsonObject d = new JsonObject(), u = users.get(str(c, "publisher_id"));
				d.add("comment_id", c.get("comment_id"));
				d.add("comment_publisher_id", c.get("publisher_id"));
				d.addProperty("comment_publisher_account", str(u, "user_account"));
				d.addProperty("comment_publisher_name", str(u, "user_name"));
				d.addProperty("comment_publisher_head_icon_url", str(u, "user_head_icon_url"));
				d.add("comment_content", c.get("comment_content"));
				d.add("comment_publisher_time", c.get("comment_publisher_time"));
				return d;
			});
			break;
		case "sendcomment": {
			if (!posts.containsKey(num(q, "post_id"))) return fail("no such post");
			if (str(q, "comment_content") == null || str(q, "comment_content").trim().isEmpty()) return fail("no content");
			int id = next(comments);
			o = new JsonObject();
			o.addProperty("comment_id", id);
			o.addProperty("post_id", num(q, "post_id"));
			o.addProperty("publisher_id", uid);
			o.addProperty("comment_content", str(q, "comment_content"));
			o.addProperty("comment_publisher_time", now);
			comments.put(id, o);
			r.addProperty("comment_id", id);
			break;
		}
		case "deletecomment":
			if ((o = comments.get(num(q, "comment_id"))) == null || num(o, "post_id") != num(q, "post_id")) return fail("no such comment");
			if (!uid.equals(str(o, "publisher_id"))) return fail("not your comment");
			comments.remove(num(q, "comment_id"));
			break;
		case "deletepost":
			if ((o = posts.get(num(q, "post_id"))) == null) return fail("no such post");
			if (!uid.equals(str(o, "publisher_id"))) return fail("not your post");
			posts.remove(num(q, "post_id"));
			comments.values().removeIf(c -> num(c, "post_id") == num(q, "post_id"));
			break;
		case "praisepost":
		case "favoritepost":
			if ((o = posts.get(num(q, "post_id"))) == null) return fail("no such post");
			if (!mark(o, op.equals("praisepost") ? "praises" : "favorites", uid, now)) return fail(op.equals("praisepost") ? "already praised" : "already in favourites");
			break;
		case "reportpost":
			if ((o = posts.get(num(q, "post_id"))) == null) return fail("no such post");
			report(o, uid, q, now);
			break;
		case "voteoneoption": {
			if ((o = posts.get(num(q, "vote_post_id"))) == null || !o.has("vote_options")) return fail("no such vote post");
			if (obj(o, "votes").has(uid)) return fail("already voted");
			boolean found = false;
			for (JsonElement e : o.getAsJsonArray("vote_options")) found |= num(e.getAsJsonObject(), "vote_post_item_letter") == num(q, "vote_post_item_letter");
			if (!found) return fail("no such option");
			obj(o, "votes").addProperty(uid, num(q, "vote_post_item_letter"));
			break;
		}
		case "getpersonalfavorite": {
			List<JsonObject> l = filter(posts, p -> obj(p, "favorites").has(uid));
			l.sort(Comparator.comparing((JsonObject p) -> str(obj(p, "favorites"), uid)).reversed());
			page(r, "post", l, q, p -> post(p, uid));
			break;
		}
		case "getpersonalhistory": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject p : posts.values()) {
				if (uid.equals(str(p, "publisher_id"))) l.add(history(0, p, "post_id", str(p, "post_content"), "post_cover_url_cropped", str(p, "post_send_time"), 1));
				if (obj(p, "favorites").has(uid)) l.add(history(0, p, "post_id", str(p, "post_content"), "post_cover_url_cropped", str(obj(p, "favorites"), uid), 1));
			}
			for (JsonObject c : comments.values())
				if (uid.equals(str(c, "publisher_id")))
					l.add(history(0, posts.get(num(c, "post_id")), "post_id", str(c, "comment_content"), "post_cover_url_cropped", str(c, "comment_publisher_time"), 1));
			for (JsonObject c : communities.values())
				if (obj(c, "members").has(uid)) l.add(history(1, c, "community_id", str(c, "community_name"), "community_cover_url", str(obj(c, "members"), uid), 1));
			for (JsonObject a : activities.values())
				for (String k : new String[] {"members", "favorites"})
					if (obj(a, k).has(uid))
						l.add(history(2, a, "activity_id", str(a, "activity_name"), "activity_cover_url", str(obj(a, k), uid), a.has("deleted") ? 2 : 1));
			l.sort(Comparator.comparingLong((JsonObject h) -> Long.parseLong(str(h, "history_sendtime"))).reversed());
			page(r, "history", l, q, h -> h);
			break;
		}
		// events
		case "getactivity":
			page(r, "activity", newest(activities, a -> !a.has("deleted") && num(a, "activity_category") == num(q, "activity_category"), "activity_send_time"), q, this::activity);
			break;
		case "getactivitydetail": {
			if ((o = liveActivity(q)) == null) return fail("no such activity");
			JsonObject u = users.get(str(o, "publisher_id"));
			for (Map.Entry<String, JsonElement> e : activity(o).entrySet()) r.add(e.getKey(), e.getValue());
			for (String k : new String[] {"activity_time", "activity_address", "activity_lat", "activity_lon", "activity_image_url_array"}) if (o.has(k)) r.add(k, o.get(k));
			r.addProperty("activity_people_count", String.valueOf(obj(o, "members").size()));
			r.add("activity_type", o.get("activity_category"));
			r.add("activity_publisher_id", o.get("publisher_id"));
			for (String k : new String[] {"name", "sex", "account"}) r.addProperty("activity_publisher_" + k, str(u, "user_" + k));
			r.addProperty("activity_publisher_head_icon_url", str(u, "user_head_icon_url"));
			r.addProperty("activity_publisher_fight_city", str(u, "user_fightcity"));
			Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(str(u, "user_fighttime")));
			r.addProperty("activity_publisher_fight_time", m.find() ? Integer.parseInt(m.group()) : 0);
			age(r, "activity_publisher_age", u);
			break;
		}
		case "enteractivity":
		case "favoriteactivity":
			if ((o = liveActivity(q)) == null) return fail("no such activity");
			boolean enter = op.equals("enteractivity");
			// the publisher is a member from the start: enrolling then only joins the group chat
			if (!mark(o, enter ? "members" : "favorites", uid, now) && !(enter && uid.equals(str(o, "publisher_id"))))
				return fail(enter ? "already joined" : "already in favourites");
			break;
		case "reportactivity":
			if ((o = liveActivity(q)) == null) return fail("no such activity");
			report(o, uid, q, now);
			break;
		case "deleteactivity":
			if ((o = liveActivity(q)) == null) return fail("no such activity");
			if (!uid.equals(str(o, "publisher_id"))) return fail("not your activity");
			o.addProperty("deleted", true);
			break;
		case "getpersonalcreateactivity":
		case "getpersonalenteractivity": {
			boolean mine = op.equals("getpersonalcreateactivity");
			r.add("data", list(newest(activities, a -> !a.has("deleted") && (mine ? uid.equals(str(a, "publisher_id"))
					: obj(a, "members").has(uid) && !uid.equals(str(a, "publisher_id"))), "activity_send_time"), this::activity));
			break;
		}
		case "addactivity": {
			if (str(q, "activity_name") == null || str(q, "activity_name").trim().isEmpty()) return fail("no activity name");
			int id = next(activities);
			o = new JsonObject();
			o.addProperty("activity_id", id);
			for (String k : ACTIVITY) if (q.has(k)) o.add(k, q.get(k));
			o.addProperty("publisher_id", uid);
			o.addProperty("activity_send_time", now);
			o.addProperty("activity_group_id", "group" + id);
			obj(o, "members").addProperty(uid, now);
			activities.put(id, o);
			r.addProperty("activity_id", id);
			r.addProperty("activity_group_id", "group" + id);
			break;
		}
		default:
			return fail("unknown op " + op);
		}
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", false);
		r.addProperty("errMsg", msg);
		return r;
	}

	private JsonObject account(String account) {
		return users.values().stream().filter(u -> str(u, "user_account").equals(account)).findFirst().orElse(null);
	}

	private JsonObject liveActivity(JsonObject q) {
		JsonObject a = activities.get(num(q, "activity_id"));
		return a == null || a.has("deleted") ? null : a;
	}

	private JsonObject community(JsonObject c, String uid) {
		JsonObject d = new JsonObject(), u = users.get(str(c, "publisher_id")), members = obj(c, "members");
		String today = fmt.format(new java.util.Date()).substring(0, 10);
		for (String k : new String[] {"community_id", "community_name", "community_des", "community_cover_url", "community_type"}) d.add(k, c.get(k));
		d.addProperty("community_people_count", String.valueOf(members.size()));
		d.addProperty("community_browser_count", String.valueOf(num(c, "browser_count")));
		d.addProperty("community_publisher_id", str(u, "user_id"));
		d.addProperty("community_publisher_account", str(u, "user_account"));
		d.addProperty("community_publisher_name", str(u, "user_name"));
		d.addProperty("community_publisher_head_icon_url", str(u, "user_head_icon_url"));
		d.addProperty("community_today_add_people_num", String.valueOf(members.entrySet().stream().filter(e -> e.getValue().getAsString().startsWith(today)).count()));
		d.addProperty("community_report_post_count", posts.values().stream().filter(p -> num(p, "community_id") == num(c, "community_id") && reported(p, today)).count());
		d.addProperty("community_enter_enable", members.has(uid));
		return d;
	}

	private JsonObject post(JsonObject p, String uid) {
		JsonObject d = new JsonObject(), u = users.get(str(p, "publisher_id")), c = communities.get(num(p, "community_id"));
		d.add("post_id", p.get("post_id"));
		d.add("post_publisher_id", p.get("publisher_id"));
		d.addProperty("post_publisher_account", str(u, "user_account"));
		d.addProperty("post_publisher_name", str(u, "user_name"));
		d.addProperty("post_publisher_head_icon_url", str(u, "user_head_icon_url"));
		d.addProperty("post_publisher_sex", str(u, "user_sex"));
		d.addProperty("post_publisher_fight_city", str(u, "user_fightcity"));
		age(d, "post_publisher_age", u);
		for (String k : new String[] {"post_send_time", "post_content", "post_cover_url_base", "post_cover_url_cropped"}) if (p.has(k)) d.add(k, p.get(k));
		if (p.has("vote_options")) {
			JsonArray options = list(p.getAsJsonArray("vote_options"), x -> x);
			for (JsonElement e : options) {
				JsonObject option = e.getAsJsonObject();
				option.addProperty("vote_post_item_votecount", obj(p, "votes").entrySet().stream()
						.filter(v -> v.getValue().getAsInt() == num(option, "vote_post_item_letter")).count());
			}
			d.add("vote_post_item_data", options);
			d.addProperty("vote_post_isvoted", obj(p, "votes").has(uid));
		}
		d.addProperty("post_comment_count", commentCount(p));
		d.addProperty("post_praise_count", obj(p, "praises").size());
		d.addProperty("post_browser_count", num(p, "browser_count"));
		d.add("post_comefrom_communtity_id", c.get("community_id"));
		d.add("post_comefrom_communtity_name", c.get("community_name"));
		d.addProperty("post_publisher_is_owner", str(p, "publisher_id").equals(str(c, "publisher_id")));
		d.addProperty("post_praise_able", obj(p, "praises").has(uid));
		return d;
	}

	private JsonObject activity(JsonObject a) {
		JsonObject d = new JsonObject();
		for (String k : new String[] {"activity_id", "activity_group_id", "activity_name", "activity_des", "activity_cost", "activity_cover_url", "activity_send_time"})
			if (a.has(k)) d.add(k, a.get(k));
		d.addProperty("activity_people_count", obj(a, "members").size());
		return d;
	}

	private JsonObject history(int type, JsonObject target, String id, String content, String image, String time, int status) {
		JsonObject h = new JsonObject();
		h.add("history_id", target.get(id));
		h.addProperty("history_type", type);
		h.addProperty("history_content", content);
		h.add("history_imageurl", target.get(image));
		h.addProperty("history_status", status);
		try {
			h.addProperty("history_sendtime", String.valueOf(fmt.parse(time).getTime() / 1000));
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
		return h;
	}

	private void page(JsonObject r, String prefix, List<JsonObject> all, JsonObject q, java.util.function.Function<JsonObject, JsonObject> f) {
		int n = all.size(), no = q.has("page_no") ? num(q, "page_no") : 0;
		List<JsonObject> part = no < 1 ? all : all.subList(Math.min(n, (no - 1) * perPage), Math.min(n, no * perPage));
		r.addProperty(prefix + "_current_page", Math.max(no, 1));
		r.addProperty(prefix + "_page_size", no < 1 ? 1 : Math.max(1, (n + perPage - 1) / perPage));
		r.addProperty(prefix + "_count", n);
		r.addProperty(prefix + "_per_page_count", perPage);
		r.add("data", list(part, f));
	}

	private List<JsonObject> category(String k) {
		return k.equals("newest") ? newest(communities, c -> true, "create_time") : filter(communities, c -> c.has(k) && c.get(k).getAsBoolean());
	}

	private static JsonArray list(Iterable<? extends JsonElement> l, java.util.function.Function<JsonObject, JsonObject> f) {
		JsonArray a = new JsonArray();
		for (JsonElement e : l) a.add(f.apply(e.getAsJsonObject().deepCopy()));
		return a;
	}

	private static List<JsonObject> filter(Map<Integer, JsonObject> m, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : m.values()) if (p.test(o)) l.add(o);
		return l;
	}

	private static List<JsonObject> newest(Map<Integer, JsonObject> m, Predicate<JsonObject> p, String time) {
		List<JsonObject> l = filter(m, p);
		l.sort(Comparator.comparing((JsonObject o) -> str(o, time)).reversed());
		return l;
	}

	private int commentCount(JsonObject p) {
		return (int) comments.values().stream().filter(c -> num(c, "post_id") == num(p, "post_id")).count();
	}

	private static boolean mark(JsonObject o, String key, String uid, String now) {
		if (obj(o, key).has(uid)) return false;
		obj(o, key).addProperty(uid, now);
		return true;
	}

	private static void report(JsonObject o, String uid, JsonObject q, String now) {
		JsonObject rep = new JsonObject();
		rep.addProperty("user_id", uid);
		rep.addProperty("report_type", num(q, "report_type"));
		rep.addProperty("time", now);
		if (!o.has("reports")) o.add("reports", new JsonArray());
		o.getAsJsonArray("reports").add(rep);
	}

	private static boolean reported(JsonObject o, String day) {
		if (o.has("reports")) for (JsonElement e : o.getAsJsonArray("reports")) if (str(e.getAsJsonObject(), "time").startsWith(day)) return true;
		return false;
	}

	private static int next(Map<Integer, JsonObject> m) {
		return m.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
	}

	/** Puts the user's age under key when the birthday reads as year, month, day; returns the birthday. */
	private static LocalDate age(JsonObject d, String key, JsonObject u) {
		Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(String.valueOf(str(u, "user_birthday")));
		if (!m.find()) return null;
		LocalDate birth = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		d.addProperty(key, Period.between(birth, LocalDate.now()).getYears());
		return birth;
	}

	private static JsonObject obj(JsonObject o, String key) {
		if (!o.has(key)) o.add(key, new JsonObject());
		return o.getAsJsonObject(key);
	}

	static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	private static int num(JsonObject o, String key) {
		try {
			return o.has(key) ? o.get(key).getAsInt() : 0;
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
