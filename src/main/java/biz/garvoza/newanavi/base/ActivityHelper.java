/*
 * Static helpers for notification listener access, lock-screen window flags and app label lookup.
 * Their bodies match the static methods of AMapBaseActivity, whose onCreate calls
 * setDismissKeyguard from here. The class extends Activity but holds no state, and every method is
 * static.
 */
package biz.garvoza.newanavi.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

public class ActivityHelper extends Activity {
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Checks for a substring in the raw setting; for example, package "com.a" also matches a
     * listener that belongs to "com.ab".
     */
    public static boolean isNotificationPermission(Context context, String packageName) {
        String notificationListener = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return notificationListener != null && notificationListener.contains(packageName);
    }

    // 스마트폰상에 알림관련 편집권한이 있는지여부
    public static boolean isNotificationPermissionEnabled(Context context, String packageName) {
        // 알림 관련 권한(알림권한, 메시지수신권한)이 있는지점검
        String notificationListeners = Settings.Secure.getString(context.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);

        if (!TextUtils.isEmpty(notificationListeners)) {
            final String[] listenersPermissions;
            // Entries are flattened component names separated by colons, and each one is parsed on
            // its own.
            listenersPermissions = notificationListeners.split(":");

            for (int i = 0; i < listenersPermissions.length; i++) {
                final ComponentName permissionComponent
                        = ComponentName.unflattenFromString(listenersPermissions[i]);

                // Malformed entries are skipped; only an exact package match returns true.
                if (permissionComponent != null) {
                    if (TextUtils.equals(packageName, permissionComponent.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void setDismissKeyguard(Context context) {
        if (context == null) {
            return;
        }
        // The flags are added only when the context is an activity, since only an activity has a
        // window to set them on.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static String getApplicationName(Context context, String packageName) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String applicationName = "";
        try {
            // Any failure here, such as an unknown package, is swallowed, so callers get the empty
            // string rather than an exception.
            applicationName = (String) packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        }catch(Exception e){
        }

        return applicationName;
    }

}
