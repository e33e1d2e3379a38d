package biz.garvoza.fminterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.stubs.server.LocalServers;

/** The store check as the SDK screen starts it while its engine starts (service type 1). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {

    /**
     * The real version, captured before check() overwrites the static, so tearDown can restore it.
     */
    private final String appVersion = FatosBuildConfig.FatosAppVersion;
    private FMBaseActivity activity;

    @Before
    public void setUp() {
        // The replacement store states v1.0.0 for this app (stubs/host/data/store.json).
        LocalServers.start();
        // Robolectric plays no sound without media info; the screen loads two alert sounds.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Each sound gets a 100 ms media entry under its android.resource URI, so opening it in
        // onCreate does not fail.
        for (int raw : new int[] {R.raw.sdi_warning, R.raw.sdi_out}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        // Only create() runs, which is enough for the screen to start its engine and load its
        // sounds.
        activity = Robolectric.buildActivity(FMBaseActivity.class).create().get();
    }

    @After
    public void tearDown() {
        // What an SDK host does when its screen ends; the SDK's receiver flag is a static.
        activity.releaseFatosAuto();
        FatosBuildConfig.FatosAppVersion = appVersion;
    }

    private void check(String installedVersion) throws Exception {
        FatosBuildConfig.FatosAppVersion = installedVersion;
        VersionCheckTask task = new VersionCheckTask();
        task.execute(activity);
        // Blocks for the task's result, failing with a timeout if none arrives within 10 s.
        task.get(10, TimeUnit.SECONDS);
        // Runs what the task handed back to the main thread, including the dialog if one is shown.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerStoreVersionOffersTheStore() throws Exception {
        check("0.9.9");

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof SweetNoAniAlertDialog);
        assertEquals(activity.getString(R.string.apk_update_title),
                ((TextView) offer.findViewById(R.id.title_text)).getText().toString());

        // Confirming opens the store page and ends the screen, which the next three assertions
        // check.
        offer.findViewById(R.id.confirm_button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("play.google.com", opened.getData().getHost());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedVersionWithATwoDigitPartIsOfferedTheNewer() throws Exception {
        // 0.9.10 is still below the store's version, so the offer dialog must appear.
        check("0.9.10");

        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetNoAniAlertDialog);
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        check("1.0.0");

        // With equal versions no dialog of any kind has been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
