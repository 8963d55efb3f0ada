// Replacement server for the app's SOAP web service (Katalog, Kampaign), member list, geocoder and files:
// plain HTTP proxy requests on 127.0.0.1:18089 and HTTPS (maps.googleapis.com) on 127.0.0.1:443.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	public static Path dataDir = Paths.get("stubs", "data");
	private static final String JSON = "application/json; charset=utf-8";
	private static boolean started;

	public static synchronized void start() {
		if (started)
			return;
		try {
			final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
			char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
				store.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			});
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/services/services.php", StubServer::soap);
				s.createContext("/icmd/old_services/services.php", StubServer::soap);
				s.createContext("/medlemmer.json", ex -> send(ex, 200, JSON, Files.readAllBytes(dataDir.resolve("medlemmer.json"))));
				s.createContext("/maps/api/geocode/json", StubServer::geocode);
				s.createContext("/files/", StubServer::file);
				s.setExecutor(pool);
			}
			// the dispatcher threads inherit the daemon flag of the thread that starts them
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void soap(HttpExchange ex) throws IOException {
		String body;
		int code = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element call = element(env.getElementsByTagNameNS(
					"http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0).getFirstChild());
			int timestamp = 0;
			for (Element a = element(call.getFirstChild()); a != null; a = element(a.getNextSibling()))
				if ("timestamp".equals(a.getLocalName()))
					timestamp = Integer.parseInt(a.getTextContent().trim());
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
			String method = call.getLocalName();
			if (method.equals("Katalog")) {
				long ts = modified(dataDir.resolve("katalog.pdf"));
				body = timestamp < ts ? item(method, "RE0", ts, str("url", url + "katalog.pdf")) : item(method, "RW2", ts, "");
			} else if (method.equals("Kampaign")) {
				body = kampaign(timestamp, url);
			} else {
				throw new IllegalArgumentException("Unknown method " + method);
			}
		} catch (Exception e) {
			code = 500;
			body = envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
					+ esc(String.valueOf(e)) + "</faultstring></SOAP-ENV:Fault>");
		}
		send(ex, code, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String kampaign(int timestamp, String url) throws IOException {
		Path p = dataDir.resolve("kampanje.properties");
		if (!Files.exists(p))
			return item("Kampaign", "RW1", 0, "");
		long ts = modified(p);
		if (timestamp >= ts)
			return item("Kampaign", "RW2", ts, "");
		Properties k = new Properties();
		try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
			k.load(r);
		}
		LocalDate today = LocalDate.now();
		LocalDate start = LocalDate.parse(k.getProperty("start_date"));
		LocalDate end = LocalDate.parse(k.getProperty("end_date"));
		String image = k.getProperty("image", "");
		String pdf = k.getProperty("pdf", "");
		return item("Kampaign", "RE0", ts, str("description", k.getProperty("description", ""))
				+ str("start_date", k.getProperty("start_date"))
				+ str("image_url", image.isEmpty() ? "" : url + image)
				+ str("upload_pdf", pdf.isEmpty() ? "" : url + pdf)
				+ str("is_active", !today.isBefore(start) && !today.isAfter(end) ? "Y" : "N")
				+ str("is_upcoming", today.isBefore(start) ? "Y" : "N"));
	}

	private static long modified(Path p) throws IOException {
		return Files.getLastModifiedTime(p).toMillis() / 1000;
	}

	private static Element element(Node c) {
		while (c != null && !(c instanceof Element))
			c = c.getNextSibling();
		return (Element) c;
	}

	private static String item(String method, String code, long ts, String data) {
		return envelope("<ns1:" + method + "Response xmlns:ns1=\"hellowsdl\">"
				+ "<return xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:anyType[1]\"><item>"
				+ "<status><code xsi:type=\"xsd:string\">" + code + "</code></status>"
				+ "<timestamp xsi:type=\"xsd:int\">" + ts + "</timestamp>"
				+ (data.isEmpty() ? "<data/>" : "<data>" + data + "</data>")
				+ "</item></return></ns1:" + method + "Response>");
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<SOAP-ENV:Body>" + content + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static String str(String name, String value) {
		return "<" + name + " xsi:type=\"xsd:string\">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void geocode(HttpExchange ex) throws IOException {
		String address = "";
		String query = ex.getRequestURI().getRawQuery();
		// the request line is read as ISO-8859-1: its characters are the bytes of a raw UTF-8 address
		query = query == null ? "" : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String kv : query.split("&"))
			if (kv.startsWith("address="))
				address = URLDecoder.decode(kv.substring(8), "UTF-8").toLowerCase();
		String result = "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
		for (String line : Files.readAllLines(dataDir.resolve("places.txt"), StandardCharsets.UTF_8)) {
			String[] p = line.split(";");
			if (p.length == 3 && address.contains(p[0].toLowerCase())) {
				result = "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + p[1] + ",\"lng\":" + p[2]
						+ "}},\"formatted_address\":\"" + p[0] + ", Norway\"}]}";
				break;
			}
		}
		send(ex, 200, JSON, result.getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		Path p = dataDir.resolve(name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !Files.isRegularFile(p)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, 200, name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "application/octet-stream",
				Files.readAllBytes(p));
	}
}
