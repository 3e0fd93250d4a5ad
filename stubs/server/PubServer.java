/*
 * Stand-in for the pubs' server, which can't be had here. It serves the three feeds and every
 * *.php4 call the app makes, on any host name, keeping what the app sends in memory. What only the
 * pubs' staff would enter comes from the .tsv files beside this one, read at start. Its "SMS
 * gateway" writes each SMS to standard output instead of sending it.
 *
 * Run from the project's root: java stubs/server/PubServer.java [data folder] [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads five tab-separated tables from the data folder at start, skipping blank lines and lines
 * starting with "#". It then answers each HTTP request by the last segment of its path, whatever
 * the folder or host before it. `handle` decodes the form-encoded body and runs `answer` under a
 * lock on the class, because users, reservations, check-ins, chat, ratings and bets are static
 * collections shared by all requests and held only in memory. Calls that need a user look it up by
 * the numeric `id_user` field, and users are created only through `get_card.php4`. Feeds and
 * replies are built with `el`, which escapes ampersands and angle brackets, and wrapped by `doc`.
 * A call name with no case gives a 404 with "not found".
 */
public class PubServer {
	static final int RESERVATION_LIMIT = 3;

	static class User {
		int id;
		String phone, name, card = "No", nick = "No";
		int pintsUsed;
	}

	static List<String[]> pubs, news, events, customers, orders;
	static final Map<String, User> usersByPhone = new HashMap<>();
	static final Map<Integer, User> usersById = new HashMap<>();
	static final List<String[]> reservations = new ArrayList<>(); // tel, pub, persons, comment, time
	static final List<String[]> checkins = new ArrayList<>(); // pub, user, time
	static final List<String[]> chat = new ArrayList<>(); // pub, nick, message, time
	static final List<String[]> ratings = new ArrayList<>(); // user, pub, order, cit, serv, comm, time
	static final Map<String, String[]> bets = new LinkedHashMap<>(); // user/event -> user, event, f1, f2

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		pubs = read(data.resolve("pubs.tsv"));
		news = read(data.resolve("news.tsv"));
		events = read(data.resolve("events.tsv"));
		customers = read(data.resolve("customers.tsv"));
		orders = read(data.resolve("orders.tsv"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", PubServer::handle);
		server.start();
		System.out.println("pub server stand-in listening on 127.0.0.1:" + port);
	}

	static List<String[]> read(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String call = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer;
		synchronized (PubServer.class) {
			answer = answer(call, form);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + form);
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static String answer(String call, Map<String, String> f) {
		User user = f.containsKey("id_user") ? usersById.get(toInt(f.get("id_user"))) : null;
		switch (call) {
		case "news.xml": {
			StringBuilder xml = new StringBuilder();
			for (String[] n : news) {
				xml.append("<item>").append(el("title", n[1])).append(el("date", n[0])).append(el("text", n[2])).append("</item>");
			}
			return doc("rss", xml);
		}
		case "pubs.xml": {
			StringBuilder xml = new StringBuilder();
			for (String[] p : pubs) {
				xml.append("<item id=\"").append(p[0]).append("\">").append(el("name", p[1])).append(el("adres", p[2]))
						.append(el("tel", p[3])).append(el("lat", p[4])).append(el("lng", p[5])).append("</item>");
			}
			return doc("pubs", xml);
		}
		case "events.xml": {
			StringBuilder xml = new StringBuilder();
			for (String[] e : events) {
				xml.append("<event id=\"").append(e[0]).append("\">").append(el("team1", e[1])).append(el("team2", e[2]))
						.append(el("comm", e[3])).append(el("editable", e[4])).append("</event>");
			}
			return doc("events", xml);
		}
		case "registr.php4": {
			User u = usersByPhone.get(f.get("tel"));
			if (u == null) {
				// no "ok" anywhere: the app reads that as a registered phone
				return doc("responce", el("message", "unregistered") + el("userid", "0") + el("nick", "No") + el("card", "No"));
			}
			return doc("responce", el("message", "ok") + el("userid", "" + u.id) + el("nick", u.nick) + el("card", u.card));
		}
		case "get_card.php4": {
			String tel = f.getOrDefault("tel", "");
			if (!tel.matches("\\+79\\d{9}") || usersByPhone.containsKey(tel)) {
				return "fail";
			}
			User u = new User();
			u.id = 1000 + usersById.size() + 1;
			u.phone = tel;
			u.name = f.get("fname");
			// pub 0: the user chose no pub to collect a card at, so none is issued
			if (toInt(f.get("id")) > 0) {
				u.card = "" + (770000 + u.id);
			}
			usersByPhone.put(tel, u);
			usersById.put(u.id, u);
			return "ok";
		}
		case "smsregistr.php4": {
			User u = usersByPhone.get(f.get("tel"));
			if (u == null) {
				return doc("responce", el("message", "fail") + el("userid", "0"));
			}
			System.out.println("SMS to " + u.phone + ": code " + u.id);
			return doc("responce", el("message", "ok") + el("userid", "" + u.id));
		}
		case "setnick.php4": {
			String nick = f.getOrDefault("nick", "").trim();
			if (user == null || nick.isEmpty()) {
				return "fail";
			}
			user.nick = nick;
			return "ok";
		}
		case "rezerv.php4": {
			String tel = f.get("tel");
			int count = 0;
			for (String[] r : reservations) {
				count += r[0].equals(tel) ? 1 : 0;
			}
			if (!usersByPhone.containsKey(tel) || count >= RESERVATION_LIMIT) {
				return "fail";
			}
			long time = LocalDate.of(toInt(f.get("yy")), toInt(f.get("mm")), toInt(f.get("dd")))
					.atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
			reservations.add(new String[] { tel, f.get("id"), f.get("kol"), f.getOrDefault("comm", ""), "" + time });
			return "ok";
		}
		case "getrezerv.php4": {
			StringBuilder xml = new StringBuilder();
			for (String[] r : reservations) {
				if (r[0].equals(f.get("tel"))) {
					xml.append("<item>").append(el("timerez", r[4])).append(el("idpub", r[1])).append(el("kolvo", r[2]))
							.append(el("comm", r[3])).append("</item>");
				}
			}
			return doc("rezerv", xml);
		}
		case "checkin.php4":
			if (user == null) {
				return "fail";
			}
			checkins.add(new String[] { f.get("id"), "" + user.id, "" + now() });
			System.out.println("check-in: user " + user.id + " at pub " + f.get("id"));
			return "ok";
		case "checkord.php4": {
			StringBuilder xml = new StringBuilder();
			for (String[] o : ordersOf(user)) {
				if (o[1].equals(f.get("id"))) {
					xml.append("<line>").append(el("name", o[3])).append(el("kolvo", o[4])).append(el("price", o[5])).append("</line>");
				}
			}
			return doc("order", xml);
		}
		case "messchat.php4": {
			StringBuilder xml = new StringBuilder();
			for (int i = chat.size() - 1; i >= 0; i--) {
				String[] m = chat.get(i);
				if (m[0].equals(f.get("id"))) {
					xml.append("<item>").append(el("timerank", m[3])).append(el("nick", m[1])).append(el("mess", m[2])).append("</item>");
				}
			}
			return doc("chat", xml);
		}
		case "newmschat.php4":
			if (user == null || f.getOrDefault("mess", "").isEmpty()) {
				return "fail";
			}
			chat.add(new String[] { f.get("id"), user.nick, f.get("mess"), "" + now() });
			return "ok";
		case "getrank.php4": {
			StringBuilder xml = new StringBuilder();
			for (String[] r : ratings) {
				if (user != null && r[0].equals("" + user.id)) {
					xml.append("<item>").append(el("timerank", r[6])).append(el("pub", r[1])).append(el("cit", r[3]))
							.append(el("serv", r[4])).append(el("order", r[2])).append(el("comm", r[5])).append("</item>");
				}
			}
			return doc("rank", xml);
		}
		case "newrank.php4": {
			// one item per order of the user's that has no rating yet, with the order's sum
			Map<String, String[]> open = new LinkedHashMap<>();
			for (String[] o : ordersOf(user)) {
				if (rated(user, o[2])) {
					continue;
				}
				String[] item = open.computeIfAbsent(o[2], k -> new String[] { o[2], "0", o[6], o[1] });
				item[1] = "" + (Double.parseDouble(item[1]) + Double.parseDouble(o[4]) * Double.parseDouble(o[5]));
			}
			StringBuilder xml = new StringBuilder();
			for (String[] o : open.values()) {
				xml.append("<item>").append(el("order", o[0])).append(el("summa", o[1])).append(el("stamp", o[2]))
						.append(el("id", o[3])).append("</item>");
			}
			return doc("rank", xml);
		}
		case "makerank.php4":
			if (user == null || rated(user, f.get("order"))) {
				return "fail";
			}
			ratings.add(new String[] { "" + user.id, f.get("id"), f.get("order"), f.get("cit"), f.get("serv"),
					f.getOrDefault("comm", ""), "" + now() });
			return "ok";
		case "getbonus.php4":
			return doc("responce", el("drink", "" + pints(user)));
		case "drink.php4":
			if (pints(user) <= 0) {
				return doc("responce", el("message", "fail"));
			}
			user.pintsUsed++;
			System.out.println("free pint: user " + user.id + " at pub " + f.get("id"));
			return doc("responce", el("message", "ok"));
		case "get_discont.php4": {
			String[] c = customer(user);
			return doc("responce", el("discont", c[1]) + el("dopdiscont", c[2]));
		}
		case "info_discont.php4": {
			String[] c = customer(user);
			return doc("responce", el("discont", c[1]) + el("rank", c[3]) + el("info", c[4]));
		}
		case "set_line.php4":
			if (user == null || event(f.get("id_event")) == null) {
				return "fail";
			}
			bets.put(user.id + "/" + f.get("id_event"), new String[] { "" + user.id, f.get("id_event"), f.get("f1"), f.get("f2") });
			return "ok";
		case "hst_line.php4": {
			StringBuilder xml = new StringBuilder();
			for (String[] b : bets.values()) {
				if (user != null && b[0].equals("" + user.id)) {
					String[] e = event(b[1]);
					xml.append("<line>").append(el("team1", e[1])).append(el("f1", b[2])).append(el("team2", e[2]))
							.append(el("f2", b[3])).append(el("comm", e[3])).append(el("result", result(e, b))).append("</line>");
				}
			}
			return doc("history", xml);
		}
		default:
			return null;
		}
	}

	/** A bet's outcome from the event's final score: exact score, right winner (or draw), or wrong. */
	static String result(String[] event, String[] bet) {
		if (event.length < 7 || event[5].isEmpty() || event[6].isEmpty()) {
			return "Матч не сыгран";
		}
		int g1 = toInt(event[5]), g2 = toInt(event[6]), b1 = toInt(bet[2]), b2 = toInt(bet[3]);
		String score = " (" + g1 + ":" + g2 + ")";
		if (g1 == b1 && g2 == b2) {
			return "Точный счёт" + score;
		}
		return (Integer.signum(g1 - g2) == Integer.signum(b1 - b2) ? "Угадан исход" : "Не угадано") + score;
	}

	static boolean rated(User user, String order) {
		for (String[] r : ratings) {
			if (r[0].equals("" + user.id) && r[2].equals(order)) {
				return true;
			}
		}
		return false;
	}

	static List<String[]> ordersOf(User user) {
		List<String[]> mine = new ArrayList<>();
		for (String[] o : orders) {
			if (user != null && o[0].equals(user.phone)) {
				mine.add(o);
			}
		}
		return mine;
	}

	/** The staff's row for the user: phone, discount, extra discount, rank, info, free pints. */
	static String[] customer(User user) {
		for (String[] c : customers) {
			if (user != null && c[0].equals(user.phone)) {
				return c;
			}
		}
		return new String[] { "", "0", "0", "Гость", "Скидка появится после первого заказа", "0" };
	}

	static int pints(User user) {
		return user == null ? 0 : toInt(customer(user)[5]) - user.pintsUsed;
	}

	static String[] event(String id) {
		for (String[] e : events) {
			if (e[0].equals(id)) {
				return e;
			}
		}
		return null;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String el(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	static String doc(String root, CharSequence content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + content + "</" + root + ">";
	}
}
