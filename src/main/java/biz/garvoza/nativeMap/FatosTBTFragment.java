/*
 * Fragment that shows a FatosTBTView inside the host AMapMainActivity. onCreate creates the view
 * and registers this fragment as the activity's listener, and onCreateView returns that same view.
 * Every listener callback, from map moves and zoom to touch, pin and picker updates, has an empty
 * body, so events delivered here have no effect. The host must be an AMapMainActivity, or the cast
 * in onCreate throws ClassCastException.
 */
package biz.garvoza.nativeMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.base.AMapBaseFragment;

public class FatosTBTFragment extends AMapBaseFragment
		implements AMapMainActivity.OnFatosMapListener, FatosMainMapView.OnFatosMapListener {

	public static final String TAG = "AMAP";
	public static final String FRAGMENT_TAG = "biz.fatos.FatosTBTFragment";
	
	/**
	 * Unlike the route summary fragments, no listener is set on this view.
	 */
	private FatosTBTView mapView = null;
	
	public FatosTBTView getMapView() {
		return mapView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in onCreate, so getMapView returns null until then, and onCreateView returns this
		// same instance each time.
		mapView = new FatosTBTView(getActivity());
		((AMapMainActivity) getActivity()).setOnFatosMapListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMapView();
	}

	/**
	 * From here on every override is empty; the activity may call them at any time with no effect.
	 */
	@Override
	public void moveMapCurrentPos() {
	}

	@Override
	public void setMapMode() {
	}

	@Override
	public void mapCenterUpdate() {
	}

	@Override
	public void onMapLevelInOut(float nViewLevel) {
	}

	@Override
	public void onCustomZoomInOut() {
	}

	@Override
	public void onCustomZoomInOutEnd(boolean scale) {
	}

	@Override
	public void onUpdateFps(float Fps, float time) {
	}

	@Override
	public void onUpdateTouchBegin(float x, float y) {
	}

	@Override
	public void onUpdateTouchMove(float x, float y) {
	}

	@Override
	public void onUpdateTouchEnd(float x, float y) {
	}

	@Override
	public void onUpdateFirstMapTouch() {
	}

	@Override
	public void onUpdateTwoTouchCenter(float x, float y) {
	}

	@Override
	public void onUpdateTwoTouchUp(boolean nState) {
	}

	@Override
	public void onUpdateMapAngle(float nAngle) {
	}

	@Override
	public void onUpdateMapMode(int nMode) {
	}

	/**
	 * Empty, so map readiness is not forwarded to the activity.
	 */
	@Override
	public void onMapReady() {
	}

	@Override
	public void onMapAnimation(MapAnimation ani) {
	}

	@Override
	public void onMapDrawPinImg(double x, double y, int dir) {
	}

	@Override
	public void onUpdateMapLongTouch(float x, float y) {
	}

	@Override
	public void onUpdateMapTouch(float x, float y) {
	}

	@Override
	public void onUpdateMapScaleInfo(int scaleInfo) {
	}

	@Override
	public void onUpdatePickerInfo(String name, int status, int dateStatus) {
	}

	/**
	 * The parameter is FatosMainMapView.TouchInfo, a type separate from FatosSubMapView.TouchInfo,
	 * and it is ignored.
	 */
	@Override
	public void onUpdate(FatosMainMapView.TouchInfo touch) {
	}
}
