/*
 * Runs on a worker thread and only posts a MapMoveModeUiTask for its fragment to the UI thread.
 */
package biz.garvoza.newanavi.drive;

class MapMoveModeTask implements Runnable {
    final AMapPoiViewFragment fragment;

    MapMoveModeTask(AMapPoiViewFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.getActivity().runOnUiThread(new MapMoveModeUiTask(this));
    }
}
