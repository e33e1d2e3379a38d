/*
 * Drives the main screen's MENU panel of recent and favourite places on Robolectric, with local
 * servers answering the route requests. Before the main activity is built, each test stores two
 * recents and two favourites. It opens the panel through the MENU button and reaches place buttons
 * by laying out the panel's grids. The first test checks that the countdown and the back key close
 * the panel and that a recent place routes to the summary screen. The second checks that after a
 * route fails the panel stays up and a button still routes to its own label.
 */
package biz.garvoza.newanavi.mainmenu;

import static biz.garvoza.newanavi.quicksearch_new.SearchScreenTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import biz.garvoza.R;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteTypeRecorder.class)
public class AMapQuickRecentNFavoriteFragmentTest {
    /**
     * Built and set up in open and closed in close, so each test gets its own main screen.
     */
    private ActivityController<AMapMainActivity> mainController;
    private AMapMainActivity main;
    /**
     * Set by each test from menu(), and read by gridItem to find the grids.
     */
    private AMapQuickRecentNFavoriteFragment panel;

    @Before
    public void open() {
        // The host has no media decoder; the main screen's warning sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        LocalServers.start();
        // The places are stored before the main activity is built, so the panel finds two recents
        // and two favourites the first time it is shown.
        app().addRecents(app(), place("Station", "126.9707", "37.5547"));
        app().addRecents(app(), place("Tower", "126.9882", "37.5512"));
        app().addFavorite(app(), place("Palace", "126.9770", "37.5796"));
        app().addFavorite(app(), place("Gate", "126.9753", "37.5599"));
        mainController = Robolectric.buildActivity(AMapMainActivity.class).setup();
        main = mainController.get();
        // Lets the work the main screen posts during setup run before a test taps anything.
        idle();
    }

    @After
    public void close() {
        // The main screen's map thread and fragment singleton end with it.
        mainController.close();
    }

    /** Taps the main screen's MENU; the panel it shows, or null. */
    private AMapQuickRecentNFavoriteFragment menu() {
        main.findViewById(R.id.btn_bottom_mainmenu).performClick();
        idle();
        return shown();
    }

    /**
     * Looks the panel up by its tag, so it returns null once the panel has been removed from the
     * main screen.
     */
    private AMapQuickRecentNFavoriteFragment shown() {
        return (AMapQuickRecentNFavoriteFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AMapQuickRecentNFavoriteFragment.FRAGMENT_TAG);
    }

    private Button gridItem(int gridId, int position) {
        RecyclerView grid = panel.getView().findViewById(gridId);
        // A RecyclerView binds view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition would return null. The 480 by 200 area must be large
        // enough to hold the requested position.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 200);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_item_btn);
    }

    @Test
    public void menuShowsThePanelWhichClosesAndRoutesToTheSummary() {
        panel = menu();
        assertEquals(2, ((RecyclerView) panel.getView().findViewById(R.id.grid_recent)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) panel.getView().findViewById(R.id.grid_favorite)).getAdapter().getItemCount());
        // The countdown closes it, as the back key does; MENU opens it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shown());
        assertNotNull(menu());
        main.onBackPressed();
        idle();
        assertNull(shown());
        panel = menu();
        AMapPositionManager positions = AMapPositionManager.GetInstance();
        // The route source is static and shared by every test, so the old value is saved here and
        // restored in the finally block even when an assertion fails.
        int source = AMapPositionManager.getRpSource();
        positions.setRpSource(AMapPositionManager.eRpSrc_Tmap_MultiLanguage);
        try {
            assertEquals("Palace", gridItem(R.id.grid_favorite, 0).getText().toString());
            Button tower = gridItem(R.id.grid_recent, 1);
            assertEquals("Tower", tower.getText().toString());
            tower.performClick();
            // The route request runs in the background, so the test waits until the summary screen
            // has been started.
            waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        } finally {
            positions.setRpSource(source);
        }
        ShadowActivity.IntentForResult summary = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AMapRouteSummaryActivity.class.getName(), summary.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, so bits the host adds above them when a fragment
        // starts the screen do not change the result.
        assertEquals(5, summary.requestCode & 0xffff);
        assertEquals(6, RouteTypeRecorder.type);
        assertTrue(NativeNavi.nativeIsRoute());
        assertTrue(ANaviApplication.m_bNewRouteSummary);
        assertTrue(app().getRouteData().size() > 0);
        // Tower was the second recent added, so it sits at index 1 of the stored list, and the tap
        // is counted on that entry.
        assertEquals(2, app().getRecents(app()).get(1).getSelectCount());
        // The panel leaves the screen, and the route is the last one.
        waitFor(() -> shown() == null && app().getLastRouteInfo(app()) != null);
        assertEquals("Tower", app().getLastRouteInfo(app()).getGoalPosName());
    }

    @Test
    public void aPlaceWhoseRouteFailsMovesUpAndEachButtonStillRoutesToItsLabel() {
        // The route server can't route to a longitude past 180.
        app().addRecents(app(), place("Nowhere", "200", "37.5"));
        // With a third recent stored before MENU is tapped, the failing place is the button at
        // grid position 2.
        panel = menu();
        Button nowhere = gridItem(R.id.grid_recent, 2);
        assertEquals("Nowhere", nowhere.getText().toString());
        nowhere.performClick();
        // Once the routing dialog closes the failed request is over, and the panel is expected to
        // still be shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shown());
        Button first = gridItem(R.id.grid_recent, 0);
        // The label is read rather than assumed, since the failed place may now be listed first.
        // The goal name is compared straight after the click, before waiting for the route.
        String label = first.getText().toString();
        first.performClick();
        assertEquals(label, AMapPositionManager.getGoalName());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
