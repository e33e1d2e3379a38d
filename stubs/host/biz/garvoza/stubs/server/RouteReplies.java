// Part of the local replacement servers (see LocalServers): replaces the route servers. Every
// route URL openapi/Route builds (fatosRpT.php, fatosRpTL.php, fatosRp.php, fatosRpG.php, the
// Tmap routes/navi|pedestrian|bicycle and the Naver findCarRoute.nhn) and the Onemap route answer
// with a route from the request's start through its via points to its goal: a simple polyline of
// straight segments with two turn points on each leg longer than 200 m.
//
// Body (UTF-8 JSON; the engine stand-in's nativeSetRoute reads it): RouteGeometry's "garvoza-route-1"
// route, with "service" (the path answered, without ".php") after "format", and "option" (the
// request's searchOption, 0 when absent) last.
// Speeds: 40 km/h by car, 15 km/h by bicycle, 4 km/h on foot.
package biz.garvoza.stubs.server;

import biz.garvoza.stubs.route.RouteGeometry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RouteReplies {
    static final class Point {
        final double x;
        final double y;
        final String name;

        Point(double x, double y, String name) {
            if (!(x >= -180 && x <= 180 && y >= -90 && y <= 90)) {
                throw new IllegalArgumentException("not a WGS84 point: " + x + "," + y);
            }
            this.x = x;
            this.y = y;
            this.name = name == null ? "" : name;
        }
    }

    private RouteReplies() {
    }

    static LocalServers.Reply route(LocalServers.Request r) {
        String service = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".php", "");
        List<Point> stops = new ArrayList<>();
        switch (r.path) {
            case "/fatosRpG.php":
                stops.add(latLon(r.get("origin"), "", false));
                for (String w : r.get("waypoints", "").split("\\|")) {
                    if (!w.isEmpty()) {
                        stops.add(latLon(w, "", false));
                    }
                }
                stops.add(latLon(r.get("destination"), "", false));
                break;
            case "/spirra/findCarRoute.nhn":
                stops.add(latLon(r.get("start"), null, true));
                Point via = viaOrNull(r.get("via", ""), stops.get(0));
                if (via != null) {
                    stops.add(via);
                }
                stops.add(latLon(r.get("destination"), null, true));
                break;
            default:
                Point start = new Point(r.number("startX"), r.number("startY"), r.get("startName", ""));
                stops.add(start);
                if (r.params.containsKey("sviaX") && r.params.containsKey("sviaY")) {
                    Point v = viaOrNull(r.get("sviaX") + "," + r.get("sviaY"), start);
                    if (v != null) {
                        stops.add(v);
                    }
                }
                for (String pass : r.get("passList", "").split("_")) {
                    if (!pass.isEmpty()) {
                        stops.add(latLon(pass, "", true));
                    }
                }
                stops.add(new Point(r.number("endX"), r.number("endY"), r.get("endName", "")));
        }
        double speed = r.path.endsWith("pedestrian") ? 4 : r.path.endsWith("bicycle") ? 15 : 40;
        boolean korean = r.params.containsKey("lang") ? "0".equals(r.get("lang").trim()) : r.get("language", "ko").startsWith("ko");
        JsonObject route = build(new JsonObject(), service, stops, speed / 3.6, korean);
        route.addProperty("option", r.integer("searchOption", 0));
        return LocalServers.Reply.json(SearchReplies.GSON.toJson(route));
    }

    /** Onemap: start and end are "lon,lat" as the app sends them; only issued tokens pass. */
    static LocalServers.Reply onemapRoute(LocalServers.Request r) {
        JsonObject m = new JsonObject();
        if (!SearchReplies.isOnemapToken(r.get("token", ""))) {
            m.addProperty("error", "Invalid token");
        } else {
            List<Point> stops = new ArrayList<>();
            stops.add(latLon(r.get("start"), "", true));
            stops.add(latLon(r.get("end"), "", true));
            m.addProperty("status_message", "Found route between points");
            build(m, "onemap", stops, 40 / 3.6, false);
        }
        return LocalServers.Reply.json(SearchReplies.GSON.toJson(m));
    }

    /** "a,b[,name]": lon first when lonFirst, else lat first. */
    private static Point latLon(String s, String name, boolean lonFirst) {
        String[] p = s.split(",");
        if (p.length < 2) {
            throw new IllegalArgumentException("not a point: " + s);
        }
        double a = Double.parseDouble(p[0].trim());
        double b = Double.parseDouble(p[1].trim());
        String n = name != null ? name : p.length > 2 ? p[2] : "";
        return lonFirst ? new Point(a, b, n) : new Point(b, a, n);
    }

    /** The via point "lon,lat[,name]", or null when unset (out of range) or equal to the start. */
    private static Point viaOrNull(String s, Point start) {
        String[] p = s.split(",");
        if (p.length < 2) {
            return null;
        }
        double x = Double.parseDouble(p[0].trim());
        double y = Double.parseDouble(p[1].trim());
        if (x < -180 || x > 180 || y < -90 || y > 90 || Places.distance(x, y, start.x, start.y) < 1) {
            return null;
        }
        return new Point(x, y, p.length > 2 ? p[2] : "");
    }

    /** Adds the route through the stops to the object, "service" after "format"; returns it. */
    static JsonObject build(JsonObject route, String service, List<Point> stops, double metresPerSecond, boolean korean) {
        int n = stops.size();
        double[] lons = new double[n];
        double[] lats = new double[n];
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            lons[i] = stops.get(i).x;
            lats[i] = stops.get(i).y;
            names[i] = stops.get(i).name;
        }
        // The road taken is named after the place nearest to the next stretch's middle.
        JsonObject geometry = RouteGeometry.build(lons, lats, names, metresPerSecond, korean,
                (x, y) -> korean ? Places.nearest(x, y).name + " 앞길" : Places.nearest(x, y).nameEn + " Road");
        route.add("format", geometry.remove("format"));
        route.addProperty("service", service);
        for (Map.Entry<String, JsonElement> e : geometry.entrySet()) {
            route.add(e.getKey(), e.getValue());
        }
        return route;
    }
}
