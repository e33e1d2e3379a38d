package biz.garvoza.newanavi.evsearch;

import android.util.Log;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.splash.FatosToast;

import java.io.ByteArrayOutputStream;

/**
 * Counterpart of PathResultListener for AMapEVSearchActivity. The toast string is taken from the
 * static appContext. Only error code 1 dismisses the routing dialog.
 */
class SearchPathResultListener implements ANaviApplication.RouteListenerCallback {
    final SearchPathTask searchPathTask;

    SearchPathResultListener(SearchPathTask searchPathTask)
    {
        this.searchPathTask = searchPathTask;
    }

    @Override
    public void onErrorCode(int code)
    {
        if(code == 1)
        {
            FatosToast.ShowFatosYellow( AMapEVSearchActivity.appContext.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos) );
            if( searchPathTask.searchRouteThread.activity.routingDialog != null  )
            {
                if( searchPathTask.searchRouteThread.activity.routingDialog.isShowing() )
                {
                    searchPathTask.searchRouteThread.activity.routingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onRouteStart()
    {

    }

    /**
     * Stores the route and starts the summary. A recent entry is recorded only when m_nSelectTab
     * is not 0, so routing from tab 0 adds none.
     */
    @Override
    public void onRouteData( ByteArrayOutputStream stream, boolean bStart)
    {
        Log.d("params", stream.toString());
        searchPathTask.searchRouteThread.activity.app.setRouteData(stream, bStart);
        searchPathTask.searchRouteThread.activity.startRouteSummary();
        if(ANaviApplication.m_nSelectTab != 0)
        {
            searchPathTask.searchRouteThread.activity.recordRecentSearch(searchPathTask.searchRouteThread.list);
        }
    }
}
