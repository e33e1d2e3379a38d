/*
 * Scroll listener for the activity's favourite list. While the list scrolls, a sub-map opened on a
 * row is destroyed once that row leaves the visible range, and the adapter and list are redrawn.
 */
package biz.garvoza.newanavi.evsearch;

class SecondListScrollListener extends AMapEVSearchActivity.OnScrollFinishListener {

    final AMapEVSearchActivity activity;

    SecondListScrollListener(AMapEVSearchActivity activity)
    {
        activity.super();
        this.activity = activity; 
    }
    @Override
    protected void onScrolling(){
        final int firstVisible = activity.favoriteListView.getFirstVisiblePosition();
        final int lastVisible = activity.favoriteListView.getLastVisiblePosition();

        // For example, with rows 0 to 5 visible, a sub-map at row 7 is destroyed, while one at row
        // 3 stays.
        if (activity.favoriteAdapter.getSelectedSubMap() < firstVisible
                || activity.favoriteAdapter.getSelectedSubMap() > lastVisible)
        {
            activity.favoriteAdapter.destroySubMap();
            activity.favoriteAdapter.notifyDataSetChanged();
            activity.favoriteListView.refreshDrawableState();
        }
    }

    @Override
    protected void onScrollFinished(){}

}
