/*
 * Lets the user close an activity with a swipe: the activity's content view is taken out of the
 * window's decor view, wrapped in a SliderPanel, and the panel is put back in its place. Both
 * public attach paths build the panel the same way and then install a slide listener. On each
 * slide step the listener can blend the status bar colour between two colours, and when the panel
 * reports closed it finishes the activity. The caller gets back a small interface whose lock and
 * unlock calls go straight to the panel.
 */
package biz.garvoza.slidr;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.R;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import biz.garvoza.slidr.widget.SliderPanel;

public class Slidr {
    /**
     * Swaps child 0 of the decor view for a new SliderPanel that holds that child, so the panel
     * expects the decor view to already have a child at index 0. The config may be null, which is
     * what the colour-only attach overload passes.
     */
    private static SliderPanel createSlidrPanel(final Activity activity, final SlidrConfig config) {
        // 1. Get root view group
        final ViewGroup contentRoot = (ViewGroup) activity.getWindow().getDecorView();

        // 2. Get the activity's content view
        final View mContentViewOld = contentRoot.getChildAt(0);
        // The content view has to be detached from the decor view before panel.addView, because an
        // Android view can have only one parent and adding it while still attached throws.
        contentRoot.removeViewAt(0);

        // 3. Create a new SliderPanel and add the root view inside the panel.
        final SliderPanel panel = new SliderPanel(activity, mContentViewOld, config);
        panel.setId(R.id.slidable_panel);
        mContentViewOld.setId(R.id.slidable_content);
        panel.addView(mContentViewOld);

        // 4. Add the panel to activity.
        contentRoot.addView(panel, 0);
        return panel;
    }

    public static SlidrInterface attach(Activity activity) {
        // Passing -1 for both colours means onSlideChange never tints the status bar, so only the
        // swipe-to-finish behaviour is active.
        return attach(activity, -1, -1);
    }

    /**
     * The colours are ARGB ints, and -1 in either one turns tinting off. Because -1 is 0xFFFFFFFF,
     * opaque white cannot be requested as a tint colour through this overload.
     */
    public static SlidrInterface attach(final Activity activity, final int primaryColor, final int secondaryColor) {
        final SliderPanel panel = createSlidrPanel(activity, null);

        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {
            private final ArgbEvaluator evaluator = new ArgbEvaluator();

            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onClosed() {
                // overridePendingTransition(0, 0) right after finish() suppresses the default exit
                // animation, so nothing plays after the slide-out has already moved the content
                // off screen.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onSlideChange(float percent) {
                // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices
                // skip tinting but still finish on close.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (primaryColor != -1 && secondaryColor != -1) {
                        // A percent of 0 yields primaryColor and a percent of 1 yields
                        // secondaryColor, with the values in between blended by the evaluator.
                        int newColor = (Integer) evaluator.evaluate(percent, primaryColor, secondaryColor);
                        activity.getWindow().setStatusBarColor(newColor);
                    }
                }
            }
        });

        return createInterface(panel);
    }

    private static SlidrInterface createInterface(final SliderPanel panel) {
        return new SlidrInterface() {
            @Override
            public void lock() {
                panel.lock();
            }

            @Override
            public void unlock() {
                panel.unlock();
            }
        };
    }

    /**
     * Attaches the slider to the activity and initializes it with the given config.
     *
     * @param activity to which the Slider should be attached to.
     * @param config   which is used to initialize various sub-systems.
     * @return a reference to SlidrInterface which could be used to manipulate the Slider
     */
    public static SlidrInterface attach(final Activity activity, final SlidrConfig config) {
        // Unlike the colour-only overload, config must be non-null here, because every callback
        // below reads it.
        final SliderPanel panel = createSlidrPanel(activity, config);
        // Each panel event is forwarded to config.getListener() when one is set, and that check is
        // repeated on every call, so a listener can be absent.
        panel.setOnPanelSlideListener(new SliderPanel.OnPanelSlideListener() {
            private final ArgbEvaluator evaluator = new ArgbEvaluator();

            @Override
            public void onStateChanged(int state) {
                if (config.getListener() != null)
                    config.getListener().onSlideStateChanged(state);
            }

            @Override
            public void onClosed() {
                // The user listener is notified before finish(), so it runs while the activity is
                // still alive.
                if (config.getListener() != null)
                    config.getListener().onSlideClosed();

                activity.finish();
                activity.overridePendingTransition(0, 0);

            }

            @Override
            public void onOpened() {
                if (config.getListener() != null)
                    config.getListener().onSlideOpened();
            }

            @Override
            public void onSlideChange(float percent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The colours are read from config on every slide step rather than cached, so
                    // changes made to the config after attach take effect on the next step.
                    if (config.getPrimaryColor() != -1 && config.getSecondaryColor() != -1) {
                        int newColor = (Integer) evaluator.evaluate(percent, config.getPrimaryColor(), config.getSecondaryColor());
                        activity.getWindow().setStatusBarColor(newColor);
                    }
                }

                // The user's onSlideChange runs after the status bar colour has been updated for
                // the same percent.
                if (config.getListener() != null)
                    config.getListener().onSlideChange(percent);
            }
        });

        return createInterface(panel);
    }


}
