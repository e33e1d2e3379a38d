package biz.garvoza.newanavi.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import biz.garvoza.newanavi.list.evSearchDataItemDetailList;
import biz.garvoza.newanavi.list.poiDataItemDetailList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers of the app: device ids, network state, unit conversion, trip files and the
 * sort orders of the recent/favourite lists.
 */
public class AMapUtil {

    private static final String PREF_NAME = "amap_util";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** True only on the app's first call after installation. */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean first = pref.getBoolean(KEY_FIRST_LAUNCH, true);
        if (first)
            pref.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
        return first;
    }

    /**
     * The device's Widevine unique id as hex. Where the DRM is not available, the Android id
     * stands in, and without that an id kept for this installation; never null or empty.
     */
    public static String getwidevineID(Context context) {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (id != null && id.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : id)
                    sb.append(String.format("%02x", b));
                return sb.toString();
            }
        } catch (Throwable e) {
            // no Widevine on this device
        } finally {
            if (drm != null) {
                try {
                    drm.close();
                } catch (Throwable ignore) {
                }
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty())
            return androidId;
        // Neither id is available: an id made once for this installation.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = pref.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The Wi-Fi MAC address as "xx:xx:..", or "" when it can't be read. */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    /** The SIM's phone number, or "" when unknown or not permitted. */
    public static String getDevicePhoneNumber(Context context) {
        try {
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return "";
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm != null ? tm.getLine1Number() : null;
            return number != null ? number : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 0 when no network is connected, 1 for Wi-Fi, 2 for mobile data, 3 for any other network.
     * No caller asks for a notice (bShowMsg is always false).
     */
    public static int checkNetworkStatus(Context context, boolean bShowMsg) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected())
            return 0;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Four bytes, most significant first (network order). */
    public static int byteArrayToInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    /** True when none of the app's processes is in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am != null ? am.getRunningAppProcesses() : null;
        if (procs == null)
            return true;
        for (ActivityManager.RunningAppProcessInfo proc : procs) {
            if (proc.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || proc.pkgList == null)
                continue;
            for (String pkg : proc.pkgList) {
                if (pkg.equals(context.getPackageName()))
                    return false;
            }
        }
        return true;
    }

    /** Starts an empty trip file (the trip session writes into it). */
    public static void createTripInfoFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            if (file.exists())
                file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies srcDir/srcName to dstDir/dstName. */
    public static void copyTripFile(String srcDir, String dstDir, String srcName, String dstName) {
        File src = new File(srcDir, srcName);
        if (!src.exists())
            return;
        File dir = new File(dstDir);
        if (!dir.exists())
            dir.mkdirs();
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(dir, dstName))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Most selected first. */
    public static class PoiCountDescCompare implements Comparator<poiDataItemDetailList> {
        @Override
        public int compare(poiDataItemDetailList a, poiDataItemDetailList b) {
            return Integer.compare(b.getSelectCount(), a.getSelectCount());
        }
    }

    /** Most selected first. */
    public static class EvSearchCountDescCompare implements Comparator<evSearchDataItemDetailList> {
        @Override
        public int compare(evSearchDataItemDetailList a, evSearchDataItemDetailList b) {
            return Integer.compare(b.getSelectCount(), a.getSelectCount());
        }
    }
}
