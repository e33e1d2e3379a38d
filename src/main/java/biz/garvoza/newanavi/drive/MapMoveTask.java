/*
 * Moves from the thread started by enableMapMoveMode onto the UI thread and runs MapMoveUiTask
 * there.
 */
package biz.garvoza.newanavi.drive;

class MapMoveTask implements Runnable
{
    final AMapAndoFragment fragment;

    MapMoveTask(AMapAndoFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        fragment.getActivity().runOnUiThread(new MapMoveUiTask(this));
    }
}
