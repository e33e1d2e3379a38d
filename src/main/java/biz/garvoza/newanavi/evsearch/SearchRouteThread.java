/*
 * Thread that only posts a SearchPathTask to the UI thread, using the static
 * AMapEVSearchActivity.appContext cast to Activity. It carries the activity and the station that
 * SearchPathResultListener may record as a recent search.
 */
package biz.garvoza.newanavi.evsearch;

import android.app.Activity;

import biz.garvoza.newanavi.list.evSearchDataItemDetailList;

class SearchRouteThread extends Thread {
    final AMapEVSearchActivity activity;
    final evSearchDataItemDetailList list;

    SearchRouteThread(AMapEVSearchActivity activity, evSearchDataItemDetailList list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run()
    {
        try
        {
            ((Activity)AMapEVSearchActivity.appContext).runOnUiThread(new SearchPathTask(this));
        }
        catch( Exception ex )
        {
        }
    }
}
