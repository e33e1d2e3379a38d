/*
 * Describes one point for a route search (coordinates, name, address, floor, POI id and kind
 * flags) and can also hold a drop layout and root view tied to that point.
 */
package biz.garvoza.navi;

import android.view.View;

import biz.garvoza.exlib.fatoslayout.AMapSCDropLayout;

/**
 * 경로 탐색을 위한 위치
 *
 */
public class RoutePosition {

    public double x;
    public double y;
    public String name;
    public String addr;
    public String poiFlag;
    public int nFloor;
    public int nPoiID;
    public int nPosKind;
    public int nTmsdgType;
    public boolean bDir;
    public boolean bPassingPoint;
    private AMapSCDropLayout dropLayout;
    private View rootView;
    
    /**
     * A new position sits at x 0, y 0, is named "Start" on floor 1 with bDir true and is not a
     * passing point; addr and poiFlag stay null.
     */
    public RoutePosition() {
    	x = 0.0;
    	y = 0.0;
    	name = "Start";
    	nFloor =1;
    	bDir = true;
    	bPassingPoint = false;
    }

	public AMapSCDropLayout getDropLayout() {
		return dropLayout;
	}

	public View getRootView() {
		return rootView;
	}

	public void setDropLayout(AMapSCDropLayout drop) {
		dropLayout = drop;
	}

	public void setRootView(View view) {
		rootView = view;
	}

}
