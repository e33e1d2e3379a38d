package biz.garvoza.newanavi.quicksearch_old;

import static biz.garvoza.newanavi.quicksearch_new.SearchScreenTesting.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import biz.garvoza.R;
import biz.garvoza.exlib.smarttablayout.SmartTabLayout;
import biz.garvoza.exlib.smarttablayout.utils.v4.FragmentPagerItemAdapter;

@RunWith(RobolectricTestRunner.class)
public class AMapQuickSearchActivityTest {

    @Test
    public void theFavouriteTabListsAndDeletesFavourites() {
        app().addFavorite(app(), place("Station", "126.9707", "37.5547"));
        app().addFavorite(app(), place("Tower", "126.9882", "37.5512"));
        app().addFavorite(app(), place("Palace", "126.9770", "37.5796"));
        mainScreenReady();
        AMapQuickSearchActivity activity = Robolectric.buildActivity(AMapQuickSearchActivity.class).setup().get();
        // The search tab wraps the content in Slidr's panel while the pager is measured; the next
        // layout of the window (any later one on a device) sizes it.
        activity.getWindow().getDecorView().requestLayout();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        SmartTabLayout tabs = activity.findViewById(R.id.viewpagertab);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Favorite", ((TextView) tabs.getTabAt(2)).getText().toString());

        tabs.getTabAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        ListView list = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(2).getView()
                .findViewById(R.id.list_favorite_result);
        assertEquals(Arrays.asList("Palace", "Tower", "Station"), shownNames(list, R.id.poiname));

        swipeMenuClick(list, 0, 0);
        assertEquals(Arrays.asList("Tower", "Station"), shownNames(list, R.id.poiname));
        swipeMenuClick(list, 0, 0);
        assertEquals(Arrays.asList("Station"), shownNames(list, R.id.poiname));
        assertEquals("Station", app().getFavorite(app()).get(0).getGoalPosName());
        assertEquals(1, app().getFavorite(app()).size());
    }
}
