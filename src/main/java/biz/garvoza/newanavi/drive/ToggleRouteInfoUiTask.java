/*
 * Applies a route-info overlay toggle on the UI thread through the fragment held by a
 * ToggleRouteInfoTask. Showing clears the address text, reveals the current-position button,
 * recenters the map unless two-touch mode is on, and restarts a five-second auto-hide. Hiding only
 * hides the button and resets the screen X to the middle.
 */
package biz.garvoza.newanavi.drive;

import android.view.View;

import biz.garvoza.newanavi.AMapMainActivity;

class ToggleRouteInfoUiTask implements Runnable {
    final ToggleRouteInfoTask task;
    ToggleRouteInfoUiTask(ToggleRouteInfoTask t) {
        task= t;
    }

    @Override
    public void run() {

        if (task.show) {
            task.fragment.addressView.setText("");
            task.fragment.currentPosButton.setEnabled(true);
            task.fragment.currentPosButton.setVisibility(View.VISIBLE);

            task.fragment.mainHandler.removeCallbacks(task.fragment.autoHideTask);
            task.fragment.mainHandler.removeCallbacksAndMessages(null);
            task.fragment.mainHandler.postDelayed(task.fragment.autoHideTask, 5000);

            // Recentering needs the activity, since movePostion is called on it. The map center is
            // set to (0.5, 0.5).
            if (task.fragment.app.m_bTwoTouchMode == false && (AMapMainActivity)(task.fragment.getActivity()) != null) {

                task.fragment.app.m_fScreenX = 0.5f;
                task.fragment.mapAnimation.setCenter(task.fragment.app.m_fScreenX, 0.5f,
                        2);
                task.fragment.fatosMapAnimation.setAnimationInfo(task.fragment.app.m_MapHandle,
                        task.fragment.mapAnimation);
                ((AMapMainActivity)task.fragment.getActivity()).movePostion(task.fragment.mapAnimation);
            }

            // The timer is restarted after the map move, which leaves a single hide pending 5000
            // ms from now.
            task.fragment.mainHandler.removeCallbacks(task.fragment.autoHideTask);
            task.fragment.mainHandler.removeCallbacksAndMessages(null);
            task.fragment.mainHandler.postDelayed(task.fragment.autoHideTask, 5000);
        } else {
            if (task.fragment.currentPosButton == null) {
                return;
            }
            if (task.fragment.currentPosButton.getVisibility() == View.VISIBLE) {
                task.fragment.currentPosButton.setVisibility(View.INVISIBLE);
            }
            task.fragment.currentPosButton.setEnabled(true);
            // Unlike the info-panel hide, which uses 0.725, this hide sets the screen X back to
            // 0.5 without moving the map.
            task.fragment.app.m_fScreenX = 0.5f;
        }

    }
}
