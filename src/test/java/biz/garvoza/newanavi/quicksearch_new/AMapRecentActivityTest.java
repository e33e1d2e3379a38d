/*
 * Tests the recents screen over the app's recent store. openRecents seeds three places, sets up
 * what the main screen normally provides, starts the activity and checks that the newest place is
 * listed first. Each test then taps a swipe-menu button by row position and button index and
 * checks the toast, the list and the stores.
 */
package biz.garvoza.newanavi.quicksearch_new;

import static biz.garvoza.newanavi.quicksearch_new.SearchScreenTesting.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import biz.garvoza.R;

@RunWith(RobolectricTestRunner.class)
public class AMapRecentActivityTest {

    private ListView openRecents() {
        // Added in the order Station, Tower, Palace, so the list shows them reversed and Palace is
        // row 0.
        app().addRecents(app(), place("Station", "126.9707", "37.5547"));
        app().addRecents(app(), place("Tower", "126.9882", "37.5512"));
        app().addRecents(app(), place("Palace", "126.9770", "37.5796"));
        // Must run before the activity is built, because the screen uses the toast, the position
        // store and the route API that it creates.
        mainScreenReady();
        AMapRecentActivity activity = Robolectric.buildActivity(AMapRecentActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_recent_result);
        assertEquals(Arrays.asList("Palace", "Tower", "Station"), shownNames(list, R.id.poiname));
        return list;
    }

    @Test
    public void aRecentIsMadeAFavouriteOnce() {
        ListView list = openRecents();
        // Row 1 is Tower and button 0 adds it to favourites, and the stored favourite keeps its
        // name and its longitude string.
        swipeMenuClick(list, 1, 0);
        assertEquals(app().getString(R.string.string_registered), yellowToast());
        assertEquals("Tower", app().getFavorite(app()).get(0).getGoalPosName());
        assertEquals("126.9882", app().getFavorite(app()).get(0).getCoordX());

        // A second tap on the same row gives the "already registered" toast and leaves a single
        // favourite.
        swipeMenuClick(list, 1, 0);
        assertEquals(app().getString(R.string.string_already_registered), yellowToast());
        assertEquals(1, app().getFavorite(app()).size());
    }

    @Test
    public void deletesRemoveTheRowsShown() {
        ListView list = openRecents();
        // Button 1 deletes. Row 0 is always the newest remaining entry, so Palace goes first, then
        // Tower, and the store keeps only Station.
        swipeMenuClick(list, 0, 1);
        assertEquals(Arrays.asList("Tower", "Station"), shownNames(list, R.id.poiname));
        swipeMenuClick(list, 0, 1);
        assertEquals(Arrays.asList("Station"), shownNames(list, R.id.poiname));
        assertEquals("Station", app().getRecents(app()).get(0).getGoalPosName());
        assertEquals(1, app().getRecents(app()).size());
    }
}
