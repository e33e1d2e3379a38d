/*
 * Binds a list of POIItem search results into one reusable row layout with four sub-layouts,
 * chosen by each item's m_nSectionGubun: a result row, a provider section header, a show-all row
 * and a back row. Taps on result rows are forwarded to the hosting AMapNewQuickSearchActivity, and
 * only when the context is that activity. The adapter holds one embedded FatosSubMapView at a
 * time. setSelectedSubMap stores a position and rebinds, the selected result row then adopts the
 * map into its expandableContent, and any other row that still holds it gives it up. The map's
 * container stays invisible until onMapReady reveals it, while hide, show, hideNow and showNow
 * resize that same container and keep opened in step.
 */
package biz.garvoza.newanavi.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.nativeMap.FatosSubMapView;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.openapi.common.POIItem;

import java.util.ArrayList;
import java.util.Locale;

public class searchPoiItemListAdapter extends BaseAdapter implements FatosSubMapView.OnFatosMapListener{
    public static final String TAG = "AMAP";

    /**
     * Values of POIItem.m_nSectionGubun; getView switches on them to pick which of the row's four
     * sub-layouts is visible.
     */
    public static final int LIST_ITEM = 0;
    public static final int LIST_SECTION = 1;
    public static final int LIST_EXPAND = 2;
    public static final int LIST_EXPAND_BACK = 3;

    private Context context;
    /**
     * When true, tapping a result's detail icon or detail area opens the sub-map via showSubMap
     * and the extend button works; when false the same taps call mapMoveLand and the extend button
     * does nothing.
     */
    private boolean detailImageEnabled = true;
    /**
     * Set for animDuration after item-row binds and after hide or show; while it is set, hide does
     * nothing.
     */
    private Boolean isAnimating = false;
    /**
     * Whether the map container is expanded: expandView and showNow set it, collapseView and
     * hideNow clear it.
     */
    private Boolean opened = false;
    /**
     * Length in milliseconds of both the expand/collapse animations and the isAnimating lock.
     */
    private Integer animDuration = 200;
    private ArrayList<POIItem> poiItems;
    private LayoutInflater inflater;

    /**
     * The single embedded map view; null until a selected row creates it, and null again whenever
     * a row gives it up.
     */
    private FatosSubMapView subMapView = null;
    /**
     * Reused for every opening: Reset clears it before the centre, level and position are set
     * again.
     */
    private MapAnimation mapAnimation = new MapAnimation();

    /**
     * Position whose result row shows the map; -1, the start value, matches no row.
     */
    private int selectedSubMap = -1;
    /**
     * Set by destroySubMap; while it is set, each opening bind discards the current map view and
     * builds a new one.
     */
    private boolean subMapDestroyed = false;

    /**
     * hideNow, showNow, hide and show dereference this without a null check, so callers must only
     * use them while a row holds the map; displayMapProgress instead catches the failure.
     */
    private FrameLayout subMapContainer = null;
    /**
     * Holds the holder of the most recently bound row, not of the selected one. hide, show,
     * hideNow and showNow act instead on subMapContainer, the selected row's expandableContent,
     * which that row's opening bind sets and which is cleared when a row gives up the map.
     */
    private ViewHolder viewHolder;
    /**
     * Bound to the main looper so the delayed reveal in displayMapProgress runs on the UI thread
     * whatever thread onMapReady comes from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // true : 목적지 핀 표시
    // false: 출발지 핀 표시
    private static boolean isGoalPos = true;

    /**
     * One logo per provider, indexed by m_nSearchGubun, so section rows accept only values 0 to 3;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    static final int[] logoResIds = new int[] {R.drawable.icon_logo_waynow, R.drawable.icon_logo_google, R.drawable.icon_logo_naver, R.drawable.icon_logo_tmap};
    private ANaviApplication app;

    /**
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged;
     * the context's application must be an ANaviApplication or the cast throws ClassCastException.
     */
    public searchPoiItemListAdapter(Context context, ArrayList<POIItem> poiItems){
        super();
        this.context = context;
        this.poiItems = poiItems;
        this.inflater = LayoutInflater.from(context);
        app = (ANaviApplication)this.context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return poiItems.size();
    } 
 
    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }
     
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }
     
    @Override 
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final View view;

        // First use of a row view: inflate it, look up each child once, and cache them in a new
        // holder stored as the view's tag; later binds read the tag back.
        if(convertView == null){
            view = this.inflater.inflate(R.layout.recommand_item_view, null);
            viewHolder = new ViewHolder();

            viewHolder.sectionItemLayout = (RelativeLayout)view.findViewById(R.id.section_item_layout);	// 아이템 영역 레이아웃
            viewHolder.poiName = (TextView)view.findViewById(R.id.poiname);
            viewHolder.addressName = (TextView)view.findViewById(R.id.addressname);

            viewHolder.detailImg = (ImageView)view.findViewById(R.id.img_poi_detail);
            viewHolder.detailLayout = (FrameLayout)view.findViewById(R.id.layout_poi_detail);
            viewHolder.expandableContent = (FrameLayout)view.findViewById(R.id.view_expandable_contentLayout);
            // Both map areas start hidden; only the selected result row shows them.
            viewHolder.expandableContent.setVisibility(View.GONE);
            viewHolder.mapButtonLayout = (LinearLayout)view.findViewById(R.id.viewmap_button_layout);
            viewHolder.mapButtonLayout.setVisibility(View.GONE);
            viewHolder.favoriteAddButton = (ImageButton)view.findViewById(R.id.btn_favorite_add);
            viewHolder.routeButton = (Button)view.findViewById(R.id.btn_route_btn);
            viewHolder.startPosButton = (Button)view.findViewById(R.id.btn_set_startpos_btn);
            viewHolder.extendMapButton = (ImageButton)view.findViewById(R.id.imgbtn_extend_map);
            viewHolder.whereIsAppButton = (ImageButton)view.findViewById(R.id.imgbtn_whereis_app);
            viewHolder.extendMapLayout = (LinearLayout)view.findViewById(R.id.view_extend_map_layout);

            viewHolder.sectionTitleLayout = (LinearLayout)view.findViewById(R.id.section_title_layout);	// 구분선 레이아웃
            viewHolder.companyLogo = (ImageView)view.findViewById(R.id.img_search_company_logo);
            viewHolder.searchCountText = (TextView)view.findViewById(R.id.txt_search_cnt);

            viewHolder.allItemLayout = (LinearLayout)view.findViewById(R.id.section_allitem_layout);		// All View레이아웃
            viewHolder.allItemView = (TextView)view.findViewById(R.id.allitemview);

            viewHolder.backLayout = (LinearLayout)view.findViewById(R.id.section_back_layout);				// 이전버튼레이아웃

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }

        // A value other than the four LIST_* constants matches no case, so the row keeps whatever
        // its last bind left.
        int section = poiItems.get(position).m_nSectionGubun;
        switch(section){
        case LIST_ITEM:
        	{
        		viewHolder.sectionItemLayout.setVisibility(View.VISIBLE);
        		viewHolder.sectionTitleLayout.setVisibility(View.GONE);
        		viewHolder.allItemLayout.setVisibility(View.GONE);
        		viewHolder.backLayout.setVisibility(View.GONE);

                // Copied into the holder because the map-opening step below reads the coordinates
                // from there.
                viewHolder.longitude = poiItems.get(position).getLongitudeX();
                viewHolder.latitude = poiItems.get(position).getLatitudeY();
                viewHolder.poiName.setText(poiItems.get(position).getPOIName());
                viewHolder.addressName.setText(poiItems.get(position).getPOIAddress());

                // Listeners are set again on every bind and fetch the item at click time through
                // the captured position, so a recycled view never acts for its previous item.
                viewHolder.detailImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        POIItem poiItem = poiItems.get(position);
                        if(detailImageEnabled) {
                            if(context instanceof AMapNewQuickSearchActivity) {
                                ((AMapNewQuickSearchActivity) context).showSubMap(poiItem, position);
                            }
                        }
                        else {
                            if(context instanceof AMapNewQuickSearchActivity) {
                                ((AMapNewQuickSearchActivity) context).mapMoveLand(position);
                            }
                        }
                    }
                });

                viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        POIItem poiItem = poiItems.get(position);
                        if(detailImageEnabled) {
                            if(context instanceof AMapNewQuickSearchActivity) {
                                ((AMapNewQuickSearchActivity) context).showSubMap(poiItem, position);
                            }
                        }
                        else {
                            if(context instanceof AMapNewQuickSearchActivity) {
                                ((AMapNewQuickSearchActivity) context).mapMoveLand(position);
                            }
                        }
                    }
                });

                viewHolder.extendMapButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        if(context instanceof AMapNewQuickSearchActivity) {
                            POIItem poiItem = poiItems.get(position);
                            if (detailImageEnabled) {
                                if(context instanceof AMapNewQuickSearchActivity) {
                                    ((AMapNewQuickSearchActivity) context).showExtendPoiView(poiItem, position);
                                }
                            }
                        }
                    }
                });

                // Opens the item's coordinates in the external map app if it is installed;
                // otherwise sends the user to its store listing, trying the market: link first and
                // falling back to the web page when no app handles that link.
                viewHolder.whereIsAppButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        if(context instanceof AMapNewQuickSearchActivity) {
                            POIItem poiItem = poiItems.get(position);
                            if(app.isAppInstalled("com.geohash")){
                                // Locale.US keeps a dot as the decimal separator whatever the
                                // device locale; %f gives six decimals, so lat 37.5 and lon 127.0
                                // become lat=37.500000&lon=127.000000.
                                String url = String.format(Locale.US, "geohash://map?lat=%f&lon=%f", poiItem.getLatitudeY(), poiItem.getLongitudeX());

                                Intent whereIsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                whereIsIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(whereIsIntent);
                            }else{
                                // 지오해시 어플 미설치시 설치 유도
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.geohash")));
                                } catch (ActivityNotFoundException e) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.geohash")));
                                }
                            }


                        }
                    }
                });

                // Reset to hidden first because a recycled row may have shown it; it is shown
                // again only when m_nSearchGubun is 0.
                viewHolder.whereIsAppButton.setVisibility(View.GONE);
                if(poiItems.get(position).m_nSearchGubun == 0){
                    viewHolder.whereIsAppButton.setVisibility(View.VISIBLE);
                }

                // For the selected row, the inner check skips the whole setup when this view
                // already has its map area open, so repeated rebinds do not restart the map.
                if(position == selectedSubMap) {

                    if(viewHolder.extendMapLayout.getVisibility() != View.VISIBLE) {

                        // After destroySubMap, the old view is detached and dropped so that a
                        // fresh one is built below.
                        if(subMapDestroyed) {
                            if(subMapView != null && subMapView.getParent() instanceof ViewGroup)
                                ((ViewGroup) subMapView.getParent()).removeView(subMapView);
                            subMapView = null;
                            subMapContainer = null;
                        }

                        float subMapCenter;

                        // The container stays invisible until onMapReady triggers
                        // displayMapProgress, so the map is not shown before it is ready.
                        subMapContainer = viewHolder.expandableContent;
                        subMapContainer.setVisibility(View.INVISIBLE);

                        viewHolder.extendMapLayout.setVisibility(View.VISIBLE);

                        // Locks hide for one animation length.
                        isAnimating = true;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isAnimating = false;
                            }
                        }, animDuration);

                        // A view can have only one parent, so a map still attached to another
                        // row's container is taken off it and dropped, and a new one is created
                        // and added to this row.
                        if (subMapView != null && subMapView.getParent() != viewHolder.expandableContent) {
                            if (subMapView.getParent() instanceof ViewGroup) {
                                ((ViewGroup) subMapView.getParent()).removeView(subMapView);
                            }
                            subMapView = null;
                        }
                        if (subMapView == null) {
                            subMapView = new FatosSubMapView(context);
                            // Makes this adapter the receiver of onMapReady from the new map view.
                            subMapView.setOnFatosMapListener(this);
                            viewHolder.expandableContent.addView(subMapView);
                        }

                        // The integer resource is read as a percentage, so a value of 50 gives
                        // 0.5f for setCenter's second argument.
                        subMapCenter = context.getResources().getInteger(R.integer.sub_map_center) / 100.0f;
                        mapAnimation.Reset();
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX, subMapCenter, 3);
                        mapAnimation.setLevel(3, 0.2f, 3);
                        mapAnimation.setMapWGS84(viewHolder.longitude, viewHolder.latitude, 3);

                        if (subMapView != null) {
                            subMapView.setAniInfo(mapAnimation);
                            // The pin style follows the static isGoalPos flag.
                            if(isGoalPos)
                                subMapView.setPinImg(viewHolder.longitude, viewHolder.latitude, 6);
                            else
                                subMapView.setPinImg(viewHolder.longitude, viewHolder.latitude, 5);
                        }

                        viewHolder.mapButtonLayout.setVisibility(View.VISIBLE);
                        viewHolder.extendMapLayout.bringToFront();
                        // The icon switches to its up state while the map is open; the
                        // non-selected branch restores the normal icon.
                        viewHolder.detailImg.setBackgroundResource(R.drawable.list_icon_map_up_n);
                    }
                } else {
                	// This recycled view may still hold the map from when it showed the selected
                	// item; removing it and clearing both fields makes the next opening bind
                	// create a new map.
                	if(viewHolder.expandableContent.indexOfChild(subMapView) != -1) {
                        viewHolder.expandableContent.removeView(subMapView);
                        subMapView = null;
                        subMapContainer = null;
                    }

                    viewHolder.expandableContent.setVisibility(View.GONE);
                    viewHolder.mapButtonLayout.setVisibility(View.GONE);
                    viewHolder.extendMapLayout.setVisibility(View.GONE);

                    viewHolder.detailImg.setBackgroundResource(R.drawable.list_icon_map_n);

                    // The lock is also set on every non-selected result bind, so a hide call right
                    // after notifyDataSetChanged is ignored for animDuration.
                    isAnimating = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isAnimating = false;
                        }
                    }, animDuration);
                }

                viewHolder.favoriteAddButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        if(context instanceof AMapNewQuickSearchActivity) {
                            ((AMapNewQuickSearchActivity) context).addFavoriteFromResult(position);
                        }
                    }
                });

                viewHolder.startPosButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        if(context instanceof AMapNewQuickSearchActivity) {
                            ((AMapNewQuickSearchActivity) context).startPosFromResult(position);
                        }
                    }
                });

                viewHolder.routeButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        if(context instanceof AMapNewQuickSearchActivity) {
                            ((AMapNewQuickSearchActivity) context).routeFromResult(position);
                        }
                    }
                });
           }
        	break;
        	
        case LIST_SECTION :
        	{
        		viewHolder.sectionItemLayout.setVisibility(View.GONE);
        		viewHolder.sectionTitleLayout.setVisibility(View.VISIBLE);
        		viewHolder.allItemLayout.setVisibility(View.GONE);
        		viewHolder.backLayout.setVisibility(View.GONE);

                // Section, show-all and back rows release the map in the same way as a
                // non-selected result row.
                if(viewHolder.expandableContent.indexOfChild(subMapView) != -1) {
                    viewHolder.expandableContent.removeView(subMapView);
                    subMapView = null;
                    subMapContainer = null;
                }

                viewHolder.expandableContent.setVisibility(View.GONE);
                viewHolder.mapButtonLayout.setVisibility(View.GONE);
                viewHolder.extendMapLayout.setVisibility(View.GONE);

                // The count text is "(" plus the string_allcount text, a space, m_nSearchItemCount
                // and ")"; a count of 12 ends in " 12)".
                if (viewHolder.searchCountText != null && viewHolder.companyLogo != null) {
                    viewHolder.searchCountText.setText("(" + context.getResources().getString(R.string.string_allcount) + " " + poiItems.get(position).m_nSearchItemCount + ")");
                    viewHolder.companyLogo.setImageResource(logoResIds[poiItems.get(position).m_nSearchGubun]);
                }
        	}
        	break;
        	
        case LIST_EXPAND :
        	{
        		viewHolder.sectionItemLayout.setVisibility(View.GONE);
        		viewHolder.sectionTitleLayout.setVisibility(View.GONE);
        		viewHolder.allItemLayout.setVisibility(View.VISIBLE);
        		viewHolder.backLayout.setVisibility(View.GONE);

                if(viewHolder.expandableContent.indexOfChild(subMapView) != -1) {
                    viewHolder.expandableContent.removeView(subMapView);
                    subMapView = null;
                    subMapContainer = null;
                }

                viewHolder.expandableContent.setVisibility(View.GONE);
                viewHolder.mapButtonLayout.setVisibility(View.GONE);
                viewHolder.extendMapLayout.setVisibility(View.GONE);
                viewHolder.allItemView.setText("+ " + context.getResources().getString(R.string.string_allview));
        	}
        	break;
        	
        case LIST_EXPAND_BACK :
        	{
        		viewHolder.sectionItemLayout.setVisibility(View.GONE);
        		viewHolder.sectionTitleLayout.setVisibility(View.GONE);
        		viewHolder.allItemLayout.setVisibility(View.GONE);
        		viewHolder.backLayout.setVisibility(View.VISIBLE);

                if(viewHolder.expandableContent.indexOfChild(subMapView) != -1) {
                    viewHolder.expandableContent.removeView(subMapView);
                    subMapView = null;
                    subMapContainer = null;
                }

                viewHolder.expandableContent.setVisibility(View.GONE);
                viewHolder.mapButtonLayout.setVisibility(View.GONE);
                viewHolder.extendMapLayout.setVisibility(View.GONE);
                viewHolder.allItemView.setText("<- " + context.getResources().getString(R.string.string_previous));
        	}
        	break;
        } 
        return view;
    }

    /**
     * Per-row cache of child views plus the bound item's coordinates, stored as the row view's
     * tag.
     */
    static class ViewHolder {
        RelativeLayout	sectionItemLayout;

        TextView poiName;
        TextView addressName;

        ImageView detailImg;
        FrameLayout detailLayout;

        FrameLayout expandableContent;
        LinearLayout mapButtonLayout;

        ImageButton favoriteAddButton;
        Button startPosButton;
        Button routeButton;
        ImageButton extendMapButton;
        ImageButton whereIsAppButton;

        LinearLayout	    sectionTitleLayout;
        ImageView           companyLogo;
        TextView            searchCountText;

        LinearLayout		allItemLayout;
        TextView			allItemView;

        LinearLayout		backLayout;

        LinearLayout        extendMapLayout;

        double			    longitude;
        double			    latitude;
    }
    
    /**
     * Writes a static field, so the choice applies to every adapter instance; it takes effect the
     * next time a row opens the map.
     */
    public void IsGoalPos(boolean isGoal){
    	isGoalPos = isGoal;
    }

    /**
     * Takes effect on the next tap without a rebind, because the listeners read detailImageEnabled
     * when clicked.
     */
    public void showDetailImg(boolean show){
        detailImageEnabled = show;
    }

    /**
     * Always returns false and changes no state.
     */
    public boolean doButtonVisiableAndDismiss() {
        return false;
    }

    /**
     * Only marks the map for disposal; the view is detached and replaced the next time the
     * selected row opens.
     */
    public void destroySubMap(){
       subMapDestroyed = true;
    }

    @Override
    public void onMapReady() {
        displayMapProgress(10);
    }

    @Override
    public void onUpdateMapStatus(int i) {

    }

    /**
     * Posts the reveal to the main thread after delay milliseconds; if the container has been
     * cleared by then, the exception is caught and the post does nothing.
     */
    public void displayMapProgress(long delay){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    subMapContainer.setVisibility(View.VISIBLE);
                }catch(Exception e){

                }
            }
        }, delay);
    }

    /**
     * Rebinds all visible rows so the new row opens its map and the previous one gives it up;
     * passing -1 closes every row.
     */
    public void setSelectedSubMap(int position) {
        selectedSubMap = position;
        notifyDataSetChanged();
    }

    public int getSelectedSubMap() {
        return selectedSubMap;
    }

    /**
     * Triggers a rebind of all visible rows.
     */
    public void setSelectedItem(int infoId){
        notifyDataSetChanged();
    }

    public Boolean isOpened() {
        return opened;
    }

    /**
     * Collapses the container unless the lock is set, then holds the lock for animDuration so
     * repeated calls do not restart the animation.
     */
    public void hide() {
        if(!isAnimating){
            collapseView(subMapContainer);
            isAnimating = true;
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    isAnimating = false;
                }
            }, animDuration);
        }
    }

    public void show() {
        // Clearing the lock first means show always runs, even while a bind or hide holds the
        // lock.
        isAnimating = false;
        if(!isAnimating){
            expandView(subMapContainer);
            isAnimating = true;
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    isAnimating = false;
                }
            }, animDuration);
        }
    }

    /**
     * Jumps straight to the closed state without animation.
     */
    public void hideNow() {
        subMapContainer.getLayoutParams().height = 0;
        subMapContainer.invalidate();
        subMapContainer.setVisibility(View.GONE);
        opened = false;
    }

    /**
     * Does nothing when already open; otherwise opens at content height without animation.
     */
    public void showNow() {
        if(!isOpened()){
            subMapContainer.setVisibility(View.VISIBLE);
            opened = true;
            subMapContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            subMapContainer.invalidate();
        }
    }

    /**
     * Shrinks from the height measured at the start: each frame sets height to h - (int)(h * t),
     * so h = 400 at t = 0.25 gives 300; at t = 1 it hides the view instead of setting height 0.
     */
    private void collapseView(final View view){
        opened = false;
        final int measuredHeight = view.getMeasuredHeight();
        Animation a = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                    opened = false;
                }else{
                    view.getLayoutParams().height = measuredHeight - (int)(measuredHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
            // Tells the animation framework that the view's bounds change on every frame.
            @Override
            public boolean willChangeBounds(){
                return true;
            }
        };
        a.setDuration(animDuration);
        view.startAnimation(a);
    }

    /**
     * Measures the target height, then starts the view visible at height 0 and grows it to (int)(h
     * * t), so h = 400 at t = 0.5 gives 200; at t = 1 it switches to WRAP_CONTENT so later content
     * changes still resize the view.
     */
    private void expandView(final View view){
        opened = true;
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int measuredHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(measuredHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(animDuration);
        view.startAnimation(animation);
    }
    
}
