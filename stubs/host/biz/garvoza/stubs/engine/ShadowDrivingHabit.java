// Stand-in for libnavi.so behind biz.garvoza.navi.DrivingHabit: its natives answer from the trips
// the engine stand-in has recorded (see Trips), in JSON:
// - nativeDriveHabitMonthList: ["<year>:<month>", ...], newest month first;
// - nativeDriveHabitMonthInfoList(y, m): one entry per trip of the month, oldest first:
//   {"nYear", "nMonth", "nDay", "nHour", "nMinute", "nSecond", "nDist" (m), "nTime" (s),
//    "nAvgSpeed", "nMaxSpeed" (km/h)};
// - nativeDriveHabitMonthInfo(y, m) and nativeDriveHabitTotalInfo: the sums
//   {"nTripCount", "nDist", "nTime", "nAvgSpeed", "nMaxSpeed"};
// - nativeDriveHabitDetailInfo(y, m, d, hour, minute, second): the entry of the trip started
//   then, or "" when there is none.
package biz.garvoza.stubs.engine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "biz.garvoza.navi.DrivingHabit", isInAndroidSdk = false)
public class ShadowDrivingHabit {

    @Implementation
    protected static String nativeDriveHabitMonthList() {
        Set<String> months = new LinkedHashSet<>();
        List<Trips.Trip> trips = Trips.recorded();
        for (int i = trips.size() - 1; i >= 0; i--) {
            int[] d = date(trips.get(i));
            months.add(d[0] + ":" + d[1]);
        }
        JsonArray list = new JsonArray();
        months.forEach(list::add);
        return list.toString();
    }

    @Implementation
    protected static String nativeDriveHabitMonthInfoList(int year, int month) {
        JsonArray list = new JsonArray();
        for (Trips.Trip t : inMonth(year, month)) {
            list.add(entry(t));
        }
        return list.toString();
    }

    @Implementation
    protected static String nativeDriveHabitMonthInfo(int year, int month) {
        return total(inMonth(year, month)).toString();
    }

    @Implementation
    protected static String nativeDriveHabitTotalInfo() {
        return total(Trips.recorded()).toString();
    }

    @Implementation
    protected static String nativeDriveHabitDetailInfo(int year, int month, int day, int hour, int minute, int second) {
        for (Trips.Trip t : Trips.recorded()) {
            int[] d = date(t);
            if (d[0] == year && d[1] == month && d[2] == day && d[3] == hour && d[4] == minute && d[5] == second) {
                return entry(t).toString();
            }
        }
        return "";
    }

    /** year, month (1-12), day, hour, minute, second of the trip's start. */
    private static int[] date(Trips.Trip t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t.started);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    private static List<Trips.Trip> inMonth(int year, int month) {
        List<Trips.Trip> found = new ArrayList<>();
        for (Trips.Trip t : Trips.recorded()) {
            int[] d = date(t);
            if (d[0] == year && d[1] == month) {
                found.add(t);
            }
        }
        return found;
    }

    private static JsonObject entry(Trips.Trip t) {
        int[] d = date(t);
        String[] names = {"nYear", "nMonth", "nDay", "nHour", "nMinute", "nSecond"};
        JsonObject o = new JsonObject();
        for (int i = 0; i < names.length; i++) {
            o.addProperty(names[i], d[i]);
        }
        o.addProperty("nDist", t.metres);
        o.addProperty("nTime", t.seconds);
        o.addProperty("nAvgSpeed", avgSpeed(t.metres, t.seconds));
        o.addProperty("nMaxSpeed", t.maxSpeed);
        return o;
    }

    private static JsonObject total(List<Trips.Trip> trips) {
        int metres = 0;
        int seconds = 0;
        int max = 0;
        for (Trips.Trip t : trips) {
            metres += t.metres;
            seconds += t.seconds;
            max = Math.max(max, t.maxSpeed);
        }
        JsonObject o = new JsonObject();
        o.addProperty("nTripCount", trips.size());
        o.addProperty("nDist", metres);
        o.addProperty("nTime", seconds);
        o.addProperty("nAvgSpeed", avgSpeed(metres, seconds));
        o.addProperty("nMaxSpeed", max);
        return o;
    }

    /** km/h. */
    private static int avgSpeed(int metres, int seconds) {
        return seconds > 0 ? Math.round(metres * 3.6f / seconds) : 0;
    }
}
