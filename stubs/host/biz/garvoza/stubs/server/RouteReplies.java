// Part of the local replacement servers (see LocalServers): replaces the route servers. Every
// route URL openapi/Route builds (fatosRpT.php, fatosRpTL.php, fatosRp.php, fatosRpG.php, the
// Tmap routes/navi|pedestrian|bicycle and the Naver findCarRoute.nhn) and the Onemap route answer
// with a route from the request's start through its via points to its goal: a simple polyline of
// straight segments with two turn points on each leg longer than 200 m.
//
// Body (UTF-8 JSON; the engine stand-in's nativeSetRoute reads it):
// {
//   "format": "garvoza-route-1",
//   "service": "fatosRpT",                 // the path answered, without ".php"
//   "option": 0,                           // the request's searchOption (0 when absent)
//   "length": 5230, "time": 471,           // metres, seconds (sums of the links')
//   "start": {"x": lon, "y": lat, "name": "..."},
//   "goal":  {"x": lon, "y": lat, "name": "..."},
//   "vias":  [{"x": lon, "y": lat, "name": "..."}],
//   "points": [[lon, lat], ...],           // the polyline, start first, goal last
//   "links": [                             // one per guidance point, in driving order
//     {"type": 2, "x": lon, "y": lat,      // the guidance point (SERVICE_LINK.wpGP)
//      "length": 812, "time": 73,          // metres and seconds from the previous guidance point
//      "angle": 270,                       // heading after the point, degrees from north
//      "point": 3,                         // index of the guidance point in "points"
//      "text": "...", "road": "..."}       // guidance text, name of the road to take
//   ]
// }
// Link types: 2 left, 3 right, 4 U-turn, 101.. via point (101 the first), 50 goal.
// Speeds: 40 km/h by car, 15 km/h by bicycle, 4 km/h on foot.
package biz.garvoza.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RouteReplies {
    static final int LEFT = 2;
    static final int RIGHT = 3;
    static final int UTURN = 4;
    static final int GOAL = 50;
    static final int VIA = 101;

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

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("x", x);
            m.put("y", y);
            m.put("name", name);
            return m;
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
        Map<String, Object> route = build(service, stops, speed / 3.6, korean);
        route.put("option", r.integer("searchOption", 0));
        return LocalServers.Reply.json(SearchReplies.GSON.toJson(route));
    }

    /** Onemap: start and end are "lon,lat" as the app sends them; only issued tokens pass. */
    static LocalServers.Reply onemapRoute(LocalServers.Request r) {
        Map<String, Object> m;
        if (!SearchReplies.isOnemapToken(r.get("token", ""))) {
            m = new LinkedHashMap<>();
            m.put("error", "Invalid token");
        } else {
            List<Point> stops = new ArrayList<>();
            stops.add(latLon(r.get("start"), "", true));
            stops.add(latLon(r.get("end"), "", true));
            m = new LinkedHashMap<>();
            m.put("status_message", "Found route between points");
            m.putAll(build("onemap", stops, 40 / 3.6, false));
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

    static Map<String, Object> build(String service, List<Point> stops, double metresPerSecond, boolean korean) {
        // The polyline, and for each point the stop it is (-1 for a turn point).
        List<double[]> pts = new ArrayList<>();
        List<Integer> stopAt = new ArrayList<>();
        pts.add(new double[] {stops.get(0).x, stops.get(0).y});
        stopAt.add(0);
        for (int i = 1; i < stops.size(); i++) {
            Point a = stops.get(i - 1);
            Point b = stops.get(i);
            if (Places.distance(a.x, a.y, b.x, b.y) > 200) {
                // A dog-leg: a third and two thirds of the way, set off sideways by a quarter of
                // the leg, so each leg turns off and back on.
                double cos = Math.cos(Math.toRadians((a.y + b.y) / 2));
                double dx = (b.x - a.x) * cos;
                double dy = b.y - a.y;
                double ox = -dy * 0.25 / cos;
                double oy = dx * 0.25;
                pts.add(new double[] {a.x + (b.x - a.x) / 3 + ox, a.y + dy / 3 + oy});
                stopAt.add(-1);
                pts.add(new double[] {a.x + (b.x - a.x) * 2 / 3 + ox, a.y + dy * 2 / 3 + oy});
                stopAt.add(-1);
            }
            pts.add(new double[] {b.x, b.y});
            stopAt.add(i);
        }

        List<Map<String, Object>> links = new ArrayList<>();
        double along = 0;
        int lastLength = 0;
        int lastTime = 0;
        for (int i = 1; i < pts.size(); i++) {
            double[] p = pts.get(i);
            along += Places.distance(pts.get(i - 1)[0], pts.get(i - 1)[1], p[0], p[1]);
            int stop = stopAt.get(i);
            double in = Places.heading(pts.get(i - 1)[0], pts.get(i - 1)[1], p[0], p[1]);
            double out = i + 1 < pts.size() ? Places.heading(p[0], p[1], pts.get(i + 1)[0], pts.get(i + 1)[1]) : in;
            int type;
            if (stop == stops.size() - 1) {
                type = GOAL;
            } else if (stop > 0) {
                type = VIA + stop - 1;
            } else {
                double turn = (out - in + 540) % 360 - 180;
                if (Math.abs(turn) < 20) {
                    continue;
                }
                type = Math.abs(turn) > 150 ? UTURN : turn > 0 ? RIGHT : LEFT;
            }
            int length = (int) Math.round(along);
            int time = (int) Math.round(along / metresPerSecond);
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("type", type);
            link.put("x", p[0]);
            link.put("y", p[1]);
            link.put("length", length - lastLength);
            link.put("time", time - lastTime);
            link.put("angle", (int) Math.round(out) % 360);
            link.put("point", i);
            // The road taken is named after the place nearest to the next stretch's middle.
            double[] next = i + 1 < pts.size() ? pts.get(i + 1) : p;
            Places.Place near = Places.nearest((p[0] + next[0]) / 2, (p[1] + next[1]) / 2);
            String road = korean ? near.name + " 앞길" : near.nameEn + " Road";
            String target = type == GOAL ? stops.get(stops.size() - 1).name : type >= VIA ? stops.get(stop).name : "";
            link.put("text", text(type, korean, target.isEmpty() ? road : target));
            link.put("road", road);
            links.add(link);
            lastLength = length;
            lastTime = time;
        }

        List<double[]> points = new ArrayList<>(pts);
        List<Map<String, Object>> vias = new ArrayList<>();
        for (Point v : stops.subList(1, stops.size() - 1)) {
            vias.add(v.json());
        }
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("format", "garvoza-route-1");
        route.put("service", service);
        route.put("length", lastLength);
        route.put("time", lastTime);
        route.put("start", stops.get(0).json());
        route.put("goal", stops.get(stops.size() - 1).json());
        route.put("vias", vias);
        route.put("points", points);
        route.put("links", links);
        return route;
    }

    private static String text(int type, boolean korean, String name) {
        if (type == GOAL) {
            return korean ? name + " 목적지 도착" : "Arrive at " + name;
        }
        if (type >= VIA) {
            return korean ? name + " 경유지 도착" : "Pass via " + name;
        }
        String turn = type == LEFT ? (korean ? "좌회전" : "Turn left") : type == RIGHT ? (korean ? "우회전" : "Turn right")
                : (korean ? "유턴" : "Make a U-turn");
        return korean ? turn + " " + name + " 방면" : turn + " toward " + name;
    }
}
