/*
 * Hosts a FatosRouteSummaryMapView inside an AMapRouteSummaryActivity and relays calls in both
 * directions. onCreate builds the view and registers this fragment as the listener of both the
 * view and the activity, so the view already exists when onCreateView returns it. Map-ready and
 * status calls from the view are passed on to the activity. Animation info and pin positions from
 * the activity are passed on to the view. The host activity must be an AMapRouteSummaryActivity,
 * or the casts throw.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;

public class FatosRouteSummaryMapFragment  extends AMapBaseFragment implements FatosRouteSummaryMapView.OnFatosMapListener, AMapRouteSummaryActivity.OnFatosMapListener{

    public static final String TAG = "AMAP";
    public static final String FRAGMENT_TAG = "biz.fatos.FatosRouteSummaryMapFragment";

    private FatosRouteSummaryMapView mapView = null;

    public FatosRouteSummaryMapView getMapView(){
        return mapView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new FatosRouteSummaryMapView( getActivity() );
        mapView.setOnFatosMapListener(this);
        ((AMapRouteSummaryActivity)getActivity()).setOnFatosMapListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    @Override
    public void onUpdateMapStatus(int gpsState) {
        ( (AMapRouteSummaryActivity)getActivity() ).onUpdateMapStatus(gpsState);
    }

    @Override
    public void onMapReady() {
        ( (AMapRouteSummaryActivity)getActivity() ).onMapReady();
    }

    @Override
    public void onMapAnimation(MapAnimation info) {
        // mapView is set only in onCreate, so calls that arrive before it are dropped instead of
        // throwing.
        if ( mapView != null )
            mapView.setAniInfo(info);
    }

    @Override
    public void onMapDrawPinImg(double px, double py, int index) {
        if ( mapView != null )
            mapView.setPinImg(px, py, index);

    }
}
