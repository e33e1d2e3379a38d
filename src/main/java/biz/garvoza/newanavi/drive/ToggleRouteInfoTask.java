/*
 * Runnable that forwards a show or hide request for the route-info overlay to the fragment's UI
 * thread, where ToggleRouteInfoUiTask applies it.
 */
package biz.garvoza.newanavi.drive;

class ToggleRouteInfoTask implements Runnable {
    final AMapRouteDriveInfoFragment fragment;
    final boolean show;
    ToggleRouteInfoTask(AMapRouteDriveInfoFragment f, boolean show) {
        fragment=f;
        this.show = show;
    }

    @Override
    public void run() {
        fragment.getActivity()
                .runOnUiThread(
                        new ToggleRouteInfoUiTask(this)
                );
    }
}
