/*
 * Scroll listener for the result list that hides the keyboard during scrolling and destroys the
 * result adapter's sub-map when its selected row scrolls out of view.
 */
package biz.garvoza.newanavi.quicksearch_new;

class ThirdListSubMapCleanupListener extends AMapNewQuickSearchActivity.OnScrollFinishListener {
    final AMapNewQuickSearchActivity activity;

    ThirdListSubMapCleanupListener(AMapNewQuickSearchActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    protected void onScrollFinished() {
        return;
    }

    @Override
    protected void onScrolling() {
        activity.hideKeyBoard();

        int firstItem = activity.resultListView.getFirstVisiblePosition();
        int lastItem = activity.resultListView.getLastVisiblePosition();
        // The bounds are inclusive, so a sub-map on the first or last visible row is kept.
        if (activity.resultAdapter.getSelectedSubMap() < firstItem || activity.resultAdapter.getSelectedSubMap() > lastItem) {
            activity.resultAdapter.destroySubMap();
            activity.resultAdapter.notifyDataSetChanged();
            activity.resultListView.refreshDrawableState();
        }
    }
}
