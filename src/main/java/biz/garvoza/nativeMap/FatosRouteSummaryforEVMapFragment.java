/*
 * Shows a FatosRouteSummaryMapView for an AMapRouteSummaryforEVActivity and passes calls between
 * the two. onCreate creates the view and registers this fragment as a listener on both the view
 * and the activity, so onCreateView returns a view that already exists. Map-ready and status
 * callbacks from the view go to the activity. Animation info and pin positions from the activity
 * go to the view. The host must be an AMapRouteSummaryforEVActivity, or the casts throw.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVActivity;

public class FatosRouteSummaryforEVMapFragment extends AMapBaseFragment implements FatosRouteSummaryMapView.OnFatosMapListener, AMapRouteSummaryforEVActivity.OnFatosMapListener{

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
        // Building the view also creates a fresh native map handle in the application's static
        // field.
        mapView = new FatosRouteSummaryMapView( getActivity() );
        mapView.setOnFatosMapListener(this);
        ((AMapRouteSummaryforEVActivity)getActivity()).setOnFatosMapListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    @Override
    public void onUpdateMapStatus(int gpsState) {
        ( (AMapRouteSummaryforEVActivity)getActivity() ).onUpdateMapStatus(gpsState);
    }

    @Override
    public void onMapReady() {
        ( (AMapRouteSummaryforEVActivity)getActivity() ).onMapReady();
    }

    @Override
    public void onMapAnimation(MapAnimation info) {
        // mapView is null until onCreate, so earlier calls are dropped.
        if ( mapView != null )
            mapView.setAniInfo(info);
    }

    @Override
    public void onMapDrawPinImg(double px, double py, int index) {
        if ( mapView != null )
            mapView.setPinImg(px, py, index);

    }
}
