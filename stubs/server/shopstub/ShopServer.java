/*
 * Stand-in for the shop web service (the app's server, not rebuilt here): a small HTTP server on
 * a loopback port that answers the scripts the app calls, in the shapes their callers parse,
 * computing each answer from its data file (stubs/server/shop.json) and the request. It also
 * serves the placeholder images of stubs/server/img. The app's requests reach it through the
 * JVM's http.proxyHost/http.proxyPort, whichever host the code names.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShopServer {

	private static final File DIR = new File("stubs/server");

	private final HttpServer server;
	private final JSONObject data;
	private final Random random = new Random();
	/** Every script called, with its query, in order. */
	public final List<String> calls = new ArrayList<String>();
	/** Push registration ids sent by the app. */
	private final List<String> devices = new ArrayList<String>();
	private int nextId = 1;
	/** Per customer value: the lists, the favourite product ids and the orders. */
	private final Map<String, List<JSONObject>> lists = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	private final Map<String, List<JSONObject>> orders = new HashMap<String, List<JSONObject>>();
	/** Per list id: its products and their quantities. */
	private final Map<String, Map<String, Integer>> listProducts = new HashMap<String, Map<String, Integer>>();
	/** Registration requests kept, one map of the form's fields each. */
	public final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();

	private ShopServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "shop.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server and points the JVM's HTTP proxy at it. */
	public static ShopServer start() throws IOException, JSONException {
		ShopServer s = new ShopServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public synchronized List<String> devices() {
		return new ArrayList<String>(devices);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address of a placeholder image, without its scheme. */
	String image(String name) {
		return "localhost:" + port() + "/img/" + name;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/")) {
				File f = new File(DIR, path.substring(1));
				send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0], "image/png");
				return;
			}
			String script = path.substring(path.lastIndexOf('/') + 1);
			Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
			synchronized (this) {
				calls.add(script + "?" + ex.getRequestURI().getRawQuery());
				String body = answer(script, q);
				send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new HashMap<String, List<String>>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			q.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
		return q;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String param(Map<String, List<String>> q, String key) {
		List<String> v = q.get(key);
		return v == null ? "" : v.get(0);
	}

	/** The answer of one script, or null for a script the service does not have. */
	private String answer(String script, Map<String, List<String>> q) throws JSONException {
		switch (script) {
		case "ws_rand_splash.php": {
			JSONArray ads = data.getJSONArray("ads");
			return new JSONObject().put("img", "http://" + image(ads.getString(random.nextInt(ads.length())))).toString();
		}
		case "ws_haspromo.php":
			return String.valueOf(promotions().size());
		case "ws_register_device.php": {
			String id = param(q, "regId");
			if (id.isEmpty()) {
				return valide(0);
			}
			if (!devices.contains(id)) {
				devices.add(id);
			}
			return valide(1);
		}
		case "ws_category.php":
			return data.getJSONArray("categories").toString();
		case "ws_product_category.php": {
			JSONArray out = new JSONArray();
			for (JSONObject p : products()) {
				if (p.getString("id_category").equals(param(q, "id_category"))) {
					out.put(product(p));
				}
			}
			return out.toString();
		}
		case "ws_scan_code.php":
			for (JSONObject p : products()) {
				if (p.getString("reference").equals(param(q, "reference"))) {
					return product(p).toString();
				}
			}
			return "0";
		case "ws_nouveaux_produits.php": {
			JSONArray out = new JSONArray();
			for (JSONObject p : products()) {
				if (p.getBoolean("nouveau")) {
					out.put(product(p));
				}
			}
			return out.toString();
		}
		case "ws_promo.php": {
			JSONArray out = new JSONArray();
			for (JSONObject p : promotions()) {
				out.put(product(p));
			}
			return out.toString();
		}
		case "ws_info.php": {
			JSONObject info = new JSONObject(data.getJSONObject("info").toString());
			return info.put("img", "http://" + image(info.getString("img"))).toString();
		}
		case "ws_enregistrement.php": {
			String email = param(q, "email");
			for (String k : new String[] { "nom", "prenom", "entreprise", "tel", "email" }) {
				if (param(q, k).trim().isEmpty()) {
					return valide(0);
				}
			}
			for (Map<String, String> r : registrations) {
				if (r.get("email").equalsIgnoreCase(email)) {
					return valide(0);
				}
			}
			Map<String, String> r = new HashMap<String, String>();
			for (String k : new String[] { "nom", "prenom", "entreprise", "tel", "email" }) {
				r.put(k, param(q, k));
			}
			registrations.add(r);
			return valide(1);
		}
		case "ws_list_wishlist.php":
			return new JSONArray(lists(param(q, "customer"))).toString();
		case "ws_add_wishlist.php": {
			String name = param(q, "name").trim();
			if (name.isEmpty() || list(param(q, "customer"), null, name) != null) {
				return valide(0);
			}
			lists(param(q, "customer")).add(new JSONObject().put("id_wishlist", String.valueOf(nextId++)).put("name", name));
			return valide(1);
		}
		case "ws_delete_wishlist.php": {
			JSONObject list = list(param(q, "customer"), param(q, "wishlist"), null);
			if (list == null) {
				return valide(0);
			}
			lists(param(q, "customer")).remove(list);
			listProducts.remove(param(q, "wishlist"));
			return valide(1);
		}
		case "ws_wishlist_add_productlist.php": {
			String customer = param(q, "customer");
			if (list(customer, param(q, "wishlist"), null) == null) {
				return valide(0);
			}
			Map<String, Integer> lines = new java.util.LinkedHashMap<String, Integer>();
			for (String pair : param(q, "products").split("p")) {
				String[] idQty = pair.split(",");
				if (idQty.length != 2 || product(idQty[0]) == null) {
					return valide(0);
				}
				lines.put(idQty[0], Integer.parseInt(idQty[1]));
			}
			listProducts.put(param(q, "wishlist"), lines);
			List<String> fav = favourites.computeIfAbsent(customer, k -> new ArrayList<String>());
			for (String id : lines.keySet()) {
				if (!fav.contains(id)) {
					fav.add(id);
				}
			}
			return valide(1);
		}
		case "ws_wishlist_to_order.php": {
			String customer = param(q, "customer");
			JSONObject list = list(customer, param(q, "wishlist"), null);
			Map<String, Integer> lines = listProducts.get(param(q, "wishlist"));
			if (list == null || lines == null || lines.isEmpty()) {
				return valide(0);
			}
			JSONArray details = new JSONArray();
			double total = 0;
			int count = 0;
			for (Map.Entry<String, Integer> line : lines.entrySet()) {
				JSONObject p = product(line.getKey());
				String price = p.getString("prix_promotion").isEmpty() ? "0" : p.getString("prix_promotion");
				details.put(new JSONObject().put("name", p.getString("titre"))
						.put("product_quantity", String.valueOf(line.getValue())).put("unit_price_tax_incl", price));
				total += line.getValue() * Double.parseDouble(price);
				count += line.getValue();
			}
			String totalText = String.format(java.util.Locale.ROOT, "%.2f", total);
			orders.computeIfAbsent(customer, k -> new ArrayList<JSONObject>()).add(new JSONObject()
					.put("id_order", String.valueOf(nextId++)).put("title", list.getString("name"))
					.put("date_upd", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
					.put("total_paid_tax_incl", totalText).put("nb_products", String.valueOf(count))
					.put("order_state", "En attente").put("prix_total", totalText)
					.put("message", param(q, "msg")).put("lines", details));
			return valide(1);
		}
		case "ws_products_fav.php": {
			JSONArray out = new JSONArray();
			for (String id : favourites.getOrDefault(param(q, "customer"), new ArrayList<String>())) {
				out.put(product(product(id)).put("id_favorite_product", "f" + id));
			}
			return out.toString();
		}
		case "ws_products_fav_delete.php": {
			List<String> fav = favourites.getOrDefault(param(q, "customer"), new ArrayList<String>());
			boolean removed = false;
			for (String id : q.getOrDefault("ids[]", new ArrayList<String>())) {
				removed |= fav.remove(id.replaceFirst("^f", ""));
			}
			return valide(removed ? 1 : 0);
		}
		case "ws_orders.php": {
			JSONArray out = new JSONArray();
			for (JSONObject o : orders.getOrDefault(param(q, "customer"), new ArrayList<JSONObject>())) {
				JSONObject row = new JSONObject(o.toString());
				row.remove("lines");
				row.remove("message");
				out.put(row);
			}
			return out.toString();
		}
		case "ws_order_details.php":
			for (JSONObject o : orders.getOrDefault(param(q, "customer"), new ArrayList<JSONObject>())) {
				if (o.getString("id_order").equals(param(q, "order"))) {
					return o.getJSONArray("lines").toString();
				}
			}
			return new JSONArray().toString();
		case "ws_cancel_order.php": {
			List<JSONObject> mine = orders.getOrDefault(param(q, "customer"), new ArrayList<JSONObject>());
			int before = mine.size();
			List<String> ids = q.getOrDefault("ids[]", new ArrayList<String>());
			mine.removeIf(o -> ids.contains(o.optString("id_order")));
			return valide(mine.size() < before ? 1 : 0);
		}
		case "ws_event_categorie.php": {
			JSONArray out = new JSONArray();
			JSONArray cats = data.getJSONArray("event_categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = new JSONObject(cats.getJSONObject(i).toString());
				out.put(c.put("count", String.valueOf(events(c.getString("id"), null, null).size())));
			}
			return out.toString();
		}
		case "ws_event.php": {
			// The app reads from index 1: the answer leads with the count of events found.
			List<JSONObject> found = events(param(q, "id_categorie"), day(param(q, "date_debut")), day(param(q, "date_fin")));
			JSONArray out = new JSONArray().put(new JSONObject().put("count", found.size()));
			for (JSONObject e : found) {
				out.put(e);
			}
			return out.toString();
		}
		case "ws_recette.php": {
			JSONArray out = new JSONArray();
			JSONArray items = data.getJSONArray("recettes");
			for (int i = 0; i < items.length(); i++) {
				JSONObject r = items.getJSONObject(i);
				out.put(new JSONObject().put("id", r.getString("id")).put("id_parent", r.getString("id_parent")).put("name", r.getString("name")));
			}
			return out.toString();
		}
		case "recettes.php": {
			JSONArray items = data.getJSONArray("recettes");
			for (int i = 0; i < items.length(); i++) {
				JSONObject r = items.getJSONObject(i);
				if (r.getString("id").equals(param(q, "id_category"))) {
					JSONObject o = new JSONObject(r.toString()).put("titre", r.getString("name"));
					o.put("images", urls(r.getJSONArray("images")));
					o.remove("name");
					o.remove("id_parent");
					return o.toString();
				}
			}
			return "";
		}
		case "ws_meteo.php": {
			JSONArray out = new JSONArray();
			JSONArray days = data.getJSONArray("meteo");
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEEE d MMMM", java.util.Locale.FRANCE);
			for (int i = 0; i < days.length(); i++) {
				out.put(new JSONObject(days.getJSONObject(i).toString()).put("jour", f.format(new java.util.Date(today() + i * DAY))));
			}
			return out.toString();
		}
		default:
			return null;
		}
	}

	private static final long DAY = 86400000L;

	/** Midnight today, in milliseconds. */
	private static long today() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Days from today of a date sent as dd-MM-yyyy (the presets) or yyyy-MM-dd (a range), or null. */
	private static Long day(String date) {
		for (String pattern : new String[] { "dd-MM-yyyy", "yyyy-MM-dd" }) {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern);
			f.setLenient(false);
			try {
				if (date.length() == 10) {
					return Math.round((f.parse(date).getTime() - today()) / (double) DAY);
				}
			} catch (java.text.ParseException e) {
				// try the other form
			}
		}
		return null;
	}

	/** A category's events that meet [from, to] (days from today; null is open), in their shape. */
	private List<JSONObject> events(String category, Long from, Long to) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray events = data.getJSONArray("events");
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd/MM/yyyy");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			if (!e.getString("id_categorie").equals(category) || (from != null && e.getLong("to_day") < from)
					|| (to != null && e.getLong("from_day") > to)) {
				continue;
			}
			JSONObject o = new JSONObject(e.toString());
			o.put("date_debut", f.format(new java.util.Date(today() + e.getLong("from_day") * DAY)));
			o.put("date_fin", f.format(new java.util.Date(today() + e.getLong("to_day") * DAY)));
			o.put("images_medium", urls(e.getJSONArray("images")));
			o.put("images_big", urls(e.getJSONArray("images")));
			o.remove("images");
			o.remove("from_day");
			o.remove("to_day");
			out.add(o);
		}
		return out;
	}

	private JSONArray urls(JSONArray names) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			out.put("http://" + image(names.getString(i)));
		}
		return out;
	}

	/** The customer's lists, newest last. */
	private List<JSONObject> lists(String customer) {
		return lists.computeIfAbsent(customer, k -> new ArrayList<JSONObject>());
	}

	/** The customer's list with that id or that name, or null. */
	private JSONObject list(String customer, String id, String name) throws JSONException {
		for (JSONObject l : lists(customer)) {
			if (l.getString("id_wishlist").equals(id) || l.getString("name").equalsIgnoreCase(name == null ? "\0" : name)) {
				return l;
			}
		}
		return null;
	}

	JSONObject product(String id) throws JSONException {
		for (JSONObject p : products()) {
			if (p.getString("id_product").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** A product as the screens read it: full image URLs, its gallery without a scheme. */
	JSONObject product(JSONObject p) throws JSONException {
		JSONObject o = new JSONObject(p.toString());
		o.remove("gallery");
		o.remove("nouveau");
		o.put("image", "http://" + image(p.getString("image")));
		o.put("largeImage", "http://" + image(p.getString("image")));
		JSONArray medium = new JSONArray();
		JSONArray large = new JSONArray();
		JSONArray gallery = p.getJSONArray("gallery");
		for (int i = 0; i < gallery.length(); i++) {
			medium.put(image(gallery.getString(i)));
			large.put(image(gallery.getString(i)));
		}
		o.put("images_meduim", medium);
		o.put("images_large", large);
		return o;
	}

	List<JSONObject> products() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			out.add(products.getJSONObject(i));
		}
		return out;
	}

	private static String valide(int v) throws JSONException {
		return new JSONObject().put("valide", v).toString();
	}

	/** The places on sale: those with a non-empty hasSold. */
	List<JSONObject> promotions() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : products()) {
			if (!p.getString("hasSold").isEmpty()) {
				out.add(p);
			}
		}
		return out;
	}
}
