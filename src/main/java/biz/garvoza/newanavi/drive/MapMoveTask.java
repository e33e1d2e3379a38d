package biz.garvoza.newanavi.drive;

/**
 * Hands MapMoveUiTask to the UI thread; run may be called from any thread.
 */
class MapMoveTask implements Runnable
{
    final AMapAndoFragment fragment;
    final boolean visible;

    MapMoveTask(AMapAndoFragment fragment, boolean visibleTemp) {
        this.fragment = fragment;
        visible = visibleTemp;
    }

    public void run() {
        fragment.getActivity().runOnUiThread(new MapMoveUiTask(this));
    }
}
