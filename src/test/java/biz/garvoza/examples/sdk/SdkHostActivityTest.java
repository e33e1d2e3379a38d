package biz.garvoza.examples.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import biz.garvoza.navi.NaviInterface;
import biz.garvoza.stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class SdkHostActivityTest {
    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Test
    public void hostInitialisesTheEngineAndShowsGuidance() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SdkHostActivity host = Robolectric.buildActivity(SdkHostActivity.class).setup().get();
        assertEquals(1, host.engineResult);
        assertTrue(NaviInterface.IsInitialize());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(SdkHostActivity.GUIDANCE_TAG).getView());
    }
}
