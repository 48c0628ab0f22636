// Stands in for the food website (search and detail pages) and the NutriBase food API: a loopback HTTPS server over a small food table.
package local.foodserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * GET /foods/search?page=N&q=QUERY answers a page whose embedded state holds
 * {"nutrition":{"items":[...]},"viewport":...}, the foods whose name or brand holds every word of
 * the query (page 1 only). GET /food/calories/ID answers the detail page, one value cell per
 * line at the positions the detail scraper reads. POST /api/foods keeps the posted JSON.
 * The app's settings point at https://localhost:18443; the key store next to this file is
 * self-signed (password "foodserver", made once with keytool).
 */
public class FoodServer {

    /**
     * id, name, brand, serving unit, serving value, then kcal, protein, carbohydrates, sugar,
     * fiber, fat, saturated, mono-, polyunsaturated, trans fat, sodium, potassium, cholesterol,
     * vitamin A, vitamin C, iron, calcium.
     */
    static final Object[][] FOODS = {
            {"apple-1", "Apple", "Generic", "medium", 1f, 95f, 0.5f, 25f, 19f, 4.4f, 0.3f, 0.1f, 0f, 0.1f, 0f, 2f, 195f, 0f, 2f, 14f, 1f, 1f},
            {"apple-pie-2", "Apple Pie", "Bakery", "slice", 1f, 296f, 2.4f, 43f, 20f, 2f, 14f, 4.7f, 6f, 2.5f, 0f, 252f, 81f, 0f, 4f, 5f, 7f, 1f},
            {"banana-3", "Banana", "Generic", "medium", 1f, 105f, 1.3f, 27f, 14f, 3.1f, 0.4f, 0.1f, 0f, 0.1f, 0f, 1f, 422f, 0f, 2f, 17f, 2f, 1f},
            {"chicken-breast-4", "Chicken Breast", "Generic", "oz", 3f, 140f, 26f, 0.1f, 0f, 0f, 3f, 0.9f, 1.1f, 0.6f, 0f, 63f, 218f, 72f, 0f, 0f, 3f, 1f},
            {"oatmeal-5", "Oatmeal", "Quaker", "cup", 1f, 158f, 6f, 27f, 1f, 4f, 3.2f, 0.5f, 1f, 1.1f, 0f, 115f, 143f, 0f, 0f, 0f, 10f, 2f},
            {"brown-rice-6", "Brown Rice", "Generic", "cup", 1f, 216f, 5f, 45f, 0.7f, 3.5f, 1.8f, 0.4f, 0.6f, 0.6f, 0f, 10f, 84f, 0f, 0f, 0f, 5f, 2f},
    };

    /**
     * Detail page line of each nutrient, as the scraper reads them (kcal, protein, carbohydrates,
     * sugar, fiber, fat, saturated, mono-, polyunsaturated, trans fat, sodium, potassium,
     * cholesterol, vitamin A, vitamin C, iron, calcium).
     */
    static final int[] DETAIL_LINES = {12, 48, 27, 41, 34, 18, 25, 39, 32, 46, 14, 20, 53, 60, 67, 69, 62};

    static final List<String> UPLOADS = Collections.synchronizedList(new ArrayList<String>());

    static final String KEY_STORE = "stubs/local/foodserver/foodserver.p12";

    HttpsServer server;

    /** Starts the site on the settings' port and trusts its key store in this JVM, where the app runs. */
    public static FoodServer start() throws Exception {
        char[] password = "foodserver".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEY_STORE);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // OkHttp (the food API's client) reads the JVM trust store.
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "foodserver");
        FoodServer foodServer = new FoodServer();
        foodServer.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18443), 0);
        foodServer.server.setHttpsConfigurator(new HttpsConfigurator(context));
        foodServer.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                foodServer.handle(exchange);
            }
        });
        foodServer.server.start();
        return foodServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The bodies posted to the food API so far, oldest first.
     */
    public static List<String> uploads() {
        return UPLOADS;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/")) {
            UPLOADS.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            body = "{\"status\":\"ok\"}";
        } else if (path.startsWith("/foods/search")) {
            body = searchPage(exchange.getRequestURI().getRawQuery());
        } else if (path.startsWith("/food/calories/")) {
            Object[] food = find(path.substring("/food/calories/".length()));
            if (food == null) {
                send(exchange, 404, "Not found");
                return;
            }
            body = detailPage(food);
        } else {
            send(exchange, 404, "Not found");
            return;
        }
        send(exchange, 200, body);
    }

    static String searchPage(String rawQuery) throws IOException {
        String query = "";
        int page = 1;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("q")) query = value;
            if (kv[0].equals("page")) page = Integer.parseInt(value);
        }
        String[] words = query.toLowerCase(Locale.ROOT).replace('+', ' ').trim().split("\\s+");
        StringBuilder items = new StringBuilder();
        for (Object[] food : FOODS) {
            String text = (food[1] + " " + food[2]).toLowerCase(Locale.ROOT);
            boolean match = page == 1 && words[0].length() > 0;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (!match) continue;
            if (items.length() > 0) items.append(',');
            items.append(itemJson(food));
        }
        return "<!DOCTYPE html>\n<html><head><title>Food search</title>\n<script>window.__STATE__={\"search\":{\"query\":\""
                + query.replace("\"", "") + "\",\"nutrition\":{\"items\":[" + items
                + "]},\"viewport\":{\"width\":1}}};</script>\n</head><body></body></html>\n";
    }

    static String itemJson(Object[] f) {
        String[] keys = {"protein", "carbohydrates", "sugar", "fiber", "fat", "saturatedFat", "monounsaturatedFat",
                "polyunsaturatedFat", "transFat", "sodium", "potassium", "cholesterol", "vitaminA", "vitaminC", "iron", "calcium"};
        StringBuilder nutrition = new StringBuilder("{\"energy\":{\"kcal\":" + f[5] + "}");
        for (int i = 0; i < keys.length; i++) {
            nutrition.append(",\"").append(keys[i]).append("\":").append(f[6 + i]);
        }
        nutrition.append('}');
        return "{\"item\":{\"id\":\"" + f[0] + "\",\"name\":\"" + f[1] + "\",\"brand\":\"" + f[2]
                + "\",\"verified\":true,\"servings\":[{\"multiplier\":1.0,\"unit\":\"" + f[3] + "\",\"value\":" + f[4]
                + "}],\"nutrition\":" + nutrition + "}}";
    }

    static String detailPage(Object[] food) {
        String[] lines = new String[72];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "<tr class=\"row\">";
        }
        lines[0] = "<!DOCTYPE html>";
        lines[1] = "<html><body><h1>" + food[1] + "</h1><table>";
        lines[lines.length - 1] = "</table></body></html>";
        for (int i = 0; i < DETAIL_LINES.length; i++) {
            lines[DETAIL_LINES[i]] = "\t<td class=\"value\">" + food[5 + i] + " g</td>";
        }
        return String.join("\n", lines) + "\n";
    }

    static Object[] find(String id) {
        for (Object[] food : FOODS) {
            if (food[0].equals(id)) return food;
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 && body.startsWith("{") ? "application/json" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
