// Part of the local replacement servers (see LocalServers): replaces the place search servers,
// each answering from places.json in its caller's reply format: autocomplete and POI search
// (openapi/Route), the geocoding search of AMapFatosSearchUtil, the reverse geocoding of
// AMapGoogleSearchUtil, fatosPoiN.php (AMapNaverSearchUtil, KATEC coordinates), the Nostra search
// and categories (AMapNostraSearchUtil), the Onemap search and token (AMapOnemapUtil) and the Cile
// stops and logistics route (AMapCileSearchUtil).
package biz.garvoza.stubs.server;

import biz.garvoza.openapi.common.GeoPoint;
import biz.garvoza.openapi.common.GeoTrans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers each search path from places.json in the reply shape its caller reads; the only state
 * shared between calls is the set of OneMap tokens that onemapToken issues and onemapRoute checks.
 * Unlike Google's Geocoding API, googleGeocode needs no API key and never reports ZERO_RESULTS. It
 * always returns status OK with exactly one result: the nearest listed place, however far away,
 * holding only formatted_address and geometry.location.
 */
final class SearchReplies {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final Set<String> ONEMAP_TOKENS = ConcurrentHashMap.newKeySet();

    private SearchReplies() {
    }

    private static LocalServers.Reply json(Object o) {
        return LocalServers.Reply.json(GSON.toJson(o));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String categoryName(Places.Place p, boolean korean) {
        Places.Category c = Places.category(p.cat);
        return c == null ? "" : korean ? c.local : c.name;
    }

    // ---- openapi/Route: JSON keys a/b/c as its Gson classes read them

    static LocalServers.Reply autoComplete(LocalServers.Request r) {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Places.Place p : Places.search(r.get("searchKeyword"))) {
            if (entries.size() < 10) {
                entries.add(map("a", p.name, "b", p.lon + "," + p.lat, "c", ""));
            }
        }
        return json(map("a", map("a", 0, "b", entries.size(), "c", entries)));
    }

    static LocalServers.Reply poiSearch(LocalServers.Request r) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Places.Place p : Places.search(r.get("searchKeyword"))) {
            String lon = Double.toString(p.lon);
            String lat = Double.toString(p.lat);
            items.add(map("id", p.id, "name", p.name, "telNo", p.tel, "upperBizName", categoryName(p, true),
                    "upperAddrName", p.addr[0], "middleAddrName", p.addr[1], "lowerAddrName", p.addr[2],
                    "detailAddrName", p.addr[3], "noorLat", lat, "noorLon", lon, "frontLat", lat, "frontLon", lon));
        }
        return json(map("a", map("a", Integer.toString(items.size()), "b", map("a", items))));
    }

    // ---- geocoding

    /** Reverse geocoding (cy, cx) or a place search (query, location "lat,lon", radius m). */
    static LocalServers.Reply fatosGeocoding(LocalServers.Request r) {
        boolean korean = r.get("lang", r.get("language", "ko")).startsWith("ko");
        List<Map<String, Object>> items = new ArrayList<>();
        if (r.params.containsKey("query")) {
            List<Places.Place> found = Places.search(r.get("query"));
            String location = r.get("location", "");
            if (!location.isEmpty()) {
                String[] ll = location.split(",");
                double lat = Double.parseDouble(ll[0].trim());
                double lon = Double.parseDouble(ll[1].trim());
                double radius = Double.parseDouble(r.get("radius", "5000"));
                found.removeIf(p -> Places.distance(lon, lat, p.lon, p.lat) > radius);
                Places.sortByDistance(found, lon, lat);
            }
            for (Places.Place p : found) {
                items.add(map("addr1", p.address(korean), "name", korean ? p.name : p.nameEn, "x", p.lon, "y", p.lat));
            }
        } else {
            double lon = r.number("cx");
            double lat = r.number("cy");
            Places.Place p = Places.nearest(lon, lat);
            items.add(map("addr1", p.address(korean), "name", korean ? p.name : p.nameEn, "x", p.lon, "y", p.lat,
                    "distance", Math.round(Places.distance(lon, lat, p.lon, p.lat))));
        }
        return json(map("items", items));
    }

    /** latlng "lat,lon": the nearest place's address. */
    static LocalServers.Reply googleGeocode(LocalServers.Request r) {
        String[] ll = r.get("latlng").split(",");
        double lat = Double.parseDouble(ll[0].trim());
        double lon = Double.parseDouble(ll[1].trim());
        Places.Place p = Places.nearest(lon, lat);
        boolean korean = r.get("language", "ko").startsWith("ko");
        return json(map("status", "OK", "results", Collections.singletonList(map(
                "formatted_address", p.address(korean),
                "geometry", map("location", map("lat", p.lat, "lng", p.lon))))));
    }

    // ---- provider searches of newanavi/manager

    /** fatosPoiN.php: query, display, start (1-based); mapx/mapy in KATEC metres. */
    static LocalServers.Reply naver(LocalServers.Request r) {
        String query = r.get("query");
        List<Places.Place> found = Places.search(query);
        int start = Math.max(1, r.integer("start", 1));
        int display = Math.max(1, r.integer("display", 10));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = start - 1; i < found.size() && items.size() < display; i++) {
            Places.Place p = found.get(i);
            GeoPoint katec = GeoTrans.convert(GeoTrans.GEO, GeoTrans.KATEC, new GeoPoint(p.lon, p.lat));
            items.add(map("title", bold(p.name, query), "category", categoryName(p, true), "telephone", p.tel,
                    "address", p.address(true), "mapx", Long.toString(Math.round(katec.getX())),
                    "mapy", Long.toString(Math.round(katec.getY()))));
        }
        Map<String, Object> m = map("total", Integer.toString(found.size()), "start", start, "display", items.size(),
                "items", items);
        if (found.isEmpty()) {
            m.put("error_message", "no place matches " + query);
        }
        return json(m);
    }

    /** The name with the query's first occurrence in <b> tags. */
    private static String bold(String name, String query) {
        int i = name.toLowerCase(Locale.ROOT).indexOf(query.trim().toLowerCase(Locale.ROOT));
        if (i < 0 || query.trim().isEmpty()) {
            return name;
        }
        int end = i + query.trim().length();
        return name.substring(0, i) + "<b>" + name.substring(i, end) + "</b>" + name.substring(end);
    }

    /** keyword, lon, lat, optional catCode; dist in km from lon/lat; errorMessage null. */
    static LocalServers.Reply nostra(LocalServers.Request r) {
        String keyword = r.get("keyword", "");
        String cat = r.get("catCode", "");
        double lon = r.number("lon");
        double lat = r.number("lat");
        List<Map<String, Object>> results = new ArrayList<>();
        for (Places.Place p : Places.PLACES) {
            boolean inCategory = cat.isEmpty() || cat.equals(p.cat);
            boolean named = keyword.trim().isEmpty() ? !cat.isEmpty() : Places.matches(p, keyword);
            if (inCategory && named) {
                String latLon = p.lat + "," + p.lon;
                results.add(map("Name_E", p.nameEn, "AdminLevel1_E", p.addrEn[0], "AdminLevel2_E", p.addrEn[1],
                        "AdminLevel3_E", p.addrEn[2], "AdminLevel4_E", p.addrEn[3], "LatLon", latLon,
                        "LatLon_Route1", latLon, "dist", Math.round(Places.distance(lon, lat, p.lon, p.lat)) / 1000.0));
            }
        }
        return json(map("errorMessage", null, "results", results));
    }

    static LocalServers.Reply nostraCategories(LocalServers.Request r) {
        List<Map<String, Object>> cats = new ArrayList<>();
        for (Places.Category c : Places.CATEGORIES) {
            cats.add(map("nId", c.id, "defName", c.name, "locName", c.local));
        }
        return json(cats);
    }

    /** searchVal, pageNum; ten results a page. */
    static LocalServers.Reply onemapSearch(LocalServers.Request r) {
        List<Places.Place> found = Places.search(r.get("searchVal"));
        int page = Math.max(1, r.integer("pageNum", 1));
        List<Map<String, Object>> results = new ArrayList<>();
        for (int i = (page - 1) * 10; i < found.size() && results.size() < 10; i++) {
            Places.Place p = found.get(i);
            results.add(map("SEARCHVAL", p.nameEn, "ADDRESS", p.address(false),
                    "LATITUDE", Double.toString(p.lat), "LONGTITUDE", Double.toString(p.lon), "LONGITUDE", Double.toString(p.lon)));
        }
        return json(map("found", found.size(), "totalNumPages", (found.size() + 9) / 10, "pageNum", page,
                "results", results));
    }

    /** email and password (multipart) get a fresh token that the Onemap route accepts. */
    static LocalServers.Reply onemapToken(LocalServers.Request r) {
        if (r.get("email", "").isEmpty() || r.get("password", "").isEmpty()) {
            return json(map("error", "email and password are required"));
        }
        String token = Long.toHexString(new SecureRandom().nextLong()) + Long.toHexString(System.nanoTime());
        ONEMAP_TOKENS.add(token);
        return json(map("access_token", token, "expiry_timestamp", Long.toString(System.currentTimeMillis() / 1000 + 3 * 86400)));
    }

    static boolean isOnemapToken(String token) {
        return ONEMAP_TOKENS.contains(token);
    }

    /** The bus stops (category 09) in file order, as rows [device, seq, name, address, lat, lon]. */
    static LocalServers.Reply cileStops(LocalServers.Request r) {
        String device = r.get("device_no", "");
        List<List<Object>> rows = new ArrayList<>();
        if (!device.isEmpty()) {
            for (Places.Place p : busStops()) {
                List<Object> row = new ArrayList<>();
                Collections.addAll(row, device, rows.size() + 1, p.name, p.address(true), p.lat, p.lon);
                rows.add(row);
            }
        }
        return json(rows);
    }

    /** The logistics route along the bus stops: start, via1.., end. */
    static LocalServers.Reply cileRoute(LocalServers.Request r) {
        List<Places.Place> stops = busStops();
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < stops.size(); i++) {
            Places.Place p = stops.get(i);
            String key = i == 0 ? "start" : i == stops.size() - 1 ? "end" : "via" + i;
            m.put(key, map("lat", p.lat, "lon", p.lon, "addr", p.name));
        }
        return json(m);
    }

    private static List<Places.Place> busStops() {
        List<Places.Place> stops = new ArrayList<>();
        for (Places.Place p : Places.PLACES) {
            if ("09".equals(p.cat)) {
                stops.add(p);
            }
        }
        return stops;
    }
}
