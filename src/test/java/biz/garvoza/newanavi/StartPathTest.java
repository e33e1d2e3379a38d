package biz.garvoza.newanavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import biz.garvoza.R;
import biz.garvoza.nativeMap.FatosMainMapFragment;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.drive.AMapAndoFragment;
import biz.garvoza.newanavi.splash.AMapAgreeActivity;
import biz.garvoza.newanavi.splash.FatosSplashActivity;
import biz.garvoza.service.GPSService;
import biz.garvoza.stubs.engine.ShadowNativeNavi;

/** The start: launcher, location consent, then the main map with the engine initialized. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private ANaviApplication app;

    @Before
    public void setUp() {
        // Host side: Robolectric plays a raw sound only once its media info is registered.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // The splash's flags are static and live as long as the process, which is one test here.
        ReflectionHelpers.setStaticField(FatosSplashActivity.class, "agreeActivityLaunched", false);
        ReflectionHelpers.setStaticField(FatosSplashActivity.class, "invalidAid", false);
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // A refused start kills the process, which takes the main screen's drive fragment
        // singleton and its address worker with it. Here the screen is never destroyed: the
        // worker would go on posting to later tests' main looper, and the next main screen would
        // reuse the fragment.
        AMapAndoFragment drive = ReflectionHelpers.getStaticField(AMapAndoFragment.class, "instance");
        if (drive != null && drive.getView() != null) {
            // As the fragment's destroy ends it (its view started it).
            ReflectionHelpers.callInstanceMethod(drive, "stopLocationThread");
        }
        ReflectionHelpers.setStaticField(AMapAndoFragment.class, "instance", null);
    }

    @Test
    public void launcherReachesMainMapAfterConsent() {
        FatosSplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        answerConsent(splash, R.id.pos_ok_btn);
        assertTrue(app.getAgreePosInfo(app));

        ActivityController<AMapMainActivity> main = next(splash, AMapMainActivity.class);
        idle(Duration.ofSeconds(1));
        assertTrue(NaviInterface.IsInitialize());
        FatosMainMapFragment map = (FatosMainMapFragment) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.main_map_fragment);
        assertNotNull(map.getMapView().getParent());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("biz.fatos.AMapAndoFragment")
                instanceof AMapAndoFragment);
        assertEquals(GPSService.class.getName(), shadowOf(main.get()).getNextStartedService().getComponent().getClassName());
        // The engine's data are copied under the data path that the site settings chose.
        assertTrue(new File(app.getFatosAutoStroagePath(), "res/res.png").exists());

        // Leaving the map cancels the app's notification and stops the GPS feed.
        main.pause().stop().destroy();
        assertNotNull(shadowOf(main.get()).getNextStoppedService());
    }

    @Test
    public void consentRefusedEndsTheApp() {
        FatosSplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        answerConsent(splash, R.id.pos_cancel_btn);
        idle(Duration.ofSeconds(1));

        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(app.getAgreePosInfo(app));
    }

    @Test
    public void externalCallerWithAnotherAidNeverReachesMain() {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, FatosSplashActivity.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "FatosMap_Route").putExtra("AID", "SOME_OTHER_AID");
        FatosSplashActivity splash = launch(send);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error : Invalid AID..", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        answerConsent(splash, R.id.pos_ok_btn);
        idle(Duration.ofSeconds(1));

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(app.isM_bExternalCallFatos());
    }

    @Test
    // Robolectric's own geocoder, which names nothing: the drive fragment that onResume adds after the
    // refused start would otherwise name the position while the dialog shows, and write it into a
    // notification that only a started engine makes (left as the first commit has it).
    @Config(shadows = {StartPathTest.RefusingEngine.class, org.robolectric.shadows.ShadowGeocoder.class})
    public void engineInitFailureKeepsMainScreenFromItsContent() {
        app.saveAgreePosInfo(app, true);
        FatosSplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ActivityController<AMapMainActivity> main = next(splash, AMapMainActivity.class);

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertNull(main.get().findViewById(R.id.main_map_fragment));
        assertNull(shadowOf(main.get()).getNextStartedService());

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(main.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The engine stand-in, refusing to initialize as an engine without its data would. */
    @Implements(className = "biz.garvoza.navi.NativeNavi", isInAndroidSdk = false)
    public static class RefusingEngine extends ShadowNativeNavi {
        @Implementation
        protected static String nativeMglFunction(String param) {
            return param.contains("\"strFuncName\":\"Initialize\"") ? "{\"nErrCode\":-1}"
                    : ShadowNativeNavi.nativeMglFunction(param);
        }
    }

    private static FatosSplashActivity launch(Intent intent) {
        FatosSplashActivity splash = Robolectric.buildActivity(FatosSplashActivity.class, intent).setup().get();
        // The splash shows for a second before it goes on.
        idle(Duration.ofMillis(1000));
        return splash;
    }

    private static void answerConsent(FatosSplashActivity splash, int button) {
        Intent toAgree = shadowOf(splash).peekNextStartedActivity();
        AMapAgreeActivity agree = next(splash, AMapAgreeActivity.class).get();
        agree.findViewById(button).performClick();
        assertTrue(agree.isFinishing());
        shadowOf(splash).receiveResult(toAgree, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
    }

    /** Opens the screen that the given one started, as the host would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        idle(Duration.ofMillis(10));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
