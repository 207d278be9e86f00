package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A stand-in for the payment gateway's query and refund web services, for running and testing
 * this library on one machine. It is not the gateway: it checks no signatures and holds only the
 * transactions it is given, one a line: orderNo transNo transStatus orderAmount transAmount
 * transTime (yyyyMMddHHmmss).
 *
 * Start it from the project's root with: java stubs/GatewayStandIn.java [transactions-file]
 * It listens on the port of query_url in src/main/resources/shengpay.properties.
 */
public class GatewayStandIn {

	private final List<String[]> transactions = new ArrayList<String[]>();
	/** Refunds accepted so far, by original order number. */
	private final Map<String, BigDecimal> refunded = new HashMap<String, BigDecimal>();

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.load(new FileReader("src/main/resources/shengpay.properties"));
		int port = URI.create(settings.getProperty("query_url")).getPort();
		List<String> lines = args.length > 0 ? Files.readAllLines(Paths.get(args[0])) : new ArrayList<String>();
		start(port, lines);
		System.out.println("Stand-in gateway on port " + port + " with " + lines.size() + " line(s)");
	}

	public static HttpServer start(int port, List<String> lines) throws IOException {
		GatewayStandIn gateway = new GatewayStandIn();
		for (String line : lines) {
			if (!line.isBlank()) {
				gateway.transactions.add(line.trim().split("\\s+"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", gateway::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element method = child(child(envelope, "Body"), null);
			Element arg0 = child(method, "arg0");
			String body = child(arg0, "originalOrderNo") != null ? refund(arg0) : query(arg0);
			String name = method.getLocalName() + "Response";
			reply = "<" + name + "><return>" + body + "</return></" + name + ">";
		} catch (Exception e) {
			status = 500;
			reply = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soapenv:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
				+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + reply
				+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Finds the transaction by transNo, or by orderNo when transNo is blank. */
	private String query(Element arg0) {
		String transNo = text(arg0, "transNo");
		boolean byTransNo = !transNo.isBlank();
		String key = byTransNo ? transNo : text(arg0, "orderNo");
		String[] t = find(byTransNo ? 1 : 0, key);
		if (t == null) {
			// A number the gateway doesn't hold is answered as unpaid.
			t = byTransNo ? new String[] {"", key, "00", "", "", ""} : new String[] {key, "", "00", "", "", ""};
		}
		return "<header><traceNo>" + UUID.randomUUID().toString().replace("-", "") + "</traceNo></header>"
				+ tag("orderNo", t[0]) + tag("transNo", t[1]) + tag("transStatus", t[2])
				+ tag("orderAmount", t[3]) + tag("transAmoumt", t[4]) + tag("transTime", t[5]);
	}

	/** Accepts a refund of a paid transaction up to what has not been refunded yet. */
	private String refund(Element arg0) {
		String orderNo = text(arg0, "originalOrderNo");
		String amount = text(arg0, "refundAmount");
		String[] t = find(0, orderNo);
		String refused = null;
		if (t == null) {
			refused = "unknown order";
		} else if (!"01".equals(t[2])) {
			refused = "order not paid";
		} else {
			BigDecimal done = refunded.getOrDefault(orderNo, BigDecimal.ZERO);
			BigDecimal total = done.add(new BigDecimal(amount));
			if (total.compareTo(new BigDecimal(t[4])) > 0) {
				refused = "amount too large";
			} else {
				refunded.put(orderNo, total);
			}
		}
		return tag("refundOrderNo", text(arg0, "refundOrderNo")) + tag("originalOrderNo", orderNo)
				+ tag("refundAmount", amount) + tag("accepted", String.valueOf(refused == null))
				+ (refused == null ? "" : tag("reason", refused));
	}

	private String[] find(int column, String key) {
		for (String[] t : transactions) {
			if (t[column].equals(key)) {
				return t;
			}
		}
		return null;
	}

	/** The first child element with that local name, or the first of any name when name is null. */
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
