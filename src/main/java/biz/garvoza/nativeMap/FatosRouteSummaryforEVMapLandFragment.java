/*
 * Fragment that hosts a route summary map view and relays calls between it and the host
 * AMapRouteSummaryforEVActivity. onCreate builds the view, registers this fragment as listener on
 * both the view and the activity, and onCreateView hands back that same view. Map readiness and
 * level updates go up to the activity, while animation and pin requests go down to the view. The
 * host must be an AMapRouteSummaryforEVActivity, or the casts throw ClassCastException.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVActivity;

/**
 * Fatos Naviaction SDK Map Land Fragment
 */

public class FatosRouteSummaryforEVMapLandFragment extends AMapBaseFragment
        implements AMapRouteSummaryforEVActivity.OnFatosMapListener, FatosRouteSummaryMapView.OnFatosMapListener {

    public static final String TAG = "AMAP";
    public static final String FRAGMENT_TAG = "biz.fatos.FatosRouteSummaryMapLandFragment";

    private FatosRouteSummaryMapView mapView = null;

    public FatosRouteSummaryMapView getMapView() {
        return mapView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView, so getMapView returns null until onCreate has
        // run.
        mapView = new FatosRouteSummaryMapView(getActivity());
        mapView.setOnFatosMapListener(this);
        ((AMapRouteSummaryforEVActivity) getActivity()).setOnFatosMapListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    @Override
    public void onMapReady() {
        ((AMapRouteSummaryforEVActivity)getActivity()).onMapReady();
    }

    @Override
    public void onMapAnimation(MapAnimation animation) {
        // Drops the request if it arrives before onCreate has created the view.
        if (mapView != null)
            mapView.setAniInfo(animation);
    }

    @Override
    public void onMapDrawPinImg(double x, double y, int direction) {
        if (mapView != null)
            mapView.setPinImg(x, y, direction);
    }

    @Override
    public void onUpdateMapStatus(int level) {
        ((AMapRouteSummaryforEVActivity)getActivity()).onUpdateMapStatus(level);
    }
}
