/*
 * Runnable that may run on any thread and hands a show or hide request for the info panel to the
 * fragment's UI thread through ToggleInfoPanelUiTask.
 */
package biz.garvoza.newanavi.drive;

class ToggleInfoPanelTask implements Runnable {

    final AMapLandRouteDriveInfoFragment fragment;
    final boolean show;

    ToggleInfoPanelTask(AMapLandRouteDriveInfoFragment owner, boolean show) {
        fragment = owner;
        this.show = show;
    }

    @Override
    public void run() {

        fragment.getActivity().runOnUiThread(
                new ToggleInfoPanelUiTask(this)
        );
    }
}
