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

    @Override
    public void onErrorCode(int code)
    {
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

    @Override
    public void onRouteStart()
    {

    }

    /**
     * Stores the route, opens the summary (which also finishes the popup), then adds the routed
     * station to recents.
     */
    @Override
    public void onRouteData( ByteArrayOutputStream stream, boolean bStart)
    {
        Log.d("params", stream.toString());
        pathSearchTask.routeSearchThread.activity.app.setRouteData(stream, bStart);
        pathSearchTask.routeSearchThread.activity.openRouteSummary();
        pathSearchTask.routeSearchThread.activity.addToRecents(pathSearchTask.routeSearchThread.list);
    }
}
