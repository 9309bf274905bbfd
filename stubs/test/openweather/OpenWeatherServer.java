/*
 * Stand-in for the OpenWeather API, a server that can't be had on this machine. It answers
 * GET <url()>weather and <url()>forecast (lat, lon, units=metric) for the place in places.txt
 * nearest the requested coordinates, with its times worked out from the clock; a missing or
 * wrong x-api-key gets HTTP 401.
 */
package openweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpenWeatherServer {

    private static final long THREE_HOURS = 3 * 3600;

    private final List<String[]> places = new ArrayList<>();
    private final Map<String[], List<String[]>> readings = new HashMap<>();
    private final HttpServer server;

    public OpenWeatherServer(String key) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/test/openweather/places.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(";");
            if (fields.length == 7) {
                places.add(fields);
                readings.put(fields, new ArrayList<>());
            } else {
                readings.get(places.get(places.size() - 1)).add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/", exchange -> answer(exchange, key));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String key) throws IOException {
        int status = 200;
        String body;
        String path = exchange.getRequestURI().getPath();
        if (!key.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key\"}";
        } else if (path.endsWith("/weather") || path.endsWith("/forecast")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            String[] place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            long now = System.currentTimeMillis() / 1000;
            body = path.endsWith("/weather") ? weather(place, now) : forecast(place, now);
        } else {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"Not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String[] nearest(double lat, double lon) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = lat - Double.parseDouble(place[2]);
            double dLon = (lon - Double.parseDouble(place[3])) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = place;
            }
        }
        return nearest;
    }

    /** A local time of the place on the day of now, in epoch seconds. */
    private static long localTime(String[] place, String time, long now) {
        ZoneId zone = ZoneId.of(place[4]);
        return LocalDate.ofInstant(Instant.ofEpochSecond(now), zone).atTime(LocalTime.parse(time))
                .atZone(zone).toEpochSecond();
    }

    private static String reading(String[] r, long dt) {
        return String.format(Locale.ROOT, "\"dt\":%d,\"main\":{\"temp\":%s,\"humidity\":%s,\"pressure\":%s},"
                + "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\"}]", dt, r[0], r[1], r[2], r[3], r[4], r[5]);
    }

    /**
     * Sunrise and sunset are fixed clock times from places.txt, set on today's date in the place's
     * zone; the real service reports the actual times of the sun.
     */
    private String weather(String[] place, long now) {
        return String.format(Locale.ROOT, "{\"name\":\"%s\",\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},%s,\"cod\":200}",
                place[0], place[1], localTime(place, place[5], now), localTime(place, place[6], now),
                reading(readings.get(place).get(0), now));
    }

    private String forecast(String[] place, long now) {
        List<String> entries = new ArrayList<>();
        List<String[]> placeReadings = readings.get(place);
        // Entries start at the next three-hour boundary of epoch seconds (a request at 10:30 UTC
        // gives 12:00, 15:00 and so on UTC), one per reading after the first. The real five-day
        // forecast gives up to 40 entries.
        long first = (now / THREE_HOURS + 1) * THREE_HOURS;
        for (int i = 1; i < placeReadings.size(); i++) {
            entries.add("{" + reading(placeReadings.get(i), first + (i - 1) * THREE_HOURS) + "}");
        }
        return "{\"cod\":\"200\",\"cnt\":" + entries.size() + ",\"list\":[" + String.join(",", entries) + "]}";
    }
}
