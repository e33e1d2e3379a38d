// Stand-in for libnavi.so: a route as the engine holds it, read from a route body in the
// "garvoza-route-1" format (see biz.garvoza.stubs.route.RouteGeometry): the local route server's
// reply, or the off-line router's own. It fills the app's RouteData and answers where a distance
// along the route lies and how far a point is from it.
package biz.garvoza.stubs.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import biz.garvoza.navi.rgdata.KS_LINK;
import biz.garvoza.navi.rgdata.LINK;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.SERVICE_LINK_INFO;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.navi.rgdata.VOICE_NODE_DIST_CONFIG;
import biz.garvoza.navi.rgdata.VOICE_NODE_INFO;
import biz.garvoza.stubs.route.RouteGeometry;

final class RouteModel {
    /** Bands (metres before the guidance point, far end first) in which a voice text is spoken. */
    static final int[][] VOICE_BANDS = {{700, 500}, {300, 150}, {50, 0}};

    static final class Link {
        int type;
        double x;
        double y;
        int length;
        int time;
        int angle;
        int point;
        String text;
        String road;
        /** Route metres from the start to this guidance point. */
        int at;
        /** The voice texts, one per band of VOICE_BANDS (null where the link is too short). */
        final String[] voice = new String[VOICE_BANDS.length];
    }

    final double[] lon;
    final double[] lat;
    /** Route metres at each point of the polyline. */
    final double[] along;
    final Link[] links;
    final int length;
    final int time;
    final double[][] vias;

    /** Reads a route body; throws on anything that isn't one. */
    RouteModel(byte[] body, int len) {
        JsonObject r = JsonParser.parseString(new String(body, 0, Math.min(len, body.length), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonArray points = r.getAsJsonArray("points");
        JsonArray ls = r.getAsJsonArray("links");
        if (points.size() < 2 || ls.size() < 1) {
            throw new IllegalArgumentException("no route");
        }
        length = r.get("length").getAsInt();
        time = r.get("time").getAsInt();
        lon = new double[points.size()];
        lat = new double[points.size()];
        along = new double[points.size()];
        for (int i = 0; i < lon.length; i++) {
            JsonArray p = points.get(i).getAsJsonArray();
            lon[i] = p.get(0).getAsDouble();
            lat[i] = p.get(1).getAsDouble();
            if (i > 0) {
                along[i] = along[i - 1] + RouteGeometry.distance(lon[i - 1], lat[i - 1], lon[i], lat[i]);
            }
        }
        // The body's lengths are the truth; the polyline is scaled onto them.
        double k = along[along.length - 1] > 0 ? length / along[along.length - 1] : 0;
        for (int i = 0; i < along.length; i++) {
            along[i] *= k;
        }
        links = new Link[ls.size()];
        int at = 0;
        boolean korean = false;
        for (int i = 0; i < links.length; i++) {
            JsonObject o = ls.get(i).getAsJsonObject();
            Link l = new Link();
            l.type = o.get("type").getAsInt();
            l.x = o.get("x").getAsDouble();
            l.y = o.get("y").getAsDouble();
            l.length = o.get("length").getAsInt();
            l.time = o.get("time").getAsInt();
            l.angle = o.get("angle").getAsInt();
            l.point = o.get("point").getAsInt();
            l.text = string(o, "text");
            l.road = string(o, "road");
            at += l.length;
            l.at = at;
            korean |= hangul(l.text);
            links[i] = l;
        }
        JsonArray vs = r.has("vias") ? r.getAsJsonArray("vias") : new JsonArray();
        vias = new double[vs.size()][];
        for (int i = 0; i < vias.length; i++) {
            JsonObject v = vs.get(i).getAsJsonObject();
            vias[i] = new double[] {v.get("x").getAsDouble(), v.get("y").getAsDouble()};
        }
        for (Link l : links) {
            for (int b = 0; b < VOICE_BANDS.length; b++) {
                int far = VOICE_BANDS[b][0];
                if (far == 50 || l.length > far + 100) {
                    l.voice[b] = far == 50 ? l.text : korean ? far + "미터 앞, " + l.text : "In " + far + " metres, " + l.text;
                }
            }
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean hangul(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= '\uAC00' && s.charAt(i) <= '\uD7A3') {
                return true;
            }
        }
        return false;
    }

    /** The polyline as (lon, lat) points. */
    List<double[]> points() {
        List<double[]> pts = new ArrayList<>();
        for (int i = 0; i < lon.length; i++) {
            pts.add(new double[] {lon[i], lat[i]});
        }
        return pts;
    }

    /** Fills one route of the app's context, as the engine does on nativeSetRoute. */
    RouteData toRouteData() {
        RouteData rd = new RouteData();
        rd.nLength = length;
        rd.nTime = time;
        rd.nServiceLinkCount = links.length;
        rd.pServiceLink = new SERVICE_LINK[links.length];
        rd.nLinkCount = links.length;
        rd.pLink = new LINK[links.length];
        rd.nKSLinkCount = lon.length - 1;
        rd.pKSLink = new KS_LINK[lon.length - 1];
        for (int i = 0; i < rd.pKSLink.length; i++) {
            rd.pKSLink[i] = new KS_LINK();
            rd.pKSLink[i].id = i + 1;
        }
        for (int i = 0; i < links.length; i++) {
            Link l = links[i];
            SERVICE_LINK sl = new SERVICE_LINK();
            sl.slinkInfo = new SERVICE_LINK_INFO();
            sl.slinkInfo.nType = l.type;
            sl.slinkInfo.nLength = l.length;
            sl.slinkInfo.nTime = l.time;
            sl.slinkInfo.szStringText = l.text;
            sl.slinkInfo.nAngleIndex = clockIndex(i);
            sl.slinkInfo.sLinkIndex = i;
            sl.wpGP = new VERTEX32();
            sl.wpGP.x = l.x;
            sl.wpGP.y = l.y;
            sl.voiceNode = new VOICE_NODE_INFO();
            sl.voiceNode.pVoiceNode = new VOICE_NODE[VOICE_BANDS.length];
            for (int b = 0; b < VOICE_BANDS.length; b++) {
                if (l.voice[b] != null) {
                    VOICE_NODE vn = new VOICE_NODE();
                    vn.bUse = true;
                    vn.cfg = new VOICE_NODE_DIST_CONFIG();
                    vn.cfg.nDist[0] = VOICE_BANDS[b][0];
                    vn.cfg.nDist[1] = VOICE_BANDS[b][1];
                    vn.cfg.szVoiceText = l.voice[b];
                    vn.cfg.nType = l.type;
                    sl.voiceNode.pVoiceNode[sl.voiceNode.nCount++] = vn;
                }
            }
            rd.pServiceLink[i] = sl;
            rd.pLink[i] = new LINK();
            rd.pLink[i].szRoadName = l.road;
        }
        return rd;
    }

    /** The turn at a guidance point as a clock position: 0 straight on, 3 right, 6 back, 9 left. */
    int clockIndex(int link) {
        int p = links[link].point;
        if (p < 1) {
            return 0;
        }
        double in = RouteGeometry.heading(lon[p - 1], lat[p - 1], lon[p], lat[p]);
        return (int) Math.round(((links[link].angle - in + 720) % 360) / 30) % 12;
    }

    /** Index of the next guidance point at or after s route metres. */
    int linkAt(double s) {
        for (int i = 0; i < links.length; i++) {
            if (links[i].at >= s) {
                return i;
            }
        }
        return links.length - 1;
    }

    /** {lon, lat, heading} at s route metres from the start. */
    double[] positionAt(double s) {
        int i = 1;
        while (i < along.length - 1 && along[i] < s) {
            i++;
        }
        double span = along[i] - along[i - 1];
        double f = span > 0 ? Math.max(0, Math.min(1, (s - along[i - 1]) / span)) : 1;
        return new double[] {lon[i - 1] + (lon[i] - lon[i - 1]) * f, lat[i - 1] + (lat[i] - lat[i - 1]) * f,
                RouteGeometry.heading(lon[i - 1], lat[i - 1], lon[i], lat[i])};
    }

    /** {route metres of the nearest point of the route, metres from it} for a position. */
    double[] match(double x, double y) {
        double best = Double.MAX_VALUE;
        double bestAlong = 0;
        double mx = Math.cos(Math.toRadians(y)) * 111320;
        double my = 110540;
        for (int i = 1; i < lon.length; i++) {
            // A local plane in metres around the position.
            double ax = (lon[i - 1] - x) * mx, ay = (lat[i - 1] - y) * my;
            double bx = (lon[i] - x) * mx, by = (lat[i] - y) * my;
            double dx = bx - ax, dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 > 0 ? Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2)) : 0;
            double d = Math.hypot(ax + dx * t, ay + dy * t);
            if (d < best) {
                best = d;
                bestAlong = along[i - 1] + (along[i] - along[i - 1]) * t;
            }
        }
        return new double[] {bestAlong, best};
    }

    /** Seconds left from s route metres to the goal, by the links' own times. */
    int timeLeft(double s) {
        int i = linkAt(s);
        Link l = links[i];
        double t = l.length > 0 ? l.time * Math.max(0, l.at - s) / l.length : 0;
        for (int j = i + 1; j < links.length; j++) {
            t += links[j].time;
        }
        return (int) Math.round(t);
    }

    /** The first via point not yet passed at s route metres, or null. */
    double[] viaAfter(double s) {
        int v = 0;
        for (Link l : links) {
            if (l.type >= RouteGeometry.VIA && l.type <= 200) {
                if (l.at > s && v < vias.length) {
                    return vias[v];
                }
                v++;
            }
        }
        return null;
    }
}
