/*
 * Runs ReactHostActivity through ReactManager in two ways. With the key refused, setup leaves an
 * auth-failure dialog, no initialised engine and no TTS engine, and confirming the dialog finishes
 * the host. With the dialog dismissed instead, the host's later calls still take effect: a
 * language switch changes the default and app locales and creates TTS, a route cancel shows a
 * toast, and destroying the host releases TTS. The default locale and the TTS singleton are
 * process-wide, so they are saved and reset around every test.
 */
package biz.garvoza.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import biz.garvoza.R;
import biz.garvoza.config.FatosEnvironment;
import biz.garvoza.examples.sdk.ReactHostActivity;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.tts.TTSEngine;

/** The React facade: its key check holds, and the host's later calls answer behind it. */
@RunWith(RobolectricTestRunner.class)
public class ReactManagerTest {
    private Locale locale;

    @Before
    public void keepLocale() {
        // Locale.getDefault is JVM-wide, and updateLanguage changes it; without restoring it,
        // later tests would run in Thai.
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        // Removing the TTS singleton lets the next test start from the null instance that the
        // refused-key test asserts.
        TTSEngine.RemoveInstance();
    }

    @Test
    public void refusedKeyStopsInitWithTheAuthDialogAndEndsTheHost() {
        // setup() runs create, start, resume and the first layout, so the key check has finished
        // by the time it returns.
        ReactHostActivity host = Robolectric.buildActivity(ReactHostActivity.class).setup().get();

        SweetNoAniAlertDialog dialog = (SweetNoAniAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.engine_init_failed_title), dialog.getTitleText());
        assertEquals("This app's SDK key was not accepted.(-12)", dialog.getContentText());
        assertFalse(NaviInterface.IsInitialize());
        assertNull(TTSEngine.getInstance());

        // The button id comes from the SweetAlert library's own resources, not from the app's R.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs the main-looper tasks due within the next 300 ms; the host is expected to be
        // finishing by the end of that window.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(host.isFinishing());
    }

    @Test
    public void behindTheCheckTheHostSwitchesLanguageCancelsTheRouteAndReleases() {
        ActivityController<ReactHostActivity> controller = Robolectric.buildActivity(ReactHostActivity.class).setup();
        ANaviApplication app = (ANaviApplication) controller.get().getApplication();
        // The dialog is dismissed rather than confirmed, because confirming ends the host, as the
        // first test shows.
        ShadowDialog.getLatestDialog().dismiss();

        // The host's environment asks for Thai, the ninth of the SDK's languages.
        int language = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
        // The environment is initialised with the application before its language is set.
        FatosEnvironment.sharedObject().initWithEnvironment(app);
        FatosEnvironment.sharedObject().setLanguage(8);
        // updateLanguage applies the environment's language to both the JVM default locale and the
        // app's locale, and leaves a TTS engine in place.
        ReactManager.sharedObject().updateLanguage();
        assertEquals("th", Locale.getDefault().getLanguage());
        assertEquals("th", app.getFatosLocale().getLanguage());
        assertNotNull(TTSEngine.getInstance());

        ReactManager.sharedObject().updateRouteCancel(true);
        // The toast uses a custom view, so its text is read from the text_fatos_yellow view inside
        // it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_fatos_yellow);
        assertEquals(app.getString(R.string.string_routecancel_status), toast.getText().toString());

        // Driving the host through pause, stop and destroy must release the TTS engine.
        controller.pause().stop().destroy();
        assertNull(TTSEngine.getInstance());
        // Puts back the shared language settings this test changed: the environment goes to
        // language 1 and the saved default language is restored.
        FatosEnvironment.sharedObject().setLanguage(1);
        ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = language;
    }
}
