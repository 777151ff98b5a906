/*
 * Stand-in for the app's web service (ConstantUtils.BASEURL_PRODUCT), which can't be had here: a
 * small server on this machine that answers sync_data_from_cloud, update_last_sync_date and
 * get_advertisements over HTTPS from the data files in its folder, read afresh on each request,
 * and serves the ad images over HTTP. The app keeps its URLs and reaches it through the JVM's
 * http(s).proxyHost and http(s).proxyPort, so requests are routed by path alone. HTTPS uses the
 * stand-in's own certificate for the service's host (data/service.p12), which the JVM is to trust.
 */
package com.evlevan.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class DrugWebService {

    private static final String[] DRUG_FIELDS =
            {"drug_id", "name", "composition", "packing", "mrp", "company", "drug_group", "delete_flag"};

    private final Path dataDir;
    private final int pageSize;
    private final Map<String, Instant> lastSyncByDevice = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;
    private HttpsServer secure;
    private SSLContext tls;
    private ServerSocket proxy;

    public DrugWebService(Path dataDir, int pageSize) {
        this.dataDir = dataDir;
        this.pageSize = pageSize;
    }

    /**
     * Serves as a proxy on the given port of the loopback address (0 picks a free one) and returns
     * the port: a CONNECT (an https URL) is joined to the HTTPS server, any other request to the
     * HTTP server.
     */
    public int start(int port) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = "stand-in".toCharArray();
        try (InputStream in = Files.newInputStream(dataDir.resolve("service.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        route(secure, "/api/v1/sync_data_from_cloud", this::syncData);
        route(secure, "/api/v1/update_last_sync_date", this::updateLastSync);
        route(secure, "/api/v1/get_advertisements", this::advertisements);
        route(server, "/images/", this::image);
        server.start();
        secure.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> join(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return proxy.getLocalPort();
    }

    /** The TLS setup whose trust takes the stand-in's certificate, for the JVM's https connections. */
    public SSLContext tls() {
        return tls;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Joins a proxy client to the server its request head asks for, in both directions. */
    private void join(Socket client) {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
                head.write(b);
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket to = new Socket(InetAddress.getLoopbackAddress(), (connect ? secure : server).getAddress().getPort())) {
                if (connect) {
                    from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    to.getOutputStream().write(head.toByteArray());
                }
                daemon(() -> {
                    try {
                        in.transferTo(to.getOutputStream());
                        to.shutdownOutput();
                    } catch (IOException e) {
                        // the connection is closed
                    }
                });
                to.getInputStream().transferTo(from.getOutputStream());
            }
        } catch (IOException e) {
            // the connection is closed
        }
    }

    /** A handler that fails, say on a missing data file, answers 500. */
    private static void route(HttpServer on, String path, HttpHandler handler) {
        on.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (IOException | RuntimeException e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
        secure.stop(0);
    }

    /**
     * partial: the first page of live rows; complete: page page_count (from 1) of all rows with
     * their delete flags; incremental: the same paging over rows changed since the device's last
     * sync.
     */
    private void syncData(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String type = form.getOrDefault("data_limit", "");
        Instant lastSync = lastSyncByDevice.getOrDefault(form.getOrDefault("device_uuid", ""), Instant.EPOCH);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] drug : readRecords("drugs.txt")) {
            boolean live = "0".equals(drug[8]);
            boolean changed = Instant.parse(drug[0]).isAfter(lastSync);
            if (type.equals("partial") ? live : type.equals("complete") || (type.equals("incremental") && changed)) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < DRUG_FIELDS.length; i++) {
                    row.put(DRUG_FIELDS[i], drug[i + 1]);
                }
                rows.add(row);
            }
        }
        int page = type.equals("partial") ? 0 : Integer.parseInt(form.getOrDefault("page_count", "1")) - 1;
        int from = Math.min(Math.max(page, 0) * pageSize, rows.size());
        int to = Math.min(from + pageSize, rows.size());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("drug_info", rows.subList(from, to));
        body.put("next_page_flag", to < rows.size());
        sendJson(exchange, body);
    }

    private void updateLastSync(HttpExchange exchange) throws IOException {
        lastSyncByDevice.put(readForm(exchange).getOrDefault("device_uuid", ""), Instant.now());
        sendJson(exchange, Map.of("status", "ok"));
    }

    private void advertisements(HttpExchange exchange) throws IOException {
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        List<String> banners = new ArrayList<>();
        List<Map<String, String>> brands = new ArrayList<>();
        for (String[] ad : readRecords("ads.txt")) {
            if (ad[0].equals("banner")) {
                banners.add(images + ad[1]);
            } else if (ad[0].equals("brand")) {
                Map<String, String> brand = new LinkedHashMap<>();
                brand.put("brand_init", ad[1]);
                brand.put("brand_name", ad[2]);
                brand.put("brand_image_url", ad[3].isEmpty() ? null : images + ad[3]);
                brands.add(brand);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("banner", banners);
        body.put("brands", brands);
        sendJson(exchange, body);
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Path file = dataDir.resolve("images").resolve(name).normalize();
        if (name.contains("/") || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, Files.readAllBytes(file));
    }

    private List<String[]> readRecords(String file) throws IOException {
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
        return records;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private void sendJson(HttpExchange exchange, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, mapper.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
