// Route geometry shared by the stand-ins (engine stand-in and local route server): distances,
// headings and the route body both exchange, "garvoza-route-1" (UTF-8 JSON):
// {
//   "format": "garvoza-route-1",
//   "length": 5230, "time": 471,           // metres, seconds (sums of the links')
//   "start": {"x": lon, "y": lat, "name": "..."},
//   "goal":  {"x": lon, "y": lat, "name": "..."},
//   "vias":  [{"x": lon, "y": lat, "name": "..."}],
//   "points": [[lon, lat], ...],           // the polyline, start first, goal last
//   "links": [                             // one per guidance point, in driving order
//     {"type": 2, "x": lon, "y": lat,      // the guidance point
//      "length": 812, "time": 73,          // metres and seconds from the previous guidance point
//      "angle": 270,                       // heading after the point, degrees from north
//      "point": 3,                         // index of the guidance point in "points"
//      "text": "...", "road": "..."}       // guidance text, name of the road taken after it
//   ]
// }
// Link types: 2 left, 3 right, 4 U-turn, 101.. via point (101 the first), 50 goal. The server adds
// "service" and "option"; readers ignore fields they don't know.
package biz.garvoza.stubs.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class RouteGeometry {
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int UTURN = 4;
    public static final int GOAL = 50;
    public static final int VIA = 101;
    public static final String FORMAT = "garvoza-route-1";

    /** Names the road that passes a point (lon, lat). */
    public interface RoadNamer {
        String road(double lon, double lat);
    }

    private RouteGeometry() {
    }

    /** Great-circle distance in metres. */
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial heading from the first point to the second, degrees clockwise from north. */
    public static double heading(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * The route through the stops (lon, lat, with names; start first, goal last): a straight line
     * per leg, and on each leg longer than 200 m a dog-leg (a third and two thirds of the way, set
     * off sideways by a quarter of the leg) so that it turns off and back on.
     */
    public static JsonObject build(double[] lons, double[] lats, String[] names, double metresPerSecond,
                                   boolean korean, RoadNamer namer) {
        int stops = lons.length;
        List<double[]> pts = new ArrayList<>();
        List<Integer> stopAt = new ArrayList<>();
        pts.add(new double[] {lons[0], lats[0]});
        stopAt.add(0);
        for (int i = 1; i < stops; i++) {
            double ax = lons[i - 1], ay = lats[i - 1], bx = lons[i], by = lats[i];
            if (distance(ax, ay, bx, by) > 200) {
                double cos = Math.cos(Math.toRadians((ay + by) / 2));
                double dx = (bx - ax) * cos;
                double dy = by - ay;
                double ox = -dy * 0.25 / cos;
                double oy = dx * 0.25;
                pts.add(new double[] {ax + (bx - ax) / 3 + ox, ay + dy / 3 + oy});
                stopAt.add(-1);
                pts.add(new double[] {ax + (bx - ax) * 2 / 3 + ox, ay + dy * 2 / 3 + oy});
                stopAt.add(-1);
            }
            pts.add(new double[] {bx, by});
            stopAt.add(i);
        }

        JsonArray links = new JsonArray();
        double along = 0;
        int lastLength = 0;
        int lastTime = 0;
        for (int i = 1; i < pts.size(); i++) {
            double[] p = pts.get(i);
            double[] prev = pts.get(i - 1);
            along += distance(prev[0], prev[1], p[0], p[1]);
            int stop = stopAt.get(i);
            double in = heading(prev[0], prev[1], p[0], p[1]);
            double[] next = i + 1 < pts.size() ? pts.get(i + 1) : p;
            double out = next == p ? in : heading(p[0], p[1], next[0], next[1]);
            int type;
            if (stop == stops - 1) {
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
            String road = namer.road((p[0] + next[0]) / 2, (p[1] + next[1]) / 2);
            String target = stop > 0 ? names[stop] : "";
            JsonObject link = new JsonObject();
            link.addProperty("type", type);
            link.addProperty("x", p[0]);
            link.addProperty("y", p[1]);
            link.addProperty("length", length - lastLength);
            link.addProperty("time", time - lastTime);
            link.addProperty("angle", (int) Math.round(out) % 360);
            link.addProperty("point", i);
            link.addProperty("text", text(type, korean, target == null || target.isEmpty() ? road : target));
            link.addProperty("road", road);
            links.add(link);
            lastLength = length;
            lastTime = time;
        }

        JsonObject route = new JsonObject();
        route.addProperty("format", FORMAT);
        route.addProperty("length", lastLength);
        route.addProperty("time", lastTime);
        route.add("start", stop(lons[0], lats[0], names[0]));
        route.add("goal", stop(lons[stops - 1], lats[stops - 1], names[stops - 1]));
        JsonArray vias = new JsonArray();
        for (int i = 1; i < stops - 1; i++) {
            vias.add(stop(lons[i], lats[i], names[i]));
        }
        route.add("vias", vias);
        JsonArray points = new JsonArray();
        for (double[] p : pts) {
            JsonArray xy = new JsonArray();
            xy.add(p[0]);
            xy.add(p[1]);
            points.add(xy);
        }
        route.add("points", points);
        route.add("links", links);
        return route;
    }

    private static JsonObject stop(double x, double y, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("name", name == null ? "" : name);
        return o;
    }

    /** The guidance text of a link, toward the name. */
    public static String text(int type, boolean korean, String name) {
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
