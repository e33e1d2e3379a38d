/*
 * Checks how the SDK host reacts to each result code from engine initialisation, with the engine's
 * Initialize replaced by a shadow that returns a chosen code. Each test sets
 * ShadowInitResult.result before start() builds a host, so onCreate's initFatosNaviEngine sees
 * that code. The tests then check the host's engineResult, whether the guidance fragment was
 * added, the dialog that came up and whether the host is finishing. tearDown closes every host
 * started and clears the application's external-call flag, so the next test starts from scratch.
 */
package biz.garvoza.fminterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import biz.garvoza.R;
import biz.garvoza.examples.sdk.SdkHostActivity;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.stubs.server.LocalServers;

/** initFatosNaviEngine's answer to the engine's initialisation result codes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineInitCheckTest.ShadowInitResult.class)
public class EngineInitCheckTest {
    /** An engine whose Initialize answers a given result code. */
    @Implements(NaviInterface.class)
    public static class ShadowInitResult {
        /**
         * Static so the shadow, which Robolectric creates itself, reads the value the test set; it
         * must be set before start().
         */
        static int result;

        @Implementation
        protected static int Initialize(int w, int h, int lonX, int latY, int appIndex, String storagePath,
                                        String nandPath, String appVersion, boolean extDb, boolean useServer,
                                        int serviceType, String model, String key, String phone) {
            return result;
        }
    }

    /**
     * The shared application object whose external-call flag one test sets and tearDown clears.
     */
    private ANaviApplication app;
    /**
     * Every host a test started, kept so tearDown can close each one, even when a test starts two.
     */
    private final List<ActivityController<SdkHostActivity>> hosts = new ArrayList<>();

    @BeforeClass
    public static void servers() {
        // The store page that the version check reads.
        LocalServers.start();
    }

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The hosts end, releasing the SDK (its receiver flag is a static of the process).
        for (ActivityController<SdkHostActivity> host : hosts) {
            // close() runs the rest of the lifecycle down to onDestroy, where the host releases
            // the SDK.
            host.close();
        }
        app.setM_bExternalCallFatos(false);
    }

    private SdkHostActivity start() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // stored engineResult when this returns.
        ActivityController<SdkHostActivity> host = Robolectric.buildActivity(SdkHostActivity.class).setup();
        hosts.add(host);
        return host.get();
    }

    @Test
    public void expiredEngineShowsTheExpiryAndEndsTheHost() {
        // With 20 the host keeps the code as its result, and the dialog text ends in "(20)".
        ShadowInitResult.result = 20;
        SdkHostActivity host = start();

        assertEquals(20, host.engineResult);
        // No guidance fragment, because the host adds it only when engineResult is 1.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(SdkHostActivity.GUIDANCE_TAG));
        SweetNoAniAlertDialog dialog = (SweetNoAniAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.engine_init_failed_title), dialog.getTitleText());
        assertEquals(host.getString(R.string.engine_init_failed_expiration_inside) + "(20)", dialog.getContentText());
        // Pressing confirm is what ends the host; the finish happens through the main looper,
        // which is why the looper runs 300 ms next.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(host.isFinishing());
    }

    @Test
    public void missingLocalDbStopsTheHostUnlessItWasCalledFromOutside() {
        ShadowInitResult.result = 70;
        SdkHostActivity host = start();
        // Unlike 20, this code leaves the host with -1, the value onCreate sets when
        // initFatosNaviEngine throws IOException.
        assertEquals(-1, host.engineResult);
        SweetNoAniAlertDialog dialog = (SweetNoAniAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.engine_init_failed_localdb) + "(70)", dialog.getContentText());
        assertFalse(host.isFinishing());

        // With the external-call flag set, the same code 70 gives a host whose engine reports 1.
        app.setM_bExternalCallFatos(true);
        SdkHostActivity external = start();
        assertEquals(1, external.engineResult);
    }
}
