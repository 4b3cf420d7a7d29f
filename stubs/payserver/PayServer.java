// Stand-in for the pay server, which can't be had here: it keeps the orders that it is sent in
// memory. POST /orders/add stores an order; GET /orders/selectByDeviceId?deviceId= answers
// {"code":200,"data":[...]} with the orders stored for that device.
// Start: java -cp target/classes payserver.PayServer [port]
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayServer {
    private static final Pattern DEVICE_ID = Pattern.compile("\"deviceId\"\\s*:\\s*\"([^\"]*)\"");
    private final HttpServer server;
    private final List<String> orders = new ArrayList<>();

    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/orders/add", this::add);
        server.createContext("/orders/selectByDeviceId", this::select);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void add(HttpExchange exchange) throws IOException {
        String order = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!"POST".equals(exchange.getRequestMethod()) || deviceIdOf(order) == null) {
            answer(exchange, 400, "{\"code\":400,\"msg\":\"an order with a deviceId is expected\"}");
            return;
        }
        synchronized (orders) {
            orders.add(order);
        }
        answer(exchange, 200, "{\"code\":200,\"msg\":\"ok\"}");
    }

    private void select(HttpExchange exchange) throws IOException {
        String deviceId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("deviceId=")) {
                deviceId = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
            }
        }
        StringJoiner data = new StringJoiner(",", "[", "]");
        synchronized (orders) {
            for (String order : orders) {
                if (deviceIdOf(order).equals(deviceId)) {
                    data.add(order);
                }
            }
        }
        answer(exchange, 200, "{\"code\":200,\"data\":" + data + "}");
    }

    private static String deviceIdOf(String order) {
        Matcher matcher = DEVICE_ID.matcher(order);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PayServer payServer = new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Pay server on http://127.0.0.1:" + payServer.getPort());
    }
}
