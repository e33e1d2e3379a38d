package biz.garvoza.slidr.widget;

import android.content.Context;
import android.view.View;

import com.r0adkll.slidr.model.SlidrConfig;

/**
 * The served SliderPanel (com.r0adkll slidableactivity 2.1.0) with lock and unlock on the panel
 * itself, as Slidr's interface calls them.
 */
public class SliderPanel extends com.r0adkll.slidr.widget.SliderPanel {

    public SliderPanel(Context context, View decorView, SlidrConfig config) {
        super(context, decorView, config);
        // Attached from a fragment's onCreateView (the old quick search), the panel takes the
        // content's place while the decor view is measuring it, so that pass never measures the
        // panel and it stays 0x0: once attached, it asks the window for another layout.
        post(this::requestLayout);
    }

    /** Stops the panel from following drags until unlock. */
    public void lock() {
        getDefaultInterface().lock();
    }

    public void unlock() {
        getDefaultInterface().unlock();
    }
}
