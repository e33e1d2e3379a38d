/*
 * Its run only posts a LandShowGuideInfoRunnable to the UI thread of the fragment's activity, so
 * the fragment must still be attached.
 */
package biz.garvoza.fminterface.drivefragment;

class LandShowGuideInfoTask implements Runnable {
    final AMapSDKCommonRGInfoLandFragment fragment;
    final boolean visible;

    LandShowGuideInfoTask(AMapSDKCommonRGInfoLandFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new LandShowGuideInfoRunnable(this));
    }
}
