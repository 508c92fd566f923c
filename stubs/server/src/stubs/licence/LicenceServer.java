/*
 * STAND-IN (stubs/ only): a licence server ("KJM") that ALWAYS REFUSES. It never grants a licence:
 * getLicence and sendLicenceInfo answer only with a message "msg"; getMessages has no messages;
 * acceptMessages is accepted. Every call is POST /<call name> with a JSON body, as the app's
 * SellDroidConnection makes it. It is not the vendor's licence server.
 * Start: java stubs.licence.LicenceServer <port>   (the app's setting licence_server_port is 7098)
 */
package stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LicenceServer {

	public static final String REFUSAL = "Brak licencji dla tego urządzenia (serwer licencji testowy - licencja nie jest przyznawana).";
	public static final String REGISTERED = "Dziękujemy za rejestrację. Licencja nie została przyznana (serwer licencji testowy).";

	/** The registration forms received (request bodies of sendLicenceInfo). */
	public final List<String> registrations = new ArrayList<String>();
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		LicenceServer s = new LicenceServer();
		s.start(Integer.parseInt(args[0]));
		System.out.println("Licence server stand-in (always refuses) on 127.0.0.1:" + s.getPort());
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

	private void handle(HttpExchange ex) throws IOException {
		String call = ex.getRequestURI().getPath().substring(1);
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		int status = 200;
		switch (call) {
		case "getLicence":
			reply = "{\"msg\":\"" + REFUSAL + "\"}";
			break;
		case "sendLicenceInfo":
			synchronized (registrations) {
				registrations.add(body);
			}
			reply = "{\"msg\":\"" + REGISTERED + "\"}";
			break;
		case "getMessages":
			reply = "{\"finished_messages\":1}";
			break;
		case "acceptMessages":
			reply = "{}";
			break;
		default:
			status = 404;
			reply = "unknown call " + call;
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
