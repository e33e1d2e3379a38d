/*
 * Hosts a FatosMapMoveView as the fragment's whole view and relays calls between it and the
 * hosting AMapNewQuickSearchActivity, registering itself as the map listener of both in onCreate.
 * Animation and pin-drawing calls are passed to the view, and map status updates are passed to the
 * activity. The host must be that activity, since the casts would fail otherwise.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;

public class FatosPortMapMoveFragment extends AMapBaseFragment implements AMapNewQuickSearchActivity.OnFatosMapListener, FatosMapMoveView.OnFatosMapListener {

    public final static String FRAGMENT_TAG = "biz.fatos.FatosMainMapFragment";
    public static final String TAG = "AMAP";

    private FatosMapMoveView mapView = null;
    public FatosMapMoveView getMapView() {
        return mapView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView runs, which returns this same instance.
        mapView = new FatosMapMoveView(getActivity());
        mapView.setOnFatosMapListener(this);

        AMapNewQuickSearchActivity mapActivity = ((AMapNewQuickSearchActivity)getActivity());
        mapActivity.setOnFatosMapListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    @Override
    public void onMapAnimation(MapAnimation mapAnimation){
        // mapView is null only before onCreate, so calls arriving earlier are dropped.
        if( mapView != null ){
            mapView.setAniInfo(mapAnimation);
        }
    }

    @Override
    public void onMapDrawPinImg(double Lon, double Lat, int nPinImgType){
        if( mapView != null ){
            mapView.setPinImg(Lon, Lat, nPinImgType);
        }
    }

    @Override
    public void onUpdateMapStatus(int nStatus) {
        // The activity is fetched on each call rather than kept, so it follows the fragment's
        // current host.
        AMapNewQuickSearchActivity mapActivity = ((AMapNewQuickSearchActivity)getActivity());
        mapActivity.onUpdateMapStatus(nStatus);
    }

    @Override
    public void onUpdateMapMode(int nMode) {

    }
}
