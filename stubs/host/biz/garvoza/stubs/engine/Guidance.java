// Stand-in for libnavi.so: the route held by the engine and the guidance along it.
//
// Modes: ando (nativeStartAndoGuidance) and route guidance (nativeStartRouteGuidanceIndex) follow
// the car that GPSService feeds through InputLocation: each position fed makes one tick. A
// simulation (nativeStartSimulationIndex) ticks every TICK_MS and moves along the route from its
// start at the nativeSetSimulationSpeed speed (km/h) until it stops at the goal. The ticks run as
// a Handler on the main looper, so a Robolectric test drives them with ShadowLooper.idleFor (one
// simulated second per tick). Each tick records the position in the trips being recorded, hands
// the voice text of a band just entered to TTSNaviCallBack.Play, and calls the registered
// NaviCallback's updateRouteGuidance(guiding, false in a simulation); nativeGetRouteGuidanceEx then
// reads that tick.
// In route guidance a position farther than OFF_ROUTE_M from the route is off route (nStatus 2);
// on arriving (simulation at the goal, real guidance within ARRIVED_M of it) the engine calls
// NaviCallback.onRouteComplete and guides no further. Driven mode is route guidance on GPS, from
// its start to a cancel or a simulation. The voice node of a tick stays empty, as the stand-in
// speaks its texts itself. Callbacks are private (JNI) methods, called by reflection; an
// exception they throw is printed and cleared, as a native caller would.
package biz.garvoza.stubs.engine;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.rgdata.HIPASSINFO;
import biz.garvoza.navi.rgdata.LANEINFO;
import biz.garvoza.navi.rgdata.SAINFO;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.TGINFO;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.navi.rgdata.VOICE_NODE_DIST_CONFIG;

final class Guidance {
    static final long TICK_MS = 1000;
    static final double OFF_ROUTE_M = 60;
    static final double ARRIVED_M = 20;
    static final int DEFAULT_SIM_KMH = 60;

    /** One tick's answer to nativeGetRouteGuidanceEx. */
    static final class Tick {
        RouteModel route;
        double lon = -180;
        double lat = -180;
        int angle;
        int speed;
        int gps;
        int status;
        int link = -1;
        int linkDist;
        int linkTime;
        int totalDist;
        int totalTime;
        String road = "";
        String dir = "";
        String turn = "";
        double viaLon;
        double viaLat;
        float level = 3;
    }

    static Object naviCallback;
    /** Registered once by the app's TTSNaviCallBack singleton, which outlives a test: kept on reset. */
    static Object ttsCallback;
    static RouteModel route;
    /** Ando or route guidance: a tick per position fed. */
    static boolean following;
    /** Guiding along the route (real or simulated). */
    static boolean guiding;
    static boolean simulating;
    /** Route guidance on GPS (nativeIsDrivenMode, with a route). */
    static boolean driven;
    static int simSpeed = DEFAULT_SIM_KMH;
    static double simAlong;
    static Tick last;
    static final Set<String> spoken = new HashSet<>();
    private static Handler handler;

    private static final Runnable SIM_TICK = Guidance::simTick;
    private static final Runnable GPS_TICK = Guidance::gpsTick;

    private Guidance() {
    }

    private static Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    static synchronized void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        naviCallback = null;
        route = null;
        following = false;
        guiding = false;
        simulating = false;
        driven = false;
        simSpeed = DEFAULT_SIM_KMH;
        simAlong = 0;
        last = null;
        spoken.clear();
    }

    /** A new route replaces the old one; guidance goes on along it from its start. */
    static synchronized void setRoute(RouteModel r) {
        route = r;
        simAlong = 0;
        last = null;
        spoken.clear();
    }

    static synchronized void cancelRoute() {
        stopSimulation();
        route = null;
        guiding = false;
        driven = false;
        last = null;
    }

    static synchronized void startAndo() {
        stopSimulation();
        following = true;
        guiding = false;
        last = null;
    }

    static synchronized void startGuidance() {
        stopSimulation();
        following = true;
        guiding = route != null;
        driven = true;
        last = null;
    }

    static synchronized void startSimulation() {
        driven = false;
        if (route == null) {
            return;
        }
        following = false;
        guiding = true;
        simulating = true;
        simAlong = 0;
        spoken.clear();
        handler().removeCallbacks(SIM_TICK);
        handler().post(SIM_TICK);
    }

    static synchronized void stopSimulation() {
        simulating = false;
        if (handler != null) {
            handler.removeCallbacks(SIM_TICK);
        }
    }

    /** InputLocation fed a position: one tick while following the car. */
    static synchronized void onLocation() {
        if (following) {
            handler().post(GPS_TICK);
        }
    }

    private static void simTick() {
        Tick t;
        boolean arrived;
        synchronized (Guidance.class) {
            if (!simulating || route == null) {
                return;
            }
            t = along(route, simAlong, true);
            t.speed = simSpeed;
            last = t;
            arrived = simAlong >= route.length;
            if (arrived) {
                simulating = false;
                guiding = false;
            } else {
                simAlong = Math.min(route.length, simAlong + simSpeed / 3.6 * TICK_MS / 1000.0);
                handler().postDelayed(SIM_TICK, TICK_MS);
            }
        }
        deliver(t, true, arrived);
    }

    private static void gpsTick() {
        Tick t;
        boolean arrived;
        synchronized (Guidance.class) {
            if (!following) {
                return;
            }
            t = car();
            last = t;
            arrived = t.link >= 0 && t.status == RouteGuidanceInfo.MATCH_OK_GOOD && t.totalDist <= ARRIVED_M;
            if (arrived) {
                guiding = false;
            }
        }
        deliver(t, false, arrived);
    }

    /** The tick at s route metres. */
    private static Tick along(RouteModel r, double s, boolean simulated) {
        Tick t = new Tick();
        t.route = r;
        double[] p = r.positionAt(s);
        t.lon = p[0];
        t.lat = p[1];
        t.angle = (int) Math.round(p[2]);
        t.gps = simulated ? RouteGuidanceInfo.eGPS_SIGNAL_IN_SIMULATION : RouteGuidanceInfo.eGPS_SIGNAL_IN_GOOD;
        t.status = RouteGuidanceInfo.MATCH_OK_GOOD;
        t.link = r.linkAt(s);
        RouteModel.Link l = r.links[t.link];
        t.linkDist = (int) Math.round(Math.max(0, l.at - s));
        t.linkTime = l.length > 0 ? (int) Math.round(l.time * (double) t.linkDist / l.length) : 0;
        t.totalDist = (int) Math.round(Math.max(0, r.length - s));
        t.totalTime = r.timeLeft(s);
        t.road = r.links[Math.max(0, t.link - 1)].road;
        t.dir = l.road;
        t.turn = l.text;
        double[] via = r.viaAfter(s);
        // Without a via point ahead, the via is where the car is, which a reroute drops.
        t.viaLon = via != null ? via[0] : t.lon;
        t.viaLat = via != null ? via[1] : t.lat;
        // Closer to the next guidance point, closer map (the world scale of MapState).
        t.level = (float) Math.max(1, Math.min(6, Math.log(Math.max(t.linkDist, 100) / 84.0) / Math.log(2)));
        return t;
    }

    /** The tick for the car as GPS last fed it. */
    private static Tick car() {
        if (!Engine.carKnown) {
            Tick t = new Tick();
            t.gps = RouteGuidanceInfo.eGPS_SIGNAL_IN_BAD;
            t.status = RouteGuidanceInfo.MATCH_NOT_GPS;
            return t;
        }
        double lon = MapState.toDegree(Engine.carX);
        double lat = MapState.toDegree(Engine.carY);
        Tick t;
        if (guiding && route != null) {
            double[] m = route.match(lon, lat);
            t = along(route, m[0], false);
            if (m[1] > OFF_ROUTE_M) {
                t.status = RouteGuidanceInfo.MATCH_NOT_REROUTE;
                t.lon = lon;
                t.lat = lat;
                t.angle = Math.round(Engine.carAngle);
            }
        } else {
            t = new Tick();
            t.lon = lon;
            t.lat = lat;
            t.viaLon = lon;
            t.viaLat = lat;
            t.angle = Math.round(Engine.carAngle);
            t.gps = RouteGuidanceInfo.eGPS_SIGNAL_IN_GOOD;
            t.status = RouteGuidanceInfo.MATCH_OK_GOOD;
        }
        t.speed = Math.round(Engine.carSpeed * 3.6f);
        return t;
    }

    private static void deliver(Tick t, boolean simulated, boolean arrived) {
        if (t.lon != -180) {
            Trips.record(t.lon, t.lat, t.speed);
        }
        if (t.link >= 0) {
            RouteModel.Link l = t.route.links[t.link];
            for (int b = 0; b < RouteModel.VOICE_BANDS.length; b++) {
                int[] band = RouteModel.VOICE_BANDS[b];
                if (l.voice[b] != null && t.linkDist <= band[0] && t.linkDist >= band[1]
                        && spoken.add(System.identityHashCode(t.route) + ":" + t.link + ":" + b)) {
                    call(ttsCallback, "Play", new Class<?>[] {String.class}, l.voice[b]);
                }
            }
        }
        call(naviCallback, "updateRouteGuidance", new Class<?>[] {boolean.class}, !simulated);
        if (arrived) {
            call(naviCallback, "onRouteComplete", new Class<?>[0]);
        }
    }

    /** Fills the app's guidance info from the last tick (or the state now, before any tick). */
    static synchronized boolean fill(RouteGuidanceInfo rgi, float[] tilt, float[] level) {
        rgi.stVoiceNode = new VOICE_NODE();
        rgi.stVoiceNode.cfg = new VOICE_NODE_DIST_CONFIG();
        rgi.stVoiceNode.cfg.szVoiceText = "";
        Tick t = last;
        if (t == null) {
            if (simulating && route != null) {
                t = along(route, simAlong, true);
                t.speed = simSpeed;
            } else if (following) {
                t = car();
            } else {
                return false;
            }
        }
        rgi.fLonX = t.lon;
        rgi.fLatY = t.lat;
        rgi.nAngle = t.angle;
        rgi.nCarSpeed = t.speed;
        rgi.eGpsStatus = t.gps;
        rgi.nStatus = t.status;
        rgi.nServiceLinkIndex = t.link;
        rgi.nServiceLinkRemainderDist = t.linkDist;
        rgi.nServiceLinkRemainderTime = t.linkTime;
        rgi.nTotalRemainderDist = t.totalDist;
        rgi.nTotalRemainderTime = t.totalTime;
        rgi.szRoadName = t.road;
        rgi.szDirText = t.dir;
        rgi.szTurnText = t.turn;
        rgi.szTopMessage = "";
        rgi.szBottomMessage = "";
        rgi.wpVia = new VERTEX32();
        rgi.wpVia.x = t.viaLon;
        rgi.wpVia.y = t.viaLat;
        rgi.nSDIService = 0;
        rgi.listSDIService = new SDI_SERVICE[0];
        rgi.laneInfo = new LANEINFO();
        rgi.tgInfo = new TGINFO();
        rgi.hipassInfo = new HIPASSINFO();
        rgi.saInfo = new SAINFO();
        if (tilt != null && tilt.length > 0) {
            tilt[0] = 0;
        }
        if (level != null && level.length > 0) {
            level[0] = t.level;
        }
        return true;
    }

    /** Calls a JNI callback of the app by reflection; what it throws is printed and cleared. */
    static void call(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return;
        }
        try {
            Method m = target.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
