/*
 * Applies on the UI thread the info-panel toggle carried by a ToggleInfoPanelTask, changing the
 * fragment's views and the app's screen X directly. Showing reveals the current-position button,
 * hides the next-turn layout and recenters the map, then schedules the hide task for five seconds
 * later. Hiding hides the button and brings the next-turn layout back.
 */
package biz.garvoza.newanavi.drive;

import android.view.View;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.AMapMainActivity;

class ToggleInfoPanelUiTask implements Runnable {
    final ToggleInfoPanelTask task;

    ToggleInfoPanelUiTask(ToggleInfoPanelTask parentTask) {
        task = parentTask;
    }

    @Override
    public void run() {
        if (task.show) {
            task.fragment.addressText.setText("");
            task.fragment.curPosButton.setEnabled(true);
            task.fragment.curPosButton.setVisibility(View.VISIBLE);
            // The next-turn layout is swapped only when the top area is showing and the layout is
            // in the opposite state, so repeated calls don't replay the slide.
            if ((task.fragment.andoLayout.isShown() && task.fragment.isTopInShown) && task.fragment.nextTbtLayout.getVisibility() == View.VISIBLE) {
                task.fragment.slideDownHide(task.fragment.nextTbtLayout, false);
                task.fragment.nextTbtLayout.setVisibility(View.INVISIBLE);
                if (task.fragment.naviApp.m_bTwoTouchMode == false && NativeNavi.nativeIsRoute()) {

                    // Once the next-turn layout is gone, the map center returns to the horizontal
                    // middle (0.5), and the activity moves the map there.
                    task.fragment.naviApp.m_fScreenX = 0.5f;
                    task.fragment.mapAnimationHelper.setCenter(task.fragment.naviApp.m_fScreenX, 0.5f,
                            2);
                    task.fragment.mapAnimation.setAnimationInfo(task.fragment.naviApp.m_MapHandle,
                            task.fragment.mapAnimationHelper);
                    ((AMapMainActivity)task.fragment.getActivity()).movePostion(task.fragment.mapAnimationHelper);
                }

            }

            // restart the auto-hide timer
            task.fragment.mainHandler.removeCallbacks(task.fragment.hideOverlayTask);
            // All pending callbacks and messages are cleared before the post, so only one hide
            // stays queued, 5000 ms after the latest show.
            task.fragment.mainHandler.removeCallbacksAndMessages(null);
            task.fragment.mainHandler.postDelayed(task.fragment.hideOverlayTask, 5000);

        } else {
            if (task.fragment.curPosButton == null) {
                return;
            }
            if (task.fragment.curPosButton.getVisibility() == View.VISIBLE) {
                task.fragment.curPosButton.setVisibility(View.INVISIBLE);
            }
            task.fragment.curPosButton.setEnabled(true);
            if ((task.fragment.andoLayout.isShown() && task.fragment.isTopInShown) && task.fragment.nextTbtLayout.getVisibility() == View.INVISIBLE) {

                task.fragment.slideUpShow(task.fragment.nextTbtLayout);
                task.fragment.nextTbtLayout.setVisibility(View.VISIBLE);
                if (NativeNavi.nativeIsRoute()) {
                    // While a route is active, the center moves to 0.725 of the screen width. Only
                    // the value is set; this branch does not move the map.
                    task.fragment.naviApp.m_fScreenX = 0.725f;
                }
            }
        }

    }
}
