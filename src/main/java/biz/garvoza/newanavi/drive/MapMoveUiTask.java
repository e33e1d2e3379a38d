/*
 * Applies the fragment's map-move mode on the UI thread. When the mode is entered, it blanks the
 * address, shows and enables the current-position button, restarts the 5 s GPS check and, unless
 * two-touch mode is on, animates the map back to the horizontal centre. When the mode is left, it
 * hides the button.
 */
package biz.garvoza.newanavi.drive;

import android.view.View;

import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;

class MapMoveUiTask implements Runnable
{
    final MapMoveTask task;

    MapMoveUiTask(MapMoveTask task) {
        this.task = task;
    }

    public void run() {

        // The fragment's mode as it stands now, not the one this task was made with: tasks from
        // quick on/off switches may run in any order.
        if(task.fragment.mapMoveMode) {

            task.fragment.addressText.setText("");

            task.fragment.curPosButton.setEnabled(true);
            task.fragment.curPosButton.setVisibility(View.VISIBLE);

            task.fragment.uiHandler.removeCallbacks(task.fragment.gpsCheckTask);
            task.fragment.uiHandler.removeCallbacksAndMessages(null);
            task.fragment.uiHandler.postDelayed(task.fragment.gpsCheckTask, 5000);

            // In two-touch mode the recentre animation is skipped, but the button and the GPS
            // check are still set up.
            if (!task.fragment.app.m_bTwoTouchMode) {

                ANaviApplication.m_fScreenX = 0.5f;

                task.fragment.mapAnimationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);

                task.fragment.mapAnimation.setAnimationInfo(ANaviApplication.m_MapHandle, task.fragment.mapAnimationInfo);
                ((AMapMainActivity)task.fragment.getActivity()).movePostion(task.fragment.mapAnimationInfo);

            }

        }
        else
        {
            task.fragment.curPosButton.setVisibility(View.INVISIBLE);
            // The button is enabled even while hidden, so that after a click has disabled it, it
            // works again the next time it is shown.
            task.fragment.curPosButton.setEnabled(true);
        }
    }

}
