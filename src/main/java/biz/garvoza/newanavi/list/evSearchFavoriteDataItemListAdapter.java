/*
 * Turns a list of favourite EV charging-station records into rows for a swipe-menu list, and
 * expands the one row whose position matches the static selected index. In map mode
 * (detailImgShown true), that row gets the adapter's single FatosSubMapView and a detail panel.
 * The map view moves from row to row as the selection changes. In the other mode, only a text
 * panel is filled in. setSelectedSubMap rebinds the rows through notifyDataSetChanged, and getView
 * then sets subMapContainer, which hide, hideNow, show and showNow animate or resize. Row buttons
 * forward clicks to the hosting activity.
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

public class evSearchFavoriteDataItemListAdapter extends BaseSwipListAdapter implements FatosSubMapView.OnFatosMapListener {

    public static final String TAG = "AMAP";
    /**
     * Static, so every instance of the adapter shares it. When true, the selected row shows the
     * sub map and the detailInfoLayout panel, and icon taps call showSubMap. When false, the row
     * fills landDetailLayout instead, and taps call mapMoveLand. showDetailImg does not rebind, so
     * the change appears on the next getView.
     */
    private static boolean detailImgShown = true;
    /**
     * Static. It is read only when a selected row is bound in map mode: true passes 6 and false
     * passes 5 as the last argument of setPinImg.
     */
    private static boolean goalPosEnabled =  true;
    /**
     * Static, so a new adapter keeps the previous selection. Row positions start at 0, so the
     * value -1 matches no row and every bound row collapses.
     */
    private static int selectedSubMapIndex = -1;
    private Context context = null;
    private LayoutInflater inflater;
    private ArrayList<evSearchDataItemDetailList> items;
    /**
     * Set true for animDuration milliseconds after each expand, collapse or row bind. hide() does
     * nothing while it is true, so a second collapse cannot start on top of a running one.
     */
    private Boolean animating = false;
    /**
     * Set true by expandAnimated and showNow, and false by collapseAnimated and hideNow. showNow
     * checks it so that it does not reopen a container that is already open.
     */
    private Boolean opened = false;
    /**
     * Used in milliseconds both as the length of the expand and collapse animations and as the
     * delay before animating is cleared.
     */
    private Integer animDuration = 200;
    /**
     * The only map view this adapter creates. It has at most one parent at a time, the
     * expandableContent of the selected row. It is created lazily in getView and set back to null
     * whenever it is detached.
     */
    private FatosSubMapView subMapView = null;
    /**
     * Reused for every selected row. getView calls Reset on it before setting the centre, level
     * and position, so nothing carries over from the previous row.
     */
    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * Stays null until a selected row is bound in map mode, and is cleared when that row gives up
     * the map. hideNow, showNow, hide and show dereference it, so they need an expanded row to
     * exist first; otherwise they throw a NullPointerException.
     */
    private FrameLayout subMapContainer = null;
    /**
     * Holds the holder of the row bound most recently by getView. hide, hideNow, show and showNow
     * act instead on subMapContainer, the selected row's container, which that row's expanding
     * bind sets and which is cleared when a row gives up the map.
     */
    private ViewHolder currentHolder;
    /**
     * Bound to the main looper, so the runnable posted by displayMapProgress touches views on the
     * UI thread whichever thread calls onMapReady. The other postDelayed calls create a new
     * Handler on the current thread instead.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by destroySubMap and consumed by the next expanding bind. That bind detaches the old map
     * view, clears the container, resets the flag and then builds a fresh map.
     */
    private boolean mapDestroyed = false;

    private ANaviApplication app = null;

    /**
     * Keeps a reference to the caller's list, so later edits to it show after
     * notifyDataSetChanged. The cast throws ClassCastException if the application object is not an
     * ANaviApplication.
     */
    public evSearchFavoriteDataItemListAdapter(Context ctx, ArrayList<evSearchDataItemDetailList> itemList) {
        context = ctx;
        items = itemList;
        this.inflater = LayoutInflater.from(ctx);

        app = (ANaviApplication) context.getApplicationContext();
    }

    /**
     * Writes the static flag, so every instance is affected. It takes effect only when a selected
     * row next goes through its expanding bind.
     */
    public void IsGoalPos(boolean isGoalPos)
    {
        goalPosEnabled = isGoalPos;
    }
    /**
     * Tears nothing down immediately. It only marks the map so that the next expanding bind in
     * getView drops the current view and creates a new one.
     */
    public void destroySubMap() {
        mapDestroyed = true;
    }

    /**
     * Removes the map view from whatever ViewGroup holds it, then drops the reference so that the
     * next expanding bind creates a new map.
     */
    private void detachSubMap() {
        if (subMapView != null && subMapView.getParent() instanceof ViewGroup) {
            ((ViewGroup) subMapView.getParent()).removeView(subMapView);
        }
        subMapView = null;
    }
    /**
     * Called from onMapReady. The expanding bind leaves the container INVISIBLE, and this reveals
     * it after the delay, once the map has drawn. If the container was cleared before the delay
     * ends, the resulting NullPointerException is caught and nothing is shown.
     */
    public void displayMapProgress(long millSec) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    subMapContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        }, millSec);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The click listeners call this with the position captured at bind time; a position outside
     * the list throws IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the static index, which is -1 when no row is selected.
     */
    public int getSelectedSubMap() {
        return selectedSubMapIndex;
    }

    /**
     * The position doubles as the id, so ids shift when an earlier item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. It reuses the view's ViewHolder tag and fills in the name, address and
     * coordinates. It then either expands the row, when its position is the selected index, or
     * collapses it. Finally it reattaches every click listener so that each one captures this
     * call's position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A freshly inflated row starts with every expandable part GONE, so only the selected
        // row's bind makes them visible.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.ev_favorite_item_details_view, null);
            currentHolder = new ViewHolder();
            currentHolder.poiName = (TextView) vi.findViewById(R.id.poiname);
            currentHolder.addressName = (TextView) vi.findViewById(R.id.addressname);
            currentHolder.poiImage = (ImageView) vi.findViewById(R.id.img_poi_detail);
            currentHolder.poiLayout = (FrameLayout) vi.findViewById(R.id.layout_poi_detail);
            currentHolder.extendMapButton = (ImageButton) vi.findViewById(R.id.imgbtn_extend_map);
            currentHolder.expandableContent = (FrameLayout) vi.findViewById(R.id.view_expandable_contentLayout);
            currentHolder.expandableContent.setVisibility(View.GONE);
            currentHolder.mapButtonLayout = (LinearLayout) vi.findViewById(R.id.viewmap_button_layout);
            currentHolder.mapButtonLayout.setVisibility(View.GONE);
            currentHolder.extendMapLayout = (LinearLayout) vi.findViewById(R.id.view_extend_map_layout);
            currentHolder.extendMapLayout.setVisibility(View.GONE);
            currentHolder.detailInfoLayout = (LinearLayout) vi.findViewById(R.id.viewmap_detailinfo_layout);
            currentHolder.detailInfoLayout.setVisibility(View.GONE);
            currentHolder.evInfo1 = (TextView) vi.findViewById(R.id.evinfo1);
            currentHolder.evInfo2 = (TextView) vi.findViewById(R.id.evinfo2);
            currentHolder.evInfo3 = (TextView) vi.findViewById(R.id.evinfo3);
            currentHolder.evInfo4 = (TextView) vi.findViewById(R.id.evinfo4);
            currentHolder.landDetailLayout = (LinearLayout) vi.findViewById(R.id.viewmap_detailinfo_land_layout);
            currentHolder.landDetailLayout.setVisibility(View.GONE);
            currentHolder.landInfo1 = (TextView) vi.findViewById(R.id.evinfo1_land);
            currentHolder.landInfo2 = (TextView) vi.findViewById(R.id.evinfo2_land);
            currentHolder.landInfo3 = (TextView) vi.findViewById(R.id.evinfo3_land);
            currentHolder.landInfo4 = (TextView) vi.findViewById(R.id.evinfo4_land);
            currentHolder.nameModifyButton = (ImageButton) vi.findViewById(R.id.btn_favorite_name_modify);
            currentHolder.deleteButton = (ImageButton) vi.findViewById(R.id.btn_favorite_delete);
            currentHolder.routeButton = (Button) vi.findViewById(R.id.btn_route_btn);
            vi.setTag(currentHolder);
        } else {
            // A recycled view keeps the visibility it had for its previous position. The branches
            // below therefore set every part explicitly rather than relying on the defaults above.
            currentHolder = (ViewHolder) vi.getTag();
        }

        // The coordinates are kept as strings and parsed with Double.parseDouble when the map is
        // set up; a non-numeric value throws NumberFormatException there.
        currentHolder.coordX = items.get(position).getCoordX();
        currentHolder.coordY = items.get(position).getCoordY();

        currentHolder.poiName.setText(items.get(position).getGoalPosName());
        currentHolder.addressName.setText(items.get(position).getAddrDoro());

        //서브맵 표시 상태
        if (detailImgShown) {
            if (position == selectedSubMapIndex) {
                // Skips the whole setup when this view is already expanded, so rebinding the
                // selected row during scrolling does not rebuild its map or restart its animation.
                if (currentHolder.extendMapLayout.getVisibility() != View.VISIBLE) {
                    if (mapDestroyed) {
                        detachSubMap();
                        subMapContainer = null;
                        mapDestroyed = false;
                    }
                    // The container stays INVISIBLE until onMapReady shows it 10 ms later through
                    // displayMapProgress. This keeps the map from showing before it is ready.
                    subMapContainer = currentHolder.expandableContent;
                    subMapContainer.setVisibility(View.INVISIBLE);
                    currentHolder.extendMapLayout.setVisibility(View.VISIBLE);
                    currentHolder.detailInfoLayout.setVisibility(View.VISIBLE);

                    animating = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            animating = false;
                        }
                    }, animDuration);

                    // A recycled view may belong to a different row than the one holding the map.
                    // In that case the map is detached here, and the block below creates a new one
                    // inside this row's container.
                    if (subMapView != null && subMapView.getParent() != currentHolder.expandableContent) {
                        detachSubMap();
                    }
                    if (subMapView == null) {
                        subMapView = new FatosSubMapView(context);
                        subMapView.setOnFatosMapListener(this);
                        currentHolder.expandableContent.addView(subMapView);
                    }


                    // Maps the charger-format code to a label. Codes 0 to 7 each have a string,
                    // and any other value, such as 9, keeps the no-information default.
                    String chFormat = context.getResources().getString(R.string.string_ev_noinformation);
                    switch (items.get(position).getChformat()) {
                        case 0:
                            chFormat = context.getResources().getString(R.string.string_ev_noinformation);
                            break;
                        case 1:
                            chFormat = context.getResources().getString(R.string.string_ev_chademo);
                            break;
                        case 2:
                            chFormat = context.getResources().getString(R.string.string_ev_slowcharge);
                            break;
                        case 3:
                            chFormat = context.getResources().getString(R.string.string_ev_chaac);
                            break;
                        case 4:
                            chFormat = context.getResources().getString(R.string.string_ev_dccombo);
                            break;
                        case 5:
                            chFormat = context.getResources().getString(R.string.string_ev_chadc);
                            break;
                        case 6:
                            chFormat = context.getResources().getString(R.string.string_ev_acdc);
                            break;
                        case 7:
                            chFormat = context.getResources().getString(R.string.string_ev_ac);
                            break;
                        default:
                            break;
                    }

                    // Codes 3 and 7 to 14 are not listed, so a state of 3, for example, falls to
                    // the default and shows the no-information label.
                    String evOccupation = context.getResources().getString(R.string.string_ev_noinformation);
                    switch (items.get(position).getCurrentstate()) {
                        case 0:
                            evOccupation = context.getResources().getString(R.string.string_ev_noinformation);
                            break;
                        case 1:
                            evOccupation = context.getResources().getString(R.string.string_ev_stopoper);
                            break;
                        case 2:
                            evOccupation = context.getResources().getString(R.string.string_ev_wait);
                            break;
                        case 4:
                            evOccupation = context.getResources().getString(R.string.string_ev_stopmng);
                            break;
                        case 5:
                            evOccupation = context.getResources().getString(R.string.string_ev_checking);
                            break;
                        case 6:
                            evOccupation = context.getResources().getString(R.string.string_ev_notconn);
                            break;
                        case 15:
                            evOccupation = context.getResources().getString(R.string.string_ev_expect);
                            break;
                        default:
                            break;
                    }

                    // Unlike the other fields, a code of 0 or an unlisted code gives the literal
                    // "unknown" rather than a string resource.
                    String evModeType = "unknown";
                    switch (items.get(position).getChtype()) {
                        case 0:
                            evModeType = "unknown";
                            break;
                        case 1:
                            evModeType = context.getResources().getString(R.string.string_ev_rapid);
                            break;
                        case 2:
                            evModeType = context.getResources().getString(R.string.string_ev_slow);
                            break;
                        case 3:
                            evModeType = context.getResources().getString(R.string.string_ev_both);
                            break;
                        case 4:
                            evModeType = context.getResources().getString(R.string.string_ev_twotwobolt);
                            break;
                        default:
                            break;
                    }

                    // An empty opening-time string falls back to the no-information label; a null
                    // value would throw at length().
                    String evOpenTime = context.getResources().getString(R.string.string_ev_noinformation);
                    if (items.get(position).getOpentime().length() > 0) {
                        evOpenTime = items.get(position).getOpentime();
                    }

                    // The two branches differ only in the spaces placed before each colon. They
                    // are chosen by the language setting, with m_nDefaultLanguage 0 taking the
                    // first set.
                    if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0) {
                        currentHolder.evInfo1.setText(context.getResources().getString(R.string.string_ev_detail_type) + "         : " + chFormat);
                        currentHolder.evInfo2.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "   : " + evOpenTime);
                        currentHolder.evInfo3.setText(context.getResources().getString(R.string.string_ev_detail_status) + "          : " + evOccupation);
                        currentHolder.evInfo4.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "          : " + evModeType);
                    } else {
                        currentHolder.evInfo1.setText(context.getResources().getString(R.string.string_ev_detail_type) + "     : " + chFormat);
                        currentHolder.evInfo2.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "     : " + evOpenTime);
                        currentHolder.evInfo3.setText(context.getResources().getString(R.string.string_ev_detail_status) + "  : " + evOccupation);
                        currentHolder.evInfo4.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "        : " + evModeType);
                    }

                    // The integer resource is a percentage turned into a fraction. The cast to
                    // float comes before the division, so a value of 50 gives 0.5f rather than 0.
                    float centerY = ((float) context.getResources().getInteger(R.integer.sub_map_center) / 100);

                    mapAnimation.Reset();
                    mapAnimation.setCenter(ANaviApplication.m_fScreenX, centerY, 3);
                    mapAnimation.setLevel(3, 0.57f, 3);
                    // coordX goes in the first coordinate slot and coordY in the second, for both
                    // the animation target and the pin.
                    mapAnimation.setMapWGS84(Double.parseDouble(currentHolder.coordX), Double.parseDouble(currentHolder.coordY), 3);
                    if (subMapView != null) {
                        subMapView.setAniInfo(mapAnimation);
                        if (goalPosEnabled) {
                            subMapView.setPinImg(Double.parseDouble(currentHolder.coordX), Double.parseDouble(currentHolder.coordY), 6);
                        } else {
                            subMapView.setPinImg(Double.parseDouble(currentHolder.coordX), Double.parseDouble(currentHolder.coordY), 5);
                        }
                    }

                    currentHolder.mapButtonLayout.setVisibility(View.VISIBLE);
                    // Keeps the extend-map controls drawn above the map view added to the row
                    // earlier.
                    currentHolder.extendMapLayout.bringToFront();
                    currentHolder.poiImage.setBackgroundResource(R.drawable.list_icon_map_up_n);
                }
            } else {

                // Only the row whose container currently holds the map clears the references. Once
                // they are cleared, the next expanding bind creates a new map and container.
                if (currentHolder.expandableContent.indexOfChild(subMapView) != -1) {
                    currentHolder.expandableContent.removeView(subMapView);
                    subMapView = null;
                    subMapContainer = null;
                }

                // Collapses every part a previous expansion may have shown on this recycled view,
                // and swaps the icon back.
                currentHolder.expandableContent.setVisibility(View.GONE);
                currentHolder.extendMapLayout.setVisibility(View.GONE);
                currentHolder.detailInfoLayout.setVisibility(View.GONE);
                currentHolder.mapButtonLayout.setVisibility(View.GONE);
                currentHolder.poiImage.setBackgroundResource(R.drawable.list_icon_map_n);

                // Locks hide() for animDuration even though no animation runs here, just as the
                // expanding branch does.
                animating = true;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        animating = false;
                    }
                }, animDuration);

                if (parent.indexOfChild(subMapView) != -1) {
                    currentHolder.expandableContent.removeView(subMapView);
                }
            }
        } else {
            // Text-only mode fills the landDetailLayout views with the same four mappings and
            // padding as map mode. This branch never touches subMapView or subMapContainer.
            if (position == selectedSubMapIndex) {
                currentHolder.landDetailLayout.setVisibility(View.VISIBLE);

                // Same mapping as in map mode: codes 0 to 7 have labels, and others show no
                // information.
                String chFormat = context.getResources().getString(R.string.string_ev_noinformation);
                switch (items.get(position).getChformat()) {
                    case 0:
                        chFormat = context.getResources().getString(R.string.string_ev_noinformation);
                        break;
                    case 1:
                        chFormat = context.getResources().getString(R.string.string_ev_chademo);
                        break;
                    case 2:
                        chFormat = context.getResources().getString(R.string.string_ev_slowcharge);
                        break;
                    case 3:
                        chFormat = context.getResources().getString(R.string.string_ev_chaac);
                        break;
                    case 4:
                        chFormat = context.getResources().getString(R.string.string_ev_dccombo);
                        break;
                    case 5:
                        chFormat = context.getResources().getString(R.string.string_ev_chadc);
                        break;
                    case 6:
                        chFormat = context.getResources().getString(R.string.string_ev_acdc);
                        break;
                    case 7:
                        chFormat = context.getResources().getString(R.string.string_ev_ac);
                        break;
                    default:
                        break;
                }

                // Same state mapping as in map mode; codes 3 and 7 to 14 show no information.
                String evOccupation = context.getResources().getString(R.string.string_ev_noinformation);
                switch (items.get(position).getCurrentstate()) {
                    case 0:
                        evOccupation = context.getResources().getString(R.string.string_ev_noinformation);
                        break;
                    case 1:
                        evOccupation = context.getResources().getString(R.string.string_ev_stopoper);
                        break;
                    case 2:
                        evOccupation = context.getResources().getString(R.string.string_ev_wait);
                        break;
                    case 4:
                        evOccupation = context.getResources().getString(R.string.string_ev_stopmng);
                        break;
                    case 5:
                        evOccupation = context.getResources().getString(R.string.string_ev_checking);
                        break;
                    case 6:
                        evOccupation = context.getResources().getString(R.string.string_ev_notconn);
                        break;
                    case 15:
                        evOccupation = context.getResources().getString(R.string.string_ev_expect);
                        break;
                    default:
                        break;
                }

                // Same type mapping as in map mode; 0 or an unknown code shows the literal
                // "unknown".
                String evModeType = "unknown";
                switch (items.get(position).getChtype()) {
                    case 0:
                        evModeType = "unknown";
                        break;
                    case 1:
                        evModeType = context.getResources().getString(R.string.string_ev_rapid);
                        break;
                    case 2:
                        evModeType = context.getResources().getString(R.string.string_ev_slow);
                        break;
                    case 3:
                        evModeType = context.getResources().getString(R.string.string_ev_both);
                        break;
                    case 4:
                        evModeType = context.getResources().getString(R.string.string_ev_twotwobolt);
                        break;
                    default:
                        break;
                }

                // An empty opening time falls back to the no-information label.
                String evOpenTime = context.getResources().getString(R.string.string_ev_noinformation);
                if (items.get(position).getOpentime().length() > 0) {
                    evOpenTime = items.get(position).getOpentime();
                }

                if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0) {
                    currentHolder.landInfo1.setText(context.getResources().getString(R.string.string_ev_detail_type) + "         : " + chFormat);
                    currentHolder.landInfo2.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "   : " + evOpenTime);
                    currentHolder.landInfo3.setText(context.getResources().getString(R.string.string_ev_detail_status) + "          : " + evOccupation);
                    currentHolder.landInfo4.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "          : " + evModeType);
                } else {
                    currentHolder.landInfo1.setText(context.getResources().getString(R.string.string_ev_detail_type) + "     : " + chFormat);
                    currentHolder.landInfo2.setText(context.getResources().getString(R.string.string_ev_detail_hour) + "     : " + evOpenTime);
                    currentHolder.landInfo3.setText(context.getResources().getString(R.string.string_ev_detail_status) + "  : " + evOccupation);
                    currentHolder.landInfo4.setText(context.getResources().getString(R.string.string_ev_detail_etc) + "        : " + evModeType);
                }
                currentHolder.poiImage.setBackgroundResource(R.drawable.list_icon_map_up_n);
            } else {
                currentHolder.landDetailLayout.setVisibility(View.GONE);
                currentHolder.poiImage.setBackgroundResource(R.drawable.list_icon_map_n);
            }
        }
        // Each button checks that the context is an AMapEVSearchActivity before casting. Under any
        // other context, taps do nothing.
        currentHolder.extendMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AMapEVSearchActivity) {
                    evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);
                    if (detailImgShown && context instanceof AMapEVSearchActivity) {
                        ((AMapEVSearchActivity) context).showExtendPoiView(item, position);
                    }
                }
            }
        });
        currentHolder.nameModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AMapEVSearchActivity) {
                    ((AMapEVSearchActivity) context).addFavoriteNameModify(position);
                }
            }
        });
        currentHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AMapEVSearchActivity) {
                    ((AMapEVSearchActivity) context).deleteFavorite(position);
                }
            }
        });
        currentHolder.routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof AMapEVSearchActivity) {
                    ((AMapEVSearchActivity) context).routeFromFavorite(position);
                }
            }
        });
        // The icon and the layout behind it run the same handler, so a tap anywhere in that area
        // opens the sub map in map mode or moves the main map in text-only mode.
        currentHolder.poiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);
                if (detailImgShown) {
                    if (context instanceof AMapEVSearchActivity) {
                        ((AMapEVSearchActivity) context).showSubMap(item, position);
                    }
                } else {
                    if (context instanceof AMapEVSearchActivity) {
                        ((AMapEVSearchActivity) context).mapMoveLand(item, position);
                    }
                }
            }
        });
        currentHolder.poiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evSearchDataItemDetailList item = (evSearchDataItemDetailList) getItem(position);
                if (detailImgShown) {
                    if (context instanceof AMapEVSearchActivity) {
                        ((AMapEVSearchActivity) context).showSubMap(item, position);
                    }
                } else {
                    if (context instanceof AMapEVSearchActivity) {
                        ((AMapEVSearchActivity) context).mapMoveLand(item, position);
                    }
                }
            }
        });
        return vi;
    }

    /**
     * Collapses the selected row's container with an animation, unless one started within the last
     * animDuration milliseconds.
     */
    public void hide() {
        if (!animating) {
            collapseAnimated(subMapContainer);
            animating = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    animating = false;
                }
            }, animDuration);
        }
    }

    /**
     * Closes at once, with no animation and no check of animating. Setting the height to 0 as well
     * as GONE leaves a later expandAnimated or showNow starting from a closed size.
     */
    public void hideNow() {
        subMapContainer.getLayoutParams().height = 0;
        subMapContainer.invalidate();
        subMapContainer.setVisibility(View.GONE);
        opened = false;
    }

    public Boolean isOpened() {
        return opened;
    }

    /**
     * Called by the map view once it is ready. The 10 ms delay lets the map finish drawing before
     * the container is revealed.
     */
    @Override
    public void onMapReady() {
        displayMapProgress(10);
    }

    /**
     * Ignores its argument and only rebinds the rows; the selection itself changes only through
     * setSelectedSubMap.
     */
    public void setSelectedItem(int position) {
        this.notifyDataSetChanged();
    }

    /**
     * Stores the index in the static field and rebinds, so the old row collapses and the new one
     * expands. Passing -1 collapses all rows.
     */
    public void setSelectedSubMap(int position) {
        selectedSubMapIndex = position;
        this.notifyDataSetChanged();
    }

    /**
     * Starts the expand animation on the selected row and sets animating so that hide() waits
     * animDuration.
     */
    public void show() {
        if (!(animating = false)) {
            expandAnimated(subMapContainer);
            animating = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    animating = false;
                }
            }, animDuration);
        }
    }

    /**
     * Only changes the static mode flag; the rows switch layout the next time they are bound.
     */
    public void showDetailImg(boolean blShow) {
        detailImgShown = blShow;
    }

    /**
     * Opens at once to WRAP_CONTENT height, with no animation. Does nothing if the container is
     * already marked open.
     */
    public void showNow() {

        if (!isOpened()) {
            subMapContainer.setVisibility(View.VISIBLE);
            opened = true;
            subMapContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            subMapContainer.invalidate();
        }
    }

    /**
     * Status updates from the map are ignored.
     */
    @Override
    public void onUpdateMapStatus(int statusCode) {

    }

    /**
     * Measures the view to find its full height, sets the height to 0, then grows it each frame.
     * For example, with a target of 300 px, a frame at time 0.5 sets 150. On the last frame the
     * height becomes WRAP_CONTENT, so the content can still resize afterwards.
     */
    private void expandAnimated(final View view) {
        opened = true;
        view.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The view becomes visible only when the animation starts, after its height was set to 0,
        // so it does not flash at full size.
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        a.setDuration(animDuration);
        view.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height. For example, with 300 px at time 0.25, the
     * height becomes 300 - 75 = 225. The last frame leaves the height alone, and the end listener
     * hides the view with GONE instead.
     */
    private void collapseAnimated(final View view) {
        opened = false;
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    opened = false;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

        a.setDuration(animDuration);
        view.startAnimation(a);
    }

    /**
     * One per inflated row, stored as that view's tag. It caches the child views so rebinding
     * skips findViewById, plus the row's coordinate strings for the map setup.
     */
    static class ViewHolder {
        TextView poiName;
        TextView addressName;
        ImageView poiImage;
        FrameLayout poiLayout;
        Button routeButton;
        LinearLayout mapButtonLayout;
        ImageButton nameModifyButton;
        ImageButton deleteButton;
        LinearLayout extendMapLayout;
        LinearLayout detailInfoLayout;
        TextView evInfo1;
        TextView evInfo2;
        TextView evInfo3;
        TextView evInfo4;
        ImageButton extendMapButton;
        LinearLayout landDetailLayout;
        TextView landInfo1;
        TextView landInfo2;
        TextView landInfo3;
        TextView landInfo4;
        FrameLayout expandableContent;

        String coordX;
        String coordY;
    }
}
