/*
 * Runnable that asks routeApi for a path using the popup's routePathInfo. It passes a
 * PathResultListener that reaches the popup and the station through this task.
 */
package biz.garvoza.newanavi.evsearch;

class PathSearchTask implements Runnable {
    final RouteSearchThread routeSearchThread;

    PathSearchTask(RouteSearchThread routeSearchThread)
    {
        this.routeSearchThread = routeSearchThread;
    }

    @Override
    public void run() {
        routeSearchThread.activity.routeApi.findPathData(routeSearchThread.activity.routePathInfo,
                new PathResultListener(this));
    }
}
