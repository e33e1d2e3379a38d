/*
 * A FrameLayout that builds one AMapSplashView in its constructor and adds it as its only child.
 * The splash view is given a 500 ms duration, a white background and an icon from app resources
 * tinted rgb(23, 169, 229). Callers can fetch the splash view or drop the reference.
 */
package biz.garvoza.newanavi.splash.splashview;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import biz.garvoza.R;

public class AMapView extends FrameLayout {
    private AMapSplashView splashView;

    public AMapView(Context context) {
        super(context);

        initSplashView();
    }

    private void initSplashView() {
        Context context = this.getContext();

        splashView = new AMapSplashView(context);
        splashView.setDuration(500L);
        splashView.setBackgroundColor(Color.WHITE);

        splashView.setIconColor(Color.rgb(23, 169, 229));
        splashView.setIconResource(R.drawable.ic_fatos);

        // This is set before addView, so the splash view is asked to detach itself from this
        // layout when it ends.
        splashView.setRemoveFromParentOnEnd(true);

        this.addView(splashView);

    }

    public AMapSplashView getSplashView() {
        return splashView;
    }

    /**
     * This only clears the field; the child added in initSplashView stays in the layout unless
     * something else removes it.
     */
    public void unsetSplashView() {
        splashView = null;
    }
}
