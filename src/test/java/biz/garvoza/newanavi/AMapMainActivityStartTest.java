package biz.garvoza.newanavi;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import biz.garvoza.R;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;

/** The start: the engine loads and initialises, and the main screen gets its map. */
@RunWith(RobolectricTestRunner.class)
public class AMapMainActivityStartTest {
    @Test
    public void startInitialisesTheEngineAndShowsTheMap() {
        // The host has no media decoder; the warning sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        AMapMainActivity activity = Robolectric.buildActivity(AMapMainActivity.class).create().get();

        assertTrue(NativeNavi.isLoaded());
        assertTrue(NaviInterface.IsInitialize());
        assertNotEquals(0L, ANaviApplication.m_MapHandle);
        assertNotNull(activity.findViewById(R.id.img_map_center));
    }
}
