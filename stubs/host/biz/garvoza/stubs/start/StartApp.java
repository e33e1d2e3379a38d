// The start command (host side, not a test of the app): starts the app under Robolectric as
// Android starts it, with the engine stand-in and the local replacement servers running. It opens
// the launcher, goes through the screens the user sees (answering the consent screen), and reports
// each screen: its activity, its visible texts and a PNG under target/screens/.
//
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
//     -Dstart.intent=<intent URI>   start with this intent in place of the launcher's, resolved
//                                   through the manifest as the host would
//     -Dstart.activity=<class>      then open this declared activity (e.g. .newanavi.setting.AMapSettingActivity)
//     -Dstart.consent=cancel        refuse the consent screen
//     -Dstart.log=true              print the app's log
package biz.garvoza.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import biz.garvoza.stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final int MAX_STEPS = 30;
    private final File dir = new File("target/screens");
    private int shot;
    /** Screens and dialogs already reported. */
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void start() throws Exception {
        prepareHost();
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Application app = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("start.intent");
        Intent intent = uri == null || uri.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : resolve(Intent.parseUri(uri, Intent.URI_INTENT_SCHEME));
        String extra = System.getProperty("start.activity");

        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        List<Integer> requestCodes = new ArrayList<>();
        open(stack, intent);
        requestCodes.add(-1);
        // Runs what each screen does, reports it once and follows it where it goes, as the host would.
        for (int step = 0; step < MAX_STEPS && !stack.isEmpty(); step++) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            Activity a = top.get();
            idle(Duration.ofSeconds(2));
            startServices(a);
            report(a);
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("== the app ended its process");
                return;
            }
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next != null) {
                if (a.isFinishing()) {
                    close(stack, requestCodes);
                }
                open(stack, resolve(next.intent));
                requestCodes.add(next.requestCode);
            } else if (a.isFinishing()) {
                close(stack, requestCodes);
            } else if (answer(a)) {
                continue;
            } else if (extra != null && !extra.isEmpty()) {
                String name = extra.startsWith(".") ? app.getPackageName() + extra : extra;
                open(stack, new Intent().setComponent(new ComponentName(app.getPackageName(), name)));
                requestCodes.add(-1);
                extra = null;
            } else {
                break;
            }
        }
    }

    /** Destroys the finished top screen, hands its result to the screen that asked for it and resumes that one. */
    private static void close(List<ActivityController<? extends Activity>> stack, List<Integer> requestCodes) {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1).pause();
        Activity a = top.get();
        int code = requestCodes.remove(requestCodes.size() - 1);
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (code >= 0) {
                shadowOf(below.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
                        shadowOf(a).getResultIntent());
            }
            if (!below.get().isFinishing()) {
                below.restart().resume();
            }
        }
        top.stop().destroy();
        System.out.println("== " + a.getClass().getSimpleName() + " finished");
    }

    /** What the harness needs from the host: media info for the raw sounds and the local servers. */
    private static void prepareHost() {
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        System.out.println("== local servers at " + LocalServers.start());
    }

    /** Opens a screen over the top one, which is paused before and stopped after, as the host does. */
    private static void open(List<ActivityController<? extends Activity>> stack, Intent intent)
            throws ClassNotFoundException {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        System.out.println("== start " + intent);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /** The consent screen is answered as the user would: OK, or Cancel with start.consent=cancel. */
    private boolean answer(Activity a) {
        String id = "cancel".equals(System.getProperty("start.consent")) ? "pos_cancel_btn" : "pos_ok_btn";
        View button = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        if (button == null || !button.isShown()) {
            return false;
        }
        System.out.println("== press " + ((TextView) button).getText());
        button.performClick();
        return true;
    }

    /** Services the screen started are created and started, as the host would. */
    private void startServices(Activity a) throws ClassNotFoundException {
        Intent s;
        while ((s = shadowOf(a).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(s.getComponent().getClassName())
                    .asSubclass(Service.class);
            Robolectric.buildService(type, s).create().startCommand(0, 1);
            System.out.println("== service started: " + type.getName());
        }
    }

    private static Intent resolve(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (r == null) {
                throw new IllegalArgumentException("no declared activity takes " + intent);
            }
            intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
        }
        return intent;
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void report(Activity a) throws IOException {
        if (!seen.contains(a)) {
            seen.add(a);
            screen(a.getClass().getName(), a.getWindow().getDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !seen.contains(d)) {
                seen.add(d);
                screen(a.getClass().getName() + " / dialog", d.getWindow().getDecorView());
            }
        }
    }

    private void screen(String name, View root) throws IOException {
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        File png = new File(dir, String.format("%02d-%s.png", ++shot, name.substring(name.lastIndexOf('.') + 1)
                .replace(" / ", "-")));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("== screen " + shot + ": " + name);
        System.out.println("   texts: " + texts);
        System.out.println("   image: " + png.getPath());
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
