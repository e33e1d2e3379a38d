/*
 * Runnable that starts a route search for the thread's path key and points, with a RouteCallback
 * receiving the result.
 */
package biz.garvoza.fminterface;

 class FindPathTask implements Runnable{
    final RoutePathThread routePathThread;

    FindPathTask(RoutePathThread routePathThread) {
        this.routePathThread = routePathThread;
    }

    @Override
    public void run() {
        FMInterface.routeApi.findPathDataVol2forOnemap(routePathThread.pathKey,
                routePathThread.pathInfo,
                new RouteCallback(this)
                );
    }
}
