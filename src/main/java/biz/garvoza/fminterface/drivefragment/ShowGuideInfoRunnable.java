/*
 * Applies a show or hide request to the common guidance fragment on the UI thread, using the
 * fragment and visible flag of the ShowGuideInfoTask that posts it. Showing clears the address
 * text and restarts the posCheckRunnable timer. It then either hides curPosLayout in uiMode 1 or
 * 4, or shows it and, with two-touch mode off and an activity present, recentres the map. Hiding,
 * outside those modes, hides the layout and has the activity move the map to the current position.
 */
package biz.garvoza.fminterface.drivefragment;

import android.view.View;

import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.newanavi.ANaviApplication;

class ShowGuideInfoRunnable implements Runnable {
    final ShowGuideInfoTask task;

    ShowGuideInfoRunnable(ShowGuideInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.visible) {
            task.fragment.addressText.setText("");
            task.fragment.mainHandler.removeCallbacks(task.fragment.posCheckRunnable);
            // Null clears every pending callback and message on mainHandler. posCheckRunnable is
            // then re-armed for 5000 ms, so each show call restarts the wait.
            task.fragment.mainHandler.removeCallbacksAndMessages(null);
            task.fragment.mainHandler.postDelayed(task.fragment.posCheckRunnable, 5000);


            if (task.fragment.uiMode == 1 || task.fragment.uiMode == 4) {
                task.fragment.curPosLayout.setVisibility(View.INVISIBLE);
            } else {
                task.fragment.curPosLayout.setVisibility(View.VISIBLE);

                if (!task.fragment.app.m_bTwoTouchMode) {
                    FMBaseActivity main = (FMBaseActivity) task.fragment.getActivity();
                    if (main != null) {
                        // The shared static m_fScreenX is set first and setCenter then reads it,
                        // so the map centre and other readers agree on 0.5.
                        ANaviApplication.m_fScreenX = 0.5f;

                        task.fragment.mapAnimator.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
                        task.fragment.mapAnimation.setAnimationInfo(ANaviApplication.m_MapHandle, task.fragment.mapAnimator);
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
