// Stand-in for libnavi.so: what the stand-in map shows (EV stations, markers) and the places it
// knows, for picking and geocoding, from the local replacement servers' data (stubs/host/data).
package biz.garvoza.stubs.engine;

import biz.garvoza.stubs.server.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class EngineData {
    /** Object type of the user markers, which have no MAP_OBJ id. */
    public static final int USER_MARKER = -1;
    /** NativeNavi.MAP_OBJ_EVWHERE and MAP_OBJ_LOGISALL. */
    public static final int EV_STATION = 10;
    public static final int LOGISALL = 17;
    /** A touch picks an object shown within this many pixels. */
    static final double PICK_RADIUS_PX = 48;

    static final class Item {
        final int type;
        final int x;
        final int y;
        final String info;

        Item(int type, double lon, double lat, String info) {
            this.type = type;
            this.x = MapState.toWorld(lon);
            this.y = MapState.toWorld(lat);
            this.info = info;
        }
    }

    private static final List<Item> shown = new ArrayList<>();

    static {
        reset();
    }

    private EngineData() {
    }

    /** Shows an object: a picked EV station hands on its id, a user marker its JSON. */
    public static synchronized void show(int type, double lon, double lat, String info) {
        shown.add(new Item(type, lon, lat, info));
    }

    /** Back to the data's own objects: the EV stations, each picked as its id. */
    static synchronized void reset() {
        shown.clear();
        for (Places.Station s : Places.STATIONS) {
            show(EV_STATION, s.lon, s.lat, s.id);
        }
    }

    /** The nearest shown object of the type within the pick radius of the pixel, or null. */
    static synchronized Item pick(MapState map, int type, float px, float py) {
        if (type != USER_MARKER && !map.isVisible(type)) {
            return null;
        }
        Item best = null;
        double bestDist = PICK_RADIUS_PX;
        for (Item item : shown) {
            if (item.type != type) {
                continue;
            }
            double[] s = map.worldToScreen(item.x, item.y);
            double d = Math.hypot(s[0] - px, s[1] - py);
            if (d <= bestDist) {
                best = item;
                bestDist = d;
            }
        }
        return best;
    }

    /** The nearest known place's address in the engine's language, else the coordinates themselves. */
    static String geoCode(double lon, double lat) {
        Places.Place best = Places.naming(lon, lat);
        return best != null ? best.address(Engine.langType == 0) : String.format(Locale.US, "%.5f, %.5f", lat, lon);
    }
}
