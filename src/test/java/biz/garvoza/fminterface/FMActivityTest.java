/*
 * Checks a plain FMActivity screen started after an SDK host has initialised the SDK. setUp saves
 * the default Locale and the app's default language setting before building the host, and tearDown
 * restores both, because the screen changes process-wide state that would leak into other tests.
 * The test checks the screen's locale, window flags and handling of the volume keys.
 */
package biz.garvoza.fminterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import biz.garvoza.examples.sdk.SdkHostActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.stubs.server.LocalServers;

/** A host screen on the SDK's FMActivity, beside the host that initialised the SDK. */
@RunWith(RobolectricTestRunner.class)
public class FMActivityTest {
    private Locale locale;
    private int language;
    private ActivityController<SdkHostActivity> sdkHost;

    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        // Saved because building FMActivity changes the JVM default locale.
        locale = Locale.getDefault();
        // The language setting is a static of the app, so the test's value would outlast the test.
        language = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The SDK host comes first so the engine is ready before any FMActivity starts.
        sdkHost = Robolectric.buildActivity(SdkHostActivity.class).setup();
    }

    @After
    public void tearDown() {
        sdkHost.pause().stop().destroy();
        Locale.setDefault(locale);
        ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = language;
    }

    @Test
    public void screenTakesTheSdkLanguageKeepsTheScreenOnAndTakesTheVolumeKeys() {
        // The test expects language setting 2 to give the screen a German locale.
        ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 2;
        FMActivity screen = Robolectric.buildActivity(FMActivity.class).setup().get();

        assertEquals("de", Locale.getDefault().getLanguage());
        int flags = screen.getWindow().getAttributes().flags;
        // Both flags must be set on the window; each is checked as its own bit of the flags word.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        // The volume keys are the screen's: it adjusts the stream itself and consumes them.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
