// Stand-in for libnavi.so: nativeMglFunction, the engine's JSON call. Each request names its
// function in nFuncType (NaviDto.FuncType); the reply carries the fields NaviInterface reads.
// Licence calls always refuse, as a licence server's stand-in does, and make no key.
package biz.garvoza.stubs.engine;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

final class MglFunctions {
    /** Date of the stand-in's own data set, reported as every database's version. */
    static final int DATA_DATE = 20250101;

    private MglFunctions() {
    }

    static String call(String param) {
        JsonObject req = JsonParser.parseString(param).getAsJsonObject();
        JsonObject res = new JsonObject();
        switch (num(req, "nFuncType")) {
            case 3: // Initialize
                Engine.initialized = true;
                res.addProperty("nErrCode", 0);
                break;
            case 4: // Release
                Engine.initialized = false;
                return ok();
            case 5: // IsInitialize
                res.addProperty("bSuccess", Engine.initialized);
                break;
            case 13: // InputLocation
                Engine.carKnown = true;
                Engine.carX = MapState.toWorld(dbl(req, "dLongitude"));
                Engine.carY = MapState.toWorld(dbl(req, "dLatitude"));
                Engine.carSpeed = (float) dbl(req, "fSpeed");
                if (bool(req, "hasBearing")) {
                    Engine.carAngle = (float) dbl(req, "fBearing");
                }
                Guidance.onLocation();
                return ok();
            case 14: // SetVolume
                Engine.volume = num(req, "nVolume");
                return ok();
            case 15: // IsPlaying: the stand-in plays nothing itself
                res.addProperty("bSuccess", false);
                break;
            case 19: // GetAutomataType
                res.addProperty("nAutomataType", Engine.automataType);
                break;
            case 20: // SetAutomataType
                Engine.automataType = num(req, "nAutomataType");
                return ok();
            case 21: // ToggleAutomataMode
                Engine.automataKorean = !Engine.automataKorean;
                return ok();
            case 22: // IsAutomataKoreanMode
                res.addProperty("bSuccess", Engine.automataKorean);
                break;
            case 23: // FinishAutomataWithoutInput
                Automata.reset();
                return ok();
            case 24: // InputAutomata
                res.addProperty("nActionCodes", Automata.input(num(req, "nType"), num(req, "nCode")));
                break;
            case 25: // GetAutomataString
                res.addProperty("strAutomata", Automata.string(bool(req, "bComplete")));
                break;
            case 43: // AuthoMakeKey
            case 44: // CheckAuthoKey
            case 45: // AuthoMakeBasicKey
                res.addProperty("bSuccess", false);
                break;
            case 46: // CheckAuthoBasicKey: no valid day left
                res.addProperty("nDay", 0);
                break;
            case 47: // IsTimeLock: refused, so the time lock holds
                res.addProperty("bSuccess", true);
                break;
            case 48: // SetLanguage
                Engine.langType = num(req, "nLangType");
                return ok();
            case 49: // SetDistanceUnit
                Engine.distUnit = num(req, "nDistUnit");
                return ok();
            case 50: // SetSpeedUnit
                Engine.speedUnit = num(req, "nSpeedUnit");
                return ok();
            case 51: // GetVersion
                return version().toString();
            case 71: // Search
            case 72: // SearchAddress
                res.addProperty("strResult", "[]");
                break;
            case 73: case 74: case 75: case 76: case 77: case 78: case 79: case 80: case 82:
            case 114: case 115: case 116: case 117: case 118:
                // Search lists: the stand-in has no search database of its own.
                return "[]";
            case 81: // GeoCode
                res.addProperty("strAddrName", EngineData.geoCode(dbl(req, "dLongitude"), dbl(req, "dLatitude")));
                break;
            case 1: case 2: case 10: case 11: case 12: case 16: case 17: case 18:
            case 41: case 42: case 52: case 113: case 130: case 131:
                // Settings and inputs taken without further effect; the stand-in's data is its
                // own, so a database check (42) passes.
                return ok();
            default:
                return "{}";
        }
        return res.toString();
    }

    static JsonObject version() {
        JsonObject res = new JsonObject();
        res.addProperty("nMapDate", DATA_DATE);
        res.addProperty("nSearchDate", DATA_DATE);
        res.addProperty("nNetworkDate", DATA_DATE);
        res.add("listMap", dbList("map"));
        res.add("listSearch", dbList("search"));
        res.add("listNetwork", dbList("network"));
        res.add("listEtc", dbList("etc"));
        JsonObject app = new JsonObject();
        Application context = RuntimeEnvironment.getApplication();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.addProperty("strVersionName", pi.versionName);
            app.addProperty("nBuildNumber", (int) pi.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            app.addProperty("strVersionName", "");
        }
        app.addProperty("bUpdate", false);
        app.addProperty("nUpdateStatus", 0);
        JsonArray apps = new JsonArray();
        apps.add(app);
        res.add("appVersion", apps);
        return res;
    }

    private static JsonArray dbList(String name) {
        JsonObject db = new JsonObject();
        db.addProperty("strName", name);
        db.addProperty("nCurDate", DATA_DATE);
        db.addProperty("nUpdateDate", DATA_DATE);
        db.addProperty("fVersion", 1.0);
        db.addProperty("bUpdate", false);
        db.addProperty("nUpdateStatus", 0);
        JsonArray list = new JsonArray();
        list.add(db);
        return list;
    }

    private static String ok() {
        return "{\"bSuccess\":true}";
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
