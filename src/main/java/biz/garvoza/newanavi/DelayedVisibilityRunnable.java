/*
 * Applies a requested center-view visibility on the UI thread; it is created and posted by
 * VisibilityRunnable. While the map is following, code 3 shows the view, code 4 hides it, and any
 * other code does nothing. When the map is not following, it turns off the app's two-touch mode
 * and hides the view whatever the code.
 */
package biz.garvoza.newanavi;

import android.view.View;

class DelayedVisibilityRunnable implements Runnable {

    final VisibilityRunnable runnable;

    DelayedVisibilityRunnable(VisibilityRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if(runnable.activity.mapFollowing) {
            // 3: show the center view, 4: hide it
            if(runnable.visibility == 3) {
                runnable.activity.mapCenterView.setVisibility(View.VISIBLE);
            } else if(runnable.visibility == 4) {
                runnable.activity.mapCenterView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Clears two-touch mode before hiding the view, so the mode never stays on while the
            // center view is hidden here.
            runnable.activity.app.m_bTwoTouchMode = false;
            if (runnable.activity.app.m_fCenterY == 0 && runnable.activity.app.m_fCenterX == 0) {
            }
            runnable.activity.mapCenterView.setVisibility(View.INVISIBLE);
        }
    }

}
