/*
 * Stand-in for the weather proxy (/api.php), the IP-location service (/me) and the
 * more-apps feed (/store/apps/developer), used for local runs and tests.
 * Every answer is computed from the request (place, time, ids); nothing is fetched.
 * Listens on 127.0.0.1 only. JDK only, Java 8 source.
 *
 * Run:  java [-Dweatherstub.city=London] -cp <classes>:stubs/server com.weatherstub.WeatherStubServer <port>
 *       (port 0 = any free port; prints "PORT <n>" once listening; the city is where this machine is)
 */
package com.weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherStubServer {

    static final class City {
        String name, region, country, code, tz;
        double lat, lon;
    }

    /** One hour (or one moment) of weather. */
    static final class Wx {
        long time;
        double temp, app, dew, hum, pres, wind, cloud, vis, ozone, pInt, pProb;
        int bearing, uv;
        String pType, summary, icon;
    }

    static final List<City> CITIES = loadCities();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
        HttpServer s = start(port);
        System.out.println("PORT " + s.getAddress().getPort());
        System.out.flush();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). Stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/", WeatherStubServer::route);
        s.start();
        return s;
    }

    // ------------------------------------------------------------------ routing

    static void route(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery(), true);
            if ("/api.php".equals(path)) {
                api(ex, q.get("param"));
            } else if ("/me".equals(path)) {
                me(ex, q.get("auth"));
            } else if ("/store/apps/developer".equals(path)) {
                // The store path of the developer's apps, which the app opens after "market://".
                String id = q.containsKey("id") ? q.get("id") : "";
                send(ex, 200, "application/json", obj("moreapp", "developer?id=" + URLEncoder.encode(id, "UTF-8")).toString());
            } else {
                send(ex, 404, "application/json", obj("error", "not found", "path", path).toString());
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain; charset=utf-8", "bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    /** Splits a&b=c into a map; decodes %xx when asked. */
    static Map<String, String> query(String raw, boolean decode) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(decode ? dec(k) : k, decode ? dec(v) : v);
        }
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ /api.php

    static void api(HttpExchange ex, String param) throws IOException {
        if (param == null || param.trim().isEmpty()) throw new IllegalArgumentException("missing param");
        String plain = new String(Base64.getUrlDecoder().decode(param.trim()), StandardCharsets.UTF_8);
        int r = plain.indexOf("request=");
        String request = r < 0 ? "" : plain.substring(r + "request=".length());
        Map<String, String> p = query(r < 0 ? plain : plain.substring(0, r), false);
        String type = p.containsKey("type") ? p.get("type").trim() : "";
        String answer;
        if ("1".equals(type)) {
            answer = apiKey(p.containsKey("app_id") ? p.get("app_id") : "");
        } else if ("2".equals(type) || "5".equals(type)) {
            String pathPart = request.split("\\?", 2)[0];
            String[] f = pathPart.substring(pathPart.lastIndexOf('/') + 1).split(",");
            if (f.length < 2) throw new IllegalArgumentException("no lat,lon in request");
            Long at = "5".equals(type) && f.length > 2 ? Long.valueOf(f[2].trim()) : null;
            answer = forecast(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()), at);
        } else if ("4".equals(type)) {
            int qm = request.indexOf('?');
            answer = geocode(query(qm < 0 ? "" : request.substring(qm + 1), true));
        } else {
            throw new IllegalArgumentException("unknown type " + type);
        }
        send(ex, 200, "text/plain; charset=utf-8",
                Base64.getUrlEncoder().withoutPadding().encodeToString(answer.getBytes(StandardCharsets.UTF_8)));
    }

    /** A plain key string derived from the asking app's id. */
    static String apiKey(String appId) {
        long h = mix(appId.hashCode());
        return "stub" + Long.toHexString(h) + Long.toHexString(mix(h ^ appId.length()));
    }

    // ------------------------------------------------------------------ /me

    static void me(HttpExchange ex, String auth) throws IOException {
        if (auth == null || auth.trim().isEmpty()) {
            send(ex, 401, "application/json", obj("error", "unauthorized", "message", "auth key required").toString());
            return;
        }
        // Where this machine "is": the city that the setting weatherstub.city names, else the table's first.
        City c = CITIES.get(0);
        for (City city : CITIES) {
            if (city.name.equalsIgnoreCase(System.getProperty("weatherstub.city", c.name))) {
                c = city;
            }
        }
        send(ex, 200, "application/json", obj("country", c.country, "country_code", c.code,
                "city", c.name, "latitude", c.lat, "longitude", c.lon).toString());
    }

    // ------------------------------------------------------------------ geocoding

    static String geocode(Map<String, String> q) {
        List<City> found = new ArrayList<>();
        if (q.containsKey("latlng")) {
            String[] f = q.get("latlng").split(",");
            // A latlng lookup answers with exactly one result, the nearest table city however far
            // away, where a real reverse geocoder returns the addresses at that point, usually
            // several at different levels.
            found.add(nearest(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())));
        } else {
            // An address search only matches names in the city table (exact name, then prefix,
            // then substring, then "name, country" substring), so any other place gives
            // ZERO_RESULTS instead of a worldwide search.
            String text = q.containsKey("address") ? q.get("address").trim().toLowerCase(Locale.ROOT) : "";
            final Map<City, Integer> rank = new HashMap<>();
            for (City c : CITIES) {
                String n = c.name.toLowerCase(Locale.ROOT);
                String nc = (c.name + ", " + c.country).toLowerCase(Locale.ROOT);
                int score = text.isEmpty() ? -1 : n.equals(text) ? 0 : n.startsWith(text) ? 1
                        : n.contains(text) ? 2 : nc.contains(text) ? 3 : -1;
                if (score >= 0) {
                    rank.put(c, score);
                    found.add(c);
                }
            }
            found.sort((a, b) -> rank.get(a) - rank.get(b)); // stable: table order within a rank
        }
        List<Object> results = new ArrayList<>();
        for (City c : found) {
            String addr = c.name + (c.region.equals(c.name) ? "" : ", " + c.region) + ", " + c.country;
            // Each result lacks the place_id, types, viewport and location_type fields that the
            // geocoding answers it follows carry.
            results.add(obj("formatted_address", addr,
                    "geometry", obj("location", obj("lat", c.lat, "lng", c.lon)),
                    "address_components", arr(
                            obj("long_name", c.name, "short_name", c.name, "types", arr("locality", "political")),
                            obj("long_name", c.region, "short_name", c.region,
                                    "types", arr("administrative_area_level_1", "political")),
                            obj("long_name", c.country, "short_name", c.code, "types", arr("country", "political")))));
        }
        return obj("results", arr(results.toArray()), "status", results.isEmpty() ? "ZERO_RESULTS" : "OK").toString();
    }

    static City nearest(double lat, double lon) {
        City best = null;
        for (City c : CITIES) if (best == null || km(lat, lon, c.lat, c.lon) < km(lat, lon, best.lat, best.lon)) best = c;
        return best;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2);
        double dp = p2 - p1, dl = Math.toRadians(lo2 - lo1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Zone of the nearest table city within 500 km, else Etc/GMT±N estimated from longitude. */
    static ZoneId zoneFor(double lat, double lon) {
        City c = nearest(lat, lon);
        if (c != null && km(lat, lon, c.lat, c.lon) <= 500) return ZoneId.of(c.tz);
        int n = (int) Math.round(lon / 15.0);
        return ZoneId.of(n == 0 ? "Etc/GMT" : n > 0 ? "Etc/GMT-" + n : "Etc/GMT+" + (-n)); // Etc signs are inverted
    }

    // ------------------------------------------------------------------ forecast

    /** Dark Sky-shaped forecast (units "us"). at == null: now + 48 h + 8 days; else that local day. */
    static String forecast(double lat, double lon, Long at) {
        ZoneId zone = zoneFor(lat, lon);
        long now = at != null ? at : System.currentTimeMillis() / 1000L;
        ZonedDateTime t = Instant.ofEpochSecond(now).atZone(zone);
        LocalDate day0 = t.toLocalDate();

        List<Wx> hours = new ArrayList<>();
        if (at == null) {
            long h0 = t.truncatedTo(ChronoUnit.HOURS).toEpochSecond();
            for (int i = 0; i < 48; i++) hours.add(wx(lat, lon, h0 + i * 3600L, zone));
        } else {
            long end = day0.plusDays(1).atStartOfDay(zone).toEpochSecond();
            for (long s = day0.atStartOfDay(zone).toEpochSecond(); s < end; s += 3600) hours.add(wx(lat, lon, s, zone));
        }
        List<Object> hourJson = new ArrayList<>();
        for (Wx w : hours) hourJson.add(hourObj(w));

        int nDays = at == null ? 8 : 1;
        List<Object> dayJson = new ArrayList<>();
        List<String[]> daySum = new ArrayList<>();
        for (int d = 0; d < nDays; d++) dayJson.add(dayObj(lat, lon, day0.plusDays(d), zone, daySum));
        List<String[]> hourSum = new ArrayList<>();
        for (Wx w : hours) hourSum.add(new String[]{w.summary, w.icon});

        // Block summaries are only the most frequent hourly or daily label plus a fixed phrase,
        // e.g. "Partly Cloudy for the next 48 hours.", not the free text about changes over the
        // period that the followed forecast format gives.
        String[] hs = dominant(hourSum), ds = dominant(daySum);
        double offset = zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds() / 3600.0;
        // The answer has only latitude, longitude, timezone, offset, currently, hourly and daily,
        // while the forecast format it follows also carries a flags block and, where available,
        // minutely and alerts blocks.
        return obj("latitude", lat, "longitude", lon, "timezone", zone.getId(), "offset", offset,
                "currently", hourObj(wx(lat, lon, now, zone)),
                "hourly", obj("summary", hs[0] + (at == null ? " for the next 48 hours." : " throughout the day."),
                        "icon", hs[1], "data", arr(hourJson.toArray())),
                "daily", obj("summary", ds[0] + (at == null ? " this week." : " throughout the day."),
                        "icon", ds[1], "data", arr(dayJson.toArray()))).toString();
    }

    static StringBuilder hourObj(Wx w) {
        // Hourly and current points leave out visibility (computed in wx but never sent), windGust
        // and precipAccumulation, which points in the followed forecast format can carry.
        return obj("time", w.time, "summary", w.summary, "icon", w.icon, "precipIntensity", w.pInt,
                "precipProbability", w.pProb, "precipType", w.pType, "temperature", w.temp,
                "apparentTemperature", w.app, "dewPoint", w.dew, "humidity", w.hum, "pressure", w.pres,
                "windSpeed", w.wind, "windBearing", w.bearing, "cloudCover", w.cloud,
                "uvIndex", w.uv, "ozone", w.ozone);
    }

    /** Aggregates the hours of one local day. Adds its {summary, icon} to sums. */
    static StringBuilder dayObj(double lat, double lon, LocalDate day, ZoneId zone, List<String[]> sums) {
        long start = day.atStartOfDay(zone).toEpochSecond();
        long end = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
        List<Wx> hs = new ArrayList<>();
        for (long s = start; s < end; s += 3600) hs.add(wx(lat, lon, s, zone));
        Wx max = hs.get(0), min = hs.get(0), amax = hs.get(0), pmax = hs.get(0);
        double dew = 0, hum = 0, pres = 0, wind = 0, cloud = 0, vis = 0, oz = 0, pInt = 0, prob = 0, temp = 0;
        int uv = 0, wetHours = 0;
        for (Wx w : hs) {
            if (w.temp > max.temp) max = w;
            if (w.temp < min.temp) min = w;
            if (w.app > amax.app) amax = w;
            if (w.pInt > pmax.pInt) pmax = w;
            dew += w.dew; hum += w.hum; pres += w.pres; wind += w.wind; cloud += w.cloud;
            vis += w.vis; oz += w.ozone; pInt += w.pInt; temp += w.temp;
            prob = Math.max(prob, w.pProb);
            if (w.pProb >= 0.5) wetHours++;
            uv = Math.max(uv, w.uv);
        }
        int n = hs.size();
        String pType = prob > 0 ? (min.temp <= 34 && temp / n <= 36 ? "snow" : "rain") : null;
        // a day counts as wet only when at least 3 of its hours are
        String[] c = classify(cloud / n, prob, wetHours >= 3 ? pmax.pInt : 0, temp / n, vis / n, wind / n, true);
        sums.add(c);
        long[] sun = sun(lat, lon, day);
        long noon = (sun[0] + sun[1]) / 2;
        // Daily points lack the followed format's temperatureMaxTime-style time fields,
        // temperatureHigh and temperatureLow, apparentTemperatureMin, precipIntensityMax and
        // visibility.
        return obj("time", start, "summary", c[0], "icon", c[1], "sunriseTime", sun[0], "sunsetTime", sun[1],
                "moonPhase", moonPhase(noon), "precipIntensity", pInt / n, "precipProbability", prob, "precipType", pType,
                "dewPoint", dew / n, "humidity", hum / n, "pressure", pres / n, "windSpeed", wind / n,
                "windBearing", hs.get(n / 2).bearing, "cloudCover", cloud / n, "uvIndex", uv, "ozone", oz / n,
                "temperatureMin", min.temp, "temperatureMax", max.temp, "apparentTemperatureMax", amax.app);
    }

    /** Weather at one place and moment, computed from lat, lon and time only. */
    static Wx wx(double lat, double lon, long t, ZoneId zone) {
        long pk = mix(Math.round(lat * 10) * 4000003L + Math.round(lon * 10));
        Wx w = new Wx();
        w.time = t;
        double c = 0.65 * smooth(pk, 1, t, 6) + 0.35 * smooth(pk, 2, t, 30);
        w.cloud = clamp((c - 0.2) / 0.6, 0, 1);

        // temperature (deg C): latitude mean + season + daily cycle + slow pseudo-random drift
        double a = Math.abs(lat);
        double mean = 27 - 0.4 * Math.max(0, a - 10);
        double amp = Math.max(1, 0.28 * (a - 5));
        int doy = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).getDayOfYear();
        double season = -Math.cos(2 * Math.PI * (doy - 15) / 365.25) * (lat < 0 ? -1 : 1);
        double solarHour = ((Math.floorMod(t, 86400L)) / 3600.0 + lon / 15.0 + 48) % 24;
        double diurnal = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double tc = mean + amp * season + (6 - 3 * w.cloud) * diurnal + (smooth(pk, 4, t, 24) - 0.5) * 8;

        double rh = clamp(0.35 + 0.3 * smooth(pk, 5, t, 20) + 0.3 * w.cloud - 0.12 * diurnal, 0.12, 1);
        double g = Math.log(rh) + 17.625 * tc / (243.04 + tc);
        double dewC = 243.04 * g / (17.625 - g);

        w.pProb = round2(clamp((w.cloud - 0.78) * 4.5, 0, 1));
        w.pInt = w.pProb * (0.002 + 0.12 * Math.pow(smooth(pk, 3, t, 3), 2));
        w.temp = tc * 9 / 5 + 32;
        w.dew = dewC * 9 / 5 + 32;
        w.hum = rh;
        w.pres = 1000 + 26 * smooth(pk, 6, t, 36) - 8 * w.cloud;
        w.wind = 2 + 20 * Math.pow(smooth(pk, 7, t, 8), 3);
        w.bearing = (int) Math.floor(360 * smooth(pk, 9, t, 12)) % 360;
        w.vis = w.pInt > 0.005 ? Math.max(1, 10 - 50 * w.pInt) : 10;
        if (rh > 0.96 && w.wind < 8) w.vis = Math.min(w.vis, 0.4 + 2 * smooth(pk, 11, t, 4));
        w.ozone = 260 + 80 * smooth(pk, 10, t, 48);
        double se = Math.max(0, sinElev(lat, lon, t));
        w.uv = (int) Math.round(12 * se * se * (1 - 0.6 * w.cloud));
        w.app = apparent(w.temp, rh, w.wind);
        w.pType = w.pProb > 0 ? (w.temp <= 34 ? "snow" : "rain") : null;

        long[] sun = sun(lat, lon, Instant.ofEpochSecond(t).atZone(zone).toLocalDate());
        String[] s = classify(w.cloud, w.pProb, w.pInt, w.temp, w.vis, w.wind, t >= sun[0] && t < sun[1]);
        w.summary = s[0];
        w.icon = s[1];
        return w;
    }

    /**
     * Never yields the sleet summary, icon or precipitation type that the followed forecast format
     * also uses; only rain, snow, fog, wind and cloud levels come out.
     */
    static String[] classify(double cloud, double prob, double inten, double tempF, double vis, double wind, boolean day) {
        if (prob >= 0.5 && inten >= 0.01) {
            if (tempF <= 34) return new String[]{"Snow", "snow"};
            return new String[]{inten < 0.04 ? "Light Rain" : "Rain", "rain"};
        }
        if (vis < 3) return new String[]{"Foggy", "fog"};
        if (wind >= 18) return new String[]{"Windy", "wind"};
        String part = day ? "-day" : "-night";
        if (cloud < 0.2) return new String[]{"Clear", "clear" + part};
        if (cloud < 0.5) return new String[]{"Partly Cloudy", "partly-cloudy" + part};
        if (cloud < 0.85) return new String[]{"Mostly Cloudy", "partly-cloudy" + part};
        return new String[]{"Overcast", "cloudy"};
    }

    /** Most frequent {summary, icon}; first one wins ties. */
    static String[] dominant(List<String[]> list) {
        Map<String, Integer> count = new LinkedHashMap<>();
        Map<String, String[]> first = new HashMap<>();
        for (String[] s : list) {
            count.merge(s[0], 1, Integer::sum);
            first.putIfAbsent(s[0], s);
        }
        String best = null;
        for (Map.Entry<String, Integer> e : count.entrySet()) if (best == null || e.getValue() > count.get(best)) best = e.getKey();
        return best == null ? new String[]{"Clear", "clear-day"} : first.get(best);
    }

    /** Wind chill below 50F, heat index above 80F, else the air temperature. */
    static double apparent(double tF, double rh, double mph) {
        if (tF <= 50 && mph >= 3) {
            double v = Math.pow(mph, 0.16);
            return 35.74 + 0.6215 * tF - 35.75 * v + 0.4275 * tF * v;
        }
        if (tF >= 80) {
            double r = rh * 100;
            return -42.379 + 2.04901523 * tF + 10.14333127 * r - 0.22475541 * tF * r - 0.00683783 * tF * tF
                    - 0.05481717 * r * r + 0.00122874 * tF * tF * r + 0.00085282 * tF * r * r
                    - 0.00000199 * tF * tF * r * r;
        }
        return tF;
    }

    // ------------------------------------------------------------------ sun and moon

    static double declination(int doy) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + doy) / 365.0);
    }

    /** Equation of time, minutes. */
    static double eot(int doy) {
        double b = 2 * Math.PI * (doy - 81) / 364.0;
        return 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
    }

    /** {sunrise, sunset} UNIX seconds for the local calendar date at this place. */
    static long[] sun(double lat, double lon, LocalDate d) {
        int doy = d.getDayOfYear();
        long base = d.toEpochDay() * 86400L;
        double noon = 720 - 4 * lon - eot(doy); // minutes after 00:00 UTC of that date
        double phi = Math.toRadians(lat), dl = declination(doy);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(dl)) / (Math.cos(phi) * Math.cos(dl));
        double w = Math.toDegrees(Math.acos(clamp(cosW, -1, 1))); // polar night: rise = set = noon
        return new long[]{base + Math.round((noon - 4 * w) * 60), base + Math.round((noon + 4 * w) * 60)};
    }

    static double sinElev(double lat, double lon, long t) {
        int doy = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).getDayOfYear();
        double solarMin = Math.floorMod(t, 86400L) / 60.0 + 4 * lon + eot(doy);
        double h = Math.toRadians((solarMin - 720) / 4);
        double phi = Math.toRadians(lat), dl = declination(doy);
        return Math.sin(phi) * Math.sin(dl) + Math.cos(phi) * Math.cos(dl) * Math.cos(h);
    }

    /** 0 = new moon, 0.5 = full; counted from the new moon of 2000-01-06 18:14 UTC. */
    static double moonPhase(long t) {
        double p = ((t - 947182440L) / 86400.0) / 29.530588853;
        return round2(p - Math.floor(p));
    }

    // ------------------------------------------------------------------ numbers

    static long mix(long z) { // splitmix64 finaliser
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    static double unit(long pk, int salt, long i) {
        return (mix(pk * 31 + salt * 1000003L + mix(i)) >>> 11) * 0x1.0p-53;
    }

    /** Deterministic value noise in [0,1): a new random node every periodH hours, eased in between. */
    static double smooth(long pk, int salt, long t, double periodH) {
        double x = t / 3600.0 / periodH;
        long i = (long) Math.floor(x);
        double f = x - i;
        f = f * f * (3 - 2 * f);
        return unit(pk, salt, i) * (1 - f) + unit(pk, salt, i + 1) * f;
    }

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ------------------------------------------------------------------ JSON

    /** Builds {"k":v,...}; null values are left out, StringBuilder values are raw JSON. */
    static StringBuilder obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] == null) continue;
            if (b.length() > 1) b.append(',');
            b.append(str((String) kv[i])).append(':').append(val(kv[i + 1]));
        }
        return b.append('}');
    }

    static StringBuilder arr(Object... items) {
        StringBuilder b = new StringBuilder("[");
        for (Object o : items) {
            if (b.length() > 1) b.append(',');
            b.append(val(o));
        }
        return b.append(']');
    }

    static String val(Object v) {
        if (v instanceof StringBuilder) return v.toString();
        if (v instanceof String) return str((String) v);
        if (v instanceof Double) {
            double r = Math.round((Double) v * 10000) / 10000.0; // 4 decimals, never exponent form
            return r == 0 ? "0" : BigDecimal.valueOf(r).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(v);
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    // ------------------------------------------------------------------ city table

    static List<City> loadCities() {
        List<City> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(openCities(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(",");
                City c = new City();
                c.name = f[0].trim();
                c.region = f[1].trim();
                c.country = f[2].trim();
                c.code = f[3].trim();
                c.lat = Double.parseDouble(f[4].trim());
                c.lon = Double.parseDouble(f[5].trim());
                c.tz = f[6].trim();
                out.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** /cities.csv on the classpath (stubs/server when run as above), else stubs/server/cities.csv (tests). */
    static InputStream openCities() throws IOException {
        InputStream in = WeatherStubServer.class.getResourceAsStream("/cities.csv");
        return in != null ? in : new FileInputStream("stubs/server/cities.csv");
    }
}
