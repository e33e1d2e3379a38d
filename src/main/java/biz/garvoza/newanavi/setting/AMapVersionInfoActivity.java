/*
 * Builds the version information screen as a list of name and value rows in versionItems, then
 * hands that list to a versionItemListAdapter on the ListView. The first two rows always hold the
 * app version and build number from FatosBuildConfig. If NaviInterface.GetVersion returns a
 * result, three data date rows follow, then one row per entry of its map, search, network and
 * other data lists, in that order. Back closes only this screen, while cancel also broadcasts
 * RESULT_FINISH.
 */
package biz.garvoza.newanavi.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NaviDto.DtoGetVersionRes;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.versionItemDetailList;
import biz.garvoza.newanavi.list.versionItemListAdapter;

import java.util.ArrayList;

/**
 * Version information, opened by the version row of the common settings page: the app version
 * and build, then the engine's data versions from NaviInterface.GetVersion.
 */
public class AMapVersionInfoActivity extends AMapBaseActivity {

    public static final String TAG = "AMAP";

    /**
     * Rows are only appended here, and all of them are added in onCreate before the adapter is
     * created.
     */
    private final ArrayList<versionItemDetailList> versionItems = new ArrayList<versionItemDetailList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);

        TextView titleView = (TextView) findViewById(R.id.version_title);
        titleView.setText(getResources().getString(R.string.string_versioninfo));

        addItem(getResources().getString(R.string.version_app), FatosBuildConfig.FatosAppVersion);
        // The build number is an int in the config, so it is turned into text like every other row
        // value.
        addItem(getResources().getString(R.string.version_build), Integer.toString(FatosBuildConfig.FatosAppBuildNo));

        // No reply from the engine leaves only the app rows.
        DtoGetVersionRes version = NaviInterface.GetVersion();
        if (version != null) {
            addItem(getResources().getString(R.string.version_map_data), Integer.toString(version.nMapDate));
            addItem(getResources().getString(R.string.version_search_data), Integer.toString(version.nSearchDate));
            addItem(getResources().getString(R.string.version_network_data), Integer.toString(version.nNetworkDate));
            // addItems skips a null list, so any of these four lists may be missing without losing
            // the others.
            addItems(version.listMap);
            addItems(version.listSearch);
            addItems(version.listNetwork);
            addItems(version.listEtc);
        }

        ListView listView = (ListView) findViewById(R.id.list_versioninfo);
        // The adapter gets the list only after every row has been added, so the list is complete
        // from the first draw.
        listView.setAdapter(new versionItemListAdapter(this, versionItems));

        Button backButton = (Button) findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Cancel also closes the other screens listening for RESULT_FINISH.
        Button cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBroadcast(new Intent("RESULT_FINISH"));
                finish();
            }
        });
    }

    /** One row per data file: its name, then its version and date. */
    private void addItems(DtoGetVersionRes.DBVersion[] list) {
        if (list == null)
            return;
        for (DtoGetVersionRes.DBVersion db : list)
            addItem(db.strName, db.fVersion + " (" + db.nCurDate + ")");
    }

    private void addItem(String name, String data) {
        versionItemDetailList item = new versionItemDetailList();
        item.m_strSettingName = name;
        item.m_strSettingDataName = data;
        // Every row gets type 0 and is enabled, so all rows are created alike and differ only in
        // their text.
        item.m_nType = 0;
        item.m_bEnable = true;
        versionItems.add(item);
    }
}
