/*
 * Builds the common settings list of eight rows, kept in the same order as the SETTING_*
 * constants. Titles come from settingTitles, and the value texts for vehicle/fuel, distance unit,
 * speed unit and default language come from the shared setting info. Tapping a row opens another
 * screen or, for the two unit rows, sets the unit to index 0, saves it, pushes it to NaviInterface
 * and refreshes the row. onResume refreshes the vehicle row and then every row's text, so changes
 * made in the popup or the language screen appear on return. A receiver for the RELOAD_ACTIVITY
 * action, registered in onCreateView and unregistered in onDestroy, replaces the host activity
 * with a fresh AMapSettingActivity.
 */
package biz.garvoza.newanavi.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.garvoza.R;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.list.settingItemDetailList;
import biz.garvoza.newanavi.list.settingItemListAdapter;

import java.util.ArrayList;

public class AMapCommonSettingFragment extends AMapBaseFragment {
    public static final String TAG = "AMAP";
    private ArrayList<settingItemDetailList> settingItems = new ArrayList<>();
    private ListView listView;
    private settingItemListAdapter adapter;
    private ANaviApplication app;
    /**
     * These row positions index settingItems, the parallel arrays below and the click switch, so
     * every parallel array must keep eight entries in this order.
     */
    public static final int SETTING_CARINFO = 0;
    public static final int SETTING_DIST_UNIT = 1;
    public static final int SETTING_SPEED_UNIT = 2;
    public static final int SETTING_DEFAULT_LANGUAGE = 3;
    public static final int SETTING_CLAUSE = 4;

    public static final int SETTING_VERSIONINFO = 5;
    public static final int SETTING_COPYRIGHT = 6;
    public static final int SETTING_LABTEST = 7;
    static final int[] settingTitles = {R.string.string_vehicleinfo, R.string.string_distanceunit, R.string.string_speedunit, R.string.string_defaultlanguage, R.string.string_termsofUse, R.string.string_versioninfo, R.string.string_copyright, R.string.string_labtest};
    /**
     * Default value texts. Rows 0..3 are overwritten with live values whenever the rows are built,
     * so only the ">" texts of rows 4..7 appear as written.
     */
    static final String[] settingDataNames = {"Standard Gasoline", "Km", "Km/h", "한국어", ">", ">", ">", ">"};
    static boolean[] settingEnabled = {true, true, true, true, true, true, true, true};
    /**
     * Copied into each row's m_nType for settingItemListAdapter. Rows 0..3 share one type and rows
     * 4..7 share another.
     */
    static int[] settingTypes = {0, 0, 0, 0, 3, 3, 3, 3};

    /**
     * Indexed by getCarInfoIndex() and m_nOilInfo. Their order must stay the same as the vehicle
     * and fuel buttons in AMapCarInfoPopupActivity.
     */
    static final int[] carInfoNames = {R.string.string_compact, R.string.string_standard, R.string.string_midvan, R.string.string_lvan, R.string.string_truck, R.string.string_spurpose};
    static final int[] oilInfoNames = {R.string.string_gasoline, R.string.string_premium, R.string.string_diesel, R.string.string_lpg, R.string.string_electricity};
    /**
     * Indexed by m_nDistUnit and m_nSpeedUnit. The unit-row clicks always store 0, which selects
     * the first entry of each array.
     */
    static final int[] distUnitNames = {R.string.string_km, R.string.string_mi};
    static final int[] speedUnitNames = {R.string.string_speed_km, R.string.string_speed_mi};


    /**
     * Loaded in onCreateView and loaded again in updateMenuLanguage, so the names follow the
     * current language; m_nDefaultLanguage is the index into this array.
     */
    public String[] countrynames;

    private Context context = null;

    /**
     * Starts false, is set from the current orientation in onCreateView and is then kept current
     * by onConfigurationChanged. An undefined orientation keeps the previous value, and only the
     * car-info row checks this flag.
     */
    private boolean isPortrait = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int ori = newConfig.orientation; //获取屏幕方向
        switch (ori) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d(TAG, "가로");
                isPortrait = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(TAG, "세로");
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.amap_commonsetting, container, false);

        context = getActivity();
        app = (ANaviApplication) context.getApplicationContext();

        // The receiver is registered with the activity context on every onCreateView and
        // unregistered in onDestroy. Both calls use the same reloadReceiver instance, which is
        // what lets the unregister match the registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("RELOAD_ACTIVITY");
        context.registerReceiver(reloadReceiver, filter);

        countrynames = getResources().getStringArray(R.array.country_names);

        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        switch (ori) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }

        // Clearing first means a repeated onCreateView does not stack duplicate rows. After the
        // clear, add(i, item) appends, so each list position stays equal to its SETTING_* index.
        settingItems.clear();
        for (int i = 0; i < settingTitles.length; i++) {
            settingItemDetailList item = new settingItemDetailList();
            item.m_strSettingName = getResources().getString(settingTitles[i]);
            item.m_bEnable = settingEnabled[i];
            item.m_nType = settingTypes[i];
            item.m_strSettingDataName = settingDataNames[i];

            // Rows 0..3 show live values. For example, m_nCarInfo 102 and m_nOilInfo 0 give the
            // standard and gasoline strings joined by ", ". A stored index outside its array's
            // range throws here.
            switch (i) {
                case SETTING_CARINFO:
                    item.m_strSettingDataName = getResources().getString(carInfoNames[ANaviApplication.getAppSettingInfo().getCarInfoIndex()]) + ", " + getResources().getString(oilInfoNames[ANaviApplication.getAppSettingInfo().m_nOilInfo]);
                    break;
                case SETTING_DIST_UNIT:
                    item.m_strSettingDataName = getResources().getString(distUnitNames[ANaviApplication.getAppSettingInfo().m_nDistUnit]) + " >";
                    break;
                case SETTING_SPEED_UNIT:
                    item.m_strSettingDataName = getResources().getString(speedUnitNames[ANaviApplication.getAppSettingInfo().m_nSpeedUnit]) + " >";
                    break;
                case SETTING_DEFAULT_LANGUAGE:
                    item.m_strSettingDataName = countrynames[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage] + " >";
                    // Building this row also copies the stored default language into the route
                    // path info.
                    ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
                    break;
            }
            settingItems.add(i, item);
        }

        if (settingItems != null) {
            adapter = new settingItemListAdapter(getActivity(), settingItems);
        }

        listView = v.findViewById(R.id.list_common_setting);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The tapped row view is handed to MultiClickPreventer before anything else
                // happens. A disabled row then returns without any action.
                ANaviApplication.MultiClickPreventer.preventMultiClick(itemView);
                settingItemDetailList item;

                item = settingItems.get(position);
                if(item.m_bEnable == false)
                    return;

                switch (position) {
                    case SETTING_CARINFO:
                        // The popup finishes itself on landscape, so the tap opens it only in
                        // portrait; in landscape the tap does nothing.
                        if(isPortrait == true) {
                            Intent intent = new Intent(getActivity(), AMapCarInfoPopupActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case SETTING_DIST_UNIT:
                        // Whatever value the unit held before, it becomes 0. The saved setting,
                        // the unit passed to NaviInterface and the row text then all follow index
                        // 0, with the row redrawn through notifyDataSetChanged.
                        if (app.getAppSettingInfo().m_nDistUnit != 0) {
                            app.getAppSettingInfo().m_nDistUnit = 0;
                        }
                        app.saveSettingInfo(context, app.getAppSettingInfo());
                        NaviInterface.SetDistanceUnit(app.getAppSettingInfo().m_nDistUnit);
                        item = settingItems.get(SETTING_DIST_UNIT);
                        item.m_strSettingDataName = getResources().getString(distUnitNames[app.getAppSettingInfo().m_nDistUnit]) + " >";
                        adapter.notifyDataSetChanged();
                        break;
                    case SETTING_SPEED_UNIT:
                        // Same sequence as the distance row: the speed unit becomes 0, then it is
                        // saved, passed to NaviInterface and shown as the first speedUnitNames
                        // entry.
                        if (app.getAppSettingInfo().m_nSpeedUnit != 0) {
                            app.getAppSettingInfo().m_nSpeedUnit = 0;
                        }
                        app.saveSettingInfo(context, app.getAppSettingInfo());
                        NaviInterface.SetSpeedUnit(app.getAppSettingInfo().m_nSpeedUnit);
                        item = settingItems.get(SETTING_SPEED_UNIT);
                        item.m_strSettingDataName = getResources().getString(speedUnitNames[app.getAppSettingInfo().m_nSpeedUnit]) + " >";
                        adapter.notifyDataSetChanged();
                        break;
                    case SETTING_DEFAULT_LANGUAGE:
                        // The remaining rows only open their screens with slide animations.
                        // Returning to this fragment triggers onResume, which rebuilds every row's
                        // text.
                        Intent intent = new Intent(getActivity(), AMapLanguageSelectActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        break;
                    case SETTING_CLAUSE:
                        Intent intent2 = new Intent(getActivity(), AMapClauseActivity.class);
                        startActivity(intent2);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        break;
                    case SETTING_VERSIONINFO:
                        Intent intent3 = new Intent(getActivity(), AMapVersionInfoActivity.class);
                        startActivity(intent3);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        break;
                    case SETTING_COPYRIGHT:
                        Intent intent4 = new Intent(getActivity(), AMapCopyrightActivity.class);
                        startActivity(intent4);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        break;
                    case SETTING_LABTEST:
                        Intent intent5 = new Intent(getActivity(), AMapLabTestActivity.class);
                        startActivity(intent5);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        break;
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the context captured in onCreateView, pairing this unregister with the registration
        // made there.
        context.unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViewPage();
        updateMenuLanguage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Finishes the host activity and then starts AMapSettingActivity, so a newly created settings
     * screen replaces the current one instead of stacking on it.
     */
    public void reloadActivity() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), AMapSettingActivity.class);
        startActivity(intent);
    }

    public void updateMenuLanguage() {
        // updateLanguage and the reload of countrynames come first, so every string below comes
        // from the refreshed language. The rows are the same objects the adapter holds, so they
        // are updated in place rather than replaced.
        app.updateLanguage();
        settingItemDetailList item;

        countrynames = getResources().getStringArray(R.array.country_names);
        item = settingItems.get(SETTING_DEFAULT_LANGUAGE);
        item.m_strSettingDataName = countrynames[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage] + " >";
        adapter.notifyDataSetChanged();

        // Every row is reset from the parallel arrays, and the live-value rows are then rebuilt
        // exactly as in onCreateView, including the copy of the default language into the route
        // path info.
        for (int i = 0; i < settingTitles.length; i++) {
            item = settingItems.get(i);
            item.m_strSettingName = getResources().getString(settingTitles[i]);
            item.m_bEnable = settingEnabled[i];
            item.m_nType = settingTypes[i];
            item.m_strSettingDataName = settingDataNames[i];

            switch (i) {
                case SETTING_CARINFO:
                    item.m_strSettingDataName = getResources().getString(carInfoNames[ANaviApplication.getAppSettingInfo().getCarInfoIndex()]) + ", " + getResources().getString(oilInfoNames[ANaviApplication.getAppSettingInfo().m_nOilInfo]);
                    break;
                case SETTING_DIST_UNIT:
                    item.m_strSettingDataName = getResources().getString(distUnitNames[ANaviApplication.getAppSettingInfo().m_nDistUnit]) + " >";
                    break;
                case SETTING_SPEED_UNIT:
                    item.m_strSettingDataName = getResources().getString(speedUnitNames[ANaviApplication.getAppSettingInfo().m_nSpeedUnit]) + " >";
                    break;
                case SETTING_DEFAULT_LANGUAGE:
                    item.m_strSettingDataName = countrynames[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage] + " >";
                    ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
                    break;
            }
        }
    }

    /**
     * Refreshes only the vehicle row, using the shared setting info that the popup writes into.
     * For example, after diesel is chosen there, m_nOilInfo is 2 and the row text ends with the
     * diesel string.
     */
    public void updateViewPage() {
        settingItemDetailList item;
        if (settingItems != null) {
            item = settingItems.get(SETTING_CARINFO);
            item.m_strSettingDataName = getResources().getString(carInfoNames[ANaviApplication.getAppSettingInfo().getCarInfoIndex()]) + ", " + getResources().getString(oilInfoNames[ANaviApplication.getAppSettingInfo().m_nOilInfo]);
            adapter.notifyDataSetChanged();
        }
    }

    //설정페이지를 다시 로드한다.
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here, although the filter registered in onCreateView
            // lets only this action through.
            if (intent.getAction().equals("RELOAD_ACTIVITY")) {
                reloadActivity();
            }
        }
    };

}
