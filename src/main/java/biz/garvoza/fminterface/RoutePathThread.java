/*
 * Thread that only posts a FindPathTask back to the UI thread, so the route search itself starts
 * there.
 */
package biz.garvoza.fminterface;

import android.app.Activity;

import biz.garvoza.openapi.common.PathPointInfo;

 class RoutePathThread extends Thread {
    final String pathKey;
    final PathPointInfo pathInfo;
    final FMInterface fmInterface;

    RoutePathThread(FMInterface fmi, String pathKey, PathPointInfo pathInfo) {
        this.fmInterface = fmi;
        this.pathKey = pathKey;
        this.pathInfo = pathInfo;
    }

    @Override
    public void run() {
        // Any exception is dropped here, including a failed cast when appContext is not an
        // Activity, in which case no search starts.
        try {
            ((Activity) FMInterface.appContext).runOnUiThread(new FindPathTask(this));
        } catch (Exception e) { }
    }
}
