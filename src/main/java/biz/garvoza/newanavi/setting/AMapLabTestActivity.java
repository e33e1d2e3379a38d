/*
 * Lists selectable lab test options built from resource arrays. It saves the chosen option and two
 * developer toggles into the app setting info and copies them into static FatosBuildConfig fields.
 * updateMenuLanguage rebuilds the visible items from the enable array on resume and after each
 * unlock, so visible row positions differ from array indices, and the item click handler maps them
 * back. Tapping the title repeatedly within five seconds reveals the advanced row, and holding it
 * for three seconds reveals the two developer rows. Every item click ends by re-initialising the
 * route and passing the service type to the native engine.
 */
package biz.garvoza.newanavi.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.labTestItemList;
import biz.garvoza.newanavi.list.labTestItemListAdapter;

import java.util.ArrayList;

public class AMapLabTestActivity extends AMapBaseActivity {

    public static final String TAG = "AMAP";

    private Context context = null;

    private Button backButton;
    private Button cancelButton;
    private ListView listView;
    private ArrayList<labTestItemList> items;
    private labTestItemListAdapter adapter = null;
    private ANaviApplication app;

    private TextView titleTextView;

    public static String RESULT_CONTRYCODE = "countrycode";

    private LinearLayout titleLayout;

    public int[] labtestEnable;
    public String[] labtestnames;
    public String[] labtestexplain;
    public String[] labtestcodes;

    private long lastClickTime = 0; // 마지막 클릭 시간을 저장
    private int clickCount = 0;      // 클릭 횟수를 저장
    /**
     * Set by the title taps or by a saved lab test of 2 or 3. Once true, it stays true for this
     * activity instance.
     */
    private boolean advancedItemsUnlocked = false;
    /**
     * Set by the long press or by a saved dev server or local route flag. Once true, it is never
     * cleared here.
     */
    private boolean devItemsUnlocked = false;
    /**
     * A one-element array, so the anonymous touch listener and runnable can change it through a
     * final reference.
     */
    final boolean[] touchHeld = {false};
    /**
     * Built during activity construction, so it posts to the UI thread where the runnable can
     * update the adapter.
     */
    final Handler handler = new Handler();
    /**
     * Runs 3 s after ACTION_DOWN unless ACTION_UP removed it first. The touchHeld check is a
     * second guard against a released touch.
     */
    final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // 터치가 아직 유지되고 있다면, 개발 항목을 표시합니다.
            if (touchHeld[0]) {
                devItemsUnlocked = true;
                updateMenuLanguage();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labtest);

        context = this;
        app = (ANaviApplication) getApplicationContext();


        items = new ArrayList<labTestItemList>();

        adapter = new labTestItemListAdapter(context, items);

        listView = (ListView) findViewById(R.id.list_labtest);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Marks the saved option before the list has any items. Items are only added later, by
        // updateMenuLanguage in onResume.
        adapter.setSavedItem(ANaviApplication.getAppSettingInfo().m_nLabTest);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the visible row to the array index by skipping the hidden rows 2 and 3, or
                // only row 3 once advanced is unlocked. For example, row 3 with advanced unlocked
                // becomes 4, the dev server toggle. Row 2 while locked becomes 4.
                int click_position = position;
                if( click_position == 2 ){
                    if( !advancedItemsUnlocked ){//고급기능 진입이 아닐시
                        click_position = click_position +1;
                        click_position = click_position +1;

                    }
                }else{
                    if( click_position > 2){
                        //고급기능 진입이 아닐시
                        if( !advancedItemsUnlocked )
                            click_position = click_position +1;

                        click_position = click_position +1;
                    }

                }

                // 클릭된 아이템의 위치(position)에 따라 다른 동작 수행
                switch (click_position) {
                    // Each option case stores m_nLabTest, sets the search result mode, persists
                    // the settings, then moves the adapter's selected mark.
                    case 0:
                        app.getAppSettingInfo().m_nLabTest = 0;
                        FatosBuildConfig.setBuildSearchResultMode(0);
                        app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
                        adapter.setSavedItem(ANaviApplication.getAppSettingInfo().m_nLabTest);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The Google API flag is raised only when switching to option 1 from
                        // another option. Tapping option 1 again leaves the flag unchanged.
                        if( app.getAppSettingInfo().m_nLabTest != 1 )
                        {
                            app.setM_bSettingGoogleAPI(true);
                        }
                        app.getAppSettingInfo().m_nLabTest = 1;

                        FatosBuildConfig.setBuildSearchResultMode(0);
                        app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
                        adapter.setSavedItem(ANaviApplication.getAppSettingInfo().m_nLabTest);
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:

                        // Only acts if the resource enable array, as adjusted by
                        // updateMenuLanguage, shows row 2. This option alone sets search result
                        // mode 1.
                        if( labtestEnable[2] == 1 )
                        {
                            app.getAppSettingInfo().m_nLabTest = 2;

                            FatosBuildConfig.setBuildSearchResultMode(1);
                            app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
                            adapter.setSavedItem(ANaviApplication.getAppSettingInfo().m_nLabTest);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 3:

                        if( labtestEnable[3] == 1 )
                        {
                            app.getAppSettingInfo().m_nLabTest = 3;

                            FatosBuildConfig.setBuildSearchResultMode(0);
                            app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
                            adapter.setSavedItem(ANaviApplication.getAppSettingInfo().m_nLabTest);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:

                        // Flips the static route server type and the persisted m_bDevServerMode
                        // together, so they agree after a restart.
                        if( FatosBuildConfig.buildRouteServerType == FatosBuildConfig.eCommercialMode.Commercial )
                        {
                            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Develop;
                            app.getAppSettingInfo().m_bDevServerMode = true;
                        }
                        else
                        {
                            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Commercial;
                            app.getAppSettingInfo().m_bDevServerMode = false;
                        }
                        app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
                        // Passes the visible row position, not the array index, along with the new
                        // flag.
                        adapter.setSavedDevInfo(position, ANaviApplication.getAppSettingInfo().m_bDevServerMode);
                        adapter.notifyDataSetChanged();
                        break;

                    case 5:
                        // Toggles between online and offline modes. The persisted
                        // m_bLocalRouteMode is true exactly when the offline mode is set.
                        if( FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE )
                        {
                            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE;
                            app.getAppSettingInfo().m_bLocalRouteMode = true;
                        }
                        else
                        {
                            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;
                            app.getAppSettingInfo().m_bLocalRouteMode = false;
                        }

                        app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
                        adapter.setSavedLocalRoute(position, ANaviApplication.getAppSettingInfo().m_bLocalRouteMode);
                        adapter.notifyDataSetChanged();
                        break;

                    default:
                }
                // Runs after every tap, including unmatched positions, so the route is rebuilt
                // under the current settings.
                app.getRouteApiInstance().initRoute();
                NativeNavi.nativeSetRoutePath(app.getRoutePathInfo().m_nServiceType);
                app.setManualReroute(true);

            }
        });

        titleLayout = (LinearLayout) findViewById(R.id.lab_title_layout);
        titleLayout.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override

            public void onClick(View v) {
                // lastClickTime is set only when a tap falls outside the window, so the 5 s window
                // is measured from the first tap. The first tap ever also resets, because
                // lastClickTime starts at 0.
                long currentTime = System.currentTimeMillis();
                long elapsedTime = currentTime - lastClickTime;
                if (0 <= elapsedTime && 5000 >= elapsedTime ) { // 5초 이내의 연속 클릭인지 확인
                    clickCount++;
                    // The first tap resets the count to 0, so the sixth tap within 5 s reaches 5
                    // and unlocks. Taps that bring the count to 6 through 9 refresh the list
                    // again.
                    if( clickCount > 4 && clickCount <= 9 )
                    {

                        advancedItemsUnlocked = true;
                        updateMenuLanguage();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    lastClickTime = currentTime;
                    clickCount = 0; // 클릭 횟수 초기화
                }
            }
        });


        titleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any other action, such as ACTION_MOVE, is ignored. Returning false lets the
                // click listener above still count the tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 터치 시작, the user started touching the screen
                        touchHeld[0] = true;
                        // 롱클릭 감지를 위해 지연된 Runnable 실행
                        handler.postDelayed(longPressRunnable, 3000); // 3초 후 롱클릭 감지
                        break;
                    case MotionEvent.ACTION_UP:
                        // 터치 종료, the touch has ended
                        touchHeld[0] = false;
                        // 예약된 롱클릭 감지 취소
                        handler.removeCallbacks(longPressRunnable);
                        break;
                }
                return false; // Return false to allow other handlers to process the event as well
            }
        });


        titleTextView = (TextView) findViewById(R.id.poi_search_text_view);

        backButton = (Button) findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("RESULT_FINISH");
                sendBroadcast(intent);
                finish();
            }
        });

        // Syncs the static server type from the saved flag, so the first dev server toggle flips
        // from the persisted state.
        if( ANaviApplication.getAppSettingInfo().m_bDevServerMode )
        {
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Develop;
        }
        else
        {
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Commercial;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMenuLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Closes this screen and opens a fresh instance, which rebuilds the list through onCreate and
     * onResume.
     */
    public void reloadActivity()
    {
        finish();
        Intent intent = new Intent(context, AMapLabTestActivity.class);
        startActivity(intent);
    }

    /**
     * Reloads all four arrays from resources on each call, so the enable overrides below are
     * re-applied on top of the resource defaults. It then rebuilds items. Callers other than
     * onResume call notifyDataSetChanged themselves.
     */
    public void updateMenuLanguage()
    {
        app.updateLanguage();
        titleTextView.setText(context.getResources().getString(R.string.string_labtest));

        labtestnames = getResources().getStringArray(R.array.labtest_name);
        labtestexplain = getResources().getStringArray(R.array.labtest_explain);
        labtestcodes = getResources().getStringArray(R.array.labtest_codes);
        labtestEnable = getResources().getIntArray(R.array.labtest_enable);

        // A saved option of 2 or 3 also unlocks advanced, so the chosen row stays visible. Row 3
        // is hidden and row 2 is shown whenever advanced is on.
        if(
                ANaviApplication.getAppSettingInfo().m_nLabTest == 2 ||
                        ANaviApplication.getAppSettingInfo().m_nLabTest == 3 ||
                        advancedItemsUnlocked ){
            advancedItemsUnlocked = true;
            labtestEnable[3] =  0;
            labtestEnable[2] = 1;
        }

        // A saved dev server or local route flag keeps the developer rows visible without a long
        // press.
        if( ANaviApplication.getAppSettingInfo().m_bDevServerMode ||
                ANaviApplication.getAppSettingInfo().m_bLocalRouteMode ||
                devItemsUnlocked )
        {

            devItemsUnlocked = true;
            labtestEnable[4] = 1;
            labtestEnable[5] = 1;

            // itemcount is the number of enabled entries, counted after rows 4 and 5 are switched
            // on. It and itemcount+1 are passed with the two flags.
            int itemcount = 0;
            for( int i = 0; i < labtestEnable.length; i++){
                if( labtestEnable[i] == 1 ) itemcount++;

            }


            adapter.setSavedDevInfo(itemcount, ANaviApplication.getAppSettingInfo().m_bDevServerMode);
            adapter.setSavedLocalRoute(itemcount+1, ANaviApplication.getAppSettingInfo().m_bLocalRouteMode);
        }

        app.getRouteApiInstance().initRoute();

        // Reuses the list object the adapter already holds instead of replacing it.
        if (items.size() > 0) {
            items.clear();
        }

        // Loops over the length of labtestcodes, so the name, explain and enable arrays must be at
        // least as long.
        for ( int i = 0; i < labtestcodes.length; i++) {
            if( labtestEnable[i] == 1 )
            {
                labTestItemList item = new labTestItemList(
                        labtestnames[i],
                        labtestexplain[i],
                        labtestcodes[i]
                );
                items.add(item);
            }
        }



    }


}
