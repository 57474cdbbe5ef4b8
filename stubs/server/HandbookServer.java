/*
 * Stand-in for the university's server, which can't be had here. It answers the app's form posts
 * (login, mod=rasp, mod=rating) on one URL on loopback, from the users, timetable rows and marks of
 * data.txt beside this file, and makes a session at each login.
 * Start it from the project's root: java stubs/server/HandbookServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HandbookServer {
	/** The port of the app's url_for_authentication. */
	public static final int PORT = 8765;

	static final List<String[]> rows = new ArrayList<>();
	/** Each session id with the user id it was given to. */
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Reads data.txt and listens on loopback; once started, later calls do nothing. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) return;
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer(parse(form)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	static String answer(Map<String, String> form) {
		if (form.containsKey("login")) return login(form.get("login"), form.getOrDefault("pass", ""));
		String user = form.getOrDefault("id", "");
		if (!user.equals(sessions.get(form.getOrDefault("session", "")))) return "Wrong session";
		if ("rasp".equals(form.get("mod"))) return timetable(user, form.get("period_id"));
		if ("rating".equals(form.get("mod")))
			return rating(user, firstIfEmpty(form.get("sem")), firstIfEmpty(form.get("vid")));
		return "code 0";
	}

	static String login(String login, String pass) {
		for (String[] user : rows("user")) {
			if (!user[1].equals(login)) continue;
			if (!user[2].equals(pass)) return "Wrong password";
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, user[3]);
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><session id=\"" + session
					+ "\" user_id=\"" + user[3] + "\" fio=\"" + user[4] + "\"/></response>";
		}
		return "No login";
	}

	/** Periods 1 and 2 are the semesters, 3 and 4 their sessions, 10 all of them. */
	static String timetable(String user, String period) {
		if (!Arrays.asList("1", "2", "3", "4", "10").contains(period)) return "code 1";
		StringBuilder html = new StringBuilder(tr("th", "День", "Время", "Дисциплина", "Аудитория"));
		for (String[] row : rows("rasp"))
			if (row[1].equals(user) && (row[2].equals(period) || period.equals("10")))
				html.append(tr("td", row[3], row[4], row[5], row[6]));
		return table(html);
	}

	/** View 1 lists each work with its points, view 2 each subject's sum. */
	static String rating(String user, String sem, String vid) {
		if (!Arrays.asList("1", "2").contains(sem) || !Arrays.asList("1", "2").contains(vid)) return "code 2";
		boolean detailed = vid.equals("1");
		StringBuilder html = new StringBuilder(detailed ? tr("th", "Дисциплина", "Вид работы", "Баллы")
				: tr("th", "Дисциплина", "Сумма баллов"));
		Map<String, Integer> sums = new LinkedHashMap<>();
		for (String[] row : rows("rating")) {
			if (!row[1].equals(user) || !row[2].equals(sem)) continue;
			if (detailed) html.append(tr("td", row[3], row[4], row[5]));
			sums.merge(row[3], Integer.parseInt(row[5]), Integer::sum);
		}
		if (!detailed) sums.forEach((subject, sum) -> html.append(tr("td", subject, String.valueOf(sum))));
		return table(html);
	}

	/** The rating screen sends an empty sem or vid before one is chosen: the first value. */
	static String firstIfEmpty(String value) {
		return value == null || value.isEmpty() ? "1" : value;
	}

	static List<String[]> rows(String kind) {
		List<String[]> found = new ArrayList<>();
		for (String[] row : rows)
			if (row[0].equals(kind)) found.add(row);
		return found;
	}

	static String tr(String cell, String... texts) {
		StringBuilder row = new StringBuilder("<tr>");
		for (String text : texts) row.append('<').append(cell).append('>').append(text).append("</").append(cell).append('>');
		return row.append("</tr>").toString();
	}

	static String table(StringBuilder rows) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><![CDATA[<table>" + rows + "</table>]]></response>";
	}
}
