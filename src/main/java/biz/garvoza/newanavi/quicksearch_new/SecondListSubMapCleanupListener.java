/*
 * Applies the same cleanup to the favorite list: the keyboard is hidden during scrolling, and the
 * sub-map is destroyed once its row is off screen.
 */
package biz.garvoza.newanavi.quicksearch_new;

class SecondListSubMapCleanupListener extends AMapNewQuickSearchActivity.OnScrollFinishListener {
    final AMapNewQuickSearchActivity activity;

    SecondListSubMapCleanupListener(AMapNewQuickSearchActivity activity) {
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

        int firstItem = activity.favoriteListView.getFirstVisiblePosition();
        int lastItem = activity.favoriteListView.getLastVisiblePosition();
        // With rows 3 to 8 visible, a selected sub-map at 10 is destroyed and the list redrawn,
        // while one at 5 stays.
        if (activity.favoriteAdapter.getSelectedSubMap() < firstItem || activity.favoriteAdapter.getSelectedSubMap() > lastItem) {
            activity.favoriteAdapter.destroySubMap();
            activity.favoriteAdapter.notifyDataSetChanged();
            activity.favoriteListView.refreshDrawableState();
        }
    }
}
