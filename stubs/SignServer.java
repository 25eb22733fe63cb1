/*
 * Stand-in for the signing server that ServerCertSignature calls (the real one is not to be had
 * here). It signs for real, with the key of <dir>/<keysn>.pfx: a POST of the form fields keysn
 * and src (UTF-8) is answered 200 with two lines, the Base64 SHA256withRSA signature of src and
 * the Base64 DER certificate; a failure is answered 500 with its reason. Listens on 127.0.0.1 only.
 * Start: java stubs/SignServer.java <port> <dir> <password>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class SignServer {

	public static void main(String[] args) throws Exception {
		String dir = args[1];
		char[] password = args[2].toCharArray();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try {
				Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				KeyStore store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(dir + "/" + form.get("keysn") + ".pfx")) {
					store.load(in, password);
				}
				String alias = store.aliases().nextElement();
				Signature signer = Signature.getInstance("SHA256withRSA");
				signer.initSign((PrivateKey) store.getKey(alias, password));
				signer.update(form.get("src").getBytes(StandardCharsets.UTF_8));
				Base64.Encoder base64 = Base64.getEncoder();
				answer(exchange, 200, base64.encodeToString(signer.sign()) + "\n"
						+ base64.encodeToString(store.getCertificate(alias).getEncoded()) + "\n");
			} catch (Exception e) {
				answer(exchange, 500, e.toString());
			}
		});
		server.start();
		System.out.println("SignServer listening on 127.0.0.1:" + args[0]);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws java.io.IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
