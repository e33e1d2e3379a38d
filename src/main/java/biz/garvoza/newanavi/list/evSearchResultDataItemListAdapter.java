/*
 * Binds a list of EV charging-station search results, each row showing a name and road address,
 * and expands the one selected row to show charger details. When detail images are on, the
 * selected row also hosts a single shared FatosSubMapView, which is moved between rows, recreated
 * when needed, and revealed once it reports ready. When they are off, the row shows a separate
 * detail panel with the same text and no map. The selection, the detail-image mode and the pin
 * choice are static, so every adapter instance shares them. Row taps, map, favorite and route
 * buttons are forwarded to AMapEVSearchActivity when that is the context.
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

public class evSearchResultDataItemListAdapter extends BaseSwipListAdapter implements FatosSubMapView.OnFatosMapListener{
    public static final String TAG = "AMAP";

    /**
     * Holder of the row bound most recently by getView. hide, hideNow, show and showNow act
     * instead on subMapContainer, the selected row's container, which that row's expanding bind
     * sets and which is cleared when a row gives up the map.
     */
    private ResultViewHolder holder;

    private LayoutInflater inflater;
    private Context context = null;
    /**
     * Set true for animDuration milliseconds after each collapse or expand, and on each bind that
     * expands or collapses a row; hide checks it before starting a new collapse.
     */
    private Boolean animating = false;
    /**
     * Tracks whether subMapContainer was last opened or closed by expand, collapse, hideNow or
     * showNow; showNow reads it so that it opens the container only once.
     */
    private Boolean opened = false;
    /**
     * Milliseconds used both as the length of expand and collapse animations and as the length of
     * the animating window.
     */
    private Integer animDuration = 200;
    private static boolean detailImgShown = true;
    /**
     * Position whose row is expanded; -1 selects no row, since no list position is negative.
     */
    private static int selectedSubMap = -1;
    /**
     * Chooses which pin image setPinImg draws on the sub map: 6 when true, 5 when false.
     */
    private static boolean goalPos = true;
    /**
     * The one map view shared by all rows; it is attached to at most one row's expandContent at a
     * time.
     */
    private FatosSubMapView subMapView = null;
    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * Once set, each later expanding bind detaches and drops the current map so a new one is
     * built; nothing in this class sets it back to false.
     */
    private boolean subMapDestroyed = false;
    /**
     * Container of the currently expanded row, the target of hide, hideNow, show, showNow and
     * displayMapProgress; null when no row holds the map.
     */
    private FrameLayout subMapContainer = null;
    /**
     * Bound to the main looper, so the delayed reveal runs on the UI thread no matter which thread
     * calls displayMapProgress.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ArrayList<evSearchDataItemDetailList> items;
    private ANaviApplication app;


    public evSearchResultDataItemListAdapter(Context context, ArrayList<evSearchDataItemDetailList> items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // The cast fails with ClassCastException if the application object is not an
        // ANaviApplication.
        this.app = (ANaviApplication) this.context.getApplicationContext();

    }

    public void IsGoalPos(boolean destination){
        goalPos = destination;
    }

    public void destroySubMap(){
        subMapDestroyed = true;
    }

    /**
     * The expanding bind leaves the container INVISIBLE, and this reveals it after the delay. The
     * try/catch swallows any exception, such as subMapContainer having been cleared to null before
     * the runnable runs.
     */
    public void displayMapProgress(long delay){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    subMapContainer.setVisibility(View.VISIBLE);
                }catch(Exception e){

                }
            }
        }, delay);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return i;
    }

    public int getSelectedSubMap(){
        // Static, so the value is shared across adapter instances.
        return selectedSubMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view = convertView;

        if (convertView == null) {
            // Inflating with a null parent means the row's root layout params from XML are not
            // applied against the list.
            view = inflater.inflate(R.layout.ev_result_item_details_view, null);

            holder = new ResultViewHolder();
            holder.poiNameView = (TextView) view.findViewById(R.id.poiname);
            holder.addressView = (TextView) view.findViewById(R.id.addressname);
            holder.poiImageView = (ImageView) view.findViewById(R.id.img_poi_detail);
            holder.poiLayout = (FrameLayout) view.findViewById(R.id.layout_poi_detail);
            holder.extendMapButton = (ImageButton) view.findViewById(R.id.imgbtn_extend_map);
            holder.expandContent = (FrameLayout) view.findViewById(R.id.view_expandable_contentLayout);
            // A fresh row starts with every expandable part GONE; the selection logic below turns
            // on the parts it needs.
            holder.expandContent.setVisibility(View.GONE);
            holder.mapButtonLayout = (LinearLayout) view.findViewById(R.id.viewmap_button_layout);
            holder.mapButtonLayout.setVisibility(View.GONE);
            holder.extendMapLayout = (LinearLayout) view.findViewById(R.id.view_extend_map_layout);
            holder.extendMapLayout.setVisibility(View.GONE);
            holder.detailInfoLayout = (LinearLayout) view.findViewById(R.id.viewmap_detailinfo_layout);
            holder.detailInfoLayout.setVisibility(View.GONE);
            holder.infoTypeView = (TextView) view.findViewById(R.id.evinfo1);
            holder.infoHourView = (TextView) view.findViewById(R.id.evinfo2);
            holder.infoStatusView = (TextView) view.findViewById(R.id.evinfo3);
            holder.infoEtcView = (TextView) view.findViewById(R.id.evinfo4);

            holder.landDetailLayout = (LinearLayout) view.findViewById(R.id.viewmap_detailinfo_land_layout);
            holder.landDetailLayout.setVisibility(View.GONE);
            holder.landInfoTypeView = (TextView) view.findViewById(R.id.evinfo1_land);
            holder.landInfoHourView = (TextView) view.findViewById(R.id.evinfo2_land);
            holder.landInfoStatusView = (TextView) view.findViewById(R.id.evinfo3_land);
            holder.landInfoEtcView = (TextView) view.findViewById(R.id.evinfo4_land);

            holder.favoriteButton = (ImageButton) view.findViewById(R.id.btn_favorite_add);
            holder.routeButton = (Button) view.findViewById(R.id.btn_route_btn);

            view.setTag(holder);

        } else {
            // Recycled rows reuse the holder stored as the view tag, and the shared holder field
            // now points to this row.
            holder = (ResultViewHolder) view.getTag();
        }

        holder.coordX = items.get(position).getCoordX();
        holder.coordY = items.get(position).getCoordY();
        holder.poiNameView.setText(items.get(position).getGoalPosName());
        holder.addressView.setText(items.get(position).getAddrDoro());

        if(detailImgShown){
            if(position == selectedSubMap){
                // An already expanded row that is rebound skips the setup, so its existing map and
                // text stay as they are.
                if(holder.extendMapLayout.getVisibility() != View.VISIBLE){

                    if(subMapDestroyed) {
                        // A View can have only one parent, so the destroyed map is detached from
                        // whatever row holds it before the reference is dropped.
                        if(subMapView != null && subMapView.getParent() != null)
                            ((ViewGroup) subMapView.getParent()).removeView(subMapView);
                        subMapView = null;
                        subMapContainer = null;
                    }
                    subMapContainer = holder.expandContent;

                    // Kept INVISIBLE rather than GONE so the container keeps its space while the
                    // new map loads; onMapReady makes it visible.
                    subMapContainer.setVisibility(View.INVISIBLE);
                    holder.extendMapLayout.setVisibility(View.VISIBLE);
                    holder.detailInfoLayout.setVisibility(View.VISIBLE);



                    animating = true;
                    // Handler() with no looper uses the calling thread's looper, the UI thread
                    // when the list calls getView.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animating = false;

                        }
                    }, animDuration);




                    // If the map sits in another row, for example after views were recycled, it is
                    // detached and discarded. Adding a view that already has a parent to
                    // expandContent would throw IllegalStateException.
                    if(subMapView != null && subMapView.getParent() != holder.expandContent){
                        if(subMapView.getParent() != null)
                            ((ViewGroup) subMapView.getParent()).removeView(subMapView);
                        subMapView = null;
                    }
                    if(subMapView == null){
                        subMapView = new FatosSubMapView(context);
                        // Registering this adapter lets onMapReady reveal the container once the
                        // new map reports ready.
                        subMapView.setOnFatosMapListener(this);
                        holder.expandContent.addView(subMapView);
                    }

                    String chFromat = context.getResources().getString(R.string.string_ev_noinformation);
                    // Codes not listed here keep the no-information default; for example 8 falls
                    // through with no match.
                    switch (items.get(position).getChformat()) {
                        case 1 :
                            chFromat = context.getResources().getString(R.string.string_ev_chademo);
                            break;
                        case 2:
                            chFromat = context.getResources().getString(R.string.string_ev_slowcharge);
                            break;
                        case 3:
                            chFromat = context.getResources().getString(R.string.string_ev_chaac);
                            break;
                        case 4:
                            chFromat = context.getResources().getString(R.string.string_ev_dccombo);
                            break;
                        case 5:
                            chFromat = context.getResources().getString(R.string.string_ev_chadc);
                            break;
                        case 6:
                            chFromat = context.getResources().getString(R.string.string_ev_acdc);
                            break;
                        case 7:
                            chFromat = context.getResources().getString(R.string.string_ev_ac);
                            break;
                        case 0:
                            chFromat = context.getResources().getString(R.string.string_ev_noinformation);
                            break;
                    }


                    String currentstate = context.getResources().getString(R.string.string_ev_noinformation);
                    // Only codes 0, 1, 2, 4, 5, 6 and 15 are mapped; any other value, such as 3,
                    // keeps the no-information text.
                    switch (items.get(position).getCurrentstate()) {

                        case 1 :
                            currentstate = context.getResources().getString(R.string.string_ev_stopoper);
                            break;
                        case 2:
                            currentstate = context.getResources().getString(R.string.string_ev_wait);
                            break;
                        case 15:
                            currentstate = context.getResources().getString(R.string.string_ev_expect);
                            break;
                        case 4:
                            currentstate = context.getResources().getString(R.string.string_ev_stopmng);
                            break;
                        case 5:
                            currentstate = context.getResources().getString(R.string.string_ev_checking);
                            break;
                        case 6:
                            currentstate = context.getResources().getString(R.string.string_ev_notconn);
                            break;
                        case 0:
                            currentstate = context.getResources().getString(R.string.string_ev_noinformation);
                            break;
                    }



                    // Unlike the other fields, the fallback here is the literal "unknown", not a
                    // string resource, so codes outside 1 to 4 show "unknown" in every language.
                    String etc = "unknown";
                    switch (items.get(position).getChtype()) {

                        case 1 :
                            etc = context.getResources().getString(R.string.string_ev_rapid);
                            break;
                        case 2:
                            etc = context.getResources().getString(R.string.string_ev_slow);
                            break;
                        case 3:
                            etc = context.getResources().getString(R.string.string_ev_both);
                            break;
                        case 4:
                            etc = context.getResources().getString(R.string.string_ev_twotwobolt);
                            break;
                        case 0:
                            etc = "unknown";
                            break;
                    }


                    String opentime = context.getResources().getString(R.string.string_ev_noinformation);
                    // An empty open-time string shows the no-information text instead of a blank
                    // value.
                    if(items.get(position).getOpentime().length() > 0){
                        opentime = items.get(position).getOpentime();
                    }

                    // The two branches differ only in the run of spaces placed before each colon,
                    // chosen by whether the language setting is 0.
                    if(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0) {
                        holder.infoTypeView.setText(context.getResources().getString(R.string.string_ev_detail_type) + "         : " + chFromat);
                        holder.infoHourView.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "   : " + opentime);
                        holder.infoStatusView.setText(context.getResources().getString(R.string.string_ev_detail_status) + "          : " + currentstate);
                        holder.infoEtcView.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "          : " + etc);
                    }
                    else{
                        holder.infoTypeView.setText(context.getResources().getString(R.string.string_ev_detail_type) + "     : " + chFromat);
                        holder.infoHourView.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "     : " + opentime);
                        holder.infoStatusView.setText(context.getResources().getString(R.string.string_ev_detail_status) + "  : "+currentstate);
                        holder.infoEtcView.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "        : " + etc);
                    }


                    // The resource integer is a percentage; for example a value of 50 gives a
                    // center of 0.5.
                    float nCenter = context.getResources().getInteger(R.integer.sub_map_center) / 100f;
                    mapAnimation.Reset();
                    mapAnimation.setCenter(ANaviApplication.m_fScreenX, nCenter, 3);
                    mapAnimation.setLevel(3, 0.57f, 3);
                    // The coordinates are stored as strings, so text that is not numeric makes
                    // parseDouble throw out of getView.
                    mapAnimation.setMapWGS84(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY),
                            3);

                    // The animation and pin are set on the new or reused map only after the
                    // animation has been fully configured.
                    if(subMapView != null){
                        subMapView.setAniInfo(mapAnimation);
                        if(goalPos)
                            subMapView.setPinImg(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 6);
                        else
                            subMapView.setPinImg(Double.parseDouble(holder.coordX), Double.parseDouble(holder.coordY), 5);
                    }


                    holder.mapButtonLayout.setVisibility(View.VISIBLE);
                    // Raises the extended-map layout above its siblings so it is drawn on top
                    // inside the row.
                    holder.extendMapLayout.bringToFront();
                    holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_up_n);
                }
            }
            else{
                // If this unselected row holds the shared map, the map is removed and both
                // references are cleared, so the next expanding bind creates a new map in its own
                // row.
                if(holder.expandContent.indexOfChild(subMapView) != -1){
                    holder.expandContent.removeView(subMapView);
                    subMapView = null;
                    subMapContainer = null;
                }

                // Every expanded part is hidden, so a recycled view that was the selected row does
                // not carry its expanded state to another position.
                holder.expandContent.setVisibility(View.GONE);
                holder.extendMapLayout.setVisibility(View.GONE);
                holder.detailInfoLayout.setVisibility(View.GONE);
                holder.mapButtonLayout.setVisibility(View.GONE);
                holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_n);
                animating = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;

                    }
                }, animDuration);

                if(container.indexOfChild(subMapView) != -1)
                    holder.expandContent.removeView(subMapView);
            }
        }
        else{
            // With detail images off, the selected row shows the land detail panel with the same
            // four fields and no map.
            if(position == selectedSubMap) {
                 holder.landDetailLayout.setVisibility(View.VISIBLE);

                String chFromat = context.getResources().getString(R.string.string_ev_noinformation);
                // Same code tables and defaults as the map branch above; a change to either copy
                // has to be made in both.
                switch (items.get(position).getChformat()) {
                    case 1 :
                        chFromat = context.getResources().getString(R.string.string_ev_chademo);
                        break;
                    case 2:
                        chFromat = context.getResources().getString(R.string.string_ev_slowcharge);
                        break;
                    case 3:
                        chFromat = context.getResources().getString(R.string.string_ev_chaac);
                        break;
                    case 4:
                        chFromat = context.getResources().getString(R.string.string_ev_dccombo);
                        break;
                    case 5:
                        chFromat = context.getResources().getString(R.string.string_ev_chadc);
                        break;
                    case 6:
                        chFromat = context.getResources().getString(R.string.string_ev_acdc);
                        break;
                    case 7:
                        chFromat = context.getResources().getString(R.string.string_ev_ac);
                        break;
                    case 0:
                        chFromat = context.getResources().getString(R.string.string_ev_noinformation);
                        break;
                }


                String currentstate = context.getResources().getString(R.string.string_ev_noinformation);
                switch (items.get(position).getCurrentstate()) {

                    case 1 :
                        currentstate = context.getResources().getString(R.string.string_ev_stopoper);
                        break;
                    case 2:
                        currentstate = context.getResources().getString(R.string.string_ev_wait);
                        break;
                    case 15:
                        currentstate = context.getResources().getString(R.string.string_ev_expect);
                        break;
                    case 4:
                        currentstate = context.getResources().getString(R.string.string_ev_stopmng);
                        break;
                    case 5:
                        currentstate = context.getResources().getString(R.string.string_ev_checking);
                        break;
                    case 6:
                        currentstate = context.getResources().getString(R.string.string_ev_notconn);
                        break;
                    case 0:
                        currentstate = context.getResources().getString(R.string.string_ev_noinformation);
                        break;
                }



                String etc = "unknown";
                switch (items.get(position).getChtype()) {

                    case 1 :
                        etc = context.getResources().getString(R.string.string_ev_rapid);
                        break;
                    case 2:
                        etc = context.getResources().getString(R.string.string_ev_slow);
                        break;
                    case 3:
                        etc = context.getResources().getString(R.string.string_ev_both);
                        break;
                    case 4:
                        etc = context.getResources().getString(R.string.string_ev_twotwobolt);
                        break;
                    case 0:
                        etc = "unknown";
                        break;
                }


                // An empty open-time value shows the no-information text.
                String opentime = context.getResources().getString(R.string.string_ev_noinformation);
                if(items.get(position).getOpentime().length() > 0){
                    opentime = items.get(position).getOpentime();
                }



                if(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0) {
                    holder.landInfoTypeView.setText(context.getResources().getString(R.string.string_ev_detail_type) + "         : " + chFromat);
                    holder.landInfoHourView.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "   : " + opentime);
                    holder.landInfoStatusView.setText(context.getResources().getString(R.string.string_ev_detail_status) + "          : " + currentstate);
                    holder.landInfoEtcView.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "          : " + etc);
                }
                else{
                    holder.landInfoTypeView.setText(context.getResources().getString(R.string.string_ev_detail_type) + "     : " + chFromat);
                    holder.landInfoHourView.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "     : " + opentime);
                    holder.landInfoStatusView.setText(context.getResources().getString(R.string.string_ev_detail_status) + "  : "+currentstate);
                    holder.landInfoEtcView.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "        : " + etc);
                }


                holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_up_n);
            }
            else{
                holder.landDetailLayout.setVisibility(View.GONE);
                holder.poiImageView.setBackgroundResource(R.drawable.list_icon_map_n);
            }
        }

        // Listeners are set again on every bind so that they capture this call's position rather
        // than the position a recycled view had before.
        holder.extendMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(context instanceof AMapEVSearchActivity){
                    // The item is read when the click happens, so a change to the list after the
                    // bind is reflected.
                    evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);

                    // The extend-map button does nothing when detail images are off.
                    if(detailImgShown){
                        if(context instanceof AMapEVSearchActivity)
                            ((AMapEVSearchActivity) context).showExtendPoiView(item, position);
                    }
                }
            }
        });

        // Clicks do nothing unless the adapter was built with an AMapEVSearchActivity context.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(context instanceof AMapEVSearchActivity){
                    if(context instanceof AMapEVSearchActivity)
                        ((AMapEVSearchActivity) context).addFavoriteFromResult(position);
                }
            }
        });

        holder.routeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(context instanceof AMapEVSearchActivity){
                    if(context instanceof AMapEVSearchActivity)
                        ((AMapEVSearchActivity) context).routeFromResult(position);
                }
            }
        });

        // The icon and the whole POI layout trigger the same action: showSubMap in detail-image
        // mode, otherwise mapMoveLand.
        holder.poiImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);

                if(detailImgShown){
                    if(context instanceof AMapEVSearchActivity){
                        ((AMapEVSearchActivity) context).showSubMap(item, position);
                    }
                }
                else{
                    if(context instanceof AMapEVSearchActivity){
                        ((AMapEVSearchActivity) context).mapMoveLand(item, position);

                    }
                }

            }
        });

        holder.poiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);

                if(detailImgShown){
                    if(context instanceof AMapEVSearchActivity){
                        ((AMapEVSearchActivity) context).showSubMap(item, position);
                    }
                }
                else{
                    if(context instanceof AMapEVSearchActivity){
                        ((AMapEVSearchActivity) context).mapMoveLand(item, position);
                    }
                }

            }
        });

        return view;
    }

    /**
     * Animated collapse of the selected row's content. It is skipped while a previous animation
     * window is still open.
     */
    public void hide() {
        if (!animating) {

            collapse(subMapContainer);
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
     * Closes at once with no animation by setting the height to 0 and the view to GONE.
     * subMapContainer must be non-null when this is called.
     */
    public void hideNow() {
        subMapContainer.getLayoutParams().height = 0;
        subMapContainer.invalidate();
        subMapContainer.setVisibility(View.GONE);
        opened = false;
    }
    /**
     * Reports the state last set by expand, collapse, hideNow or showNow.
     */
    public Boolean isOpened() {
        return opened;
    }

    @Override
    public void onMapReady() {
        displayMapProgress(10);

    }

    /**
     * The argument is ignored; the call only asks the list to rebind its rows.
     */
    public void setSelectedItem(int posFlag){
        notifyDataSetChanged();
    }

    /**
     * Storing the position and then rebinding makes the matching row expand and every other row
     * collapse and give up the map.
     */
    public void setSelectedSubMap(int posFlag){
        selectedSubMap = posFlag;

        notifyDataSetChanged();
    }
    /**
     * Animated expand of the selected row's container, which then opens a new animating window of
     * animDuration.
     */
    public void show() {
        if (!(animating = false)) {

            expand(subMapContainer);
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
     * Static, so it changes the mode for every adapter instance; the rows follow it on their next
     * bind.
     */
    public void showDetailImg(boolean flag){
        detailImgShown = flag;
    }

    /**
     * Opens the container at once at WRAP_CONTENT height, with no animation, and only when it is
     * not already open.
     */
    public void showNow() {
        if (!isOpened()) {
            subMapContainer.setVisibility(View.VISIBLE);
            opened = true;
            subMapContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            subMapContainer.invalidate();
        }
    }

    @Override
    public void onUpdateMapStatus(int nStatus) {

    }


    /**
     * Measures the view's natural height, starts it from 0 and grows it in step with the
     * animation. For example, with a target of 300 px, time 0.5 gives 150 px, and the last frame
     * sets WRAP_CONTENT so later content changes still resize it.
     */
    private void expand(View view) {
        opened = true;
        // The layout-param constants are passed here as raw measure specs, and the measured height
        // they produce becomes the target.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = (interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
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
                // Made visible when the animation starts, so a GONE container appears as it begins
                // to grow.
                view.setVisibility(View.VISIBLE);

            }

        });
        animation.setDuration(animDuration);
        view.startAnimation(animation);
    }
    /**
     * Shrinks the view from its last measured height to nothing. For example, from 300 px, time
     * 0.25 gives 300 - 75 = 225 px. The final frame changes nothing, and the end listener sets
     * GONE.
     */
    private void collapse(View view) {
        opened = false;
        int initialHeight = view.getMeasuredHeight();
        final int collapseHeight = initialHeight;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    opened = false;
                } else {
                    view.getLayoutParams().height = collapseHeight - (int) (collapseHeight * interpolatedTime);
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
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {

            }


        });
        animation.setDuration(animDuration);
        view.startAnimation(animation);
    }
    /**
     * One holder per inflated row, stored as that row's tag. coordX and coordY hold the current
     * item's coordinates as strings, which are parsed when the map is set up.
     */
    static class ResultViewHolder {
        LinearLayout detailInfoLayout;

        FrameLayout expandContent;
        ImageButton extendMapButton;
        FrameLayout poiLayout;

        ImageButton favoriteButton;
        Button routeButton;
        String coordX;
        String coordY;

        TextView infoEtcView;
        TextView infoHourView;

        ImageView poiImageView;
        LinearLayout mapButtonLayout;
        LinearLayout landDetailLayout;

        LinearLayout extendMapLayout;
        TextView poiNameView;
        TextView infoStatusView;
        TextView infoTypeView;
        TextView addressView;

        TextView landInfoEtcView;
        TextView landInfoHourView;
        TextView landInfoStatusView;
        TextView landInfoTypeView;
    }
}
