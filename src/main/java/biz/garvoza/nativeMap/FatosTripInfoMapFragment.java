/*
 * Supplies the map fragment for the trip-info screen, built around a FatosRouteSummaryMapView. The
 * view is created once in onCreate and handed back by onCreateView. The fragment registers itself
 * as the map view's listener and as the host activity's listener. It forwards animation and pin
 * requests from the activity to the view, and map-ready events from the view to the activity.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.tripreport.AMapTripInfoActivity;

public class FatosTripInfoMapFragment extends AMapBaseFragment implements AMapTripInfoActivity.OnFatosMapListener,
FatosRouteSummaryMapView.OnFatosMapListener{
    public static final String FRAGMENT_TAG = "biz.fatos.FatosRouteSummaryMapFragment";

	public static final String TAG = "AMAP";
	
/*************************************
 * valuable
 *************************************/
	private FatosRouteSummaryMapView mapView = null;

	
/*******************************************
 * Default 
 ******************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // Called to do inital creation of a fragment. 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		mapView = new FatosRouteSummaryMapView(getActivity());
		mapView.setOnFatosMapListener(this);
		((AMapTripInfoActivity)getActivity()).setOnFatosMapListener(this);
    }

    @Override
    public void onMapReady() {
    	// The ready event can arrive after the fragment is detached; then getActivity is null and
    	// the event is dropped.
    	if(getActivity() != null)
    		((AMapTripInfoActivity)getActivity()).onMapReady();
    }
    
    @Override
    public void onMapAnimation(MapAnimation aniInfo){
    	if(mapView != null)
    		mapView.setAniInfo(aniInfo);
    }
  
    @Override
    public void onMapDrawPinImg(double leftX, double leftY, int indexPinID) {
		if(mapView != null)
			mapView.setPinImg(leftX, leftY, indexPinID);		
	}
    
	@Override
    public void onUpdateMapStatus(int status) {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate instead of inflating a layout.
        return getMapView();
    }
    
    public FatosRouteSummaryMapView getMapView() {
        return mapView;
    }
}
