/*
 * Backs a swipeable trip history list in which one row, the one at selectedSubMap, can open to
 * show a FatosTripHistoryMapView. getView fills each row with the trip's texts and formatted
 * totals and moves the single mapView into the selected row's container. When the map reports
 * ready, onMapReady sets the route line colors and schedules the container reveal and a wait
 * dialog, and dismissChecker polls until that dialog shows before it loads the trip and starts the
 * fit animation. selectedSubMap, detailImgMode and goalPosFlag are static, so every instance
 * shares them. hide, show, hideNow and showNow need expandedLayout, which only a bind of the
 * selected row sets.
 */
package biz.garvoza.newanavi.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.exlib.swipemenulistview.BaseSwipListAdapter;
import biz.garvoza.nativeMap.FatosTripHistoryMapView;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.newanavi.tripreport.AMapTripHistoryActivity;

import java.util.ArrayList;

public class tripDataAdapter extends BaseSwipListAdapter  implements FatosTripHistoryMapView.OnFatosMapListener {
    public static final String TAG = "AMAP";
    private Context context = null;
    /**
     * Rows are read by position; showTripInfoMapView indexes tripFileNames with the same
     * selectedSubMap, so both lists must line up entry by entry.
     */
    private ArrayList<tripDataList> trips = null;
    private LayoutInflater inflater;
    /**
     * Set true for animDuration ms after each expand or collapse starts; hide does nothing while
     * it is true.
     */
    private Boolean animating = false;
    /**
     * Set by expandPanel, collapsePanel, hideNow and showNow; showNow acts only when it is false.
     */
    private Boolean opened = false;
    private Integer animDuration = 200;
    private FrameLayout expandedLayout;
    /**
     * Static, so it is shared by all adapters and outlives this one; a value matching no position,
     * such as -1, leaves every row closed.
     */
    private static int selectedSubMap = -1;// 선택된 Item
    private ANaviApplication app;
    private static boolean detailImgMode = true; // 小窓地図の縮小の画像モード
    private static boolean goalPosFlag = true;   // 大き地図ボタンの表示有無

    ArrayList<String> tripFileNames;

    /**
     * Only one map view exists at a time, so at most one row's container holds it.
     */
    private FatosTripHistoryMapView mapView = null;
    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * Filled by nativeMapTripFitLevelPos in showTripInfoMapView; index 0 is the fit zoom level.
     */
    private float[] fitLevel = new float[1];
    /**
     * Also filled by the native fit call; entries 0 and 1 go to setMapWGS84 in that order.
     */
    private double[] fitCenter = new double[2];
    private int selectedItem = -1;
    private SpotsDialog progressDialog;
    private Handler mapProgressHandler   = new Handler(Looper.getMainLooper());
    private Handler waitProgressHandler   = new Handler(Looper.getMainLooper());
    // 각 경로의 상세 정보 표시 (expandableContentLayout)
    private void expandPanel(final View v) {
        opened = true;
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The panel becomes visible only once its height has been reset to 0, so it does
                // not flash at full size.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {}
        });

        a.setDuration(animDuration);
        v.startAnimation(a);
    }
    /**
     * Shrinks the panel from its last measured height toward 0. For example, 400 becomes 100 at
     * time 0.75. The last frame leaves the height unchanged, and onAnimationEnd sets GONE so the
     * panel drops out of the layout.
     */
    private void collapsePanel(final View v) {
        opened = false;
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    opened = false;
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });

        a.setDuration(animDuration);
        v.startAnimation(a);
    }

    /**
     * The application context must be an ANaviApplication or the cast throws ClassCastException;
     * the list objects are kept by reference, not copied.
     */
    public tripDataAdapter(Context c, ArrayList<tripDataList> lTripList, ArrayList<String> tripFileNames)
    {
        context = c;
        trips = lTripList;
        this.tripFileNames = tripFileNames;
        inflater = LayoutInflater.from(c);
        app=(ANaviApplication)context.getApplicationContext();
        progressDialog = new SpotsDialog(this.context, R.style.FatosTripInfo);
    }
    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Object getItem(int position) {return trips.get(position);}

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedSubMap()
    {
        return selectedSubMap;
    }

    /**
     * Caches the row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    static class TripViewHolder {
        TextView tripDateText;
        TextView tripTimeText;
        TextView startPosText;
        TextView goalPosText;
        FrameLayout poiDetailLayout;
        ImageView poiDetailImage;
        FrameLayout expandableContentLayout;
        LinearLayout extendMapLayout;   // "大き地図"ボタン
        ImageButton extendMapButton;   // 大き地図表示ボタン
        LinearLayout tripInfoLayout;   // 時間と距離の情報

        TextView realTotalDistText;
        TextView realTotalTimeText;
        TextView firstTotalDistText;
        TextView firstTotalTimeText;
    }
    /**
     * Holds the holder of the last row bound in getView. hide, show, hideNow and showNow act
     * instead on expandedLayout, the selected row's container, which that row's bind sets and
     * which is cleared when a row gives up the map.
     */
    private TripViewHolder holder;
    /**
     * Runs on handler. If the wait dialog is showing, it loads the trip into the map and then
     * dismisses the dialog; otherwise it reposts itself every 100 ms until the dialog appears. On
     * an exception it prints the trace and closes any open dialog.
     */
    private final Runnable dismissChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if(progressDialog != null && progressDialog.isShowing()) {
                    showTripInfoMapView();
                    progressDialog.dismiss();
                }else {
                    handler.postDelayed(dismissChecker, 100);
                }
            }catch(Exception ex){
                ex.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };
    /**
     * Created without a Looper, so it posts to the thread that builds the adapter.
     */
    private Handler handler = new Handler();

    /**
     * Reveals the expanded row after aTime ms. If no row is expanded with the map, expandedLayout
     * is null and the exception is swallowed.
     */
    public void displayMapProgress(long aTime)
    {
        mapProgressHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                try {
                    expandedLayout.setVisibility(View.VISIBLE);
                }catch(Exception ex){

                }
            }
        }, aTime);
    }

    /**
     * Shows the dialog after aTime ms without progress if it is not already up; any exception in
     * the runnable is swallowed.
     */
    public void displayWaitProgress(long aTime)
    {
        waitProgressHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                try {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog.show();
                        progressDialog.showProgress(false);
                    }
                }catch(Exception ex){

                }
            }
        }, aTime);
    }

    /**
     * The holder field is overwritten on every call, so after a bind it belongs to the row just
     * bound and not to the selected row.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.ex_trip_history_view, null);
            holder = new TripViewHolder();
            holder.tripDateText = (TextView)convertView.findViewById(R.id.txt_tripdate);
            holder.tripTimeText = (TextView)convertView.findViewById(R.id.txt_triptime);
            holder.startPosText = (TextView)convertView.findViewById(R.id.txt_startpos);
            holder.goalPosText = (TextView)convertView.findViewById(R.id.txt_goalpos);
            holder.poiDetailImage = (ImageView)convertView.findViewById(R.id.img_poi_detail);
            holder.poiDetailLayout = (FrameLayout)convertView.findViewById(R.id.layout_poi_detail);

            holder.extendMapButton = (ImageButton)convertView.findViewById(R.id.imgbtn_extend_map);

            holder.expandableContentLayout = (FrameLayout)convertView.findViewById(R.id.view_expandable_contentLayout);
            // Fresh rows start with the map container, the large-map button layout and the trip
            // info all hidden; the selected-row branch below reveals what is needed.
            holder.expandableContentLayout.setVisibility(View.GONE);
            holder.extendMapLayout = (LinearLayout)convertView.findViewById(R.id.view_extend_map_layout);
            holder.extendMapLayout.setVisibility(View.GONE);
            holder.tripInfoLayout = (LinearLayout)convertView.findViewById(R.id.layout_tripinfo);
            holder.tripInfoLayout.setVisibility(View.GONE);
            holder.realTotalDistText = (TextView)convertView.findViewById(R.id.txt_real_route_totaldist);
            holder.realTotalTimeText = (TextView)convertView.findViewById(R.id.txt_real_route_totaltime);
            holder.firstTotalDistText = (TextView)convertView.findViewById(R.id.txt_first_route_totaldist);
            holder.firstTotalTimeText = (TextView)convertView.findViewById(R.id.txt_first_route_totaltime);
            convertView.setTag(holder);
        }
        else
        {
            holder = (TripViewHolder) convertView.getTag();
        }
        // 리스트 선택 여부에 따른 색상변경
        if(position == selectedItem)
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.fatos_listselected_color));
        }
        else
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.titlebar_color));
        }

        holder.tripDateText.setText(this.trips.get(position).getM_strDate());
        holder.tripTimeText.setText(this.trips.get(position).getM_strStartTime() + " ~ " + this.trips.get(position).getM_strGoalTime());
        holder.startPosText.setText(this.trips.get(position).getM_strStartPosName());
        holder.goalPosText.setText(this.trips.get(position).getM_strGoalPosName());
        // The planned totals go to the first route texts and the real totals to the real route
        // texts.
        holder.firstTotalDistText.setText(formatDistance(this.trips.get(position).getM_nTotalDist()));
        holder.firstTotalTimeText.setText(formatTime(this.trips.get(position).getM_nTotalTime()));
        holder.realTotalDistText.setText(formatDistance(this.trips.get(position).getM_nRealTotalDist()));
        holder.realTotalTimeText.setText(formatTime(this.trips.get(position).getM_nRealTotalTime()));

        // When detailImgMode is false, none of the map, container or visibility handling below
        // runs, and recycled rows keep the state they had.
        if(detailImgMode) {
            if (position == selectedSubMap) {

                // INVISIBLE keeps the container's space while the map loads; displayMapProgress
                // later sets it VISIBLE.
                expandedLayout = holder.expandableContentLayout;
                expandedLayout.setVisibility(View.INVISIBLE);
                holder.tripInfoLayout.setVisibility(View.VISIBLE);

                // 애니메이션 진행중 표시
                animating = true;
                // Posted on a Handler of the current thread, so the flag clears animDuration ms
                // after this bind.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                    }
                }, animDuration);

                // If the map sits in another row, whether a recycled view or an earlier selection,
                // it is detached and dropped, so a new one is built in this row's container.
                if (mapView != null && mapView.getParent() != holder.expandableContentLayout) {
                    if (mapView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mapView.getParent()).removeView(mapView);
                    }
                    mapView = null;
                }
                if (mapView == null) {
                    // 지도영역구역추가
                    mapView = new FatosTripHistoryMapView(context);
                    // The new view reports back through this adapter, which is how onMapReady and
                    // the trip loading start.
                    mapView.setOnFatosMapListener(this);
                    holder.expandableContentLayout.addView(mapView);
                }
                // Keeps the large-map button layout drawn above the map view that was just added.
                holder.extendMapLayout.bringToFront();
                holder.poiDetailImage.setBackgroundResource(R.drawable.list_icon_map_up_n);
            } else {
                // A recycled row that no longer matches selectedSubMap can still hold the map.
                // Removing it and clearing expandedLayout stops hide and show from acting on this
                // row's container.
                if (holder.expandableContentLayout.indexOfChild(mapView) != -1) {
                    holder.expandableContentLayout.removeView(mapView);
                    mapView = null;
                    expandedLayout = null;
                }
                holder.expandableContentLayout.setVisibility(View.GONE);
                holder.extendMapLayout.setVisibility(View.GONE);
                holder.tripInfoLayout.setVisibility(View.GONE);
                holder.poiDetailImage.setBackgroundResource(R.drawable.list_icon_map_n);
                // 애니메이션 진행중 표시
                animating = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                    }
                }, animDuration);

                if (parent.indexOfChild(mapView) != -1)
                {
                    holder.expandableContentLayout.removeView(mapView);
                }
            }
        }

        // The listener is set again on each bind so that it captures this row's current position.
        holder.extendMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AMapNewQuickSearchActivity) {

                    tripDataList tripData = (tripDataList) getItem(position);
                    if (detailImgMode){
                        if(context instanceof AMapTripHistoryActivity) {
                        }
                    }
                }
            }
        });

        // Driven by the static goalPosFlag that IsGoalPos sets.
        if(goalPosFlag)    holder.extendMapButton.setVisibility(View.VISIBLE);
        else                holder.extendMapButton.setVisibility(View.GONE);


        // In detail mode a tap asks the history activity to open this row's sub map; otherwise it
        // asks the activity to move the main map. With any other context the tap does nothing.
        holder.poiDetailImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                tripDataList tripData = (tripDataList)getItem(position);
                if(detailImgMode) {
                    if (context instanceof AMapTripHistoryActivity) {
                        ((AMapTripHistoryActivity) context).showSubMap(tripData, position);
                    }
                }else {
                    if (context instanceof AMapTripHistoryActivity) {
                        ((AMapTripHistoryActivity) context).mapMoveLand(tripData, position);
                    }
                }
            }
        });
        // The whole detail area behaves like the icon in detail mode; outside detail mode its tap
        // does nothing.
        holder.poiDetailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                tripDataList tripData = (tripDataList)getItem(position);
                if(detailImgMode) {
                    if (context instanceof AMapTripHistoryActivity) {
                        ((AMapTripHistoryActivity) context).showSubMap(tripData, position);
                    }
                }else {
                    if (context instanceof AMapTripHistoryActivity) {
                    }
                }
            }
        });

        return convertView;
    }
    /**
     * Triggers a rebind of the visible rows so the highlight color moves to the new row.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }
    /**
     * Writes the static field, so all adapters see it; the rebind then moves the map into that row
     * and closes the others.
     */
    public void setSelectedSubMap(int selectedSubMap) {
        tripDataAdapter.selectedSubMap = selectedSubMap;
        notifyDataSetChanged();
    }

    public Boolean isOpened() {
        return opened;
    }

    /**
     * expandedLayout must be set, since collapsePanel reads its measured height and a null value
     * throws NullPointerException.
     */
    public void hide(){
        if(animating != true)
        {
            collapsePanel(expandedLayout);
            // 애니메이션 진행중 표시
            animating = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }, animDuration);
        }
    }
    public void show(){
        // Clearing the flag first means show always runs, even in the middle of an animation.
        animating = false;
        if(animating != true)
        {
            expandPanel(expandedLayout);
            // 애니메이션 진행중 표시
            animating = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }, animDuration);
        }
    }

    /**
     * Closes the panel at once with no animation; expandedLayout must not be null.
     */
    public void hideNow(){
        expandedLayout.getLayoutParams().height = 0;
        expandedLayout.invalidate();
        expandedLayout.setVisibility(View.GONE);
        opened = false;
    }

    public void showNow(){
        // Skipped when opened is already true, so a second call leaves the height as it is.
        if(!isOpened())
        {
            expandedLayout.setVisibility(View.VISIBLE);
            opened = true;
            expandedLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            expandedLayout.invalidate();
        }
    }

    /**
     * Pins the selected trip's start point and then its destination, passing longitude before
     * latitude. selectedSubMap must be a valid row index.
     */
    public void DrawStartNGoalFlag() {
        if(mapView != null) {
            mapView.setPinImg(trips.get(selectedSubMap).getM_fStartFlagLonX(), trips.get(selectedSubMap).getM_fStartFlagLatY(), 5);
            mapView.setPinImg(trips.get(selectedSubMap).getM_fDestLonX(), trips.get(selectedSubMap).getM_fDestLatY(), 6);
        }
    }

    @Override
    public void onMapReady() {
        displayMapProgress(10);
        int[] nMapRoutelineColor =  new int[2];
        int[] nMapRoutelinePattern =  new int[2];


        // 現在の選択した色に設定
        // 내부색상
        nMapRoutelineColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
        // Border
        nMapRoutelineColor[1] = Color.argb(255, 0, 0, 0);

        // pattern
        nMapRoutelinePattern[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
        nMapRoutelinePattern[1] = Color.argb(255, 0, 0, 0);

        // 경로선 색상설정
        NativeNavi.nativeMapSetRoutelineColor(ANaviApplication.m_MapMoveHandle,   0,  nMapRoutelineColor, nMapRoutelinePattern);


        displayWaitProgress(10);

        // 보여질때 까지의 시간
        handler.postDelayed(dismissChecker, 300);

    }

    @Override
    public void onUpdateMapStatus(int type) {

    }


    /**
     * Opens the trip file of the selected row, asks the native side for the fit level and center,
     * and builds the zoom animation. zoomIn is 1.5 times the fit level, capped at the fit level
     * plus 1 and at 18.5. For example, fit 4 gives 6, which is capped to 5; fit 1.5 gives 2.25;
     * fit 18 gives 19, which is capped to 18.5.
     */
    public void showTripInfoMapView() {
        NativeNavi.nativeMapSetTripSession(ANaviApplication.m_MapMoveHandle, app.getCurTripFilePath() + tripFileNames.get(selectedSubMap));
        NativeNavi.nativeMapTripFitLevelPos(ANaviApplication.m_MapMoveHandle, fitLevel, fitCenter);
        mapAnimation.Reset();
        float zoomIn = 1.5f * fitLevel[0];
        if (zoomIn - fitLevel[0] > 1)
            zoomIn = 1 + fitLevel[0];
        if (zoomIn > 18.5f) {
            zoomIn = 18.5f;
        }
        mapAnimation.setLevel(zoomIn, fitLevel[0], 2);
        mapAnimation.setMapWGS84(fitCenter[0], fitCenter[1], 3);
        DrawStartNGoalFlag();
        if(mapView != null)
            mapView.setAniInfo(mapAnimation);
    }

    /**
     * Reads aTime as seconds. Below 60 it prints seconds, below 3600 whole minutes with the
     * leftover seconds dropped, and from 3600 up hours plus any leftover minutes. For example, 59
     * gives 59 sec, 120 gives 2 min and 3725 gives 62 min, which is 1 h 2 min. Negative values
     * stay in the seconds form.
     */
    private String formatTime(int aTime)
    {
        String strTime = "";
        strTime = String.format("%d" + context.getResources().getString(R.string.string_sec), aTime);// 초
        if(aTime > 59)
        {
            int nMin = aTime / 60;
            if(60 > nMin)
            {
                strTime = String.format("%d" + context.getResources().getString(R.string.string_min), nMin);
            }
            else
            {
                nMin = aTime / 60;
                int nHour = nMin / 60;
                nMin = nMin % 60;
                if(nMin == 0)
                {
                    strTime = String.format("%d" + context.getResources().getString(R.string.string_hour), nHour);
                }
                else
                {
                    strTime = String.format("%d" + context.getResources().getString(R.string.string_hour) + "%d" + context.getResources().getString(R.string.string_min), nHour, nMin);
                }
            }
        }
        return strTime;
    }



    /**
     * Reads fDistance as metres; m_nDistUnit 0 selects metric and any other value imperial. The
     * decimal separator follows the default locale, since String.format is used without one.
     */
    private String formatDistance(int fDistance)
    {
        String strDistance = "";
        if(ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
        {
            // 10미터 이하단위 절사
            if(1000 <= fDistance)
            {
                float km_distance = fDistance / 1000.f;
                if(100.f <= km_distance)
                {
                    strDistance = String.format("%d km", (int)km_distance);
                }
                else if(10.f <= km_distance)
                {
                    strDistance = String.format("%d km", (int)km_distance);
                }
                else
                {
                    strDistance = String.format("%.1f km", km_distance);
                }
            }
            else
            {
                // Negative input is treated as 0 m; from 10 m up the ones digit is cut off, so 987
                // gives 980 m.
                if(fDistance <= 0)
                    fDistance = 0;
                if(10 <= fDistance)
                {
                    int nTurncated = fDistance % 10;
                    strDistance = String.format("%d m", fDistance - nTurncated);
                }
                else
                {
                    strDistance = String.format("%d m", fDistance);
                }
            }
        }
        else
        {
            // 300 m 이상은 마일, 미만은 피트로 표시
            if(300 <= fDistance)
            {
                float km_distance = fDistance / 1000.f;
                float mile_distance = 0.6214f * km_distance;
                if(100.f <= km_distance)
                {
                    strDistance = String.format("%d mi", (int)mile_distance);
                }
                else if(10.f <= km_distance)
                {
                    strDistance = String.format("%.1f mi", mile_distance);
                }
                else
                {
                    strDistance = String.format("%.2f mi", mile_distance);
                }
            }
            else
            {
                // Under 300 m the metres are cut to tens before converting to feet and the feet
                // are truncated, so 257 gives 250 m and 820 ft, and 7 gives 22 ft.
                if(fDistance <= 0)
                    fDistance = 0;
                if(10 <= fDistance)
                {
                    int nTurncated = fDistance % 10;
                    int nFeet= (int)(3.28084f * (fDistance - nTurncated));
                    strDistance = String.format("%d ft", nFeet);
                }
                else
                {
                    int nFeet= (int)(3.28084f * fDistance);
                    strDistance = String.format("%d ft", nFeet);
                }
            }
        }
        return strDistance;
    }


    // 時間と距離の表示有無(有り無し)
    public void showDetailImg(boolean bDetailImg)
    {
        detailImgMode = bDetailImg;
    }

    // 大き地図ボタンの表示有無(有り:true)
    public void IsGoalPos(boolean bGoalPos)
    {
        goalPosFlag = bGoalPos;
    }
}
