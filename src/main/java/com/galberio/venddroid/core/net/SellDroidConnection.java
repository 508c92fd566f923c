/*
 * Every public method funnels into one private call(name, entity); the wrappers only pick a call
 * name and build the body, which is an empty object, a one-field object such as {"lastId":42}, a
 * given JSON value or a file. call registers the request in the shared field current under the
 * instance lock, executes it, buffers the reply and checks the status, while close() may run on
 * another thread, set closed and abort that request. Replies come back as UTF-8 text, except from
 * getFile, which hands back the buffered entity itself.
 */
package com.galberio.venddroid.core.net;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection to a sync server over HTTP. Every call is one POST to http://host:port/&lt;call name&gt;
 * with a JSON body and the device's licence number in the X-Device header; the reply body is
 * returned as text. A reply other than 200 ends the call with an IOException. close() aborts the
 * call in progress and makes every later call fail.
 */
public class SellDroidConnection {

	/**
	 * Used to decode reply bodies and the body text of error replies.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String base;
	private final String device;
	private final CloseableHttpClient client;
	/**
	 * The request being executed, or null between calls; read and written only under the lock so
	 * close() can find and abort it.
	 */
	private HttpPost current;
	/**
	 * Once set it is never cleared, so a closed instance stays unusable.
	 */
	private boolean closed = false;

	public SellDroidConnection(String address, int port, String device) {
		this.base = "http://" + address + ":" + port + "/";
		this.device = device;
		// a wrong address or port ends in an error instead of a hang
		RequestConfig config = RequestConfig.custom().setConnectTimeout(10000)
				.setConnectionRequestTimeout(10000).setSocketTimeout(60000).build();
		// plain HTTP only: the default client would also set up TLS, whose classes clash with the
		// org.apache.http remains in the Android framework
		Registry<ConnectionSocketFactory> http = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// BasicHttpClientConnectionManager holds a single connection, so the calls of one instance
		// have to run one after another; only close() is coordinated with a running call through
		// the lock.
		this.client = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(http)).build();
	}

	/**
	 * Returns the reply wrapped in a BufferedHttpEntity so its bytes stay readable after
	 * resp.close() releases the connection.
	 */
	private HttpEntity call(String name, HttpEntity body) throws IOException {
		HttpPost post = new HttpPost(base + name);
		post.setHeader("X-Device", device);
		post.setEntity(body);
		// Checking closed and setting current in one synchronized block means close() either sees
		// this request and aborts it, or this call sees closed and throws before anything is sent.
		synchronized (this) {
			if (closed)
				throw new ConnectionClosedException("Connection closed");
			current = post;
		}
		try {
			CloseableHttpResponse resp = client.execute(post);
			try {
				// Buffering first lets the error branch read the body for its message and lets
				// callers read the entity after the response is closed.
				HttpEntity entity = new BufferedHttpEntity(resp.getEntity());
				// Any status other than 200, other 2xx codes included, is an error; the message
				// holds the call name, the status line and the reply text.
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					throw new IOException(name + ": " + resp.getStatusLine() + " "
							+ EntityUtils.toString(entity, UTF8));
				return entity;
			} finally {
				resp.close();
			}
		} catch (IOException e) {
			// After close(), any IOException, whether from the abort or from the status check
			// above, is replaced by ConnectionClosedException so callers can tell a close apart
			// from other failures.
			synchronized (this) {
				if (closed)
					throw new ConnectionClosedException("Connection closed");
			}
			throw e;
		} finally {
			synchronized (this) {
				// Cleared on every exit so a later close() does not abort a finished request.
				current = null;
			}
		}
	}

	/**
	 * String.valueOf turns the JSONObject or JSONArray into its JSON text;
	 * ContentType.APPLICATION_JSON carries charset UTF-8, so the body is sent in UTF-8.
	 */
	private String call(String name, Object json) throws IOException {
		return EntityUtils.toString(call(name, new StringEntity(String.valueOf(json),
				ContentType.APPLICATION_JSON)), UTF8);
	}

	private String call(String name) throws IOException {
		// An empty object, so the body is {} rather than empty.
		return call(name, new JSONObject());
	}

	private String callLong(String name, String key, long value) throws IOException {
		// A JSONException from put becomes an IOException so every wrapper throws one exception
		// type; e.g. callLong("getOrder", "id", 5) posts {"id":5}.
		try {
			return call(name, new JSONObject().put(key, value));
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	/** Aborts the call in progress, if any, and closes the connection. */
	public void close() {
		HttpPost post;
		// closed and current are taken together so a call cannot register a new request between
		// the two steps.
		synchronized (this) {
			closed = true;
			post = current;
		}
		// abort runs outside the lock, so the aborted call can enter its own synchronized catch
		// block without waiting on close().
		if (post != null)
			post.abort();
		try {
			// Errors from closing the client are ignored; closed is already set either way.
			client.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Calls with no arguments post {}.
	 */
	public String getUpdateInfo() throws IOException { return call("getUpdateInfo"); }
	public String getMessages() throws IOException { return call("getMessages"); }
	public String getFilesToDelete() throws IOException { return call("getFilesToDelete"); }
	public String getFiles() throws IOException { return call("getFiles"); }
	public String getExpectedNumbers() throws IOException { return call("getExpectedNumbers"); }
	public String getHistoryInfo() throws IOException { return call("getHistoryInfo"); }
	public String getLicence() throws IOException { return call("getLicence"); }
	public String prepareFullUpdate() throws IOException { return call("prepareFullUpdate"); }
	public String clearFiles() throws IOException { return call("clearFiles"); }

	/**
	 * These post {"lastId": value}; the methods receiveProductDiscout and receiveGroupDiscout send
	 * call names ending in Discount, which differ from their Java names.
	 */
	public String receiveGroup1(long lastId) throws IOException { return callLong("receiveGroup1", "lastId", lastId); }
	public String receiveGroup2(long lastId) throws IOException { return callLong("receiveGroup2", "lastId", lastId); }
	public String receiveGroup3(long lastId) throws IOException { return callLong("receiveGroup3", "lastId", lastId); }
	public String receiveCities(long lastId) throws IOException { return callLong("receiveCities", "lastId", lastId); }
	public String receiveMagasines(long lastId) throws IOException { return callLong("receiveMagasines", "lastId", lastId); }
	public String receiveVindication(long lastId) throws IOException { return callLong("receiveVindication", "lastId", lastId); }
	public String receiveInvHeaders(long lastId) throws IOException { return callLong("receiveInvHeaders", "lastId", lastId); }
	public String receiveInvPositions(long lastId) throws IOException { return callLong("receiveInvPositions", "lastId", lastId); }
	public String receiveProductDiscout(long lastId) throws IOException { return callLong("receiveProductDiscount", "lastId", lastId); }
	public String receiveProductPromotion(long lastId) throws IOException { return callLong("receiveProductPromotion", "lastId", lastId); }
	public String receivePromotions(long lastId) throws IOException { return callLong("receivePromotions", "lastId", lastId); }
	public String receivePromoCond(long lastId) throws IOException { return callLong("receivePromoCond", "lastId", lastId); }
	public String receiveGroupDiscout(long lastId) throws IOException { return callLong("receiveGroupDiscount", "lastId", lastId); }

	public String receiveCustomers() throws IOException { return call("receiveCustomers"); }
	public String receiveProducts() throws IOException { return call("receiveProducts"); }
	public String receiveState() throws IOException { return call("receiveState"); }
	public String receiveSurveys() throws IOException { return call("receiveSurveys"); }
	public String receiveAdnews() throws IOException { return call("receiveAdnews"); }
	public String receiveDeleteCustomers() throws IOException { return call("receiveDeleteCustomers"); }
	public String receiveDeleteProducts() throws IOException { return call("receiveDeleteProducts"); }
	public String receiveDeleteState() throws IOException { return call("receiveDeleteState"); }
	public String receiveDeleteSurveys() throws IOException { return call("receiveDeleteSurveys"); }
	public String receiveDeleteAdnews() throws IOException { return call("receiveDeleteAdnews"); }

	/**
	 * The array's JSON text is the whole request body.
	 */
	public String acceptCustomers(JSONArray a) throws IOException { return call("acceptCustomers", a); }
	public String acceptProducts(JSONArray a) throws IOException { return call("acceptProducts", a); }
	public String acceptState(JSONArray a) throws IOException { return call("acceptState", a); }
	public String acceptSurveys(JSONArray a) throws IOException { return call("acceptSurveys", a); }
	public String acceptAdnews(JSONArray a) throws IOException { return call("acceptAdnews", a); }
	public String acceptMessages(JSONArray a) throws IOException { return call("acceptMessages", a); }
	public String acceptFile(JSONArray a) throws IOException { return call("acceptFile", a); }

	/** The file's content, read into memory; the caller writes it with writeTo. */
	public HttpEntity getFile(int id) throws IOException {
		// Posts {"id": id} and returns the buffered entity without decoding it, so binary content
		// is never turned into text.
		try {
			return call("getFile", new StringEntity(new JSONObject().put("id", id).toString(),
					ContentType.APPLICATION_JSON));
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	/** Uploads rootDir+relName; the server keeps it under relName. */
	public String sendFile(String relName, String rootDir) throws IOException {
		// Plain concatenation, so rootDir has to end with a separator: "/data/files/" with
		// "img/a.png" gives /data/files/img/a.png.
		File f = new File(rootDir + relName);
		// A missing path or a directory fails here, before any request is made.
		if (!f.isFile())
			throw new IOException("No file " + f.getPath());
		HttpEntity body = new FileEntity(f, ContentType.APPLICATION_OCTET_STREAM);
		// URLEncoder also encodes slashes and spaces, so "img/a b.png" is sent as
		// name=img%2Fa+b.png, keeping the whole relative path in one query parameter; the body is
		// the raw file bytes, not JSON.
		return EntityUtils.toString(call("sendFile?name=" + java.net.URLEncoder.encode(relName, "UTF-8"), body), UTF8);
	}

	public String sendLogs(JSONArray logs) throws IOException { return call("sendLogs", logs); }
	public String synchPrefs(JSONObject prefs) throws IOException { return call("synchPrefs", prefs); }
	public String postOrder(JSONObject o) throws IOException { return call("postOrder", o); }
	public String postPayment(JSONObject o) throws IOException { return call("postPayment", o); }
	public String postNewCust(JSONObject o) throws IOException { return call("postNewCust", o); }
	public String postSurveyFill(JSONObject o) throws IOException { return call("postSurveyFill", o); }
	/**
	 * fromId and id travel in one-field JSON objects through callLong, like the receive calls with
	 * lastId.
	 */
	public String getPayments(long fromId) throws IOException { return callLong("getPayments", "fromId", fromId); }
	public String getSurveys(long fromId) throws IOException { return callLong("getSurveys", "fromId", fromId); }
	public String getOrder(long id) throws IOException { return callLong("getOrder", "id", id); }
	public String sendLicenceInfo(JSONObject info) throws IOException { return call("sendLicenceInfo", info); }
}
