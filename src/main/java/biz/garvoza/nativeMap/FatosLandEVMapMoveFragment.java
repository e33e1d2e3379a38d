/*
 * Hosts a FatosMapMoveView as the entire fragment view and connects it to the EV search activity.
 * In onCreate the fragment builds the view and registers itself as listener on both the view and
 * the host activity. Status updates from the view are forwarded up to the activity, and pin and
 * animation requests are passed down to the view. The view exists only after onCreate, and
 * onCreateView returns that same instance.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.evsearch.AMapEVSearchActivity;

public class FatosLandEVMapMoveFragment extends AMapBaseFragment implements AMapEVSearchActivity.OnFatosMapListener, FatosMapMoveView.OnFatosMapListener  {

    public static final String FRAGMENT_TAG = "biz.fatos.FatosMainMapFragment";
    public static final String TAG = "AMAP";

    // member
    private FatosMapMoveView mapView = null;

    // get,set
    public FatosMapMoveView getMapView() { return  mapView; }

    // Life Cycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be an AMapEVSearchActivity; otherwise the cast below throws
        // ClassCastException.
        mapView = new FatosMapMoveView(getActivity());
        mapView.setOnFatosMapListener(this);


        ((AMapEVSearchActivity)getActivity()).setOnFatosMapListener(this);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No layout is inflated; the view built in onCreate is the whole UI, so onCreate must
        // already have run.
        return getMapView();
    }


    // FatosMapMoveView Callback Overriding
    @Override
    public void onUpdateMapStatus(int type) {
        ((AMapEVSearchActivity)getActivity()).onUpdateMapStatus(type);
    }

    @Override
    public void onUpdateMapMode(int type) {

    }

    @Override
    public void onMapDrawPinImg(double x, double y, int index) {
        // mapView is null until onCreate runs, so a pin request arriving earlier is dropped
        // instead of throwing.
        if(mapView != null) {
            mapView.setPinImg(x,y,index);
        }
    }

    @Override
    public void onMapAnimation(MapAnimation info) {

        if(mapView != null) {
            mapView.setAniInfo(info);
        }

    }
}
