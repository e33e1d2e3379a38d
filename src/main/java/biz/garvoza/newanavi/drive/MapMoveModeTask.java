package biz.garvoza.newanavi.drive;

/**
 * Runs on a worker thread only to post MapMoveModeUiTask to the UI thread.
 */
class MapMoveModeTask implements Runnable {
    final AMapPoiViewFragment fragment;
    final boolean enable;

    MapMoveModeTask(AMapPoiViewFragment fragment, boolean enable) {
        this.fragment = fragment;
        this.enable = enable;
    }

    public void run() {
        fragment.getActivity().runOnUiThread(new MapMoveModeUiTask(this));
    }
}
