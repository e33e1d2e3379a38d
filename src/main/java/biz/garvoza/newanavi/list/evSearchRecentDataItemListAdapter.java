/*
 * Binds a list of recent EV charging search results, one row per evSearchDataItemDetailList, and
 * expands at most one row: the one whose position equals the static selectedSubMap. In normal mode
 * (detailImgEnabled) the expanded row hosts a single FatosSubMapView, which getView moves from row
 * to row, plus four lines of charger details. In land mode the expanded row only shows the land
 * detail layout. setSelectedSubMap picks the row and showDetailImg switches the mode, while row
 * clicks and buttons are forwarded to the hosting AMapEVSearchActivity. The map's container is
 * kept in subMapContainer, revealed when the map reports ready, and animated by show, hide,
 * showNow and hideNow under a shared 200 ms animating guard.
 */
package biz.garvoza.newanavi.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.swipemenulistview.BaseSwipListAdapter;
import biz.garvoza.nativeMap.FatosSubMapView;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.evsearch.AMapEVSearchActivity;

import java.util.ArrayList;

public class evSearchRecentDataItemListAdapter extends BaseSwipListAdapter implements FatosSubMapView.OnFatosMapListener{

    public static final String TAG = "AMAP";


	/**
	 * Set for animationDuration ms after each show, hide or bind that expands or collapses a row;
	 * show and hide do nothing while it is true. It is cleared by a delayed Runnable, not by the
	 * animation's end.
	 */
	private Boolean animating = false;
	/**
	 * Tracks whether subMapContainer was last expanded (expandView, showNow) or collapsed
	 * (collapseView, hideNow). getView never changes it, so it can disagree with a row that a
	 * rebind expanded or collapsed.
	 */
	private Boolean opened = false;
	/**
	 * Milliseconds; used both as the expand/collapse animation length and as the length of the
	 * animating window.
	 */
	private Integer animationDuration = 200;
    /**
     * The caller's list is held by reference, not copied, so changes to it appear after
     * notifyDataSetChanged. getView indexes it by position, so it must not shrink between a
     * refresh and the binds that follow.
     */
    private ArrayList<evSearchDataItemDetailList> items;
    private LayoutInflater inflater;
    /**
     * Used for resources, for inflating and as the click target; every click handler does nothing
     * unless this is an AMapEVSearchActivity.
     */
    private Context context = null;
    /**
     * The one map view shared by all rows. It lives in the expanded row's container and is removed
     * and set to null when that row collapses or another row claims it, so a new one is built on
     * the next expanding bind.
     */
    private FatosSubMapView subMap = null;
    /**
     * One animation description, reset and refilled on each expanding bind, then handed to subMap
     * through setAniInfo.
     */
    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * This holds only the holder of the row bound most recently by getView. show, hide, showNow
     * and hideNow act instead on subMapContainer, the selected row's container, which that row's
     * expanding bind sets and which is cleared when a row gives up the map.
     */
    private ViewHolder holder;
    /**
     * Static, so the selection is shared by every instance of this adapter; -1 matches no position
     * and leaves every row collapsed.
     */
    private static int selectedSubMap = -1;
    /**
     * Static mode switch: true for the normal layout with the embedded map, false for the land
     * layout without it. It is read at bind time and in click handlers, so a change reaches a row
     * only when that row is rebound.
     */
    private static boolean detailImgEnabled = true;
    /**
     * Static; chooses the pin style that setPinImg gets for the selected row, 6 when true and 5
     * when false.
     */
    private static boolean goalPosEnabled = true;
    /**
     * Set by destroySubMap; while it is true, each expanding bind of the selected row detaches and
     * drops the current map before building a new one.
     */
    private boolean subMapDestroyed = false;
    private ANaviApplication app;
    /**
     * Container of the row currently holding the map; show, hide, showNow, hideNow and
     * displayMapProgress all act on it. It is null until a row has been expanded in normal mode,
     * and it is null again after that row collapses.
     */
    private FrameLayout subMapContainer = null;
    /**
     * Bound to the main looper, so displayMapProgress may be called from any thread and still
     * touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context's application context must be an ANaviApplication, otherwise the cast throws
     * ClassCastException at construction.
     */
    public evSearchRecentDataItemListAdapter(Context context, ArrayList<evSearchDataItemDetailList> items) {
		this.context = context;
        this.items = items;
		this.inflater = LayoutInflater.from(context);
        app = (ANaviApplication) this.context.getApplicationContext();
	}


    /**
     * Stored in a static field, so it changes the pin for every adapter instance; it takes effect
     * on the next expanding bind of the selected row.
     */
    public void IsGoalPos(boolean bGoalPos)
    {
        goalPosEnabled = bGoalPos;
    }


    /**
     * Called by the map view that getView registered. Until then the map area stays INVISIBLE,
     * which keeps its space in the layout; it is revealed 10 ms after this call.
     */
    @Override
    public void onMapReady() {                      // Map Image Ready
        displayMapProgress(10);
    }

    @Override
    public void onUpdateMapStatus(int i) {          // Map Status 변경

    }

    /**
     * Only raises a flag; the map is actually removed from its parent on the next expanding bind
     * of the selected row.
     */
    public void destroySubMap() {
        subMapDestroyed = true;
    }


    /**
     * Posts to the main thread after delayMillis. If subMapContainer is null by then, the
     * NullPointerException is caught and nothing happens.
     */
    public void displayMapProgress(long delayMillis) {
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    subMapContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        }, delayMillis);
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int index) {
        // Returns the element itself, which the click handlers cast back to
        // evSearchDataItemDetailList; an index out of range throws from ArrayList.get.
        return items.get(index);
    }

    /**
     * Returns the static selection shared by all instances, -1 when no row is selected.
     */
    public int getSelectedSubMap() {
        return selectedSubMap;
    }

    /**
     * The position doubles as the id, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// For each bind: reuse or inflate the row, copy the coordinates and names, expand or
		// collapse according to selectedSubMap and detailImgEnabled, and finally rewire every
		// click listener with this position.
		View v = convertView;
		if(v == null) {
            // Inflated with no parent, so the root's XML layout params are not applied; every
            // expandable part starts GONE below.
            v = inflater.inflate(R.layout.ev_recent_item_details_view,null);

			holder = new ViewHolder();

            holder.poiNameView = (TextView)v.findViewById(R.id.poiname);
			holder.addressNameView = (TextView)v.findViewById(R.id.addressname);
            holder.poiImageView = (ImageView)v.findViewById(R.id.img_poi_detail);
            holder.poiLayout = (FrameLayout) v.findViewById(R.id.layout_poi_detail);
            holder.extendMapButton = (ImageButton) v.findViewById(R.id.imgbtn_extend_map);
            holder.expandableContentLayout = (FrameLayout) v.findViewById(R.id.view_expandable_contentLayout);
            // All expandable parts start hidden, and only a bind for the selected row makes them
            // visible.
            holder.expandableContentLayout.setVisibility(View.GONE);
            holder.mapButtonLayout = (LinearLayout) v.findViewById(R.id.viewmap_button_layout); // 지도 버튼
            holder.mapButtonLayout.setVisibility(View.GONE);
            holder.extendMapLayout = (LinearLayout) v.findViewById(R.id.view_extend_map_layout);    // 지도와 내용 레이아웃
            holder.extendMapLayout.setVisibility(View.GONE);
            holder.detailInfoLayout = (LinearLayout) v.findViewById(R.id.viewmap_detailinfo_layout); // 상세 정보 레이아웃
            holder.detailInfoLayout.setVisibility(View.GONE);
            holder.evInfo1View = (TextView) v.findViewById(R.id.evinfo1);
            holder.evInfo2View = (TextView) v.findViewById(R.id.evinfo2);
            holder.evInfo3View = (TextView) v.findViewById(R.id.evinfo3);
            holder.evInfo4View = (TextView) v.findViewById(R.id.evinfo4);
            holder.detailInfoLandLayout = (LinearLayout) v.findViewById(R.id.viewmap_detailinfo_land_layout); // 상세 정보 레이아웃
            holder.detailInfoLandLayout.setVisibility(View.GONE);
            holder.evInfo1LandView = (TextView) v.findViewById(R.id.evinfo1_land);
            holder.evInfo2LandView = (TextView) v.findViewById(R.id.evinfo2_land);
            holder.evInfo3LandView = (TextView) v.findViewById(R.id.evinfo3_land);
            holder.evInfo4LandView = (TextView) v.findViewById(R.id.evinfo4_land);
            holder.favoriteAddButton = (ImageButton) v.findViewById(R.id.btn_favorite_add); // 즐겨찾기 추가 버튼
            holder.recentDeleteButton = (ImageButton) v.findViewById(R.id.btn_recent_delete); // 최근기록삭제 버튼
            holder.routeButton = (Button) v.findViewById(R.id.btn_route_btn); // 경로버튼

			// The holder is kept in the tag so that recycled rows skip the findViewById lookups.
			v.setTag(holder);

		} else
			holder = (ViewHolder) v.getTag();

        // Coordinates are kept as strings and parsed with Double.parseDouble when the map is set
        // up; a value that is not a number throws NumberFormatException out of getView.
        holder.coordX           = this.items.get(position).getCoordX();
        holder.coordY           = this.items.get(position).getCoordY();

		// Name and road address are set on every bind, before the expansion logic, so a recycled
		// row never keeps another item's text.
		holder.poiNameView.setText(this.items.get(position).getGoalPosName());
        holder.addressNameView.setText(this.items.get(position).getAddrDoro());




        if( detailImgEnabled ) {    // Map View Normal

            // Expanded branch. The whole expansion runs only while extendMapLayout is not yet
            // VISIBLE, so rebinding a row that is already expanded leaves its map and text as they
            // are.
            if( position == selectedSubMap ) {

                if (holder.extendMapLayout.getVisibility() != View.VISIBLE) {

                    // After destroySubMap, the old map is detached from wherever it sits and both
                    // references are cleared before this row takes over.
                    if (subMapDestroyed) {

                        if (subMap != null && subMap.getParent() != null)
                            ((ViewGroup) subMap.getParent()).removeView(subMap);
                        subMap = null;
                        subMapContainer = null;
                    }

                    // The container becomes the target of show and hide, and it stays INVISIBLE,
                    // keeping its space, until onMapReady calls displayMapProgress.
                    subMapContainer = holder.expandableContentLayout;
                    subMapContainer.setVisibility(View.INVISIBLE);

                    holder.extendMapLayout.setVisibility(View.VISIBLE);
                    holder.detailInfoLayout.setVisibility(View.VISIBLE);
                    // Opens the 200 ms window in which show and hide are ignored; this Handler
                    // uses the looper of the binding thread, the UI thread.
                    animating = true;

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            animating = false;
                        }
                    }, animationDuration);



                    // If the map still sits in another row's container, it is detached and
                    // dropped, and a fresh one is created for this row; a map already in this
                    // row's container is reused.
                    if (subMap != null && subMap.getParent() != holder.expandableContentLayout) {
                        if (subMap.getParent() != null)
                            ((ViewGroup) subMap.getParent()).removeView(subMap);
                        subMap = null;
                    }
                    // A new map registers this adapter as its listener, which is how onMapReady
                    // reaches displayMapProgress.
                    if( subMap == null ) {
                        subMap = new FatosSubMapView(context);
                        subMap.setOnFatosMapListener(this);
                        holder.expandableContentLayout.addView(subMap);
                    }
                    // Charging type: codes 1 to 4 map to resource strings, and any other code
                    // leaves the literal "unknown".
                    String strCharType = "unknown";
                    switch (items.get(position).getChtype()) {
                        case 1:
                            strCharType = context.getResources().getString(R.string.string_ev_rapid);
                            break;
                        case 2:
                            strCharType = context.getResources().getString(R.string.string_ev_slow);
                            break;
                        case 3:
                            strCharType = context.getResources().getString(R.string.string_ev_both);
                            break;
                        case 4:
                            strCharType = context.getResources().getString(R.string.string_ev_twotwobolt);
                            break;
                    }

                    /*
                        충전기 형태 (chformat)
                        0: 정보 없음
                        1: 차데몬
                        2: 저속충전
                        3: 차AC3상
                        4: DC콤보
                        5: 차DC
                        6: AC DC
                        7: AC 단상
                     */

                    String strCharForm = context.getResources().getString(R.string.string_ev_noinformation);
                    // Connector format: codes 0 to 7 map to resource strings, and any other code
                    // keeps the no-information text set just above.
                    switch (items.get(position).getChformat()) {
                        case 0:
                            strCharForm = context.getResources().getString(R.string.string_ev_noinformation);
                            break;
                        case 1:
                            strCharForm = context.getResources().getString(R.string.string_ev_chademo);
                            break;
                        case 2:
                            strCharForm = context.getResources().getString(R.string.string_ev_slowcharge);
                            break;
                        case 3:
                            strCharForm = context.getResources().getString(R.string.string_ev_chaac);
                            break;
                        case 4:
                            strCharForm = context.getResources().getString(R.string.string_ev_dccombo);
                            break;
                        case 5:
                            strCharForm = context.getResources().getString(R.string.string_ev_chadc);
                            break;
                        case 6:
                            strCharForm = context.getResources().getString(R.string.string_ev_acdc);
                            break;
                        case 7:
                            strCharForm = context.getResources().getString(R.string.string_ev_ac);
                            break;
                        default:
                            break;
                    }


                    // Current state: codes 0, 1, 2, 4, 5, 6 and 15 each map to a string, and any
                    // other code keeps this no-information default.
                    String strCurrentState = context.getResources().getString(R.string.string_ev_noinformation);

                       /*
                            현재 상태 (currentstate)
                            0 정보없음
                            1 운영중지
                            2 대기
                            4 관리자중지
                            5 확인중
                            6 비연결
                        */

                    switch (items.get(position).getCurrentstate()) {
                        case 0:     // 정보없음
                            strCurrentState = context.getResources().getString(R.string.string_ev_noinformation);
                            break;
                        case 1:     // 운영중지
                            strCurrentState = context.getResources().getString(R.string.string_ev_stopoper);
                            break;
                        case 2:     // 대기
                            strCurrentState = context.getResources().getString(R.string.string_ev_wait);
                            break;
                        case 15:
                            strCurrentState = context.getResources().getString(R.string.string_ev_expect);
                            break;
                        case 4:     // 관리자중지
                            strCurrentState = context.getResources().getString(R.string.string_ev_stopmng);
                            break;
                        case 5:     // 확인중
                            strCurrentState = context.getResources().getString(R.string.string_ev_checking);
                            break;
                        case 6:     // 비연결
                            strCurrentState = context.getResources().getString(R.string.string_ev_notconn);
                            break;

                    }


                    // An empty open-time string falls back to the no-information text; otherwise
                    // the string is shown as given.
                    String strOpenTime = context.getResources().getString(R.string.string_ev_noinformation);
                    if( items.get(position).getOpentime().length() > 0 )
                        strOpenTime = items.get(position).getOpentime();


                    // Both branches build the same four lines, each a label, a colon and a value.
                    // Only the run of spaces before each colon differs, chosen by whether
                    // m_nDefaultLanguage is 0.
                    if( ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0 ) {

                        holder.evInfo1View.setText(context.getResources().getString(R.string.string_ev_detail_type) + "         : " + strCharForm);
                        holder.evInfo2View.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "   : " + strOpenTime);
                        holder.evInfo3View.setText(context.getResources().getString(R.string.string_ev_detail_status) + "          : " + strCurrentState);
                        holder.evInfo4View.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "          : " + strCharType);
                    }
                    else {

                        holder.evInfo1View.setText(context.getResources().getString(R.string.string_ev_detail_type) + "     : " + strCharForm);
                        holder.evInfo2View.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "     : " + strOpenTime);
                        holder.evInfo3View.setText(context.getResources().getString(R.string.string_ev_detail_status) + "  : " + strCurrentState);
                        holder.evInfo4View.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "        : " + strCharType);
                    }



                    // The integer resource is a percentage turned into a fraction (a value of 50,
                    // for example, gives 0.5) and is passed with the screen X to setCenter.
                    float ratio = (float)context.getResources().getInteger(R.integer.sub_map_center) / (float)100;
                    // The shared MapAnimation is reset and then given this row's center, level and
                    // coordinates, coordX before coordY, before it is handed to the map.
                    mapAnimation.Reset();			// draw the sub map
                    mapAnimation.setCenter( ANaviApplication.m_fScreenX, ratio, 3 );        // 지도 중심 위치
                    mapAnimation.setLevel(3, 0.57f, 3);
                    // Animation Info
                    mapAnimation.setMapWGS84(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 3);    // Map Animation 좌표
                    // The pin is placed at the same coordinates as the map center, with its style
                    // chosen by goalPosEnabled, which IsGoalPos sets.
                    if (subMap != null) {
                        subMap.setAniInfo(mapAnimation);
                        if (goalPosEnabled) {
                            subMap.setPinImg(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 6);            // 목적지 pin
                        }
                        else {
                            subMap.setPinImg(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 5);            // 출발지 pin
                        }
                    }
                    holder.mapButtonLayout.setVisibility(View.VISIBLE);                    // 지도 버튼
                    // Raised above its siblings in the row so that the map and the detail layout
                    // draw on top.
                    holder.extendMapLayout.bringToFront();
                    holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_up_n);    // 아이콘 변경

                }

            }
            else {
                // Collapsed branch. If this recycled row still holds the map, the map is removed
                // and both subMap and subMapContainer are cleared, so show and hide have no target
                // until another row expands.
                if( holder.expandableContentLayout.indexOfChild( subMap ) != -1 ) {
                    holder.expandableContentLayout.removeView( subMap );
                    subMap = null;
                    subMapContainer = null;
                }


                // Every part is hidden and the icon reset even if the row was never expanded, so a
                // view recycled from the selected position always comes back collapsed.
                holder.expandableContentLayout.setVisibility(View.GONE);
                holder.extendMapLayout.setVisibility(View.GONE);                    // 지도와 내용 레이아웃
                holder.detailInfoLayout.setVisibility(View.GONE);                   // 상세 정보 레이아웃
                holder.mapButtonLayout.setVisibility(View.GONE);                    // 지도 버튼
                holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_n);  // 아이콘 원래대로

                // Each bind of an unselected row also opens a 200 ms window, so scrolling through
                // the list keeps show and hide blocked.
                animating = true;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        animating = false;
                    }
                }, animationDuration);

                if( parent.indexOfChild( subMap ) != -1 )
                    holder.expandableContentLayout.removeView( subMap );
            }


        }
        else {          // Map View Land

            // Land mode: no map is created or moved. The selected row only fills and shows the
            // land detail lines, using the same code-to-text rules as the normal branch.
            if( position == selectedSubMap ) {

                holder.detailInfoLandLayout.setVisibility(View.VISIBLE);                   // 상세 정보 레이아웃

                String strCharType = "unknown";
                switch (items.get(position).getChtype()) {
                    case 1:
                        strCharType = context.getResources().getString(R.string.string_ev_rapid);
                        break;
                    case 2:
                        strCharType = context.getResources().getString(R.string.string_ev_slow);
                        break;
                    case 3:
                        strCharType = context.getResources().getString(R.string.string_ev_both);
                        break;
                    case 4:
                        strCharType = context.getResources().getString(R.string.string_ev_twotwobolt);
                        break;
                }

                    /*
                        충전기 형태 (chformat)
                        0: 정보 없음
                        1: 차데몬
                        2: 저속충전
                        3: 차AC3상
                        4: DC콤보
                        5: 차DC
                        6: AC DC
                        7: AC 단상
                     */

                String strCharForm = context.getResources().getString(R.string.string_ev_noinformation);
                switch (items.get(position).getChformat()) {
                    case 0:
                        strCharForm = context.getResources().getString(R.string.string_ev_noinformation);
                        break;
                    case 1:
                        strCharForm = context.getResources().getString(R.string.string_ev_chademo);
                        break;
                    case 2:
                        strCharForm = context.getResources().getString(R.string.string_ev_slowcharge);
                        break;
                    case 3:
                        strCharForm = context.getResources().getString(R.string.string_ev_chaac);
                        break;
                    case 4:
                        strCharForm = context.getResources().getString(R.string.string_ev_dccombo);
                        break;
                    case 5:
                        strCharForm = context.getResources().getString(R.string.string_ev_chadc);
                        break;
                    case 6:
                        strCharForm = context.getResources().getString(R.string.string_ev_acdc);
                        break;
                    case 7:
                        strCharForm = context.getResources().getString(R.string.string_ev_ac);
                        break;
                    default:
                        break;
                }


                String strCurrentState = context.getResources().getString(R.string.string_ev_noinformation);

                       /*
                            현재 상태 (currentstate)
                            0 정보없음
                            1 운영중지
                            2 대기
                            4 관리자중지
                            5 확인중
                            6 비연결
                        */

                switch (items.get(position).getCurrentstate()) {
                    case 0:     // 정보없음
                        strCurrentState = context.getResources().getString(R.string.string_ev_noinformation);
                        break;
                    case 1:     // 운영중지
                        strCurrentState = context.getResources().getString(R.string.string_ev_stopoper);
                        break;
                    case 2:     // 대기
                        strCurrentState = context.getResources().getString(R.string.string_ev_wait);
                        break;
                    case 15:
                        strCurrentState = context.getResources().getString(R.string.string_ev_expect);
                        break;
                    case 4:     // 관리자중지
                        strCurrentState = context.getResources().getString(R.string.string_ev_stopmng);
                        break;
                    case 5:     // 확인중
                        strCurrentState = context.getResources().getString(R.string.string_ev_checking);
                        break;
                    case 6:     // 비연결
                        strCurrentState = context.getResources().getString(R.string.string_ev_notconn);
                        break;

                }


                String strOpenTime = context.getResources().getString(R.string.string_ev_noinformation);
                if( items.get(position).getOpentime().length() > 0 )
                    strOpenTime = items.get(position).getOpentime();


                // Same spacing choice as in the normal branch, written to the land text views
                // instead.
                if( ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0 ) {

                    holder.evInfo1LandView.setText(context.getResources().getString(R.string.string_ev_detail_type) + "         : " + strCharForm);
                    holder.evInfo2LandView.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "   : " + strOpenTime);
                    holder.evInfo3LandView.setText(context.getResources().getString(R.string.string_ev_detail_status) + "          : " + strCurrentState);
                    holder.evInfo4LandView.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "          : " + strCharType);
                }
                else {

                    holder.evInfo1LandView.setText(context.getResources().getString(R.string.string_ev_detail_type) + "     : " + strCharForm);
                    holder.evInfo2LandView.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "     : " + strOpenTime);
                    holder.evInfo3LandView.setText(context.getResources().getString(R.string.string_ev_detail_status) + "  : " + strCurrentState);
                    holder.evInfo4LandView.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "        : " + strCharType);
                }

                holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_up_n);    // 아이콘 변경
            }
            else {
                // Unselected rows hide the land details and restore the default icon; the map is
                // not touched here.
                holder.detailInfoLandLayout.setVisibility(View.GONE);                   // 상세 정보 레이아웃
                holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_n);  // 아이콘 원래대로
            }


        }






        // Listeners are set on every bind and replace those of the row's previous position, so a
        // recycled row always reports its current position. The map extension works only in normal
        // mode.
        holder.extendMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( ( context instanceof AMapEVSearchActivity )) {

                    evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);


                    if( detailImgEnabled ) {    // Map View Extend Normal
                        ((AMapEVSearchActivity)context).showExtendPoiView(item, position);
                    }
                }
            }
        });

        // Only the position is passed, not the item.
        holder.favoriteAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( context instanceof AMapEVSearchActivity )
                    ((AMapEVSearchActivity) context).addFavoriteFromRecent(position);

            }
        });

        // The position is captured at bind time, so after a deletion the list must be refreshed
        // before further clicks, or the handlers report shifted positions.
        holder.recentDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( context instanceof AMapEVSearchActivity )
                    ((AMapEVSearchActivity) context).deleteRecent(position);
            }
        });

        holder.routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( context instanceof AMapEVSearchActivity )
                    ((AMapEVSearchActivity) context).routeFromRecent( position );
            }
        });


        // The icon and the row area below act the same way: in normal mode they ask the activity
        // to show the sub map for this item, and in land mode to move the main map to it.
        holder.poiImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get the data item for this position

                evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);


                if( detailImgEnabled ) {
                    if (context instanceof AMapEVSearchActivity)
                    {
                        ((AMapEVSearchActivity) context).showSubMap(item,position);
                    }
                }
                else {
                    if (context instanceof AMapEVSearchActivity)
                    {
                        ((AMapEVSearchActivity) context).mapMoveLand(item,position);
                    }
                }



            }
        });


        // Same handler as the icon, so a tap on the row's info area behaves like a tap on the
        // icon.
        holder.poiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get the data item for this position
                evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);


                if( detailImgEnabled ) {
                    if (context instanceof AMapEVSearchActivity)
                    {
                        ((AMapEVSearchActivity) context).showSubMap(item,position);
                    }
                }
                else {
                    if (context instanceof AMapEVSearchActivity)
                    {
                        ((AMapEVSearchActivity) context).mapMoveLand(item,position);
                    }
                }
            }
        });
		return v;
	}

	/**
	 * Ignores position and only redraws; the selection itself is set by setSelectedSubMap.
	 */
	public void setSelectedItem(int position) {
        notifyDataSetChanged();
	}

    /**
     * Stores the static selection and rebinds the visible rows, which expands the chosen row and
     * collapses the one that held the map; passing -1 collapses all rows.
     */
    public void setSelectedSubMap(int position) {
        selectedSubMap = position;
        notifyDataSetChanged();
    }



	/**
	 * Per-row view cache kept in the row's tag; coordX and coordY are its only data fields and are
	 * refreshed on each bind.
	 */
	static class ViewHolder {


		TextView poiNameView;
		TextView addressNameView;

        ImageView poiImageView;
        FrameLayout poiLayout;

        FrameLayout expandableContentLayout;
        LinearLayout extendMapLayout;
        LinearLayout detailInfoLayout;
        TextView evInfo1View;
        TextView evInfo2View;
        TextView evInfo3View;
        TextView evInfo4View;
        LinearLayout detailInfoLandLayout;
        TextView evInfo1LandView;
        TextView evInfo2LandView;
        TextView evInfo3LandView;
        TextView evInfo4LandView;
        LinearLayout mapButtonLayout;

        ImageButton extendMapButton;
        ImageButton favoriteAddButton;
        ImageButton recentDeleteButton;

        Button routeButton;                 // 경로버튼
        String coordX;
        String coordY;
	}


    /**
     * Changes the static mode only. No refresh is requested, so rows switch layouts the next time
     * they are bound.
     */
    public void showDetailImg(boolean bShow) {

        detailImgEnabled = bShow;
    }

    /**
     * This is ignored while an animation or a bind is within its 200 ms window. Otherwise it
     * expands the selected row's container.
     */
    public void show()
    {

		if (!animating)

		{
            // subMapContainer must be non-null here, meaning a row has been expanded in normal
            // mode, because expandView measures it at once.
            expandView(subMapContainer);
			animating = true;
            new Handler().postDelayed(new Runnable() {
				public void run() {
					animating = false;

				}
			}, animationDuration);


		}
	}

    /**
     * The same 200 ms guard as show, but this collapses the selected row's container.
     */
    public void hide()
    {

		if (!animating)

		{
            // Collapses from the container's last measured height, so it relies on a completed
            // layout of an open container.
            collapseView(subMapContainer);
			animating = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					animating = false;

				}
			}, animationDuration);
		}
	}


    /**
     * Collapses at once, with no animation and no animating check; subMapContainer and its layout
     * params must be non-null.
     */
    public void hideNow()
	{
        subMapContainer.getLayoutParams().height = 0;
        subMapContainer.invalidate();
        subMapContainer.setVisibility(View.GONE);
		opened = false;

	}

    /**
     * Restores the container instantly when opened is false, letting its height follow its content
     * through WRAP_CONTENT; it does nothing when the container is already open.
     */
    public void showNow()
	{
		if (!isOpened()) 

        {
            subMapContainer.setVisibility(View.VISIBLE);
			opened = true;
            subMapContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            subMapContainer.invalidate();
		}
	}
	
	/**
	 * Reflects the last expandView or showNow (true) or collapseView or hideNow (false), not what
	 * getView did.
	 */
	public Boolean isOpened()
	{
		return opened;
	}
	
	
    // Grows the view's height from 0 to its measured height
    private void expandView(final View view) {

		// opened turns true before the animation runs, so isOpened already reports true during the
		// expansion.
		opened = true;
		
		view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The measured height is the animation target, and the height is then forced to 0 so that
        // the animation starts from a closed container.
        final int height = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        final Animation animation = new Animation() {    
            @Override    
            protected void applyTransformation(float interpolatedTime, Transformation t) {    		    
        		// Each frame scales the target: a measured 400 px at interpolatedTime 0.25, for
        		// example, gives 100 px. The last frame switches to WRAP_CONTENT so that later
        		// content changes still resize the container.
        		view.getLayoutParams().height = interpolatedTime == 1 
        		            ? ViewGroup.LayoutParams.WRAP_CONTENT
        				    : (int)(height * interpolatedTime);
        		view.requestLayout();
            }    
                
            @Override    
            public boolean willChangeBounds() {    
                // Tells the framework that this animation changes layout bounds, so requestLayout
                // on each frame takes effect.
                return true;    
            }   
            
        };    
       
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The view may be GONE or INVISIBLE before this point; it is made visible when the
                // animation starts, at height 0.
                view.setVisibility(View.VISIBLE);
            }
        });
        
        // The animation length equals the animating window, so the guard lifts at about the time
        // the animation ends.
        animation.setDuration(animationDuration);
        view.startAnimation(animation);
    }

    // Shrinks the view's height to 0 and hides it at the end
    private void collapseView(final View view) {

		// opened turns false at the start, so isOpened reports false while the container is still
		// shrinking.
		opened = false;
		// Starts from the height of the last measurement, normally the laid-out height of the open
		// container.
		final int height = view.getMeasuredHeight();
		
        final Animation animation = new Animation() {    
            @Override    
            protected void applyTransformation(float interpolatedTime, Transformation t) {    		    
        		// Each earlier frame subtracts the scaled part: 400 px at 0.75, for example, gives
        		// 100 px. The final frame leaves the height as it is, and onAnimationEnd then
        		// hides the view.
        		if(interpolatedTime==1){
                    opened = false;
        			}else{     			    
                           view.getLayoutParams().height = height - (int)(height * interpolatedTime);
                           view.requestLayout();
        			}    		    
            }    
                
            @Override    
            public boolean willChangeBounds() {    
                return true;    
            }    
        };    
       
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the container from layout. Its height stays at the last frame's
                // value, and expandView resets it to 0 before the next expansion.
                view.setVisibility(View.GONE);
            }
        });
        
        animation.setDuration(animationDuration);
        view.startAnimation(animation);
    }
	
	
}
