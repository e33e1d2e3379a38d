/*
 * Scroll listener for the activity's recent list. While the list scrolls, a sub-map opened on a
 * row is destroyed once that row leaves the visible range, and then the adapter and list are
 * redrawn.
 */
package biz.garvoza.newanavi.evsearch;

class FirstListScrollListener extends AMapEVSearchActivity.OnScrollFinishListener
{
    final AMapEVSearchActivity activity;

    FirstListScrollListener(AMapEVSearchActivity activity)
    {
        activity.super();
        this.activity = activity;
    }

    @Override
    protected void onScrolling()

    {
        final int firstVisible = activity.recentListView.getFirstVisiblePosition();
        final int lastVisible = activity.recentListView.getLastVisiblePosition();

        // For example, with rows 4 to 9 visible, a sub-map at row 2 or row 11 is destroyed, while
        // one at row 6 stays.
        if (activity.recentAdapter.getSelectedSubMap() < firstVisible
                || activity.recentAdapter.getSelectedSubMap() > lastVisible)
            {
                activity.recentAdapter.destroySubMap();
                activity.recentAdapter.notifyDataSetChanged();
                activity.recentListView.refreshDrawableState();
            }
    }

    @Override
    protected void onScrollFinished(){}

}
