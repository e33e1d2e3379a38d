/*
 * Drives the favourites screen against favourites stored in the application before the screen
 * opens. One test renames and then deletes an entry through a row's swipe menu, checking both the
 * list shown and the stored list. The other two tap an entry and check routing from a chosen
 * start, once with the local route server answering and once with it answering 404. The test that
 * changes the server property restores it in finally.
 */
package biz.garvoza.newanavi.quicksearch_new;

import static biz.garvoza.newanavi.quicksearch_new.SearchScreenTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import biz.garvoza.R;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.stubs.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AMapFavoritesActivityTest {

    @Test
    public void aFavouriteIsRenamedThenDeleted() {
        app().addFavorite(app(), place("Station", "126.9707", "37.5547"));
        app().addFavorite(app(), place("Tower", "126.9882", "37.5512"));
        mainScreenReady();
        AMapFavoritesActivity activity = Robolectric.buildActivity(AMapFavoritesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_favorite_result);
        // The screen lists the newest first, while the stored list keeps the order the places were
        // added, as get(1) below shows.
        assertEquals(Arrays.asList("Tower", "Station"), shownNames(list, R.id.poiname));

        // The first swipe-menu item of row 0 opens the rename dialog, filled with the current
        // name.
        swipeMenuClick(list, 0, 0);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editTextDialogUserInput);
        assertEquals("Tower", name.getText().toString());
        name.setText("Lookout");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the list refresh after the positive button saves the new name.
        idle();
        assertEquals(Arrays.asList("Lookout", "Station"), shownNames(list, R.id.poiname));
        assertEquals("Lookout", app().getFavorite(app()).get(1).getGoalPosName());

        // The second swipe-menu item of row 0 deletes the renamed entry, leaving only Station.
        swipeMenuClick(list, 0, 1);
        assertEquals(Arrays.asList("Station"), shownNames(list, R.id.poiname));
        assertEquals(1, app().getFavorite(app()).size());
        assertEquals("Station", app().getFavorite(app()).get(0).getGoalPosName());
    }

    @Test
    public void aFavouriteTappedIsRoutedToFromTheChosenStart() {
        LocalServers.start();
        app().addFavorite(app(), place("Tower", "126.9882", "37.5512"));
        // With the start flag set and a start position filled in, the route is expected to begin
        // at Station, as checked below.
        app().m_bStartPoiPosition = true;
        app().getPoiStartPos().setStartPosName("Station");
        app().getPoiStartPos().setCoordX("126.9707");
        app().getPoiStartPos().setCoordY("37.5547");
        mainScreenReady();
        ActivityController<AMapFavoritesActivity> favorites = Robolectric.buildActivity(AMapFavoritesActivity.class).setup();
        ListView list = favorites.get().findViewById(R.id.list_favorite_result);
        // A ListView has child rows only after layout, so getChildAt(0) needs this first.
        layOut(list);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Routing runs in the background, and the screen finishes with RESULT_OK once it succeeds.
        waitFor(favorites.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(favorites.get()).getResultCode());
        assertTrue(NativeNavi.nativeIsRoute());
        assertEquals("Station", AMapPositionManager.getStartName());
        // The routed favourite is counted, and it is also stored as the first recent.
        assertEquals(2, app().getFavorite(app()).get(0).getSelectCount());
        assertEquals("Tower", app().getRecents(app()).get(0).getGoalPosName());
    }

    @Test
    public void aFavouriteWhoseRouteFailsStaysListedWithNoRoute() {
        LocalServers.start();
        // The server address is a system property that outlives the test, so it is saved here and
        // restored in finally.
        String server = System.getProperty(LocalServers.SERVER_PROPERTY);
        // The route server answers 404.
        System.setProperty(LocalServers.SERVER_PROPERTY, server + "/gone");
        try {
            app().addFavorite(app(), place("Tower", "126.9882", "37.5512"));
            mainScreenReady();
            ActivityController<AMapFavoritesActivity> favorites = Robolectric.buildActivity(AMapFavoritesActivity.class).setup();
            ListView list = favorites.get().findViewById(R.id.list_favorite_result);
            layOut(list);

            list.performItemClick(list.getChildAt(0), 0, 0);
            // The routing dialog closes and the screen stays.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(favorites.get().isFinishing());
            assertFalse(NativeNavi.nativeIsRoute());
            // A failed route stores no recent, so the recent list stays null.
            assertNull(app().getRecents(app()));
        } finally {
            System.setProperty(LocalServers.SERVER_PROPERTY, server);
        }
    }
}
