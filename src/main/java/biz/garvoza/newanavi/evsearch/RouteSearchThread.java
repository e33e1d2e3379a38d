/*
 * Thread started by routeToStation that only posts a PathSearchTask onto the popup's UI thread, so
 * findPathData is called there. It carries the popup and the station that PathResultListener later
 * adds to recents.
 */
package biz.garvoza.newanavi.evsearch;

import android.app.Activity;

import biz.garvoza.newanavi.list.evSearchDataItemDetailList;

class RouteSearchThread extends Thread {
    final AMapEVPickerInfoActivity activity;
    final evSearchDataItemDetailList list;

    RouteSearchThread(AMapEVPickerInfoActivity activity, evSearchDataItemDetailList list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run()
    {
        try
        {
            ((Activity)activity.context).runOnUiThread(new PathSearchTask(this));
        }
        catch( Exception ex )
        {
        }
    }
}
