/*
 * Shows a panel of two horizontal button grids, recent and favourite destinations, that closes
 * itself after a short countdown unless touched. Tapping an entry requests a route to it.
 * requestRoute fills the shared path info and the position manager and calls the route API.
 * onRouteData stores the bytes and hands them to onRouteReady on the UI thread. onRouteReady loads
 * them into the native engine through setNativeRoute, opens the route summary, closes the panel
 * and saves the destination as the last route. Three handlers drive the countdown and the two hint
 * blinks through runnables that re-post themselves, and onDestroy clears all three.
 */
package biz.garvoza.newanavi.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Registers itself with the main activity in onCreateView, which lets the activity route its back
 * key to doBackkey while this panel is shown.
 */
public class AMapQuickRecentNFavoriteFragment extends AMapBaseFragment implements AMapMainActivity.OnRecentNFavoriteListener {
    
    public static final String TAG = "AMAP";
    
    public static final String FRAGMENT_TAG = "biz.fatos.AMapQuickRecentNFavoriteFragment";
    
    private HorizontalGridView gridRecentView = null;
    
    /**
     * These lists are the same instances the grid adapters hold. A tap sorts them in place, and
     * onConfigurationChanged compares their sizes against the grid capacity.
     */
    private ArrayList<poiDataItemDetailList> itemRecentData = null;
    private ArrayList<poiDataItemDetailList> itemFavoriteData = null;
    
    private ANaviApplication   naviApp;
    private Context            mContext;
    /**
     * Hand-off between onRouteData, which sets it, and onRouteReady, which reads it on the UI
     * thread.
     */
    private ByteArrayOutputStream outputRoute;
    
    /**
     * The root layout that animateOut slides away when the panel closes.
     */
    private LinearLayout LinearPanal;
    
    private TextView countdown;
    /**
     * Number of one-second countdown ticks seen so far; mRunnable resets it to 0 when the panel
     * closes.
     */
    private int ncount = 0;

    private Route                openRoute = null;
    /**
     * The application's shared path request object; requestRoute overwrites its fields for every
     * tap.
     */
    private PathPointInfo        pathPointInfo;
    private SpotsDialog          progressDialog;

    private ImageView ivRecentCheckHint;
    private ImageView ivFavoriteCheckHint;

    /**
     * Posts on these three handlers go to the thread that constructed the fragment, which is where
     * the runnables touch views.
     */
    private final Handler mHandlerRecent = new Handler();
    private final Handler mHandlerFavorite = new Handler();
    private final Handler mHandlerCountDown = new Handler();
    /**
     * True while the hint icon is in its hidden half of the blink cycle.
     */
    private boolean mBlinkIconIsToggleRecent = false;
    private boolean mBlinkIconIsToggleFavorite = false;
 
    /**
     * Closing by back key does the same three steps as a successful route or a countdown timeout,
     * minus the summary screen. It turns simulation off, slides the panel out and has the activity
     * remove it.
     */
    @Override 
    public void doBackkey() {
        naviApp.setSimulateMode(false);
        animateOut(LinearPanal);
        ((AMapMainActivity)getActivity()).removeRecentNFavorite();
    }
    
    /**
     * Blinks the recent hint: each run flips it between hidden and visible, so one full blink
     * takes 1000 ms.
     */
    private final Runnable Recent_Dark_Icon_Runable = new Runnable() {
        public void run() {
            try {
                if (mBlinkIconIsToggleRecent) {
                    ivRecentCheckHint.setVisibility(View.VISIBLE);
                    mHandlerRecent.removeCallbacks(Recent_Dark_Icon_Runable);
                    mHandlerRecent.removeCallbacksAndMessages(null);
                    mBlinkIconIsToggleRecent = false;
                    // Returning here still runs the finally block, so both branches re-post and
                    // the blink continues until onDestroy clears the handler.
                    return;
                }
                mBlinkIconIsToggleRecent = true;
                ivRecentCheckHint.setVisibility(View.INVISIBLE);
                // Clearing the queue first keeps a single pending copy, even if the runnable was
                // posted twice.
                mHandlerRecent.removeCallbacks(Recent_Dark_Icon_Runable);
                mHandlerRecent.removeCallbacksAndMessages(null);
            }
            finally {
                mHandlerRecent.postDelayed(Recent_Dark_Icon_Runable, 500);
            }
        }
    };

    /**
     * Same half-second blink as the recent hint, driven by its own handler and toggle.
     */
    private final Runnable Favorite_Dark_Icon_Runable = new Runnable() {
        public void run() {
            try {
                if (mBlinkIconIsToggleFavorite) {
                    ivFavoriteCheckHint.setVisibility(View.VISIBLE);
                    mHandlerFavorite.removeCallbacks(Favorite_Dark_Icon_Runable);
                    mHandlerFavorite.removeCallbacksAndMessages(null);
                    mBlinkIconIsToggleFavorite = false;
                    return;
                }
                mBlinkIconIsToggleFavorite = true;
                ivFavoriteCheckHint.setVisibility(View.INVISIBLE);
                mHandlerFavorite.removeCallbacks(Favorite_Dark_Icon_Runable);
                mHandlerFavorite.removeCallbacksAndMessages(null);
            }
            finally {
                mHandlerFavorite.postDelayed(Favorite_Dark_Icon_Runable, 500);
            }
        }
    };

    /**
     * Shows a hint only when its list holds more entries than its grid shows at once. The capacity
     * comes from the current display size rather than from newConfig.
     */
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // With 9 recents, a landscape display and m_nDimenValue 2, the capacity is 8, so 9 > 8 and
        // the recent hint becomes visible.
        if (itemRecentData != null) {
            if (itemRecentData.size() > getRecentGridCheckCount()) {
                ivRecentCheckHint.setVisibility(View.VISIBLE);
            } else {
                ivRecentCheckHint.setVisibility(View.INVISIBLE);
            }
        }
        if (itemFavoriteData != null) {
            if (itemFavoriteData.size() > getFavoriteGridCheckCount()) {
                ivFavoriteCheckHint.setVisibility(View.VISIBLE);
            } else {
                ivFavoriteCheckHint.setVisibility(View.INVISIBLE);
            }
        }

    }
    
    /**
     * Returns how many recent buttons fit on screen. Orientation is taken from the display's width
     * against its height, and the size class comes from ANaviApplication.m_nDimenValue.
     */
    public int getRecentGridCheckCount() {
        Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        int width  = display.getWidth();
        int height = display.getHeight();
        int orientation = 0;
        
        // A square display counts as portrait.
        if (width > height)
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        else
            orientation = Configuration.ORIENTATION_PORTRAIT;         
        
        // Any m_nDimenValue outside 0 to 3 falls back to 2 in either orientation.
        int count = 2;
        
        if (orientation == Configuration.ORIENTATION_LANDSCAPE ) { // 가로회면
            switch (ANaviApplication.m_nDimenValue) {
                case 0:  count = 6; break;
                case 1:  count = 6; break;
                case 2:  count = 8; break;
                case 3:  count = 10; break;
                default: count = 2; break;
            }
        } else {              // 세로화면
            switch (ANaviApplication.m_nDimenValue) {
                case 0:  count = 4; break;
                case 1:  count = 4; break;
                case 2:  count = 4; break;
                case 3:  count = 6; break;
                default: count = 2;  break;
            }
        }       
        return count;

    }
    
    /**
     * Same rule as getRecentGridCheckCount, but a favourite button takes about twice the room:
     * landscape gives 3, 3, 4 or 5 and portrait 2, 2, 2 or 3 for size classes 0 to 3.
     */
    public int getFavoriteGridCheckCount() {
        Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        int width  = display.getWidth();
        int height = display.getHeight();
        int orientation = 0;
        
        if (width > height)
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        else
            orientation = Configuration.ORIENTATION_PORTRAIT;
        
        int count = 2;
        
        if (orientation == Configuration.ORIENTATION_LANDSCAPE ) { // 가로회면
            switch (ANaviApplication.m_nDimenValue) {
                case 0:  count = 3; break;
                case 1:  count = 3; break;
                case 2:  count = 4; break;
                case 3:  count = 5; break;
                default: count = 2; break;
            }
        } else {              // 세로화면
            switch (ANaviApplication.m_nDimenValue) {
                case 0:  count = 2; break;
                case 1:  count = 2; break;
                case 2:  count = 2; break;
                case 3:  count = 3; break;
                default: count = 2;  break;
            }
        }        
        return count;

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The panel: recents and favourites, most used first as a tap sorts them, each in its grid.
     * It registers for the main screen's back key, shows and blinks the hint of a list longer
     * than its grid, and starts the countdown that closes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amap_recent_n_favorite, container, false);
        mContext = getActivity();
        naviApp = (ANaviApplication) mContext.getApplicationContext();
        openRoute = naviApp.getRouteApiInstance();
        pathPointInfo = ANaviApplication.getRoutePathInfo();
        progressDialog = new SpotsDialog(mContext, R.style.FatosRouttingProgress);
        ((AMapMainActivity) getActivity()).setOnRecentNFavoriteListener(this);

        LinearPanal = (LinearLayout) view.findViewById(R.id.layout_recent_n_favorite);
        countdown = (TextView) view.findViewById(R.id.txt_countdown);
        ivRecentCheckHint = (ImageView) view.findViewById(R.id.img_recent_hint);
        ivFavoriteCheckHint = (ImageView) view.findViewById(R.id.img_favorite_hint);
        gridRecentView = (HorizontalGridView) view.findViewById(R.id.grid_recent);
        HorizontalGridView gridFavoriteView = (HorizontalGridView) view.findViewById(R.id.grid_favorite);

        itemRecentData = naviApp.getRecents(mContext);
        itemFavoriteData = naviApp.getFavorite(mContext);
        // Missing lists become empty ones, so the sorts, the adapters and the size checks never
        // see null.
        if (itemRecentData == null) itemRecentData = new ArrayList<>();
        if (itemFavoriteData == null) itemFavoriteData = new ArrayList<>();
        Collections.sort(itemRecentData, new AMapUtil.PoiCountDescCompare());
        Collections.sort(itemFavoriteData, new AMapUtil.PoiCountDescCompare());
        gridRecentView.setAdapter(new QuickGridElementAdapter(mContext, 0, itemRecentData, true));
        // Only the recent adapter is flagged, which decides whether a tap saves through
        // saveRecents or saveFavorite.
        gridFavoriteView.setAdapter(new QuickGridElementAdapter(mContext, 0, itemFavoriteData));

        // Sets the hints' starting visibility, which the next two lines test to decide whether to
        // start blinking.
        onConfigurationChanged(getResources().getConfiguration());
        if (ivRecentCheckHint.getVisibility() == View.VISIBLE) mHandlerRecent.post(Recent_Dark_Icon_Runable);
        if (ivFavoriteCheckHint.getVisibility() == View.VISIBLE) mHandlerFavorite.post(Favorite_Dark_Icon_Runable);
        // The first tick arrives after one second, and mRunnable re-posts itself from then on.
        mHandlerCountDown.postDelayed(mRunnable, 1000);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    
    /**
     * Removes every pending countdown and blink post, so none of the runnables runs against the
     * panel's views after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandlerCountDown.removeCallbacks(mRunnable);
        mHandlerCountDown.removeCallbacksAndMessages(null);

        mHandlerRecent.removeCallbacks(Recent_Dark_Icon_Runable);
        mHandlerRecent.removeCallbacksAndMessages(null);
        mHandlerFavorite.removeCallbacks(Favorite_Dark_Icon_Runable);
        mHandlerFavorite.removeCallbacksAndMessages(null);
    }

    /**
     * Bound to the main looper, so the delayed scroll always runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
        
    /**
     * Binds each saved destination to a button. A tap on the button starts the route request, and
     * a touch anywhere on an item stops the auto-close countdown.
     */
    public class QuickGridElementAdapter extends RecyclerView.Adapter<QuickGridElementAdapter.SimpleViewHolder> {

        private Context context;
        private ArrayList<poiDataItemDetailList> item;
        private boolean mIsRecent = false;

        /**
         * Without the flag, taps save through saveFavorite.
         */
        public QuickGridElementAdapter(Context context, int edge, ArrayList<poiDataItemDetailList> data) {
            super();
            this.context = context;
            this.item = data;
        }

        public QuickGridElementAdapter(Context context, int edge, ArrayList<poiDataItemDetailList> data, boolean isRecent) {
            super();
            this.context = context;
            this.item = data;
            this.mIsRecent = isRecent;
        }

        @Override
        public int getItemCount() {
            return item.size();
        }

        /**
         * Swaps the list without notifying the grid; a caller must call notifyDataSetChanged to
         * redraw.
         */
        public void setElementUpdate(ArrayList<poiDataItemDetailList> data) {
            item = data;
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, final int position) {
            // The button shows the destination name, and the count text in the holder stays
            // hidden.
            holder.imggrid.setText( item.get(position).getGoalPosName() );
            
            holder.imggrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a route request is in flight, the dialog is showing and further taps
                    // are ignored.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        return;
                    }
                    progressDialog.show();
                    // Stops the countdown so the panel cannot close while the route is being
                    // computed.
                    mHandlerCountDown.removeCallbacksAndMessages(null);
                    // requestRoute copies the entry's coordinates and names into the path info
                    // before returning. The sort below therefore cannot change which destination
                    // is routed.
                    requestRoute(item.get(position));
                    // Bumps the tapped entry's use count, saves the whole list, then sorts it in
                    // place by count, highest first, and rebinds the buttons to the new order.
                    item.get(position).setPlusCount();
                    if(mIsRecent) {
                        naviApp.saveRecents(mContext, item);
                    } else {
                        naviApp.saveFavorite(mContext, item);
                    }
                    Collections.sort(item, new AMapUtil.PoiCountDescCompare());
                    notifyDataSetChanged();
                }
            });
            holder.imggrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mHandlerCountDown.removeCallbacks(mRunnable);
                    mHandlerCountDown.removeCallbacksAndMessages(null);
                    // Returning false lets the button still receive the click after the countdown
                    // is stopped.
                    return false;
                }
            });
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Touches and clicks on the item's background stop the countdown as well, not only
            // those on its button.
            final View view = LayoutInflater.from(context).inflate(R.layout.quick_recent_n_favorite, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandlerCountDown.removeCallbacks(mRunnable);
                    mHandlerCountDown.removeCallbacksAndMessages(null);
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mHandlerCountDown.removeCallbacks(mRunnable);
                    mHandlerCountDown.removeCallbacksAndMessages(null);
                    return false;
                }
            });
            return new SimpleViewHolder(view);
        }

        /**
         * Item ids equal positions, so an id follows the slot and not the destination after a
         * re-sort.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            public final Button imggrid;
            public final TextView txtRouteCnt;

            public SimpleViewHolder(View view) {
                super(view);
                imggrid = (Button) view.findViewById(R.id.grid_item_btn);
                txtRouteCnt = (TextView) view.findViewById(R.id.txt_route_cnt);
                // The use count is never displayed in this panel.
                txtRouteCnt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scrolls the recent grid to position after time milliseconds; any exception from the scroll
     * is swallowed.
     */
    public void timerDelayRunForScroll(long time, final int position) {
        mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        gridRecentView.smoothScrollToPosition(position);
                    }catch(Exception e){}
                }
            }, time);
    }



    /**
     * Fills the shared path info with start, goal, angle and options, mirrors them into the
     * position manager, then asks the route API for a path. Results arrive through the callback.
     */
    private void requestRoute(poiDataItemDetailList item) {
        pathPointInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        pathPointInfo.reqType = 0; //초기 경로 요청

        // Only the name of this item is used; its coordinates never reach the request.
        POIItem target = new POIItem();
        target.noorLat = "37.497310";
        target.noorLon = "127.043202";
        target.name = "Start";
        // A start point picked by the user takes precedence over the current GPS position.
        if(naviApp.m_bStartPoiPosition){
            pathPointInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
            pathPointInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
            pathPointInfo.startName = naviApp.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(pathPointInfo.startName);
        } else {
            pathPointInfo.startX  = AMapPositionManager.getCurrentLonX();
            pathPointInfo.startY  = AMapPositionManager.getCurrentLatY();
            // The current position is named after target.
            pathPointInfo.startName = target.getPOIName();
            AMapPositionManager.setStartName(pathPointInfo.startName);
        }
        // The entry stores coordinates as strings. X goes to endX and Y to endY, and a non-numeric
        // string makes Double.valueOf throw.
        pathPointInfo.endX        = Double.valueOf(item.getCoordX());
        pathPointInfo.endY 	      = Double.valueOf(item.getCoordY());
        pathPointInfo.angle       = AMapPositionManager.getCurAngle();

        // The start flag is given X then Y, while setGoalYX on the next line takes Y then X.
        AMapPositionManager.setStartFlagYX(Double.toString(pathPointInfo.startX),Double.toString(pathPointInfo.startY));
        AMapPositionManager.setGoalYX(item.getCoordY(),item.getCoordX());

        pathPointInfo.endName = item.getGoalPosName();
        AMapPositionManager.setGoalName(pathPointInfo.endName);

        AMapPositionManager.setGoalAddrName(item.getAddrName());

        pathPointInfo.searchOption   = 0;
        pathPointInfo.directionOption= 1;
        // Via points left from an earlier reroute in the position manager are carried into this
        // request.
        pathPointInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        // Positions are passed latitude first, and the goal pair is passed twice.
        AMapPositionManager.setRoutePosition(pathPointInfo.startY, pathPointInfo.startX, pathPointInfo.endY, pathPointInfo.endX, pathPointInfo.endY, pathPointInfo.endX);
        
        // The new thread only posts back to the UI thread, so findPathData itself is called on the
        // UI thread.
        new Thread() 
        {  
            public void run() 
            {  
                try{   
                    ((Activity)mContext).runOnUiThread(new Runnable()
                    {
                        public void run() 
                        {
                            openRoute.findPathData(pathPointInfo, new ANaviApplication.RouteListenerCallback() {
                                public void onRouteStart()
                                {
                                }

                                public void onRouteData(ByteArrayOutputStream output, boolean bBornholmRoute)
                                {
                                    // Logs the stream's string form, not the route bytes.
                                    Log.d ("params", String.valueOf(output));
                                    outputRoute = output;
                                    // The summary applies the route from the application's copy.
                                    naviApp.setRouteData(output, bBornholmRoute);
                                    // This runs on the route's thread; the panel's views are the UI thread's.
                                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                        public void run() {
                                            onRouteReady();
                                        }
                                    });
                                }
                                // Only error code 1 shows a toast and closes the progress dialog
                                // here.
                                @Override
                                public void onErrorCode(int errcode) {
                                    if (errcode == 1) {
                                        FatosToast.ShowFatosYellow(getContext().getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
								   
                            });
                        }
                    });
                } catch (Exception e) {
                    
                }
            }
        }.start();
        
    }
    
    /**
     * Loads route bytes into the native engine and, on success, stores the guidance data on the
     * application. Source 0 maps to type 0, 2 to 2, 3 to 3, 4 to 6, and anything else, including
     * 1, to 1. Any exception yields false.
     */
    private boolean setNativeRoute(ByteArrayOutputStream output){

        boolean bRet = false;

        // The mapping from this value to the native type is a fixed table, with 1 as the default
        // for every unlisted source.
        int rpSource = AMapPositionManager.getRpSource();

        // maps the position manager's route source to the native route type
        int routeType = 1;

        switch (rpSource) {
            case 0:
                routeType = 0;
                break;
            case 2:
                routeType = 2;
                break;
            case 3:
                routeType = 3;
                break;
            case 4:
                routeType = 6;
                break;
        }

        try {

            // The native call fills this context with guidance data, which is kept only when the
            // call reports success.
            RgDataContext routeRouteDataContext = new RgDataContext();

            Log.d("cLog","java : NativeNavi.nativeSetGRoute #1");

            boolean needReroute = true;
            // The whole buffer is copied out, and its length is passed alongside it.
            bRet = NativeNavi.nativeSetRoute (routeType, needReroute, output.toByteArray(), output.size(), routeRouteDataContext);
            if (bRet) {
                Log.d("cLog","java : NativeNavi.nativeSetGRoute #2");
                naviApp.setRgData (routeRouteDataContext);
            }
            return bRet;
        }
        catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }


    /**
     * Records the destination that was just routed as the last route. It reads the goal back from
     * the position manager, where requestRoute stored it.
     */
    private void saveLastRoute()
    {
        poiDataItemDetailList item = new poiDataItemDetailList();
        double destlat = AMapPositionManager.getDestLatY();

        // Concatenation with an empty string gives the double's standard text form, for example
        // 127.5 becomes "127.5".
        String longtitute = AMapPositionManager.getDestLongX() + "";
        String latitude = destlat + "";

        // Each saved last route starts with a use count bumped once from the entry's initial
        // value.
        item.setPlusCount();
        item.setCoordX(longtitute);
        item.setCoordY(latitude);
        item.setGoalPosName(AMapPositionManager.getGoalName());
        item.setAddrName(AMapPositionManager.getGoalAddrName());

        naviApp.saveLastRouteInfo(mContext, item);
    }

    /**
     * Runs on the UI thread after onRouteData has stored outputRoute.
     */
    private void onRouteReady()
    {
        boolean result = setNativeRoute(outputRoute);

        // The dialog is closed whether or not the engine accepted the route.
        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

        // On failure the panel stays open. The countdown stopped at the tap is not restarted, so
        // the panel closes only by back key or another successful tap.
        if (result) {
            ANaviApplication.m_bNewRouteSummary = true;
            Intent mIntent = new Intent(mContext, AMapRouteSummaryActivity.class);
            // Request code 5 marks the summary screen's result for the host fragment.
            startActivityForResult(mIntent, 5);
            ((AMapMainActivity)getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
            naviApp.setSimulateMode(false);
            animateOut(LinearPanal);
            ((AMapMainActivity)getActivity()).removeRecentNFavorite();
            // Saved last, after the panel has started closing, from the goal set by requestRoute.
            saveLastRoute();
        }
    }

    /**
     * Auto-close timer, one tick per second. Ticks 1 to 4 show 7 minus the tick, that is 6, 5, 4
     * and 3. Tick 5 closes the panel, about five seconds after onCreateView.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            ncount = ncount + 1;

            // At ncount 5 the timer stops re-posting, so this branch runs once per countdown.
            if (ncount > 4) {
                mHandlerCountDown.removeCallbacks(mRunnable);
                mHandlerCountDown.removeCallbacksAndMessages(null);
                animateOut(LinearPanal);
                ((AMapMainActivity)getActivity()).removeRecentNFavorite();
                ncount = 0;
            }
            else  {
                String count = "" + (7 - ncount);
                countdown.setText(count);
                // Clearing the queue before re-posting leaves exactly one pending tick.
                mHandlerCountDown.removeCallbacks(mRunnable);
                mHandlerCountDown.removeCallbacksAndMessages(null);
                mHandlerCountDown.postDelayed(mRunnable, 1000);
            }
        }
    };

    /**
     * Plays the top_out animation on view. Its duration is forced to one second whatever the
     * resource sets.
     */
    private void animateOut(final View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_out);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener(){
                public void onAnimationEnd(Animation arg0) {
                }
                public void onAnimationRepeat(Animation arg0) {
                }
                public void onAnimationStart(Animation arg0) {
                }
            });
        // Setting the animation and starting it makes it play on the view's next draw; the empty
        // listener takes no action at its end.
        view.setAnimation(animation);
        view.animate();
        animation.start();
    }


}
