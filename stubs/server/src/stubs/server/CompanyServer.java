/*
 * STAND-IN (stubs/ only): a small company data server ("CENTRALA") for trying and testing the
 * app's sync (SellDroidUpdateService through SellDroidConnection). It is not the company's server.
 *
 * It serves the company data read from a JSON data file (see sample-data.json beside it), pages
 * and acknowledges it the way the service reads it, keeps per device (X-Device header = licence
 * number) the acknowledgements and the expected order/payment/survey/customer numbers, stores
 * every order, payment, new customer, survey fill, log batch and file the app sends, and serves
 * them back for history recovery and file sync. The data file is read again when it changes, so
 * later changes and deletions can be tried with a fast update.
 *
 * Every call is POST /<call name> with a JSON body; GET /state shows what the server holds.
 * Start: java stubs.server.CompanyServer <dataFile> <port>
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyServer {

	/** Lookup tables paged by lastId (array name = finished key prefix). */
	static final String[][] FAMILY_C = { { "receiveGroup1", "group1" }, { "receiveGroup2", "group2" },
			{ "receiveGroup3", "group3" }, { "receiveCities", "cities" }, { "receiveMagasines", "magasines" } };
	/** Tables paged by lastId: call, array, finished key. */
	static final String[][] FAMILY_B = { { "receiveVindication", "vindication", "vindication_finished" },
			{ "receiveInvHeaders", "invheaders", "invheaders_finished" },
			{ "receiveInvPositions", "invpositions", "invpositions_finished" },
			{ "receiveProductDiscount", "product_discount", "product_discount_finished" },
			{ "receiveProductPromotion", "product_promotion", "product_promotion_finished" },
			{ "receivePromotions", "promotions", "promotions_finished" },
			{ "receivePromoCond", "promocond", "promocond_finished" },
			{ "receiveGroupDiscount", "group_discounts", "group_discount_finished" } };
	/** Acknowledged streams: name, call suffix, version key. */
	static final String[][] FAMILY_A = { { "customers", "Customers", "p" }, { "products", "Products", "z" },
			{ "state", "State", "z" }, { "surveys", "Surveys", "p" }, { "adnews", "Adnews", "p" } };
	static final int PAGE = 50;

	/** What the server keeps for one device. */
	public static class Device {
		public final Map<String, Map<Long, Long>> acks = new HashMap<String, Map<Long, Long>>();
		public final Set<Long> messagesAcked = new HashSet<Long>();
		public final Map<Long, Long> filesAcked = new HashMap<Long, Long>();
		public final Set<Long> fileDeletesAcked = new HashSet<Long>();
		public long expectedOrder, expectedPayment, expectedSurvey, expectedNewCust;
		public final TreeMap<Long, JSONObject> orders = new TreeMap<Long, JSONObject>();
		public final TreeMap<Long, JSONObject> payments = new TreeMap<Long, JSONObject>();
		public final TreeMap<Long, JSONObject> newCustomers = new TreeMap<Long, JSONObject>();
		public final TreeMap<Long, JSONObject> surveyFills = new TreeMap<Long, JSONObject>();
		public final List<JSONObject> logs = new ArrayList<JSONObject>();
		public JSONObject prefs;

		Map<Long, Long> acks(String stream) {
			Map<Long, Long> m = acks.get(stream);
			if (m == null)
				acks.put(stream, m = new HashMap<Long, Long>());
			return m;
		}
	}

	/** A file the app may download: from the data file or uploaded by a device. */
	static class StoredFile {
		long id, version;
		String path;
		byte[] content;
	}

	private final File dataFile;
	private long dataModified = -1;
	private JSONObject data;
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, StoredFile> uploaded = new LinkedHashMap<String, StoredFile>();
	private long nextUploadId = 100001;
	private HttpServer http;

	public CompanyServer(File dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws Exception {
		CompanyServer s = new CompanyServer(new File(args[0]));
		s.start(Integer.parseInt(args[1]));
		System.out.println("Company data server stand-in on 127.0.0.1:" + s.getPort() + ", data " + args[0]);
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The device's record (created on first use). */
	public synchronized Device device(String id) throws IOException, JSONException {
		Device d = devices.get(id);
		if (d == null) {
			d = new Device();
			JSONObject n = data().optJSONObject("start_numbers");
			d.expectedOrder = n == null ? 1 : n.optLong("order", 1);
			d.expectedPayment = n == null ? 1 : n.optLong("payment", 1);
			d.expectedSurvey = n == null ? 1 : n.optLong("survey", 1);
			d.expectedNewCust = n == null ? 1000001 : n.optLong("newcust", 1000001);
			devices.put(id, d);
		}
		return d;
	}

	/** The data file's content, read again whenever the file changes. */
	synchronized JSONObject data() throws IOException, JSONException {
		if (dataFile.lastModified() != dataModified || data == null) {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			dataModified = dataFile.lastModified();
		}
		return data;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex.getRequestBody());
			String dev = ex.getRequestHeaders().getFirst("X-Device");
			Object reply;
			synchronized (this) {
				if (path.equals("state"))
					reply = state();
				else if (path.equals("sendFile"))
					reply = sendFile(device(dev), URLDecoder.decode(query.substring("name=".length()), "UTF-8"), body);
				else
					reply = call(path, device(dev), new String(body, StandardCharsets.UTF_8));
			}
			if (reply == null) {
				status = 404;
				out = ("unknown call " + path).getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = "application/octet-stream";
			} else
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			out = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** One call of the app; null for an unknown call. */
	Object call(String name, Device d, String body) throws Exception {
		JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
		JSONArray inArray = body.startsWith("[") ? new JSONArray(body) : null;
		for (String[] c : FAMILY_C)
			if (c[0].equals(name))
				return pageC(c[1], in.getLong("lastId"));
		for (String[] b : FAMILY_B)
			if (b[0].equals(name))
				return pageB(b[1], b[2], in.getLong("lastId"));
		for (String[] a : FAMILY_A) {
			if (name.equals("receive" + a[1]))
				return pageA(d, a[0], a[2]);
			if (name.equals("receiveDelete" + a[1]))
				return pageDelete(d, a[0]);
			if (name.equals("accept" + a[1])) {
				for (int i = 0; i < inArray.length(); i++)
					d.acks(a[0]).put(inArray.getJSONObject(i).getLong("x"), inArray.getJSONObject(i).getLong("p"));
				return new JSONObject();
			}
		}
		switch (name) {
		case "getUpdateInfo":
			return updateInfo(d);
		case "prepareFullUpdate":
			for (String[] a : FAMILY_A)
				d.acks(a[0]).clear();
			return new JSONObject();
		case "getExpectedNumbers":
			return expected(d);
		case "postOrder":
			return post(d, d.orders, in, in.getLong("id"));
		case "postPayment":
			return post(d, d.payments, in, in.getLong("x"));
		case "postSurveyFill":
			return post(d, d.surveyFills, in, in.getLong("y"));
		case "postNewCust":
			return post(d, d.newCustomers, in, in.getLong("y"));
		case "sendLogs": {
			JSONArray ok = new JSONArray();
			for (int i = 0; i < inArray.length(); i++) {
				d.logs.add(inArray.getJSONObject(i));
				ok.put(inArray.getJSONObject(i).getLong("x"));
			}
			return ok;
		}
		case "synchPrefs":
			d.prefs = in;
			return data().getJSONObject("permissions");
		case "getMessages": {
			JSONArray rows = new JSONArray();
			JSONArray all = data().optJSONArray("messages");
			for (int i = 0; all != null && i < all.length() && rows.length() < PAGE; i++)
				if (!d.messagesAcked.contains(all.getJSONObject(i).getLong("x")))
					rows.put(all.getJSONObject(i));
			return rows.length() == 0 ? new JSONObject().put("finished_messages", 1)
					: new JSONObject().put("messages", rows);
		}
		case "acceptMessages":
			for (int i = 0; i < inArray.length(); i++)
				d.messagesAcked.add(inArray.getJSONObject(i).getLong("x"));
			return new JSONObject();
		case "getFilesToDelete": {
			JSONArray all = data().optJSONArray("files_delete");
			for (int i = 0; all != null && i < all.length(); i++)
				if (!d.fileDeletesAcked.contains(all.getJSONObject(i).getLong("y")))
					return new JSONObject().put("files_delete", new JSONArray().put(all.getJSONObject(i)));
			return new JSONObject().put("finished", 1);
		}
		case "getFiles":
			for (StoredFile f : files())
				if (!Long.valueOf(f.version).equals(d.filesAcked.get(f.id)))
					return new JSONObject().put("file", new JSONArray().put(
							new JSONObject().put("x", f.id).put("y", f.version).put("z", f.path)));
			return new JSONObject().put("finished", 1);
		case "getFile":
			for (StoredFile f : files())
				if (f.id == in.getLong("id"))
					return f.content;
			throw new IOException("no file " + in.getLong("id"));
		case "acceptFile":
			for (int i = 0; i < inArray.length(); i++) {
				JSONObject o = inArray.getJSONObject(i);
				if (o.getLong("p") == 0)
					d.fileDeletesAcked.add(o.getLong("x"));
				else
					d.filesAcked.put(o.getLong("x"), o.getLong("p"));
			}
			return new JSONObject();
		case "clearFiles":
			d.filesAcked.clear();
			d.fileDeletesAcked.clear();
			return new JSONObject();
		case "getHistoryInfo":
			return new JSONObject().put("payments_count", d.payments.size())
					.put("payment_id", d.payments.isEmpty() ? JSONObject.NULL : d.payments.firstKey())
					.put("orders_count", d.orders.size())
					.put("order_id", d.orders.isEmpty() ? JSONObject.NULL : d.orders.firstKey())
					.put("surveys_count", d.surveyFills.size())
					.put("survey_id", d.surveyFills.isEmpty() ? JSONObject.NULL : d.surveyFills.firstKey());
		case "getPayments": {
			JSONArray rows = new JSONArray();
			for (JSONObject p : d.payments.tailMap(in.getLong("fromId")).values())
				if (rows.length() < PAGE)
					rows.put(historyPayment(p));
			return rows.length() == 0 ? new JSONObject().put("payments_finished", 1)
					: new JSONObject().put("payments", rows);
		}
		case "getSurveys": {
			JSONArray rows = new JSONArray();
			for (JSONObject s : d.surveyFills.tailMap(in.getLong("fromId")).values())
				if (rows.length() < PAGE)
					rows.put(s);
			return rows.length() == 0 ? new JSONObject().put("surveysh_finished", 1)
					: new JSONObject().put("surveysh", rows);
		}
		case "getOrder": {
			Map.Entry<Long, JSONObject> e = d.orders.ceilingEntry(in.getLong("id"));
			return e == null ? new JSONObject().put("finished", 1)
					: new JSONObject().put("order", historyOrder(e.getValue()));
		}
		default:
			return null;
		}
	}

	private JSONObject expected(Device d) throws JSONException {
		return new JSONObject().put("expected_order_id", d.expectedOrder).put("expected_payment_id", d.expectedPayment)
				.put("expected_survey_id", d.expectedSurvey).put("expected_newcust_id", d.expectedNewCust);
	}

	/** Stores a record the app sends; the expected number moves past its id. */
	private JSONObject post(Device d, TreeMap<Long, JSONObject> into, JSONObject o, long id) {
		into.put(id, o);
		if (into == d.orders)
			d.expectedOrder = Math.max(d.expectedOrder, id + 1);
		else if (into == d.payments)
			d.expectedPayment = Math.max(d.expectedPayment, id + 1);
		else if (into == d.surveyFills)
			d.expectedSurvey = Math.max(d.expectedSurvey, id + 1);
		else
			d.expectedNewCust = Math.max(d.expectedNewCust, id + 1);
		return new JSONObject();
	}

	private JSONArray rows(String name) throws IOException, JSONException {
		JSONArray a = data().optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	/** Family C: rows with x above lastId, ascending; the finished key when none are left. */
	private JSONObject pageC(String name, long lastId) throws Exception {
		JSONArray page = pageAfter(rows(name), lastId);
		return page.length() == 0 ? new JSONObject().put(name + "_finished", 1) : new JSONObject().put(name, page);
	}

	/** Family B: like C, but the array is always there; rows without x are numbered 1, 2, ... */
	private JSONObject pageB(String name, String finished, long lastId) throws Exception {
		JSONArray page = pageAfter(rows(name), lastId);
		JSONObject r = new JSONObject().put(name, page);
		if (page.length() == 0)
			r.put(finished, 1);
		return r;
	}

	private static JSONArray pageAfter(JSONArray all, long lastId) throws JSONException {
		TreeMap<Long, JSONObject> sorted = new TreeMap<Long, JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (!o.has("x"))
				o.put("x", i + 1);
			sorted.put(o.getLong("x"), o);
		}
		JSONArray page = new JSONArray();
		for (JSONObject o : sorted.tailMap(lastId, false).values())
			if (page.length() < 100)
				page.put(o);
		return page;
	}

	private Set<Long> deleted(String stream) throws Exception {
		Set<Long> s = new HashSet<Long>();
		JSONArray a = rows(stream + "_delete");
		for (int i = 0; i < a.length(); i++)
			s.add(a.getLong(i));
		return s;
	}

	/** Rows of a stream the device has not acknowledged at their current version. */
	private JSONArray pendingA(Device d, String stream, String versionKey) throws Exception {
		JSONArray all = rows(stream), out = new JSONArray();
		Set<Long> del = deleted(stream);
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			long y = o.getLong("y");
			if (!del.contains(y) && !Long.valueOf(o.getLong(versionKey)).equals(d.acks(stream).get(y)))
				out.put(o);
		}
		return out;
	}

	/** Deletions the device has to apply: rows it acknowledged and not yet as deleted. */
	private JSONArray pendingDelete(Device d, String stream) throws Exception {
		JSONArray out = new JSONArray();
		for (long y : deleted(stream)) {
			Long v = d.acks(stream).get(y);
			if (v != null && v != 0)
				out.put(new JSONObject().put("y", y));
		}
		return out;
	}

	private JSONObject pageA(Device d, String stream, String versionKey) throws Exception {
		JSONArray p = pendingA(d, stream, versionKey), page = new JSONArray();
		for (int i = 0; i < p.length() && i < PAGE; i++)
			page.put(p.get(i));
		return page.length() == 0 ? new JSONObject().put(stream + "_finished", 1) : new JSONObject().put(stream, page);
	}

	private JSONObject pageDelete(Device d, String stream) throws Exception {
		JSONArray p = pendingDelete(d, stream);
		return p.length() == 0 ? new JSONObject().put("finished", 1) : new JSONObject().put(stream + "_delete", p);
	}

	private JSONObject updateInfo(Device d) throws Exception {
		JSONObject r = expected(d);
		String[][] counts = { { "group1Count", "group1" }, { "group2Count", "group2" }, { "group3Count", "group3" },
				{ "magasinesCount", "magasines" }, { "citiesCount", "cities" }, { "vindicationCount", "vindication" },
				{ "productDiscountCount", "product_discount" }, { "groupDiscountCount", "group_discounts" },
				{ "productPromotionCount", "product_promotion" }, { "promotionsCount", "promotions" },
				{ "promoCondCount", "promocond" }, { "invheadersCount", "invheaders" },
				{ "invpositionsCount", "invpositions" } };
		for (String[] c : counts)
			r.put(c[0], rows(c[1]).length());
		for (String[] a : FAMILY_A) {
			r.put(a[0] + "Count", pendingA(d, a[0], a[2]).length());
			r.put(a[0] + "_delete_count", pendingDelete(d, a[0]).length());
		}
		int toDelete = 0, toGet = 0;
		JSONArray fd = rows("files_delete");
		for (int i = 0; i < fd.length(); i++)
			if (!d.fileDeletesAcked.contains(fd.getJSONObject(i).getLong("y")))
				toDelete++;
		for (StoredFile f : files())
			if (!Long.valueOf(f.version).equals(d.filesAcked.get(f.id)))
				toGet++;
		r.put("files_delete_count", toDelete);
		r.put("filesCount", toGet);
		return r;
	}

	/** The files the app may download: the data file's "files" and every uploaded file. */
	private List<StoredFile> files() throws Exception {
		List<StoredFile> l = new ArrayList<StoredFile>();
		JSONArray a = rows("files");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			StoredFile f = new StoredFile();
			f.id = o.getLong("x");
			f.version = o.getLong("y");
			f.path = o.getString("z");
			f.content = o.has("base64") ? Base64.getDecoder().decode(o.getString("base64"))
					: o.getString("text").getBytes(StandardCharsets.UTF_8);
			l.add(f);
		}
		l.addAll(uploaded.values());
		return l;
	}

	private JSONObject sendFile(Device d, String name, byte[] content) {
		StoredFile f = uploaded.get(name);
		if (f == null) {
			f = new StoredFile();
			f.id = nextUploadId++;
			f.path = name;
			uploaded.put(name, f);
		}
		f.version++;
		f.content = content;
		return new JSONObject();
	}

	/** An uploaded file's content, or null. */
	public synchronized byte[] uploadedFile(String name) {
		StoredFile f = uploaded.get(name);
		return f == null ? null : f.content;
	}

	/** A stored payment in the shape history recovery reads (cash in hundredths). */
	static JSONObject historyPayment(JSONObject p) throws JSONException {
		return new JSONObject().put("x", p.getLong("x")).put("a", p.optString("g")).put("b", p.getLong("e"))
				.put("c", p.optString("h")).put("d", p.optString("i"))
				.put("f", new BigDecimal(p.getString("d")).movePointRight(2).longValue())
				.put("g", p.optString("j")).put("h", p.optString("b")).put("k", p.optString("k"))
				.put("l", p.optString("l"));
	}

	/** A stored order in the shape history recovery reads (amounts as the app stores them). */
	static JSONObject historyOrder(JSONObject o) throws JSONException {
		JSONArray pos = new JSONArray();
		JSONArray in = o.getJSONArray("positions");
		for (int i = 0; i < in.length(); i++) {
			JSONObject p = in.getJSONObject(i);
			pos.put(new JSONObject().put("a", o.getLong("id")).put("b", p.optString("product_id"))
					.put("c", scaled(p, "quantity", 3)).put("d", scaled(p, "price", 2))
					.put("e", scaled(p, "discount", 3)).put("f", scaled(p, "price_real", 2))
					.put("g", scaled(p, "cost_real", 2)).put("h", scaled(p, "vat", 3))
					.put("i", p.optString("other_info")).put("j", scaled(p, "buy_price", 2))
					.put("k", scaled(p, "min_sell_price", 3)).put("l", p.optString("name")));
		}
		return new JSONObject().put("x", o.getLong("id")).put("a", o.optLong("delivery_date"))
				.put("b", o.optString("doc_type")).put("c", o.optLong("doc_termin"))
				.put("d", o.optString("description")).put("f", o.optString("id_customer"))
				.put("g", o.optString("payer_id")).put("h", o.optString("short_name"))
				.put("i", o.optLong("order_date")).put("j", o.optString("payment_type"))
				.put("k", o.optLong("invoice_id")).put("l", o.optString("invoice_no"))
				.put("p", o.optLong("id_payer")).put("pos", pos);
	}

	private static long scaled(JSONObject p, String key, int scale) {
		String v = p.optString(key, "0");
		return new BigDecimal(v.length() == 0 ? "0" : v).movePointRight(scale).longValue();
	}

	/** Everything the server holds per device, for a look from outside (GET /state). */
	public synchronized JSONObject state() throws JSONException {
		JSONObject r = new JSONObject();
		for (Map.Entry<String, Device> e : devices.entrySet()) {
			Device d = e.getValue();
			r.put(String.valueOf(e.getKey()), expected(d).put("orders", new JSONArray(d.orders.values()))
					.put("payments", new JSONArray(d.payments.values()))
					.put("new_customers", new JSONArray(d.newCustomers.values()))
					.put("survey_fills", new JSONArray(d.surveyFills.values()))
					.put("logs", d.logs.size()).put("prefs", d.prefs == null ? JSONObject.NULL : d.prefs));
		}
		r.put("uploaded_files", new JSONArray(uploaded.keySet()));
		return r;
	}
}
