/*
 * Applies a show or hide request to the landscape guidance fragment on the UI thread, reading the
 * fragment and visible flag from the LandShowGuideInfoTask that posts it. Showing clears the
 * address text, restarts a 5000 ms timer for mapMoveRunnable and, unless uiMode is 1 or 4, shows
 * the current-position layout and recentres the map. Hiding, outside those two modes, hides that
 * layout and has the activity move the map to the current position.
 */
package biz.garvoza.fminterface.drivefragment;

import android.view.View;

import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.newanavi.ANaviApplication;

class LandShowGuideInfoRunnable implements Runnable {
    final LandShowGuideInfoTask task;

    LandShowGuideInfoRunnable(LandShowGuideInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.visible) {
            task.fragment.addressText.setText("");
            task.fragment.mainHandler.removeCallbacks(task.fragment.mapMoveRunnable);
            // Null clears all pending work on mainHandler, so repeated show calls restart the 5000
            // ms wait instead of stacking it.
            task.fragment.mainHandler.removeCallbacksAndMessages(null);
            task.fragment.mainHandler.postDelayed(task.fragment.mapMoveRunnable, 5000);


            if (task.fragment.uiMode == 1 || task.fragment.uiMode == 4) {
                task.fragment.curPosLayout.setVisibility(View.INVISIBLE);
            } else {
                task.fragment.curPosLayout.setVisibility(View.VISIBLE);

                if (!task.fragment.naviApp.m_bTwoTouchMode) {
                    FMBaseActivity main = (FMBaseActivity) task.fragment.getActivity();
                    if (main != null) {
                        ANaviApplication.m_fScreenX = 0.5f;

                        task.fragment.mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
                        task.fragment.fatosMapAnimation.setAnimationInfo(ANaviApplication.m_MapHandle, task.fragment.mapAnimation);
                    }
                }
            }

        } else {
            if (task.fragment.curPosButton == null)
                return;

            if (task.fragment.uiMode != 1 && task.fragment.uiMode != 4) {
                task.fragment.curPosLayout.setVisibility(View.INVISIBLE);
                ANaviApplication.m_fScreenX = 0.5f;
                FMBaseActivity main = (FMBaseActivity) task.fragment.getActivity();
                if (main != null)
                    main.mapMoveCurrnetPostion();
            }
        }
    }
}
