/*
 * Its run only posts a RouteDriveShowInfoRunnable to the UI thread of the fragment's activity; the
 * fragment must be attached when it runs.
 */
package biz.garvoza.fminterface.drivefragment;

class RouteDriveShowInfoTask implements Runnable {
    final AMapSDKRouteDriveInfoFragment fragment;
    final boolean visible;

    RouteDriveShowInfoTask(AMapSDKRouteDriveInfoFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new RouteDriveShowInfoRunnable(this));
    }
}
