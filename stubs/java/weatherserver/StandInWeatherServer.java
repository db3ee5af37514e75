/*
 * A stand-in for the weather web service, for tests and the start command. It is NOT the real
 * service: it serves made-up data for a few cities from /weatherserver/cities.json (on the class
 * path), shaped after what the app reads (RetrofitManager + JSONConverter + provider.model.schema,
 * and the older com.velnenor.weatherservice parsers). Every reply is built from that file; dates
 * are computed from "now" in each city's time zone. Links point at http://example.invalid/.
 *
 * Paths (GET, every request needs a non-empty apikey query parameter, else 401; ".json" on the
 * last segment is optional; other query parameters such as language/details are ignored;
 * metric=true gives forecast temperatures in Celsius, else Fahrenheit, and adds unit=c to the links):
 *   locations/v1/cities/autocomplete?q=   cities whose localized or English name starts with q
 *   locations/v1/cities/search?q=         cities whose localized or English name equals q
 *   locations/v1/cities/geoposition/search?q=lat,lon   nearest city (one object)
 *   locations/v1/{key}                    one city
 *   currentconditions/v1/{key}            array with one current condition
 *   forecasts/v1/daily/5day/{key}         {Headline, DailyForecasts[5]}
 *   forecasts/v1/hourly/12hour/{key}      12 hourly items from the next full hour
 *   alerts/v1/{key}                       array of alerts (may be empty)
 * Unknown key or path: 404. Every reply carries an Expires header five minutes ahead.
 */
package weatherserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class StandInWeatherServer {

    private static final String LINK_BASE = "http://example.invalid/";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.US);
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private final HttpServer server;
    private final List<JsonObject> cities;

    /** An HTTP error reply. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private StandInWeatherServer(HttpServer server, List<JsonObject> cities) {
        this.server = server;
        this.cities = cities;
    }

    /** Loads the data file and starts serving on 127.0.0.1 at a free port. */
    public static StandInWeatherServer start() throws IOException {
        List<JsonObject> cities = new ArrayList<JsonObject>();
        InputStream in = StandInWeatherServer.class.getResourceAsStream("/weatherserver/cities.json");
        if (in == null) throw new IOException("/weatherserver/cities.json is not on the class path");
        try {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : root.getAsJsonArray("Cities")) cities.add(e.getAsJsonObject());
        } finally {
            in.close();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        final StandInWeatherServer s = new StandInWeatherServer(http, cities);
        http.createContext("/", exchange -> s.handle(exchange));
        http.start();
        return s;
    }

    /** E.g. "http://127.0.0.1:PORT/", ending with a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        String path = ex.getRequestURI().getPath();
        try {
            body = route(ex.getRequestMethod(), path, parseQuery(ex.getRequestURI().getRawQuery())).toString();
        } catch (Fail f) {
            code = f.code;
            body = error(f.code == 401 ? "Unauthorized" : f.code == 404 ? "ResourceNotFound"
                    : f.code == 405 ? "MethodNotAllowed" : "BadRequest", f.getMessage(), path);
        } catch (RuntimeException e) {
            code = 500;
            body = error("ServerError", e.toString(), path);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Expires", http.format(new Date(System.currentTimeMillis() + 5 * 60 * 1000L)));
        if (code != 200) ex.getResponseHeaders().set("Cache-Control", "no-store");
        try {
            ex.sendResponseHeaders(code, "HEAD".equals(ex.getRequestMethod()) ? -1 : bytes.length);
            if (!"HEAD".equals(ex.getRequestMethod())) {
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private static String error(String code, String message, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        o.addProperty("Reference", path);
        return o.toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!q.containsKey(k)) q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new Fail(400, "Bad query: " + pair);
            }
        }
        return q;
    }

    private JsonElement route(String method, String path, Map<String, String> q) {
        if (!"GET".equals(method) && !"HEAD".equals(method)) throw new Fail(405, "Only GET is served");
        String apikey = q.get("apikey");
        if (apikey == null || apikey.trim().isEmpty()) throw new Fail(401, "Api Authorization failed");
        boolean metric = "true".equalsIgnoreCase(q.get("metric"));
        String p = path.replaceAll("^/+", "").replaceAll("/+$", "").replaceAll("\\.json$", "");
        String[] s = p.split("/");
        String text = q.get("q") == null ? "" : q.get("q").trim();
        if (p.equals("locations/v1/cities/autocomplete")) return findCities(text, true);
        if (p.equals("locations/v1/cities/search")) return findCities(text, false);
        if (p.equals("locations/v1/cities/geoposition/search")) return location(nearest(text));
        if (s.length == 3 && p.startsWith("locations/v1/")) return location(city(s[2]));
        if (s.length == 3 && p.startsWith("currentconditions/v1/")) {
            JsonArray a = new JsonArray();
            a.add(current(city(s[2]), metric));
            return a;
        }
        if (s.length == 5 && p.startsWith("forecasts/v1/daily/5day/")) return daily(city(s[4]), metric);
        if (s.length == 5 && p.startsWith("forecasts/v1/hourly/12hour/")) return hourly(city(s[4]), metric);
        if (s.length == 3 && p.startsWith("alerts/v1/")) return alerts(city(s[2]));
        throw new Fail(404, "No such resource");
    }

    // ---- Locations ----

    private JsonObject city(String key) {
        for (JsonObject c : cities) if (str(c, "Key").equals(key)) return c;
        throw new Fail(404, "No city with key " + key);
    }

    private JsonArray findCities(String text, boolean prefix) {
        JsonArray out = new JsonArray();
        String t = text.toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return out;
        for (JsonObject c : cities) {
            for (String name : new String[]{str(c, "LocalizedName"), str(c, "EnglishName")}) {
                String n = name.toLowerCase(Locale.ROOT);
                if (prefix ? n.startsWith(t) : n.equals(t)) {
                    out.add(location(c));
                    break;
                }
            }
        }
        return out;
    }

    private JsonObject nearest(String latLon) {
        String[] parts = latLon.split(",");
        double lat, lon;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "q must be lat,lon");
        }
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject c : cities) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(num(c, "Latitude"));
            double dp = p2 - p1, dl = Math.toRadians(num(c, "Longitude") - lon);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            double km = 12742 * Math.asin(Math.min(1, Math.sqrt(h)));
            if (km < bestKm) { bestKm = km; best = c; }
        }
        return best;
    }

    private JsonObject location(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("Version", 1);
        o.addProperty("Key", str(c, "Key"));
        o.addProperty("Type", "City");
        o.add("Rank", c.get("Rank"));
        for (String f : new String[]{"LocalizedName", "EnglishName", "PrimaryPostalCode"}) o.add(f, c.get(f));
        for (String f : new String[]{"Region", "Country", "AdministrativeArea"}) o.add(f, c.get(f).deepCopy());
        ZoneId zone = zone(c);
        ZoneRules rules = zone.getRules();
        Instant now = Instant.now();
        boolean dst = rules.isDaylightSavings(now);
        JsonObject tz = new JsonObject();
        tz.addProperty("Code", TimeZone.getTimeZone(zone.getId()).getDisplayName(dst, TimeZone.SHORT, Locale.US));
        tz.addProperty("Name", zone.getId());
        tz.addProperty("GmtOffset", rules.getOffset(now).getTotalSeconds() / 3600.0);
        tz.addProperty("IsDaylightSaving", dst);
        ZoneOffsetTransition next = rules.nextTransition(now);
        tz.add("NextOffsetChange", next == null ? JsonNull.INSTANCE
                : new JsonPrimitive(DateTimeFormatter.ISO_INSTANT.format(next.getInstant())));
        o.add("TimeZone", tz);
        JsonObject geo = new JsonObject();
        geo.add("Latitude", c.get("Latitude"));
        geo.add("Longitude", c.get("Longitude"));
        double m = num(c, "Elevation");
        geo.add("Elevation", both(m, "m", 5, Math.round(m * 3.28084), "ft", 0));
        o.add("GeoPosition", geo);
        o.addProperty("IsAlias", false);
        JsonObject parent = new JsonObject();   // the data has no sub-city places: a city is its own parent
        parent.addProperty("Key", str(c, "Key"));
        parent.add("LocalizedName", c.get("LocalizedName"));
        parent.add("EnglishName", c.get("EnglishName"));
        o.add("ParentCity", parent);
        return o;
    }

    // ---- Current conditions ----

    private JsonObject current(JsonObject c, boolean metric) {
        JsonObject cur = c.getAsJsonObject("Current");
        ZonedDateTime now = ZonedDateTime.now(zone(c)).truncatedTo(ChronoUnit.MINUTES);
        now = now.withMinute(now.getMinute() / 10 * 10);   // observations every ten minutes
        boolean day = isDay(c, now);
        double t = num(cur, "Temperature"), rh = num(cur, "RelativeHumidity"), wind = num(cur, "WindSpeed");
        JsonObject today = c.getAsJsonArray("Forecast").get(0).getAsJsonObject();
        int uv = day ? (int) num(cur, "UVIndex") : 0;
        double gamma = Math.log(rh / 100) + 17.62 * t / (243.12 + t);
        double dew = 243.12 * gamma / (17.62 - gamma);
        double vapour = rh / 100 * 6.105 * Math.exp(17.27 * t / (237.7 + t));
        double chill = t <= 10 && wind > 4.8
                ? 13.12 + 0.6215 * t - 11.37 * Math.pow(wind, 0.16) + 0.3965 * t * Math.pow(wind, 0.16) : t;
        double realFeel = t - wind / 12 + (uv >= 6 ? 2 : 0);

        JsonObject o = new JsonObject();
        o.addProperty("LocalObservationDateTime", ISO.format(now));
        o.addProperty("EpochTime", now.toEpochSecond());
        o.add("WeatherText", cur.get(day ? "WeatherText" : "NightWeatherText"));
        o.add("WeatherIcon", cur.get(day ? "WeatherIcon" : "NightWeatherIcon"));
        o.addProperty("IsDayTime", day);
        o.add("Temperature", temp(t));
        o.add("RealFeelTemperature", temp(realFeel));
        o.add("RealFeelTemperatureShade", temp(realFeel - (uv >= 3 ? 2 : 0)));
        o.addProperty("RelativeHumidity", (int) rh);
        o.add("DewPoint", temp(dew));
        JsonObject w = new JsonObject();
        w.add("Direction", direction((int) num(cur, "WindDirection")));
        w.add("Speed", speed(wind));
        o.add("Wind", w);
        JsonObject gust = new JsonObject();
        gust.add("Speed", speed(num(cur, "WindGust")));
        o.add("WindGust", gust);
        o.addProperty("UVIndex", uv);
        o.addProperty("UVIndexText", uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme");
        double km = num(cur, "Visibility");
        o.add("Visibility", both(round1(km), "km", 6, round1(km / 1.609344), "mi", 2));
        o.add("ObstructionsToVisibility", cur.get("ObstructionsToVisibility"));
        o.add("CloudCover", cur.get("CloudCover"));
        double ceil = num(cur, "Ceiling");
        o.add("Ceiling", both(Math.round(ceil), "m", 5, Math.round(ceil * 3.28084 / 100) * 100, "ft", 0));
        double mb = num(cur, "Pressure");
        o.add("Pressure", both(round1(mb), "mb", 14, Math.round(mb * 2.953) / 100.0, "inHg", 12));
        String tend = str(cur, "PressureTendency");
        JsonObject pt = new JsonObject();
        pt.addProperty("LocalizedText", "F".equals(tend) ? "Falling" : "R".equals(tend) ? "Rising" : "Steady");
        pt.addProperty("Code", tend);
        o.add("PressureTendency", pt);
        double dep = num(cur, "Past24HourTemperatureDeparture");
        o.add("Past24HourTemperatureDeparture", both(round1(dep), "C", 17, Math.round(dep * 9 / 5), "F", 18));
        o.add("ApparentTemperature", temp(t + 0.33 * vapour - 0.7 * wind / 3.6 - 4));
        o.add("WindChillTemperature", temp(Math.min(t, chill)));
        o.add("WetBulbTemperature", temp(t - (t - dew) / 3));
        double p1 = num(cur, "Precip1hr"), p24 = num(cur, "Precip24hr");
        o.add("Precip1hr", precip(p1));
        JsonObject ps = new JsonObject();
        String[] spans = {"Precipitation", "PastHour", "Past3Hours", "Past6Hours", "Past9Hours", "Past12Hours", "Past18Hours", "Past24Hours"};
        double[] share = {0, 0, 0.3, 0.5, 0.65, 0.75, 0.9, 1};
        double sum = 0;
        for (int i = 0; i < spans.length; i++) {
            sum = Math.max(Math.max(sum, p1), Math.min(p24, p24 * share[i]));
            ps.add(spans[i], precip(i < 2 ? p1 : sum));
        }
        o.add("PrecipitationSummary", ps);
        double min6 = t - 1.2, max6 = t + 0.8;
        double min12 = Math.min(min6, num(today, "Min") + 0.5), max12 = Math.max(max6, num(today, "Max") - 0.5);
        JsonObject ts = new JsonObject();
        ts.add("Past6HourRange", range(min6, max6));
        ts.add("Past12HourRange", range(min12, max12));
        ts.add("Past24HourRange", range(Math.min(min12, num(today, "Min")), Math.max(max12, num(today, "Max"))));
        o.add("TemperatureSummary", ts);
        o.addProperty("MobileLink", link(true, "current-weather", c, "", metric));
        o.addProperty("Link", link(false, "current-weather", c, "", metric));
        return o;
    }

    // ---- Forecasts ----

    private JsonObject daily(JsonObject c, boolean metric) {
        ZoneId zone = zone(c);
        ZonedDateTime first = ZonedDateTime.now(zone).toLocalDate().atTime(7, 0).atZone(zone);
        JsonArray seeds = c.getAsJsonArray("Forecast");
        JsonArray days = new JsonArray();
        for (int i = 0; i < seeds.size(); i++) {
            JsonObject seed = seeds.get(i).getAsJsonObject();
            JsonObject dayHalf = seed.getAsJsonObject("Day"), nightHalf = seed.getAsJsonObject("Night");
            ZonedDateTime date = first.plusDays(i);
            double min = num(seed, "Min"), max = num(seed, "Max");
            JsonObject d = new JsonObject();
            d.addProperty("Date", ISO.format(date));
            d.addProperty("EpochDate", date.toEpochSecond());
            // Sunrise and sunset come from one fixed clock time per city in the data file, so each
            // forecast day gets the same Rise and Set times in this stub, unlike the real service,
            // whose times shift from day to day with the date.
            ZonedDateTime rise = date.with(LocalTime.parse(str(c, "Sunrise"))), set = date.with(LocalTime.parse(str(c, "Sunset")));
            JsonObject sun = new JsonObject();
            addTime(sun, "Rise", rise);
            addTime(sun, "Set", set);
            d.add("Sun", sun);
            double age = ((date.toEpochSecond() / 86400.0 - 10962.76) % 29.530588 + 29.530588) % 29.530588;
            ZonedDateTime moonRise = date.truncatedTo(ChronoUnit.DAYS)
                    .plusMinutes((long) ((rise.getHour() * 60 + rise.getMinute() + age * 48.8) % 1440));
            JsonObject moon = new JsonObject();
            addTime(moon, "Rise", moonRise);
            // Moonset is always 745 minutes after moonrise in this stub, unlike the real service,
            // where the gap between moonrise and moonset varies from day to day.
            addTime(moon, "Set", moonRise.plusMinutes(745));
            String[] phases = {"New", "WaxingCrescent", "First", "WaxingGibbous", "Full", "WaningGibbous", "Last", "WaningCrescent", "New"};
            moon.addProperty("Phase", phases[(int) ((age + 1.85) / 3.69)]);
            moon.addProperty("Age", (int) age);
            d.add("Moon", moon);
            double rfMin = min - num(nightHalf, "Wind") / 10, rfMax = max - num(dayHalf, "Wind") / 12 + (num(seed, "HoursOfSun") > 6 ? 2 : 0);
            d.add("Temperature", minMax(min, max, metric));
            d.add("RealFeelTemperature", minMax(rfMin, rfMax, metric));
            d.add("RealFeelTemperatureShade", minMax(rfMin, rfMax - 1.5, metric));
            d.add("HoursOfSun", seed.get("HoursOfSun"));
            double avg = (min + max) / 2;
            JsonObject dd = new JsonObject();
            dd.add("Heating", unit(Math.max(0, Math.round(18 - avg)), "C", 17));
            dd.add("Cooling", unit(Math.max(0, Math.round(avg - 18)), "C", 17));
            d.add("DegreeDaySummary", dd);
            d.add("Day", half(dayHalf));
            d.add("Night", half(nightHalf));
            d.addProperty("MobileLink", link(true, "daily-weather-forecast", c, "day=" + (i + 1), metric));
            d.addProperty("Link", link(false, "daily-weather-forecast", c, "day=" + (i + 1), metric));
            days.add(d);
        }
        JsonObject seed = c.getAsJsonObject("Headline");
        ZonedDateTime effective = first.plusDays((int) num(seed, "Day"));
        JsonObject h = new JsonObject();
        h.addProperty("EffectiveDate", ISO.format(effective));
        h.addProperty("EffectiveEpochDate", effective.toEpochSecond());
        h.add("Severity", seed.get("Severity"));
        h.add("Text", seed.get("Text"));
        h.add("Category", seed.get("Category"));
        h.addProperty("EndDate", ISO.format(effective.plusHours(12)));
        h.addProperty("EndEpochDate", effective.plusHours(12).toEpochSecond());
        h.addProperty("MobileLink", link(true, "extended-weather-forecast", c, "", metric));
        h.addProperty("Link", link(false, "extended-weather-forecast", c, "", metric));
        JsonObject o = new JsonObject();
        o.add("Headline", h);
        o.add("DailyForecasts", days);
        return o;
    }

    private static JsonObject half(JsonObject s) {
        int p = (int) num(s, "Precip"), icon = (int) num(s, "Icon");
        double rain = num(s, "Rain"), snow = num(s, "Snow");
        boolean thunder = icon == 15 || icon == 16 || icon == 17 || icon == 41 || icon == 42;
        double hRain = rain > 0 ? Math.min(12, round1(1 + rain / 1.5)) : 0, hSnow = snow > 0 ? Math.min(12, round1(1 + snow)) : 0;
        JsonObject o = new JsonObject();
        o.addProperty("Icon", icon);
        o.add("IconPhrase", s.get("Phrase"));
        o.add("ShortPhrase", s.get("Phrase"));
        o.addProperty("LongPhrase", str(s, "Phrase") + "; " + p + "% chance of precipitation");
        o.addProperty("PrecipitationProbability", p);
        o.addProperty("ThunderstormProbability", thunder ? p * 3 / 5 : 0);
        o.addProperty("RainProbability", rain > 0 ? p : 0);
        o.addProperty("SnowProbability", snow > 0 ? p : 0);
        o.addProperty("IceProbability", 0);
        JsonObject w = new JsonObject();
        w.add("Speed", unit(num(s, "Wind"), "km/h", 7));
        w.add("Direction", direction((int) num(s, "Dir")));
        o.add("Wind", w);
        JsonObject g = new JsonObject();
        g.add("Speed", unit(num(s, "Gust"), "km/h", 7));
        g.add("Direction", direction((int) num(s, "Dir")));
        o.add("WindGust", g);
        o.add("TotalLiquid", unit(round1(rain + snow), "mm", 3));
        o.add("Rain", unit(rain, "mm", 3));
        o.add("Snow", unit(snow, "cm", 4));
        o.add("Ice", unit(0.0, "mm", 3));
        o.addProperty("HoursOfPrecipitation", Math.min(12, round1(hRain + hSnow)));
        o.addProperty("HoursOfRain", hRain);
        o.addProperty("HoursOfSnow", hSnow);
        o.addProperty("HoursOfIce", 0.0);
        o.add("CloudCover", s.get("Cloud"));
        return o;
    }

    private JsonArray hourly(JsonObject c, boolean metric) {
        ZonedDateTime now = ZonedDateTime.now(zone(c));
        ZonedDateTime start = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
        JsonArray seeds = c.getAsJsonArray("Forecast");
        JsonArray out = new JsonArray();
        for (int h = 0; h < 12; h++) {
            ZonedDateTime t = start.plusHours(h);
            int dayIndex = (int) ChronoUnit.DAYS.between(now.toLocalDate(), t.toLocalDate());
            JsonObject seed = seeds.get(dayIndex).getAsJsonObject();
            boolean day = isDay(c, t);
            JsonObject s = seed.getAsJsonObject(day ? "Day" : "Night");
            double min = num(seed, "Min"), max = num(seed, "Max"), hour = t.getHour();
            // Coolest at 06:00, warmest at 15:00.
            double frac = hour >= 6 && hour <= 15 ? (1 - Math.cos(Math.PI * (hour - 6) / 9)) / 2
                    : (1 + Math.cos(Math.PI * ((hour < 6 ? hour + 24 : hour) - 15) / 15)) / 2;
            JsonObject o = new JsonObject();
            o.addProperty("DateTime", ISO.format(t));
            o.addProperty("EpochDateTime", t.toEpochSecond());
            o.add("WeatherIcon", s.get("Icon"));
            o.add("IconPhrase", s.get("Phrase"));
            o.addProperty("HasPrecipitation", num(s, "Rain") + num(s, "Snow") > 0 && num(s, "Precip") >= 50);
            o.addProperty("IsDaylight", day);
            o.add("Temperature", degrees(min + (max - min) * frac, metric));
            o.add("PrecipitationProbability", s.get("Precip"));
            String params = "day=" + (dayIndex + 1) + "&hbhhour=" + t.getHour();
            o.addProperty("MobileLink", link(true, "hourly-weather-forecast", c, params, metric));
            o.addProperty("Link", link(false, "hourly-weather-forecast", c, params, metric));
            out.add(o);
        }
        return out;
    }

    // ---- Alerts ----

    private JsonArray alerts(JsonObject c) {
        ZonedDateTime hour = ZonedDateTime.now(zone(c)).truncatedTo(ChronoUnit.HOURS);
        JsonArray out = new JsonArray();
        JsonArray seeds = c.getAsJsonArray("Alerts");
        for (int i = 0; seeds != null && i < seeds.size(); i++) {
            JsonObject s = seeds.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("CountryCode", c.getAsJsonObject("Country").get("ID"));
            for (String f : new String[]{"AlertID", "Description", "Category", "Priority", "Type", "TypeID",
                    "Class", "Level", "Source", "SourceId", "Disclaimer"}) {
                o.add(f, s.get(f) == null ? JsonNull.INSTANCE : s.get(f).deepCopy());
            }
            o.addProperty("DateTime", ISO.format(hour.minusHours((long) num(s, "HoursAgo"))));
            String params = "alertId=" + s.get("AlertID").getAsString();
            o.addProperty("MobileLink", link(true, "weather-warnings", c, params, false));
            o.addProperty("Link", link(false, "weather-warnings", c, params, false));
            out.add(o);
        }
        return out;
    }

    // ---- Helpers ----

    private static ZoneId zone(JsonObject c) {
        return ZoneId.of(str(c, "TimeZone"));
    }

    private static boolean isDay(JsonObject c, ZonedDateTime t) {
        LocalTime time = t.toLocalTime();
        return !time.isBefore(LocalTime.parse(str(c, "Sunrise"))) && time.isBefore(LocalTime.parse(str(c, "Sunset")));
    }

    private static String link(boolean mobile, String kind, JsonObject c, String params, boolean metric) {
        String q = metric ? (params.isEmpty() ? "unit=c" : params + "&unit=c") : params;
        return LINK_BASE + (mobile ? "m/" : "") + kind + "/" + str(c, "Key") + (q.isEmpty() ? "" : "?" + q);
    }

    private static void addTime(JsonObject o, String name, ZonedDateTime t) {
        o.addProperty(name, ISO.format(t));
        o.addProperty("Epoch" + name, t.toEpochSecond());
    }

    private static JsonObject unit(Number value, String unit, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("Value", value);
        o.addProperty("Unit", unit);
        o.addProperty("UnitType", type);
        return o;
    }

    private static JsonObject both(Number metric, String mUnit, int mType, Number imperial, String iUnit, int iType) {
        JsonObject o = new JsonObject();
        o.add("Metric", unit(metric, mUnit, mType));
        o.add("Imperial", unit(imperial, iUnit, iType));
        return o;
    }

    private static JsonObject temp(double c) {
        return both(round1(c), "C", 17, Math.round(c * 9 / 5 + 32), "F", 18);
    }

    private static JsonObject speed(double kmh) {
        return both(round1(kmh), "km/h", 7, round1(kmh / 1.609344), "mi/h", 9);
    }

    private static JsonObject precip(double mm) {
        return both(round1(mm), "mm", 3, Math.round(mm / 0.254) / 100.0, "in", 1);
    }

    private static JsonObject range(double min, double max) {
        JsonObject o = new JsonObject();
        o.add("Minimum", temp(min));
        o.add("Maximum", temp(max));
        return o;
    }

    /** A temperature in Celsius, or in Fahrenheit when metric=true was not asked for. */
    private static JsonObject degrees(double c, boolean metric) {
        return metric ? unit(round1(c), "C", 17) : unit(round1(c * 9 / 5 + 32), "F", 18);
    }

    private static JsonObject minMax(double min, double max, boolean metric) {
        JsonObject o = new JsonObject();
        o.add("Minimum", degrees(min, metric));
        o.add("Maximum", degrees(max, metric));
        return o;
    }

    private static JsonObject direction(int degrees) {
        String name = COMPASS[(int) Math.round(degrees / 22.5) % 16];
        JsonObject o = new JsonObject();
        o.addProperty("Degrees", degrees);
        o.addProperty("Localized", name);
        o.addProperty("English", name);
        return o;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double num(JsonObject o, String name) {
        return o.get(name).getAsDouble();
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }
}
