/*
 * Shows the navigation settings as a five-row list. The rows are built from parallel static arrays
 * indexed by the SETTING_NAVI_ constants, so a row's list position is its constant. onCreateView
 * builds the rows and adapter and wires the click handler, and updateMenuLanguage later rewrites
 * the same row objects from the arrays, current resources and saved settings. Only enabled rows
 * react to taps: the route line color row opens AMapRouteLineSelectorActivity in portrait only,
 * and the dynamic zoom row flips, saves and redisplays its setting.
 */
package biz.garvoza.newanavi.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.list.settingItemDetailList;
import biz.garvoza.newanavi.list.settingItemListAdapter;

import java.util.ArrayList;

public class AMapNaviSettingFragment extends AMapBaseFragment {

    public static final String NAVI_SETTING_FRAGMENT_TAG = "biz.fatos.AMapNaviSettingFragment";

    private ListView settingList;

    /**
     * Starts false and is set only from the orientation read in onCreateView. Any orientation
     * other than portrait or landscape leaves the previous value in place.
     */
    private boolean isPortrait = false;
    public static final String TAG = "AMAP";
    private Context context = null;

    private ANaviApplication app;

    /**
     * Kept across view re-creation, which is why onCreateView clears it before adding rows.
     */
    private ArrayList<settingItemDetailList> settingItems = new ArrayList<settingItemDetailList>();
    private settingItemListAdapter adapter;

    /**
     * These constants are both indices into the static arrays below and list positions, because
     * rows are added in array order.
     */
    final static public int SETTING_NAVI_ROUTELINE_COLOR = 0;
    final static public int SETTING_NAVI_ROUTE_OPTION = 1;
    final static public int SETTING_NAVI_ROUTE_NIGHTMODE = 2;
    final static public int SETTING_NAVI_ROUTE_DYNAMICZOOM = 3;
    final static public int SETTING_NAVI_ROUTE_MAPDOWNLOAD = 4;

    /**
     * The four arrays below are parallel and must keep the same length and order as the
     * SETTING_NAVI_ constants. settingNameIds.length drives every loop over them.
     */
    final static int settingNameIds[] = {
            R.string.string_pathlinecolor,
            R.string.string_routeoptions,
            R.string.string_nightmode,
            R.string.string_dynamiczoom,
            R.string.string_mapdownload
    };

    /**
     * Default value text for each row. The route option entry is always replaced by
     * R.string.string_option_optimal, and the dynamic zoom entry by On or Off from the saved
     * setting.
     */
    final static String settingDataNames[] = {
            "",
            "최적",
            "Off",
            "On",
            ">"
    };

    /**
     * Only the route line color row and the dynamic zoom row are enabled; taps on the others
     * return at once in the click handler.
     */
    final static boolean settingEnabled[] = {
            true,
            false,
            false,
            true,
            false
    };

    /**
     * Copied into each row's m_nType for the adapter; the route line color row is the only one
     * with type 2.
     */
    final static int settingTypes[] = {
            2,
            0,
            0,
            0,
            0
    };

    static {
        Color.argb(255, 255, 0, 0);
        Color.argb(255, 0, 255, 0);
        Color.argb(255, 0, 0, 255);
        Color.argb(255, 255, 0, 255);
        Color.argb(255, 255, 255, 0);
        Color.argb(255, 117, 157, 249);
        Color.argb(255, 127, 127, 127);
        Color.argb(255, 127, 63, 0);
        Color.argb(255, 0, 63, 127);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.amap_navisetting, container, false);

        context = getActivity();
        app = (ANaviApplication) context.getApplicationContext();

        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
        }

        // Clearing first stops a second onCreateView on the same fragment from appending a second
        // set of five rows.
        settingItems.clear();
        for (int iter = 0; iter < settingNameIds.length; iter++) {
            settingItemDetailList info = new settingItemDetailList();
            info.m_strSettingName = getResources().getString(settingNameIds[iter]);
            info.m_bEnable = settingEnabled[iter];
            info.m_nType = settingTypes[iter];
            info.m_strSettingDataName = settingDataNames[iter];
            switch (iter) {
                case SETTING_NAVI_ROUTELINE_COLOR:
                    break;
                case SETTING_NAVI_ROUTE_OPTION:
                    info.m_strSettingDataName = getResources().getString(R.string.string_option_optimal);
                    break;
                case SETTING_NAVI_ROUTE_NIGHTMODE:
                    break;
                case SETTING_NAVI_ROUTE_DYNAMICZOOM:
                    // Example: with m_bDynamicZoom true the row shows On; otherwise it shows Off.
                    if (ANaviApplication.getAppSettingInfo().m_bDynamicZoom)
                        info.m_strSettingDataName = "On";
                    else
                        info.m_strSettingDataName = "Off";
                    break;
                case SETTING_NAVI_ROUTE_MAPDOWNLOAD:
                    break;
            }
            // After the clear, the list holds exactly iter rows at this point, so inserting at
            // iter appends and keeps each position equal to its constant.
            settingItems.add(iter, info);
        }
        if (settingItems != null) {
            adapter = new settingItemListAdapter(getActivity(), settingItems);
        }

        settingList = (ListView) rootview.findViewById(R.id.list_navi_setting);
        settingList.setAdapter(adapter);

        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Handle click events on the setting list
             */
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // Positions map straight onto the SETTING_NAVI_ constants, so the enabled flag and
                // the switch below both use the tapped position.
                if (settingItems.get(position).m_bEnable == false)
                    return;

                Intent intent = null;

                switch (position) {
                    case SETTING_NAVI_ROUTELINE_COLOR:
                        // The selector closes itself when rotated to landscape, so it is opened
                        // only from portrait.
                        if (isPortrait) {
                            intent = new Intent(getActivity(), AMapRouteLineSelectorActivity.class);
                            startActivity(intent);

                        }
                        break;
                    case SETTING_NAVI_ROUTE_OPTION:
                        break;
                    case SETTING_NAVI_ROUTE_NIGHTMODE:
                        break;
                    case SETTING_NAVI_ROUTE_DYNAMICZOOM:
                        // Example: if dynamic zoom was on, a tap turns it off, saves the settings,
                        // sets the row text to Off and refreshes the list.
                        ANaviApplication.getAppSettingInfo().m_bDynamicZoom = !ANaviApplication.getAppSettingInfo().m_bDynamicZoom;
                        app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
                        if (ANaviApplication.getAppSettingInfo().m_bDynamicZoom)
                            settingItems.get(SETTING_NAVI_ROUTE_DYNAMICZOOM).m_strSettingDataName = "On";
                        else
                            settingItems.get(SETTING_NAVI_ROUTE_DYNAMICZOOM).m_strSettingDataName = "Off";
                        adapter.notifyDataSetChanged();
                        break;
                    case SETTING_NAVI_ROUTE_MAPDOWNLOAD:
                        break;
                }
            }
        });

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list, then updateMenuLanguage rewrites the row text for the current
        // language and saved settings.
        adapter.notifyDataSetChanged();
        updateMenuLanguage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fetches the row objects that onCreateView created, so onCreateView must have filled
     * settingItems first. It also resets each row's enabled flag, type and value text from the
     * static arrays.
     */
    public void updateMenuLanguage() {
        app.updateLanguage();

        for (int iter = 0; iter < settingNameIds.length; iter++) {
            settingItemDetailList info = settingItems.get(iter);
            info.m_strSettingName = getResources().getString(settingNameIds[iter]);
            info.m_bEnable = settingEnabled[iter];
            info.m_nType = settingTypes[iter];
            info.m_strSettingDataName = settingDataNames[iter];
            switch (iter) {
                case SETTING_NAVI_ROUTELINE_COLOR:
                    break;
                case SETTING_NAVI_ROUTE_OPTION:
                    info.m_strSettingDataName = getResources().getString(R.string.string_option_optimal);
                    break;
                case SETTING_NAVI_ROUTE_NIGHTMODE:
                    break;
                case SETTING_NAVI_ROUTE_DYNAMICZOOM:
                    if (ANaviApplication.getAppSettingInfo().m_bDynamicZoom)
                        info.m_strSettingDataName = "On";
                    else
                        info.m_strSettingDataName = "Off";
                    break;
                case SETTING_NAVI_ROUTE_MAPDOWNLOAD:
                    break;
            }
        }
    }

    /**
     * Redraws the list from the current row objects without re-reading settings or strings.
     */
    public void updateViewPage() {
        if (settingItems != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
