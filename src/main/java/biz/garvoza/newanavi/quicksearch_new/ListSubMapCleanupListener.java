/*
 * Quick search scroll listener for the recent list: while scrolling, it hides the keyboard and
 * drops the sub-map once the selected row leaves the visible range.
 */
package biz.garvoza.newanavi.quicksearch_new;

class ListSubMapCleanupListener extends AMapNewQuickSearchActivity.OnScrollFinishListener {
    final AMapNewQuickSearchActivity activity;

    ListSubMapCleanupListener(AMapNewQuickSearchActivity activity) {
        // OnScrollFinishListener is an inner class, so its constructor needs this outer-instance
        // qualified super call.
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

        int firstItem = activity.recentListView.getFirstVisiblePosition();
        int lastItem = activity.recentListView.getLastVisiblePosition();
        if (activity.recentAdapter.getSelectedSubMap() < firstItem || activity.recentAdapter.getSelectedSubMap() > lastItem) {
            activity.recentAdapter.destroySubMap();
            activity.recentAdapter.notifyDataSetChanged();
            activity.recentListView.refreshDrawableState();
        }
    }
}
