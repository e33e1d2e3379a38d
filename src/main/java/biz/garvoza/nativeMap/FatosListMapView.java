/*
 * A SurfaceView that creates its FatosMapMoveView lazily, each time its own drawing surface is
 * created. Until that first surfaceCreated call, mapMoveView is null, so pin and animation
 * requests are silently skipped. All three constructors route through initContext, which stores
 * the context and subscribes this view to its own surface events. Status and mode callbacks from
 * the map view are received but have no effect.
 */
package biz.garvoza.nativeMap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;

public class FatosListMapView extends SurfaceView implements SurfaceHolder.Callback,AMapNewQuickSearchActivity.OnFatosMapListener,FatosMapMoveView.OnFatosMapListener {

    // FatosMapView View Member
    private FatosMapMoveView    mapMoveView = null;

    private Context             context = null;

    // Constructor
    public FatosListMapView(Context context) {
        super(context);

        // Context Init
        initContext(context);
    }

    private void initContext(Context context)
    {
        this.context = context;
        // Without this registration surfaceCreated would never be called, and mapMoveView would
        // stay null forever.
        getHolder().addCallback(this);
        ANaviApplication myApp = (ANaviApplication)(context.getApplicationContext());
    }

    @Override
    public void onMapAnimation(MapAnimation info) {
        // Null until the surface exists; requests made before then are lost rather than queued.
        if(mapMoveView != null) {
            mapMoveView.setAniInfo(info);
        }
    }

    @Override
    public void onMapDrawPinImg(double x, double y, int index) {

        // Pin Image Draw
        if(mapMoveView != null) {
            mapMoveView.setPinImg(x, y, index);
        }

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs on every surface creation, so a fresh FatosMapMoveView replaces any earlier one.
        // The saved context is used because this callback receives no context of its own.
        mapMoveView = new FatosMapMoveView(context);
        mapMoveView.setOnFatosMapListener(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    @Override
    public void onUpdateMapStatus(int type) {

    }

    @Override
    public void onUpdateMapMode(int type) {

    }

    /**
     * The AttributeSet constructors are the ones the layout inflater calls when this view is
     * declared in XML.
     */
    public FatosListMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Context Init
        initContext(context);
    }

    public FatosListMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Context Init
        initContext(context);
    }
}
