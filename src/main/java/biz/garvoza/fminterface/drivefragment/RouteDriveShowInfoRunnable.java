/*
 * Applies a show or hide request to the route-drive info fragment on the UI thread, using the
 * fragment and visible flag of the RouteDriveShowInfoTask that posts it. Showing clears the
 * address text, enables and shows currentPosButton, recentres the map at screen x 0.5 when
 * two-touch mode is off and an activity exists, and arms gpsWaitTask for 5000 ms. Hiding hides the
 * button if it is visible and resets m_fScreenX to 0.5.
 */
package biz.garvoza.fminterface.drivefragment;

import android.view.View;

import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.newanavi.ANaviApplication;

class RouteDriveShowInfoRunnable implements Runnable {
    final RouteDriveShowInfoTask task;

    RouteDriveShowInfoRunnable(RouteDriveShowInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.visible) {
            task.fragment.addressText.setText("");
            task.fragment.currentPosButton.setEnabled(true);
            task.fragment.currentPosButton.setVisibility(View.VISIBLE);
            task.fragment.mainHandler.removeCallbacks(task.fragment.gpsWaitTask);
            task.fragment.mainHandler.removeCallbacksAndMessages(null);
            task.fragment.mainHandler.postDelayed(task.fragment.gpsWaitTask, 5000);

            if (!task.fragment.appInstance.m_bTwoTouchMode) {
                FMBaseActivity main = (FMBaseActivity) task.fragment.getActivity();
                if (main != null) {
                    ANaviApplication.m_fScreenX = 0.5f;

                    task.fragment.mapAnim.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
                    task.fragment.mapAnimation.setAnimationInfo(ANaviApplication.m_MapHandle, task.fragment.mapAnim);

                }
            }

            // Re-arming after the map call makes the 5000 ms count start here; null drops
            // everything else queued on mainHandler.
            task.fragment.mainHandler.removeCallbacks(task.fragment.gpsWaitTask);
            task.fragment.mainHandler.removeCallbacksAndMessages(null);
            task.fragment.mainHandler.postDelayed(task.fragment.gpsWaitTask, 5000);

        } else {
            if (task.fragment.currentPosButton == null)
                return;

            if (task.fragment.currentPosButton.getVisibility() == View.VISIBLE) {
                task.fragment.currentPosButton.setVisibility(View.INVISIBLE);
            }
            task.fragment.currentPosButton.setEnabled(true);
            ANaviApplication.m_fScreenX = 0.5f;
        }
    }
}
