/*
 * Tests the old tabbed quick search screen. open() starts the local servers, seeds one recent and
 * three favourites, sets up what the main screen provides and builds the activity. tab() switches
 * pages by tapping the tab strip and returns the page's view. Routing from the recent or favourite
 * tab is checked with assertRoutedToMainScreen: the search finishes, the engine holds a route and
 * the main screen is restarted with clear-top. RouteTypeRecorder records the route format handed
 * to nativeSetRoute.
 */
package biz.garvoza.newanavi.quicksearch_old;

import static biz.garvoza.newanavi.quicksearch_new.SearchScreenTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import biz.garvoza.R;
import biz.garvoza.exlib.smarttablayout.SmartTabLayout;
import biz.garvoza.exlib.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.quicksearch_new.AMapPoiSearchResultActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RouteTypeRecorder.class)
public class AMapQuickSearchActivityTest {
    private AMapQuickSearchActivity activity;
    private ViewPager pager;
    private SmartTabLayout tabs;

    @Before
    public void open() {
        LocalServers.start();
        app().addRecents(app(), place("Station", "126.9707", "37.5547"));
        app().addFavorite(app(), place("Station", "126.9707", "37.5547"));
        app().addFavorite(app(), place("Tower", "126.9882", "37.5512"));
        app().addFavorite(app(), place("Palace", "126.9770", "37.5796"));
        mainScreenReady();
        activity = Robolectric.buildActivity(AMapQuickSearchActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewpager);
        tabs = activity.findViewById(R.id.viewpagertab);
    }

    private View tab(int index, String title) {
        // The tab's title is checked before tapping it; the pager must then be on that index. The
        // page's fragment view is what the test reads.
        assertEquals(title, ((TextView) tabs.getTabAt(index)).getText().toString());
        tabs.getTabAt(index).performClick();
        idle();
        assertEquals(index, pager.getCurrentItem());
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView();
    }

    /** A route applied on the old quick search's tabs brings the main screen back and closes the search. */
    private void assertRoutedToMainScreen() {
        waitFor(activity::isFinishing);
        assertTrue(NativeNavi.nativeIsRoute());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(AMapMainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }

    @Test
    public void theSearchTabSearchesAKeyword() {
        assertEquals(0, pager.getCurrentItem());
        // The tabs are laid out when the screen opens.
        assertTrue(tabs.getTabAt(0).getWidth() > 0 && tabs.getTabAt(0).getHeight() > 0);
        View search = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView();
        // Every route request sends Route's key: the search tab leaves it the app's.
        assertEquals(ANaviApplication.mApiKey, ReflectionHelpers.getStaticField(Route.class, "apiKey"));
        EditText box = search.findViewById(R.id.poiname_edit_text);
        box.setText("Station");
        search.findViewById(R.id.btn_poinamesearch).performClick();
        // Clearing the box after the search shows the stored recent name in the suggestion list.
        box.setText("");
        assertEquals(Arrays.asList("Station"), items(search.findViewById(R.id.list_poi_name_suggest)));
        // Polling with peek leaves the start in place, so the next line can consume it and check
        // its class.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AMapPoiSearchResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The search data stored in the app holds the server's answer, with "서울역" first.
        assertEquals("서울역", app().getPoiSearchDataTmap().get(0).getPOIName());
        assertEquals(Arrays.asList("Station"), app().getRecentSearchName(app()));
    }

    @Test
    public void theRecentTabRoutesToARecentWithTheEnginesFormatForTheSource() {
        AMapPositionManager positions = AMapPositionManager.GetInstance();
        // The route source is static state, so it is read here and restored in finally.
        int source = AMapPositionManager.getRpSource();
        positions.setRpSource(AMapPositionManager.eRpSrc_Tmap_MultiLanguage);
        try {
            ListView list = tab(1, "Recent").findViewById(R.id.list_recent_result);
            assertEquals(Arrays.asList("Station"), shownNames(list, R.id.poiname));
            // Clicking row 0, the only recent, routes to Station.
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertRoutedToMainScreen();
            // Tmap's multi-language route is format 6 to the engine.
            assertEquals(6, RouteTypeRecorder.type);
        } finally {
            positions.setRpSource(source);
        }
    }

    @Test
    public void theFavouriteTabDeletesAndRoutesToFavourites() {
        ListView list = tab(2, "Favorite").findViewById(R.id.list_favorite_result);
        assertEquals(Arrays.asList("Palace", "Tower", "Station"), shownNames(list, R.id.poiname));

        // On the favourites tab button 0 deletes. Row 0 is the newest remaining favourite, so
        // Palace goes first, then Tower.
        swipeMenuClick(list, 0, 0);
        assertEquals(Arrays.asList("Tower", "Station"), shownNames(list, R.id.poiname));
        swipeMenuClick(list, 0, 0);
        assertEquals(Arrays.asList("Station"), shownNames(list, R.id.poiname));
        assertEquals("Station", app().getFavorite(app()).get(0).getGoalPosName());
        assertEquals(1, app().getFavorite(app()).size());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertRoutedToMainScreen();
        // The destination latitude is that of the Station favourite the click routed to.
        assertEquals(37.5547, AMapPositionManager.getDestLatY(), 1e-9);
    }
}
