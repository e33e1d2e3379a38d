/*
 * Hosts a FatosRouteSummaryMapView for the trip history screen, using it as the entire fragment
 * view. onCreate creates the view and registers this fragment as listener on both the view and the
 * AMapTripHistoryActivity that hosts it. Pin and animation requests are pushed down to the view.
 * Only the view's ready signal is passed up to the activity; status updates are received and
 * ignored.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.tripreport.AMapTripHistoryActivity;

public class FatosLandTripHistoryMapFragment extends AMapBaseFragment implements AMapTripHistoryActivity.OnFatosMapListener, FatosRouteSummaryMapView.OnFatosMapListener {

    public static final String FRAGMENT_TAG = "biz.fatos.FatosRouteSummaryMapFragment";
    public static final String TAG = "AMAP";

    // member
    private FatosRouteSummaryMapView mapView = null;

    // getter & setter
    public FatosRouteSummaryMapView getMapView() { return  mapView; }


    // Life cycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is a route summary view rather than the move view, but it is wired the same way;
        // the host must be an AMapTripHistoryActivity or the later cast fails.
        mapView = new FatosRouteSummaryMapView(getActivity());
        mapView.setOnFatosMapListener(this);

        ((AMapTripHistoryActivity)getActivity()).setOnFatosMapListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    // FatosRouteSummaryMapView CallBack
    @Override
    public void onUpdateMapStatus(int i) {

    }

    @Override
    public void onMapDrawPinImg(double x, double y, int index) {
        // mapView is null before onCreate, so pin requests arriving that early are skipped.
        if(mapView != null) {
            mapView.setPinImg(x,y,index);
        }
    }

    @Override
    public void onMapAnimation(MapAnimation mapAnimation) {
        if(mapView != null) {
            mapView.setAniInfo(mapAnimation);
        }

    }

    /**
     * Lets the activity start map-dependent work only once the view reports it is ready; this call
     * has no null check on the activity.
     */
    @Override
    public void onMapReady() {
        ((AMapTripHistoryActivity)getActivity()).onMapReady();
    }
}
