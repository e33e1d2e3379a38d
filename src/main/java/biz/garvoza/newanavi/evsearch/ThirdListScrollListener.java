/*
 * Scroll listener for the activity's result list. While the list scrolls, a sub-map opened on a
 * row is destroyed once that row leaves the visible range, and the adapter and list are redrawn.
 */
package biz.garvoza.newanavi.evsearch;

class ThirdListScrollListener extends AMapEVSearchActivity.OnScrollFinishListener {

    final AMapEVSearchActivity activity;

    ThirdListScrollListener(AMapEVSearchActivity activity)
    {
        activity.super();
        this.activity = activity; 
    }
    @Override
    protected void onScrolling()
    {
        final int firstVisible = activity.resultListView.getFirstVisiblePosition();
        final int lastVisible = activity.resultListView.getLastVisiblePosition();

        // For example, with rows 10 to 15 visible, a sub-map at row 9 is destroyed, while one at
        // row 12 stays.
        if (activity.resultAdapter.getSelectedSubMap() < firstVisible
                || activity.resultAdapter.getSelectedSubMap() > lastVisible)
        {
            activity.resultAdapter.destroySubMap();
            activity.resultAdapter.notifyDataSetChanged();
            activity.resultListView.refreshDrawableState();
        }
    }

    @Override
    protected void onScrollFinished(){}
}
