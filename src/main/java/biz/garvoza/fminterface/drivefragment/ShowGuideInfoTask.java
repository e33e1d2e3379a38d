/*
 * Its run only posts a ShowGuideInfoRunnable to the UI thread of the fragment's activity; the
 * fragment must be attached when it runs.
 */
package biz.garvoza.fminterface.drivefragment;

class ShowGuideInfoTask implements Runnable {
    final AMapSDKCommonRGInfoFragment fragment;
    final boolean visible;

    ShowGuideInfoTask(AMapSDKCommonRGInfoFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new ShowGuideInfoRunnable(this));
    }
}
