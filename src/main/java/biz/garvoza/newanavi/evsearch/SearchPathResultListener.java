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

    /**
     * Route calls back on its worker thread, so the UI work is posted to the activity.
     */
    @Override
    public void onErrorCode(final int code)
    {
        searchPathTask.searchRouteThread.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        });
    }

    @Override
    public void onRouteStart()
    {

    }

    /**
     * Stores the route and starts the summary. A recent entry is recorded only when m_nSelectTab
     * is not 0, so routing from tab 0 adds none. A failed fetch hands on null: the routing dialog
     * closes with a toast.
     */
    @Override
    public void onRouteData( final ByteArrayOutputStream stream, final boolean bStart)
    {
        searchPathTask.searchRouteThread.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        if (stream == null) {
            if (searchPathTask.searchRouteThread.activity.routingDialog.isShowing())
                searchPathTask.searchRouteThread.activity.routingDialog.dismiss();
            FatosToast.ShowFatosYellow(AMapEVSearchActivity.appContext.getResources().getString(R.string.string_getdirectionsfailed));
            return;
        }
        Log.d("params", stream.toString());
        searchPathTask.searchRouteThread.activity.app.setRouteData(stream, bStart);
        searchPathTask.searchRouteThread.activity.startRouteSummary();
        if(ANaviApplication.m_nSelectTab != 0)
        {
            searchPathTask.searchRouteThread.activity.recordRecentSearch(searchPathTask.searchRouteThread.list);
        }
            }
        });
    }
}
