/*
 * Runs a settings screen with two tabbed pages, general and navigation, shown in a ViewPager. In
 * landscape it also shows a side panel of vehicle-type, fuel-type and route-colour buttons. Each
 * of those buttons writes its choice into the shared setting object from ANaviApplication, saves
 * it, and asks the matching page fragment to redraw. The cancel button broadcasts RESULT_FINISH;
 * the receiver only sets a flag, and the next onResume finishes the activity. onCreate must run
 * first, because updateMenuLanguage, called from onResume, reads fields that onCreate assigns.
 */
package biz.garvoza.newanavi.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import biz.garvoza.R;
import biz.garvoza.exlib.smarttablayout.SmartTabLayout;
import biz.garvoza.exlib.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;

/**
 * The landscape-only views and button arrays are assigned only in the landscape branch of
 * onCreate. In portrait they stay null, so any code that touches them must first check isPortrait,
 * as updateMenuLanguage does.
 */
public class AMapSettingActivity extends AMapBaseActivity {
    public static final String TAG = "AMAP";
    /**
     * String ids for the vehicle buttons. Their order matches carinfo0 to carinfo5, and the length
     * of 6 sizes carInfoButtons and bounds the loop in selectCarInfo.
     */
    static final int vehicleTypeIds[] = {R.string.string_compact,R.string.string_standard,R.string.string_midvan,R.string.string_lvan,R.string.string_truck,R.string.string_spurpose};
    /**
     * String ids for the fuel buttons, in the order of oilinfo0 to oilinfo4. The length of 5 sizes
     * oilInfoButtons and bounds the loop in selectOilInfo.
     */
    static final int fuelTypeIds[] = {R.string.string_gasoline,R.string.string_premium,R.string.string_diesel,R.string.string_lpg,R.string.string_electricity};
    /**
     * Route colours indexed 0 to 8 by the nine colour buttons, all fully opaque (alpha 255). The
     * array is static but not final, so every instance shares the same entries.
     */
    static int routeColors[] = {Color.argb(255, 0xff,0x00,0x00),Color.argb(255,0x00,0xff,0x00),Color.argb(255,0x00,0x00,0xff),
            Color.argb(255, 0xff,0x00,0xff),Color.argb(255,0xff,0xff,0x00),Color.argb(255,0x75,0x9d,0xf9),
            Color.argb(255, 0x7f,0x7f,0x7f),Color.argb(255,0x7f,0x3f,0x00),Color.argb(255,0x00,0x3f,0x7f)}; //빨강, 녹색, 파랑, 자홍색, 황색, 연파랑, 회색, 갈색, 청록색

    private Context context = null;
    private ANaviApplication app;

    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private TextView titleView;
    private TextView vehicleTypeText;
    private TextView gasTypeText;
    private TextView routeLineTitleText;
    private LinearLayout carInfoLayout;
    private LinearLayout routeLineLayout;

    private Button[] carInfoButtons;
    private Button[] oilInfoButtons;
    private Button backButton;
    private Button cancelButton;

    private Button colorButton0;
    private Button colorButton1;
    private Button colorButton2;
    private Button colorButton3;
    private Button colorButton4;
    private Button colorButton5;
    private Button colorButton6;
    private Button colorButton7;
    private Button colorButton8;

    /**
     * Stays false until onCreate reads the orientation, so the landscape branch is taken by
     * default if the configuration is neither portrait nor landscape.
     */
    private boolean isPortrait = false;
    /**
     * Two-entry buffers reused by selectRouteColor on every pick: index 0 gets the chosen colour
     * and index 1 gets opaque black, for both the fill and the border arrays.
     */
    private int routeLineColors[] = new int[2];
    private int routeLineBorderColors[] = new int[2];

    /**
     * Static, so it is shared by every instance of this activity. It rises in onStart and falls in
     * onStop.
     */
    private static int activeCount = 0;
    /**
     * True while at least one instance is between onStart and onStop. For example, two started
     * instances give a count of 2, and the count only returns to 0 after both have stopped.
     */
    public static boolean isActive() { return activeCount>0; }
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Only updates isPortrait. The landscape views are not looked up here, so their fields keep
     * whatever onCreate assigned.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch(newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d(TAG,"가로");
                isPortrait = false;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(TAG,"세로");
                isPortrait = true;
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_settings);
        this.context = this;
        // Refreshes the language before any string resource is read, so the tab titles created
        // next use the chosen language.
        app = (ANaviApplication)getApplicationContext();
        app.updateLanguage();

        // Page order fixes the indices used later: page 0 is AMapCommonSettingFragment and page 1
        // is AMapNaviSettingFragment. The getPage casts in the button handlers depend on this
        // order.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(getResources().getString(R.string.string_general), AMapCommonSettingFragment.class)
                .add(getResources().getString(R.string.string_navigation), AMapNaviSettingFragment.class)
                .create());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // Binding the tab strip to the pager makes it follow page changes and show the adapter's
        // page titles.
        tabLayout.setViewPager(viewPager);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RELOAD_ACTIVITY");
        intentFilter.addAction("RESULT_FINISH");
        // Registered for both actions, but the receiver acts only on RESULT_FINISH. This
        // registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver, intentFilter);

        backButton = findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        cancelButton = findViewById(R.id.setting_search_btn_cancel);
        // Cancel first broadcasts RESULT_FINISH, so every registered instance of this activity
        // sets its finishRequested flag, and then finishes this one at once.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction("RESULT_FINISH");
                sendBroadcast(intent);
                finish();
            }
        });

        // Reads the orientation at creation time. This decides, once, whether the landscape panel
        // below is wired up.
        switch(getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;

        }

        // The title view is looked up in both orientations because updateMenuLanguage always sets
        // its text.
        titleView = (TextView) findViewById(R.id.poi_search_text_view);

        if(!isPortrait) {
            carInfoLayout = (LinearLayout) findViewById(R.id.carinfo_layout);
            routeLineLayout = (LinearLayout) findViewById(R.id.routeline_layout);

            // In landscape, the side panel follows the selected tab.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Page 0 shows the car panel and any other page shows the route-line panel.
                    // INVISIBLE keeps the hidden panel's space in the layout.
                    if (i == 0) {
                        carInfoLayout.setVisibility(View.VISIBLE);
                        routeLineLayout.setVisibility(View.INVISIBLE);
                    } else {
                        carInfoLayout.setVisibility(View.INVISIBLE);
                        routeLineLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The listener does not fire for the page already showing, so the panels are synced
            // once here by hand.
            if (viewPager.getCurrentItem() == 0) {
                carInfoLayout.setVisibility(View.VISIBLE);
                routeLineLayout.setVisibility(View.INVISIBLE);
            } else {
                carInfoLayout.setVisibility(View.INVISIBLE);
                routeLineLayout.setVisibility(View.VISIBLE);
            }

            vehicleTypeText = (TextView) findViewById(R.id.txt_vehicletype);
            routeLineTitleText = (TextView) findViewById(R.id.txt_routelinetitle);
            gasTypeText = (TextView) findViewById(R.id.txt_gastype);

            // The arrays are sized from the id tables, giving 6 car slots and 5 fuel slots. The
            // six carinfo and five oilinfo lookups below fill every slot.
            carInfoButtons = new Button[vehicleTypeIds.length];
            oilInfoButtons = new Button[fuelTypeIds.length];

            carInfoButtons[0] = findViewById(R.id.carinfo0);
            // Each vehicle button uses the same handler and differs only in the index it passes to
            // selectCarInfo.
            carInfoButtons[0].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Returning true consumes every touch event, so the button gets no click
                    // handling of its own. The selection is applied on ACTION_UP even if the
                    // finger has moved off the button.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectCarInfo(0);
                        // The car and fuel choices appear on the general page, index 0, so that
                        // fragment is cast and told to refresh. Then the adapter and pager are
                        // invalidated so the change is redrawn.
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            carInfoButtons[1] = findViewById(R.id.carinfo1);
            carInfoButtons[1].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectCarInfo(1);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            carInfoButtons[2] = findViewById(R.id.carinfo2);
            carInfoButtons[2].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectCarInfo(2);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            carInfoButtons[3] = findViewById(R.id.carinfo3);
            carInfoButtons[3].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectCarInfo(3);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            carInfoButtons[4] = findViewById(R.id.carinfo4);
            carInfoButtons[4].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectCarInfo(4);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            carInfoButtons[5] = findViewById(R.id.carinfo5);
            carInfoButtons[5].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectCarInfo(5);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            oilInfoButtons[0] = findViewById(R.id.oilinfo0);
            // Each fuel button uses the same touch handling as the vehicle buttons, with its own
            // index passed to selectOilInfo, and also refreshes page 0.
            oilInfoButtons[0].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectOilInfo(0);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            oilInfoButtons[1] = findViewById(R.id.oilinfo1);
            oilInfoButtons[1].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectOilInfo(1);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            oilInfoButtons[2] = findViewById(R.id.oilinfo2);
            oilInfoButtons[2].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectOilInfo(2);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            oilInfoButtons[3] = findViewById(R.id.oilinfo3);
            oilInfoButtons[3].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectOilInfo(3);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            oilInfoButtons[4] = findViewById(R.id.oilinfo4);
            oilInfoButtons[4].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectOilInfo(4);
                        AMapCommonSettingFragment pageFragment = (AMapCommonSettingFragment)pagerAdapter.getPage(0);
                        pageFragment.updateViewPage();
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }

                    return true;
                }
            });

            colorButton0 = findViewById(R.id.color_button_0);
            // Colour buttons use plain click listeners. Each passes its index into routeColors, 0
            // to 8, and then refreshes the navigation page, index 1.
            colorButton0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(0);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton1 = findViewById(R.id.color_button_1);
            colorButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(1);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton2 = findViewById(R.id.color_button_2);
            colorButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(2);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton3 = findViewById(R.id.color_button_3);
            colorButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(3);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton4 = findViewById(R.id.color_button_4);
            colorButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(4);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton5 = findViewById(R.id.color_button_5);
            colorButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(5);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton6 = findViewById(R.id.color_button_6);
            colorButton6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(6);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton7 = findViewById(R.id.color_button_7);
            colorButton7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(7);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            colorButton8 = findViewById(R.id.color_button_8);
            colorButton8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRouteColor(8);
                    AMapNaviSettingFragment pageFragment = (AMapNaviSettingFragment)pagerAdapter.getPage(1);
                    pageFragment.updateViewPage();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.invalidate();
                }
            });

            // Restores the saved choices so the highlighted buttons match the stored settings.
            // Each select call also saves the settings again.
            selectCarInfo(ANaviApplication.getAppSettingInfo().getCarInfoIndex());
            selectOilInfo(ANaviApplication.getAppSettingInfo().m_nOilInfo);
        }
    }
    /**
     * Unregisters the receiver registered in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
    protected void onPause() {
        super.onPause();
    }
    /**
     * Runs each time the activity comes back to the foreground, including right after onCreate.
     */
    protected void onResume() {
        super.onResume();
        // A RESULT_FINISH received while this activity was in the background is acted on here. The
        // flag is cleared first so it fires only once. finish() does not return early, so
        // updateMenuLanguage below still runs.
        if ( finishRequested ) {
            finishRequested = false;
            finish();
        }
        // Re-applies texts on every resume, so a language changed elsewhere shows up when the user
        // returns.
        updateMenuLanguage();
    }
    /**
     * Paired with the decrement in onStop. It goes through this, but the field is static, so all
     * instances share the count.
     */
    public void onStart() {
        super.onStart();
        this.activeCount++;
    }
    public void onStop() {
        super.onStop();
        this.activeCount--;
    }

    /**
     * Set by finishReceiver and cleared in onResume. It defers finishing until the activity
     * resumes.
     */
    private boolean finishRequested = false;
    BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any other action, such as RELOAD_ACTIVITY, is received and changes nothing.
            if ( intent.getAction().equals("RESULT_FINISH") )
            {
                finishRequested = true;
            }
        }
    };

    /**
     * Calls onResume directly, which repeats the finish-flag check and the text refresh without a
     * real lifecycle change.
     */
    public void reloadFragment() {
        onResume();
    }

    /**
     * Rewrites every visible label from the current resources. Call it only after onCreate has
     * assigned app, context, titleView, pagerAdapter and viewPager.
     */
    public void updateMenuLanguage() {
        app.updateLanguage();
        titleView.setText( context.getResources().getString(R.string.string_settings) );

        // startUpdate and finishUpdate bracket the title changes for the pager adapter.
        // notifyDataSetChanged then tells its observers the pages have changed.
        pagerAdapter.startUpdate(viewPager);
        pagerAdapter.setPageTitle(0, getResources().getString(R.string.string_general));
        pagerAdapter.setPageTitle(1, getResources().getString(R.string.string_navigation));
        pagerAdapter.finishUpdate(viewPager);
        pagerAdapter.notifyDataSetChanged();

        viewPager.invalidate();

        // The panel labels and buttons exist only when onCreate ran in landscape, so they are
        // skipped in portrait.
        if(!isPortrait) {
            vehicleTypeText.setText(context.getResources().getString(R.string.string_vehicletype));
            routeLineTitleText.setText(context.getResources().getString(R.string.color_picker_default_title));
            gasTypeText.setText(context.getResources().getString(R.string.string_gastype));

            // Button texts are set by fixed index and follow the same order as vehicleTypeIds and
            // fuelTypeIds.
            carInfoButtons[0].setText( context.getResources().getString(R.string.string_compact));
            carInfoButtons[1].setText( context.getResources().getString(R.string.string_standard));
            carInfoButtons[2].setText( context.getResources().getString(R.string.string_midvan));
            carInfoButtons[3].setText( context.getResources().getString(R.string.string_lvan));
            carInfoButtons[4].setText( context.getResources().getString(R.string.string_truck));
            carInfoButtons[5].setText( context.getResources().getString(R.string.string_spurpose));

            oilInfoButtons[0].setText( context.getResources().getString(R.string.string_gasoline));
            oilInfoButtons[1].setText( context.getResources().getString(R.string.string_premium));
            oilInfoButtons[2].setText( context.getResources().getString(R.string.string_diesel));
            oilInfoButtons[3].setText( context.getResources().getString(R.string.string_lpg));
            oilInfoButtons[4].setText( context.getResources().getString(R.string.string_electricity));
        }
    }

    /**
     * Highlights the button at oilInfo and resets the others. An index outside 0 to 4, for example
     * a stored value of 7, leaves every button normal and saves nothing.
     */
    private void selectOilInfo(int oilInfo) {
        for (int i = 0; i < fuelTypeIds.length; i++) {
            if (oilInfo == i) {
                oilInfoButtons[i].setBackgroundResource(R.drawable.evsearch_enable_btn);
                // Stores the raw index, so 2 stores 2, which is the third fuel entry.
                ANaviApplication.getAppSettingInfo().m_nOilInfo = oilInfo;
                app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
            }
            else
                oilInfoButtons[i].setBackgroundResource(R.drawable.evsearch_normal_btn);
        }
    }

    /**
     * Saves the chosen colour as an ARGB int in the settings and pushes it to the native map. For
     * example, index 5 stores argb(255, 0x75, 0x9d, 0xf9). An index outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException before anything is saved.
     */
    private void selectRouteColor(int selectColor) {
        ANaviApplication.getAppSettingInfo().m_nRouteColor = routeColors[selectColor];
        app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());

        // Both arrays hold the chosen colour in slot 0 and opaque black in slot 1 before they are
        // passed to the native call.
        routeLineColors[0] = routeColors[selectColor];
        routeLineColors[1] = Color.argb(255, 0, 0, 0);
        routeLineBorderColors[0] = routeColors[selectColor];
        routeLineBorderColors[1] = Color.argb(255, 0, 0, 0);
        // Passes ANaviApplication.m_MapHandle, a literal 0, and the two colour buffers to
        // nativeMapSetRoutelineColor.
        NativeNavi.nativeMapSetRoutelineColor(ANaviApplication.m_MapHandle, 0, routeLineColors, routeLineBorderColors);
    }

    /**
     * Works like selectOilInfo over the six vehicle buttons. An index outside 0 to 5 highlights
     * nothing and saves nothing.
     */
    private void selectCarInfo(int carInfo) {
        for (int i = 0; i < vehicleTypeIds.length; i++) {
            if (carInfo == i) {
                carInfoButtons[i].setBackgroundResource(R.drawable.evsearch_enable_btn);
                // Stores saveSettingInfoList.CAR_SMALL_CAR plus the index, not the index itself.
                // For example, index 2 stores CAR_SMALL_CAR + 2.
                ANaviApplication.getAppSettingInfo().m_nCarInfo = saveSettingInfoList.CAR_SMALL_CAR + carInfo;
                app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
            }
            else
                carInfoButtons[i].setBackgroundResource(R.drawable.evsearch_normal_btn);
        }
    }
}
