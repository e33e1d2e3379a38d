/*
 * Hosts the main map as a FatosMainMapView and acts as a two-way bridge between that view and
 * AMapMainActivity. In onCreate the fragment creates the view and registers itself as listener on
 * both sides. The activity then calls setMapMode, moveMapCurrentPos, zoom and centering methods,
 * which are forwarded down to the view. The view's touch, scale, mode, angle, picker and fps
 * callbacks are forwarded up to the activity. Upward calls check getActivity() because the
 * fragment may already be detached, which makes it null; downward calls check mapView, which is
 * null until onCreate.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.base.AMapBaseFragment;

public class FatosMainMapFragment extends AMapBaseFragment implements AMapMainActivity.OnFatosMapListener, FatosMainMapView.OnFatosMapListener {

    public static final String FRAGMENT_TAG = "biz.fatos.FatosMainMapFragment";
    public static final String TAG = "AMAP";

    // member
    private FatosMainMapView mapView = null;

    // get,set
    public FatosMainMapView getMapView() { return  mapView; }

    // Life Cycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view must exist before onCreateView returns it. The host must be an AMapMainActivity
        // or the cast below throws.
        mapView = new FatosMainMapView(getActivity());
        mapView.setOnFatosMapListener(this);

        ((AMapMainActivity)getActivity()).setOnFatosMapListener(this);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the view created in onCreate instead of inflating a layout.
        return getMapView();
    }


    // click overriding map
    @Override
    public void setMapMode(){
        // Activity clicks may arrive before onCreate; the null check makes them no-ops.
        if(mapView != null) {
            mapView.setMapMode();
        }
    }

    @Override
    public void moveMapCurrentPos()
    {
        if(mapView != null) {
            mapView.mapMoveCurPos();
        }
    }
    // FatosMapMoveView Callback Overriding

    @Override
    public void onUpdateFirstMapTouch() {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdateFirstMapTouch();
        }
    }

    /**
     * These touch callbacks are accepted but deliberately do nothing; only the first touch, the
     * two-finger center, long press and two-finger release are passed on.
     */
    @Override
    public void onUpdateMapTouch(float curTime, float rmTime) {}
    @Override
    public void onUpdateTouchBegin(float touchCount, float zoomLevel) {}
    @Override
    public void onUpdateTouchMove(float touchCount, float managedTime) {}
    @Override
    public void onUpdateTouchEnd(float touchCount, float curAutoPitch) {}
    @Override
    public void onUpdateTwoTouchCenter(float x, float y) {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdateTwoTouchCenter(x,y);
        }
    }
    @Override
    public void onUpdateFps(float v1,float v2) {
        // v2 prints first, with two decimals, and v1 second, with one decimal. For example,
        // v1=59.94 and v2=12.3456 give "L[12.35] fps:59.9" in a locale that uses a dot as the
        // decimal separator.
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).setDebugFps(String.format("L[%.2f] fps:%.1f",v2,v1));
        }
    }
    @Override
    public void onUpdate(FatosMainMapView.TouchInfo info) {}

    @Override
    public void onUpdateMapLongTouch(float x,float y)
    {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdateMapLongTouch(x,y);
        }
    }

    @Override
    public void onUpdateTwoTouchUp(boolean l) {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdateTwoTouchUp(l);
        }
    }
    @Override
    public void onUpdateMapScaleInfo(int scale) {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdateMapScaleInfo(scale);
        }
    }

    @Override
    public void onUpdateMapMode(int type) {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdateMapMode(type);
        }
    }

    @Override
    public void onMapDrawPinImg(double x, double y, int index) {

        // Pin Image Draw
        if(mapView != null) {
            mapView.setPinImg(x, y, index);
        }

    }


    @Override
    public void onUpdatePickerInfo(String info, int nCount, int index) {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdatePickerInfo(info,nCount,index);
        }
    }


    // Map
    @Override
    public void onMapAnimation(MapAnimation info) {
        if(mapView != null) {
            mapView.setAniInfo(info);
        }
    }
    /**
     * Zoom requests from the activity reach the view only once it exists.
     */
    @Override
    public void onMapLevelInOut(float val) {
        if(mapView != null) {
            mapView.onMapLevelInOut(val);
        }
    }
    /**
     * Unlike the other upward calls, this one does not check getActivity() for null.
     */
    @Override
    public void onMapReady() {
        ((AMapMainActivity)getActivity()).onMapReady();
    }
    @Override
    public void onCustomZoomInOutEnd(boolean val) {
        if(mapView != null) {
            mapView.onCustomZoomInOutEnd(val);
        }
    }
    @Override
    public void onCustomZoomInOut(){
        if(mapView != null) {
            mapView.onCustomZoomInOut();
        }
    }

    /**
     * Re-centering is delegated entirely to the view; this fragment keeps no map state of its own.
     */
    @Override
    public void mapCenterUpdate() {
        if(mapView != null) {
            mapView.mapCenterUpdate();
        }
    }

    /**
     * Reports the map's rotation angle up to the activity, guarded the same way as the other
     * upward calls.
     */
    @Override
    public void onUpdateMapAngle(float angle) {
        if(getActivity() != null) {
            ((AMapMainActivity)getActivity()).onUpdateMapAngle(angle);
        }
    }

}
