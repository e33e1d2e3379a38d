package biz.garvoza.fminterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

/** The store check as the SDK screen starts it while its engine starts (service type 1). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {

    private HttpServer store;
    private String page;
    private final String appVersion = FatosBuildConfig.FatosAppVersion;
    private FMBaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // A store page on this machine, found through the app's server setting.
        store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store.createContext("/store/apps/details", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        store.start();
        System.setProperty("navi.server.url", "http://127.0.0.1:" + store.getAddress().getPort());

        // Robolectric plays no sound without media info; the screen loads two alert sounds.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (int raw : new int[] {R.raw.sdi_warning, R.raw.sdi_out}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        activity = Robolectric.buildActivity(FMBaseActivity.class).create().get();
        FatosBuildConfig.FatosAppVersion = "1.2.3";
    }

    @After
    public void tearDown() {
        store.stop(0);
        System.clearProperty("navi.server.url");
        FatosBuildConfig.FatosAppVersion = appVersion;
    }

    private void check(String storeVersion) throws Exception {
        page = "<html><body><div class=\"htlgb\">Updated</div><div class=\"htlgb\">" + storeVersion
                + "</div></body></html>";
        VersionCheckTask task = new VersionCheckTask();
        task.execute(activity);
        task.get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerStoreVersionOffersTheStore() throws Exception {
        check("v1.2.4");

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof SweetNoAniAlertDialog);
        assertEquals(activity.getString(R.string.apk_update_title),
                ((TextView) offer.findViewById(R.id.title_text)).getText().toString());

        offer.findViewById(R.id.confirm_button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("play.google.com", opened.getData().getHost());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionOrNoVersionOffersNothing() throws Exception {
        check("v1.2.3");
        check("Varies with device");

        assertNull(ShadowDialog.getLatestDialog());
    }
}
