// Part of the local replacement servers (see LocalServers): the data they answer from, read from
// stubs/host/data (places.json, ev_stations.json, store.json, relative to the project root), and
// the geometry the answers are computed with.
package biz.garvoza.stubs.server;

import biz.garvoza.stubs.route.RouteGeometry;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Places {
    /** Where the data files lie, relative to the project root (Maven's working directory). */
    public static final Path DATA_DIR = Paths.get("stubs", "host", "data");

    public static final class Category {
        public String id;
        public String name;
        public String local;
    }

    public static final class Place {
        public String id;
        public String name;
        public String nameEn;
        public String cat;
        public double lon;
        public double lat;
        public String tel;
        /** Province, district, neighbourhood, lot number. */
        public String[] addr;
        public String[] addrEn;

        /** The address in Korean, or in English for any other language. */
        public String address(boolean korean) {
            return String.join(" ", korean ? addr : addrEn);
        }
    }

    public static final class Station {
        public String id;
        public String name;
        public String svcid;
        public String svcname;
        public String addrDoro;
        public String addrJibun;
        public double lon;
        public double lat;
        public int chformat;
        public int chtype;
        public int currentstate;
        public String opentime;
        public int elapsetime;
        public boolean costtype;
        public String detailinfo;
        public int fastcnt;
        public int slowcnt;
        public int mixcnt;
        public int concentcnt;
        public int fchargingcnt;
        public int schargingcnt;
    }

    public static final class App {
        public String id;
        public String name;
        public String version;
    }

    private static final class PlaceFile {
        List<Category> categories;
        List<Place> places;
    }

    private static final class StationFile {
        List<Station> stations;
    }

    private static final class StoreFile {
        List<App> apps;
    }

    public static final List<Category> CATEGORIES;
    public static final List<Place> PLACES;
    public static final List<Station> STATIONS;
    public static final List<App> APPS;

    static {
        PlaceFile p = read("places.json", PlaceFile.class);
        CATEGORIES = p.categories;
        PLACES = p.places;
        STATIONS = read("ev_stations.json", StationFile.class).stations;
        APPS = read("store.json", StoreFile.class).apps;
    }

    private Places() {
    }

    private static <T> T read(String file, Class<T> type) {
        try (Reader r = Files.newBufferedReader(DATA_DIR.resolve(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_DIR.resolve(file), e);
        }
    }

    public static Category category(String id) {
        for (Category c : CATEGORIES) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Lower case without white space, so "Seoul Station" and "seoulstation" match. */
    static String fold(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /** Whether the keyword is part of the place's name, English name or category name. */
    public static boolean matches(Place p, String keyword) {
        String k = fold(keyword);
        if (k.isEmpty()) {
            return false;
        }
        Category c = category(p.cat);
        return fold(p.name).contains(k) || fold(p.nameEn).contains(k)
                || (c != null && (fold(c.name).contains(k) || fold(c.local).contains(k)));
    }

    /** Places matching the keyword, in file order. */
    public static List<Place> search(String keyword) {
        List<Place> found = new ArrayList<>();
        for (Place p : PLACES) {
            if (matches(p, keyword)) {
                found.add(p);
            }
        }
        return found;
    }

    /** Sorts places by distance from the point, nearest first. */
    public static void sortByDistance(List<Place> places, double lon, double lat) {
        places.sort(Comparator.comparingDouble(p -> distance(lon, lat, p.lon, p.lat)));
    }

    public static Place nearest(double lon, double lat) {
        List<Place> all = new ArrayList<>(PLACES);
        sortByDistance(all, lon, lat);
        return all.get(0);
    }

    /** The nearest place within 300 m, which names a position, else null. */
    public static Place naming(double lon, double lat) {
        Place place = nearest(lon, lat);
        return distance(lon, lat, place.lon, place.lat) <= 300 ? place : null;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        return RouteGeometry.distance(lon1, lat1, lon2, lat2);
    }

    /** The engine's world units: (degrees + 180) * 1048576, rounded. */
    public static int toWorld(double degree) {
        return (int) ((degree + 180) * 1048576 + 0.5);
    }

    public static double toDegree(int world) {
        return (double) world / 1048576 - 180;
    }
}
