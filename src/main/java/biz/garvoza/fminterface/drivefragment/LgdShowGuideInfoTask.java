/*
 * Its run only posts an LgdShowGuideInfoRunnable to the UI thread of the fragment's activity; the
 * fragment must be attached when it runs.
 */
package biz.garvoza.fminterface.drivefragment;

class LgdShowGuideInfoTask implements Runnable {
    final AMapSDKRGInfoForLGDFragment fragment;
    final boolean visible;

    LgdShowGuideInfoTask(AMapSDKRGInfoForLGDFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new LgdShowGuideInfoRunnable(this));
    }
}
