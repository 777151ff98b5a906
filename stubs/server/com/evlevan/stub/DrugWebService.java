/*
 * Stand-in for the app's web service (ConstantUtils.BASEURL_PRODUCT), which can't be had here: a
 * small HTTP server on this machine that answers sync_data_from_cloud, update_last_sync_date and
 * get_advertisements from the data files in its folder, read afresh on each request, and serves
 * the ad images. The app keeps its URLs and reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so requests are routed by path alone.
 */
package com.evlevan.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DrugWebService {

    private static final String[] DRUG_FIELDS =
            {"drug_id", "name", "composition", "packing", "mrp", "company", "drug_group", "delete_flag"};

    private final Path dataDir;
    private final int pageSize;
    private final Map<String, Instant> lastSyncByDevice = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private HttpServer server;

    public DrugWebService(Path dataDir, int pageSize) {
        this.dataDir = dataDir;
        this.pageSize = pageSize;
    }

    /** Serves on the given port of the loopback address (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/api/v1/sync_data_from_cloud", this::syncData);
        route("/api/v1/update_last_sync_date", this::updateLastSync);
        route("/api/v1/get_advertisements", this::advertisements);
        route("/images/", this::image);
        server.start();
        return server.getAddress().getPort();
    }

    /** A handler that fails, say on a missing data file, answers 500. */
    private void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (IOException | RuntimeException e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
    }

    public void stop() {
        server.stop(0);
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
                brand.put("brand_image_url", images + ad[3]);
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
