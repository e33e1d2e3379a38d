/*
 * Keeps tab labels in step with the pager's adapter. setViewPager moves a data-set observer to the
 * new pager's adapter, and each change notification copies getPageTitle into every tab that is a
 * TextView.
 */
package biz.garvoza.exlib.smarttablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The served SmartTabLayout (smarttablayout 2.0.0), whose tabs take the adapter's page titles
 * again on notifyDataSetChanged.
 */
public class SmartTabLayout extends com.ogaclejapan.smarttablayout.SmartTabLayout {

    /**
     * The adapter the observer is registered with, kept so the next setViewPager can unregister
     * it; null when the pager had no adapter.
     */
    private PagerAdapter observedAdapter;

    private final DataSetObserver titleObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            for (int i = 0; i < observedAdapter.getCount(); i++) {
                View tab = getTabAt(i);
                // Tabs that are not TextViews, such as custom tab views, keep their text.
                if (tab instanceof TextView) {
                    ((TextView) tab).setText(observedAdapter.getPageTitle(i));
                }
            }
        }
    };

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        super.setViewPager(viewPager);
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(titleObserver);
        }
        // The adapter has to be set on the pager before this call; a pager without one leaves no
        // observer, so later title changes are not copied.
        observedAdapter = viewPager != null ? viewPager.getAdapter() : null;
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(titleObserver);
        }
    }
}
