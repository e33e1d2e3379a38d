package biz.garvoza.newanavi.evsearch;

import android.util.Log;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.splash.FatosToast;

import java.io.ByteArrayOutputStream;

/**
 * Handles the route search result for the picker popup. Only error code 1 is acted on, with a
 * toast and a dialog dismissal. Other codes leave the routing dialog showing.
 */
class PathResultListener implements ANaviApplication.RouteListenerCallback {
    final PathSearchTask pathSearchTask;

    PathResultListener(PathSearchTask pathSearchTask)
    {
        this.pathSearchTask = pathSearchTask;
    }

    /**
     * Route calls back on its worker thread, so the UI work is posted to the popup.
     */
    @Override
    public void onErrorCode(final int code)
    {
        pathSearchTask.routeSearchThread.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        if(code == 1)
        {
            FatosToast.ShowFatosYellow( pathSearchTask.routeSearchThread.activity.context.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos) );
            if( pathSearchTask.routeSearchThread.activity.routingDialog != null  )
            {
                if( pathSearchTask.routeSearchThread.activity.routingDialog.isShowing() )
                {
                    pathSearchTask.routeSearchThread.activity.routingDialog.dismiss();
                }
            }
        }
            }
        });
    }

    @Override
    public void onRouteStart()
    {

    }

    /**
     * Stores the route, opens the summary (which also finishes the popup), then adds the routed
     * station to recents. A failed fetch hands on null: the routing dialog closes with a toast.
     */
    @Override
    public void onRouteData( final ByteArrayOutputStream stream, final boolean bStart)
    {
        pathSearchTask.routeSearchThread.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        if (stream == null) {
            if (pathSearchTask.routeSearchThread.activity.routingDialog.isShowing())
                pathSearchTask.routeSearchThread.activity.routingDialog.dismiss();
            FatosToast.ShowFatosYellow(pathSearchTask.routeSearchThread.activity.context.getResources().getString(R.string.string_getdirectionsfailed));
            return;
        }
        Log.d("params", stream.toString());
        pathSearchTask.routeSearchThread.activity.app.setRouteData(stream, bStart);
        pathSearchTask.routeSearchThread.activity.openRouteSummary();
        pathSearchTask.routeSearchThread.activity.addToRecents(pathSearchTask.routeSearchThread.list);
            }
        });
    }
}
