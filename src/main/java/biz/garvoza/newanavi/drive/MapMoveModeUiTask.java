/*
 * Applies the fragment's map-move mode on the UI thread. When the mode is on, it blanks the
 * address, shows and enables the current-position button, restarts the 5 s controls timer and may
 * recentre the map. When it is off, it only hides the button.
 */
package biz.garvoza.newanavi.drive;

import android.view.View;

import biz.garvoza.newanavi.AMapMainActivity;

class MapMoveModeUiTask implements Runnable {
    final MapMoveModeTask task;

    MapMoveModeUiTask(MapMoveModeTask task) {
        this.task = task;
    }

    public void run() {
        // The fragment's mode as it stands now, not the one this task was made with: tasks from
        // quick on/off switches may run in any order.
        if (task.fragment.mapMoveMode) {
            task.fragment.addressText.setText("");
            task.fragment.currentPosButton.setVisibility(View.VISIBLE);
            task.fragment.currentPosButton.setEnabled(true);

            task.fragment.uiHandler.removeCallbacks(task.fragment.hideControlsTask);
            task.fragment.uiHandler.removeCallbacksAndMessages(null);
            task.fragment.uiHandler.postDelayed(task.fragment.hideControlsTask, 5000);

            // With m_bTwoTouchMode set, the screen factor and map position stay as they are.
            // Otherwise the centre is set at half the width and half the height and moved there.
            if (!task.fragment.app.m_bTwoTouchMode)
            {
                task.fragment.app.m_fScreenX = 0.5f;
                task.fragment.mapAnimationInfo.setCenter(task.fragment.app.m_fScreenX, 0.5f, 2);
                task.fragment.mapAnimation.setAnimationInfo(task.fragment.app.m_MapHandle, task.fragment.mapAnimationInfo);
                ((AMapMainActivity)task.fragment.getActivity()).movePostion(task.fragment.mapAnimationInfo);
            }
        } else {
            task.fragment.currentPosButton.setVisibility(View.INVISIBLE);
        }
    }
}
