/*
 * Drives the place search screen and its result screen, with the local servers answering. Typing
 * fills a completion list. The search button records the name among the recent searches and starts
 * the result screen. The tests catch that screen's intent through resultScreen and build the
 * screen from it themselves. Other tests add a result to the favourites and route to it, search a
 * recent name again, and clear the box.
 */
package biz.garvoza.newanavi.quicksearch_new;

import static biz.garvoza.newanavi.quicksearch_new.SearchScreenTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import biz.garvoza.R;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.openapi.Route;
import biz.garvoza.stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AMapPoiSearchActivityTest {

    @Before
    public void servers() {
        // Started before every test, since each test searches or routes.
        LocalServers.start();
    }

    @Test
    public void aKeywordIsCompletedSearchedAndItsPlacesListed() {
        mainScreenReady();
        AMapPoiSearchActivity search = Robolectric.buildActivity(AMapPoiSearchActivity.class).setup().get();
        // Every route request sends Route's key: the search screen leaves it the app's.
        assertEquals(ANaviApplication.mApiKey, ReflectionHelpers.getStaticField(Route.class, "apiKey"));
        EditText box = search.findViewById(R.id.poiname_edit_text);
        ListView keywords = search.findViewById(R.id.list_poi_search_res);

        box.setText("Palace");
        // Completions arrive from a request, so the test waits until the list has items before
        // checking them.
        waitFor(() -> keywords.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, keywords.getVisibility());
        assertEquals(Arrays.asList("경복궁", "덕수궁", "창덕궁"), items(keywords));

        search.findViewById(R.id.btn_poinamesearch).performClick();
        // The name is stored as a recent search as soon as the button is tapped, before the
        // results arrive.
        assertEquals(Arrays.asList("Palace"), app().getRecentSearchName(app()));
        box.setText("");
        // Once the box is emptied, the suggestion list shows the recent names.
        assertEquals(Arrays.asList("Palace"), items(search.findViewById(R.id.list_poi_name_suggest)));

        AMapPoiSearchResultActivity results = Robolectric.buildActivity(AMapPoiSearchResultActivity.class,
                resultScreen(search)).setup().get();
        ListView list = results.findViewById(R.id.list_poi_search_result);
        assertEquals(Arrays.asList("경복궁", "덕수궁", "창덕궁"), shownNames(list, R.id.poiname));
    }

    @Test
    public void aResultIsMadeAFavouriteAndRoutedTo() {
        mainScreenReady();
        ActivityController<AMapPoiSearchActivity> search = Robolectric.buildActivity(AMapPoiSearchActivity.class).setup();
        ((EditText) search.get().findViewById(R.id.poiname_edit_text)).setText("Tower");
        search.get().findViewById(R.id.btn_poinamesearch).performClick();
        Intent next = resultScreen(search.get());
        // The search screen is paused and stopped while the result screen is in front, and it is
        // resumed at the end.
        search.pause().stop();
        AMapPoiSearchResultActivity results = Robolectric.buildActivity(AMapPoiSearchResultActivity.class, next)
                .setup().get();
        ListView list = results.findViewById(R.id.list_poi_search_result);
        assertEquals(Arrays.asList("남산서울타워", "롯데월드타워"), shownNames(list, R.id.poiname));

        // The first swipe-menu item of row 0 adds that place to the favourites and shows the
        // registered message.
        swipeMenuClick(list, 0, 0);
        assertEquals(app().getString(R.string.string_registered), yellowToast());
        assertEquals("남산서울타워", app().getFavorite(app()).get(0).getGoalPosName());
        assertEquals("126.9882", app().getFavorite(app()).get(0).getCoordX());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The tap routes in the background, and the result screen finishes once the route is made.
        waitFor(results::isFinishing);
        assertTrue(NativeNavi.nativeIsRoute());
        // The destination latitude must be that of the tapped place.
        assertEquals(37.55119, AMapPositionManager.getDestLatY(), 1e-9);
        assertEquals("남산서울타워", app().getRecents(app()).get(0).getGoalPosName());
        // Back on the search screen, the route's broadcast closes it for the main screen.
        idle();
        search.start().resume();
        assertTrue(search.get().isFinishing());
    }

    @Test
    public void aRecentNameIsSearchedAgain() {
        app().addRecentSearchName(app(), "Station");
        app().addRecentSearchName(app(), "Tower");
        mainScreenReady();
        AMapPoiSearchActivity search = Robolectric.buildActivity(AMapPoiSearchActivity.class).setup().get();
        ListView names = search.findViewById(R.id.list_poi_name_suggest);
        // Recent names are shown newest first.
        assertEquals(Arrays.asList("Tower", "Station"), items(names));

        layOut(names);
        // Row 1 is Station, the older name. Tapping it runs that search again and opens the result
        // screen.
        names.performItemClick(names.getChildAt(1), 1, 1);
        Intent next = resultScreen(search);
        assertEquals(AMapPoiSearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("서울역", app().getPoiSearchDataTmap().get(0).getPOIName());
    }

    @Test
    public void typedTextIsClearedBeforeAnyNameWasSearched() {
        mainScreenReady();
        AMapPoiSearchActivity search = Robolectric.buildActivity(AMapPoiSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.poiname_edit_text);
        box.setText("Palace");
        search.findViewById(R.id.btn_clear).performClick();
        assertEquals("", box.getText().toString());
        // Clearing the box before any search shows the suggestion list again.
        assertEquals(View.VISIBLE, search.findViewById(R.id.list_poi_name_suggest).getVisibility());
    }

    /**
     * Waits until the search screen has started another screen and returns that screen's intent.
     * getNextStartedActivity takes the intent off the queue, so each started screen is returned
     * only once.
     */
    private static Intent resultScreen(AMapPoiSearchActivity search) {
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }
}
