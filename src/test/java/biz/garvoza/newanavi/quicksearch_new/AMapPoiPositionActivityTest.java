/*
 * Taps the settings button of the place-position screen and checks that the settings screen is
 * started for result with request code 2. It then builds that screen from the captured intent to
 * check that the intent is enough to set up its pages.
 */
package biz.garvoza.newanavi.quicksearch_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import biz.garvoza.R;
import biz.garvoza.newanavi.setting.AMapSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class AMapPoiPositionActivityTest {

    @Test
    public void theSettingsButtonOpensTheSettings() {
        AMapPoiPositionActivity position = Robolectric.buildActivity(AMapPoiPositionActivity.class).setup().get();
        position.findViewById(R.id.btn_setting).performClick();

        ShadowActivity.IntentForResult next = shadowOf(position).getNextStartedActivityForResult();
        assertEquals(AMapSettingActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2, next.requestCode);
        // The settings screen built from the captured intent must give its ViewPager an adapter.
        AMapSettingActivity settings = Robolectric.buildActivity(AMapSettingActivity.class, next.intent).setup().get();
        assertNotNull(((ViewPager) settings.findViewById(R.id.viewpager)).getAdapter());
    }
}
