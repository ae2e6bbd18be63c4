/*
 * Stand-in for the game's own servers (pay-server.example and data.example), which are not
 * rebuilt here. It answers, on this machine, the three calls that the SDK makes: the 360 token
 * exchange, the order report and the CM pay type, over https (port 443, with the self-signed
 * certificate that the build makes). The test JVM reaches it through the hosts file stubs/hosts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServerStub {
    /** The order forms received at /sp/app_order.php, oldest first. */
    public static final List<Map<String, String>> orders = new CopyOnWriteArrayList<Map<String, String>>();
    /** The forms received at /sp/cm.php. */
    public static final List<Map<String, String>> payTypeRequests = new CopyOnWriteArrayList<Map<String, String>>();
    /** What /sp/cm.php answers. */
    public static volatile String payType = "2";

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/single_qihoo/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String token = form(ex).get("access_token");
                if (token == null || token.isEmpty()) {
                    reply(ex, 400, "{\"error\":\"no access_token\"}");
                } else {
                    reply(ex, 200, "{\"id\":\"" + (token.hashCode() & 0x7fffffff) + "\",\"name\":\"player\"}");
                }
            }
        });
        https.createContext("/sp/app_order.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                orders.add(form(ex));
                reply(ex, 200, "ok");
            }
        });
        https.createContext("/sp/cm.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                payTypeRequests.add(form(ex));
                reply(ex, 200, payType);
            }
        });
        https.start();
        started = true;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
