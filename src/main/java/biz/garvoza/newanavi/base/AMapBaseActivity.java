/*
 * Base activity for the app's screens. It wraps fragment transactions in helpers that differ in
 * whether they use the back stack and whether they allow state loss. It keeps the window shown
 * over the lock screen with the screen on. It sends volume keys to a stream chosen by build kind
 * and saves the new level in the app settings. onCreate must run before onKeyDown, because it sets
 * the audio manager that the key handler uses.
 */
package biz.garvoza.newanavi.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.newanavi.ANaviApplication;

import java.util.List;

public class AMapBaseActivity extends FragmentActivity {
    public static final String TAG = "AMAP";
    private Context context;
    private ANaviApplication application;
    private AudioManager audioManager;

    /**
     * Replaces the container's contents and pushes the change on the back stack under tag, so Back
     * restores the earlier fragment. Allowing state loss lets this run after state is saved, but
     * then the change is lost if the activity is recreated.
     */
    protected void replaceFragment(int containerView, Fragment fragment, String fragmentTag, String tag) {
        getSupportFragmentManager().beginTransaction().replace(containerView, fragment, fragmentTag).addToBackStack(tag).commitAllowingStateLoss();
    }

    protected void addFragment(int containerView, Fragment fragment, String fragmentTag) {
        // This commit is not added to the back stack. A plain commit throws IllegalStateException
        // after onSaveInstanceState; addAllowingStateLossFragment avoids that.
        getSupportFragmentManager().beginTransaction().add(containerView, fragment, fragmentTag).disallowAddToBackStack().commit();
    }

    protected void addAllowingStateLossFragment(int containerView, Fragment fragment, String fragmentTag) {

        // 이미 해당 fragment Tag가 존재하는경우 추가하지않음
        if(getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) return;

        // The tag check above runs before the add, so a second call with the same tag adds
        // nothing.
        getSupportFragmentManager().beginTransaction().add(containerView, fragment, fragmentTag).disallowAddToBackStack().commitAllowingStateLoss();
    }

    protected void removeAllowingStateLossFragment(Fragment fragment){

        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Builds the same transaction as removeAllowingStateLossFragment; both allow state loss.
     */
    protected void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * 첫 번째 fragment 를 제외한 모든 fragment 를 제거
     */
    protected void removeAllFragments() {
        // FragmentActivity 를 상속받는 Activity 에서만 getSupportFragmentManager() 메소드를 사용할 수 있다.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // Keeps whichever fragment the manager lists first and removes every other one, each in
        // its own committed transaction.
        if(fragmentList != null) {
            boolean firstFlag = true;
            for (Fragment fragment : fragmentList) {
                if(firstFlag) {
                    firstFlag = false;
                    continue;
                }
                // Each plain commit throws if it runs after state is saved, so this must be called
                // while the activity's state is still live.
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    public void showAllowingStateLossFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The transaction is committed even when the fragment is already visible; it is then
        // simply empty.
        if (fragment.isHidden()) {
            ft.show(fragment);
            Log.d("### hidden", "Show");
        }
        ft.commitAllowingStateLoss();
    }

    public void hideAllowingStateLossFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!fragment.isHidden()) {
            ft.hide(fragment);
            Log.d("### Shown", "Hide");
        }
        ft.commitAllowingStateLoss();
    }


    /**
     * Same as showAllowingStateLossFragment, but with a plain commit, so it must run before state
     * is saved.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment.isHidden()) {
            ft.show(fragment);
            Log.d("### hidden", "Show");
        }
        ft.commit();
    }

    /**
     * Hides a fragment.
     * @param fragment
     */
    public void hideFragment(Fragment fragment) {
        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction();
        if (!fragment.isHidden()) {
            ft.hide(fragment);
            Log.d("### Shown", "Hide");
        }
        ft.commit();
    }

    // 스마트폰상에 알림관련 편집권한이 있는지여부
    public static boolean isNotificationPermissionEnabled(Context context, String packageName) {
        // 알림 관련 권한(알림권한, 메시지수신권한)이 있는지점검
        String notificationListeners = Settings.Secure.getString(context.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);

        // The setting holds flattened component names joined by colons. Each one is unflattened
        // and its package is compared exactly, so a null or empty setting yields false.
        if (!TextUtils.isEmpty(notificationListeners)) {
            final String[] listenersPermissions;
            listenersPermissions = notificationListeners.split(":");

            for (int i = 0; i < listenersPermissions.length; i++) {
                final ComponentName permissionComponent
                        = ComponentName.unflattenFromString(listenersPermissions[i]);

                // Entries that cannot be unflattened come back null and are skipped rather than
                // ending the search.
                if (permissionComponent != null) {
                    if (TextUtils.equals(packageName, permissionComponent.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any lookup failure, such as an unknown package, is caught, and the empty string is returned.
     */
    public static String getApplicationName(Context context, String packageName) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String applicationName = "";
        try {
            applicationName = (String) packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        }catch(Exception e){
        }

        return applicationName;
    }


    public void initializeBase() {
        setDismissKeyguard(this);
    }

    /**
     * Checks for a substring in the raw setting, which is looser than
     * isNotificationPermissionEnabled; for example, "com.a" matches a listener entry for package
     * "com.ab".
     */
    public static boolean isNotificationPermission(Context context, String packageName) {
        String notificationListener = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return notificationListener != null && notificationListener.contains(packageName);
    }

    public static void setDismissKeyguard(Context context) {
        if (context == null) {
            return;
        }
        // Contexts that are not activities are ignored. For an activity, the flags show the window
        // over the lock screen, dismiss a non-secure keyguard and keep the screen on.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These fields are set here and are later read by the key handler and other methods of
        // this activity.
        context = this;
        application = (ANaviApplication) getApplicationContext();

        // The window flags are added here and again through initializeBase in onStart; adding
        // flags that are already set changes nothing.
        ActivityHelper.setDismissKeyguard(context);

        // The key handler dereferences this field, so volume keys must not be handled before
        // onCreate has run.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

    }

    @Override
    protected void onStart() {
        super.onStart();

        initializeBase();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The build kind decides the stream: a match on this kind string uses the ring
                // stream, and every other build uses the music stream. The level read back after
                // the change is stored as the app volume.
                if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);    //  AudioManager.ADJUST_RAISE
                    ANaviApplication.getAppSettingInfo().m_nAppVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);    //  AudioManager.ADJUST_RAISE
                    ANaviApplication.getAppSettingInfo().m_nAppVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // Returning true consumes the key, so only this adjustment happens and the default
                // volume handling is skipped.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);  // AudioManager.ADJUST_LOWER
                    ANaviApplication.getAppSettingInfo().m_nAppVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);  // AudioManager.ADJUST_LOWER
                    ANaviApplication.getAppSettingInfo().m_nAppVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                return true;
            default:
                // Every key other than volume up and volume down goes to the default handling.
                return super.onKeyDown(keyCode, event);
        }
    }
}
