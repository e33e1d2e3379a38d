/*
 * Applies a show or hide request to the LGD guidance fragment on the UI thread, using the fragment
 * and visible flag of the LgdShowGuideInfoTask that posts it. Showing clears the address text,
 * enables and shows curPosButton, restarts the 5000 ms gpsCheckRunnable timer and, when two-touch
 * mode is off and an activity exists, recentres the map at screen x 0.5. Hiding hides the button
 * if it is visible, leaves it enabled and resets the shared m_fScreenX to 0.5.
 */
package biz.garvoza.fminterface.drivefragment;

import android.view.View;

import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.newanavi.ANaviApplication;

class LgdShowGuideInfoRunnable implements Runnable {
    final LgdShowGuideInfoTask task;

    LgdShowGuideInfoRunnable(LgdShowGuideInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.visible) {
            task.fragment.addressText.setText("");
            task.fragment.curPosButton.setEnabled(true);
            task.fragment.curPosButton.setVisibility(View.VISIBLE);
            task.fragment.gpsHandler.removeCallbacks(task.fragment.gpsCheckRunnable);
            // Null cancels everything pending on gpsHandler, then gpsCheckRunnable is queued for
            // 5000 ms from now.
            task.fragment.gpsHandler.removeCallbacksAndMessages(null);
            task.fragment.gpsHandler.postDelayed(task.fragment.gpsCheckRunnable, 5000);

            if (!task.fragment.naviApp.m_bTwoTouchMode) {
                FMBaseActivity main = (FMBaseActivity) task.fragment.getActivity();
                if (main != null) {
                    ANaviApplication.m_fScreenX = 0.5f;

                    task.fragment.mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
                    task.fragment.fatosMapAnimation.setAnimationInfo(ANaviApplication.m_MapHandle, task.fragment.mapAnimation);

                }
            }

        } else {
            // A null button ends the hide path with no changes.
            if (task.fragment.curPosButton == null)
                return;

            if (task.fragment.curPosButton.getVisibility() == View.VISIBLE) {
                task.fragment.curPosButton.setVisibility(View.INVISIBLE);
            }
            task.fragment.curPosButton.setEnabled(true);
            ANaviApplication.m_fScreenX = 0.5f;
        }
    }
}
