/*
 * Puts a FatosRouteSummaryMapView on screen for an AMapRouteSummaryActivity and forwards calls
 * between the two. In onCreate the fragment builds the view and registers itself as a listener
 * with both the view and the activity, so onCreateView can hand back the view that already exists.
 * Ready and status notifications from the view are forwarded to the activity. Animation data and
 * pin coordinates from the activity are forwarded to the view. Any other host activity type makes
 * the casts throw.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;

public class FatosRouteSummaryMapLandFragment  extends AMapBaseFragment implements FatosRouteSummaryMapView.OnFatosMapListener, AMapRouteSummaryActivity.OnFatosMapListener {

    public static final String TAG = "AMAP";
    public static final String FRAGMENT_TAG = "biz.fatos.FatosRouteSummaryMapLandFragment";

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
        // Constructing the view also creates a new native map handle and stores it in the
        // application's static field.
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
        ((AMapRouteSummaryActivity)getActivity()).onUpdateMapStatus(gpsState);
    }

    @Override
    public void onMapReady() {
        ((AMapRouteSummaryActivity)getActivity()).onMapReady();
    }

    @Override
    public void onMapAnimation(MapAnimation info) {
        // Guards the window before onCreate has created the view.
        if ( mapView != null )
            mapView.setAniInfo(info);
    }

    @Override
    public void onMapDrawPinImg(double px, double py, int index) {
        if ( mapView != null )
            mapView.setPinImg(px, py, index);

    }
}
