/*
 * Runnable that asks the search activity's routeApi for a path using its pathInfo. It passes a
 * SearchPathResultListener that reaches the activity and the station through this task.
 */
package biz.garvoza.newanavi.evsearch;

class SearchPathTask implements Runnable {
    final SearchRouteThread searchRouteThread;

    SearchPathTask(SearchRouteThread searchRouteThread)
    {
        this.searchRouteThread = searchRouteThread;
    }

    @Override
    public void run() {
        searchRouteThread.activity.routeApi.findPathData(searchRouteThread.activity.pathInfo,
                new SearchPathResultListener(this));
    }
}
