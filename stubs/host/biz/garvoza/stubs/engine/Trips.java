// Stand-in for libnavi.so: trip sessions and their .tri files, and the driving habits made from
// the trips recorded.
//
// A session (nativeCreateTripSession: a new trip; nativeOpenTripSession: the trip in the file,
// or a new one where there is none) is written to its file on every change (user data, start,
// end, close), so a copy of the file (AMapUtil.copyTripFile) holds the trip. While started
// (nativeTripSessionStart until nativeTripSessionEnd) it records each guidance tick's position:
// the track, the metres driven, the seconds and the top speed. Started on a trip started before
// (a new drive on the file), a session ends the file's other sessions and records a trip of its
// own. File (UTF-8 JSON):
// {"format": "garvoza-trip-1", "id": "<unique per trip, kept by copies>", "started": <epoch ms
//  of the first start>, "metres": 1234, "seconds": 321, "maxSpeed": 88, "userData": "<the app's
//  JSON>", "track": [[lon, lat], ...]}
// nativeGetTripUserData(path) reads the user data and the metres back. The driving habits count
// each trip once (by id) among the trips its sessions started and the .tri files in the folders
// the engine has written trips to.
package biz.garvoza.stubs.engine;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import biz.garvoza.stubs.route.RouteGeometry;

final class Trips {
    static final String FORMAT = "garvoza-trip-1";
    private static final Gson GSON = new Gson();

    /** The file's content. */
    static final class Trip {
        String format = FORMAT;
        String id = UUID.randomUUID().toString();
        long started;
        int metres;
        int seconds;
        int maxSpeed;
        String userData = "";
        List<double[]> track = new ArrayList<>();
    }

    private static final class Session {
        final File file;
        Trip trip;
        long startedAt = -1;
        double metres;

        Session(File file, Trip trip) {
            this.file = file;
            this.trip = trip;
            this.metres = trip.metres;
        }
    }

    private static final Map<Long, Session> sessions = new HashMap<>();
    private static final Set<File> folders = new LinkedHashSet<>();
    /** The trips the sessions started, by id. */
    private static final Map<String, Trip> driven = new LinkedHashMap<>();
    private static long nextHandle = 1;

    private Trips() {
    }

    static synchronized void reset() {
        sessions.clear();
        folders.clear();
        driven.clear();
        nextHandle = 1;
    }

    static synchronized long create(String path) {
        return add(new File(path), new Trip());
    }

    static synchronized long open(String path) {
        File f = new File(path);
        Trip t = read(f);
        return add(f, t != null ? t : new Trip());
    }

    private static long add(File f, Trip t) {
        long h = nextHandle++;
        Session s = new Session(f, t);
        sessions.put(h, s);
        write(s);
        return h;
    }

    static synchronized boolean saveUserData(long h, String json) {
        Session s = sessions.get(h);
        if (s == null) {
            return false;
        }
        s.trip.userData = json == null ? "" : json;
        return write(s);
    }

    static synchronized boolean readUserData(long h, StringBuffer out) {
        Session s = sessions.get(h);
        if (s == null) {
            return false;
        }
        out.append(s.trip.userData);
        return true;
    }

    static synchronized void start(long h) {
        Session s = sessions.get(h);
        if (s != null && s.startedAt < 0) {
            if (s.trip.started != 0) {
                for (Map.Entry<Long, Session> o : sessions.entrySet()) {
                    if (o.getValue() != s && o.getValue().file.equals(s.file)) {
                        end(o.getKey());
                    }
                }
                s.trip = new Trip();
                s.metres = 0;
            }
            driven.put(s.trip.id, s.trip);
            s.startedAt = SystemClock.uptimeMillis();
            if (s.trip.started == 0) {
                s.trip.started = System.currentTimeMillis();
            }
            write(s);
        }
    }

    static synchronized void end(long h) {
        Session s = sessions.get(h);
        if (s != null && s.startedAt >= 0) {
            s.trip.seconds += (int) ((SystemClock.uptimeMillis() - s.startedAt) / 1000);
            s.startedAt = -1;
            write(s);
        }
    }

    static synchronized void close(long h) {
        end(h);
        Session s = sessions.remove(h);
        if (s != null) {
            write(s);
        }
    }

    /** A guidance tick's position, recorded in every started session. */
    static synchronized void record(double lon, double lat, int speedKmh) {
        for (Session s : sessions.values()) {
            if (s.startedAt < 0) {
                continue;
            }
            List<double[]> track = s.trip.track;
            if (!track.isEmpty()) {
                double[] p = track.get(track.size() - 1);
                double d = RouteGeometry.distance(p[0], p[1], lon, lat);
                if (d < 1) {
                    continue;
                }
                s.metres += d;
                s.trip.metres = (int) Math.round(s.metres);
            }
            track.add(new double[] {lon, lat});
            s.trip.maxSpeed = Math.max(s.trip.maxSpeed, speedKmh);
        }
    }

    /** The trip in a file, or null. */
    static Trip read(File f) {
        try {
            if (!f.isFile() || f.length() == 0) {
                return null;
            }
            Trip t = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Trip.class);
            return t != null && FORMAT.equals(t.format) ? t : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static boolean write(Session s) {
        try {
            File dir = s.file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
                folders.add(dir);
            }
            Files.write(s.file.toPath(), GSON.toJson(s.trip).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The line a trip file shows: its track, or before any is recorded the start and goal flags of
     * its user data (startFlagLonX/LatY, destLonX/LatY).
     */
    static List<double[]> line(String path) {
        Trip t = path == null ? null : read(new File(path));
        if (t == null) {
            return new ArrayList<>();
        }
        if (!t.track.isEmpty()) {
            return t.track;
        }
        List<double[]> flags = new ArrayList<>();
        try {
            JsonObject u = JsonParser.parseString(t.userData).getAsJsonObject();
            for (String[] k : new String[][] {{"startFlagLonX", "startFlagLatY"}, {"destLonX", "destLatY"}}) {
                if (u.has(k[0]) && u.has(k[1])) {
                    double lon = u.get(k[0]).getAsDouble();
                    double lat = u.get(k[1]).getAsDouble();
                    if (lon > -180 && lon <= 180 && lat > -90 && lat < 90 && (lon != 0 || lat != 0)) {
                        flags.add(new double[] {lon, lat});
                    }
                }
            }
        } catch (RuntimeException e) {
            // User data that isn't JSON shows no line.
        }
        return flags;
    }

    /** The trips recorded, each once, oldest first. */
    static synchronized List<Trip> recorded() {
        Map<String, Trip> byId = new LinkedHashMap<>(driven);
        for (File dir : folders) {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".tri"));
            if (files == null) {
                continue;
            }
            for (File f : files) {
                Trip t = read(f);
                if (t != null && t.started > 0) {
                    Trip known = byId.get(t.id);
                    // A copy and the file it was copied from: the one recorded furthest counts.
                    if (known == null || known.metres < t.metres || known.seconds < t.seconds) {
                        byId.put(t.id, t);
                    }
                }
            }
        }
        List<Trip> trips = new ArrayList<>(byId.values());
        trips.sort((a, b) -> Long.compare(a.started, b.started));
        return trips;
    }
}
