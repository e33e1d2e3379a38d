/*
 * Shows a portrait popup where the user picks one of six vehicle types and one of five fuel types.
 * Each choice is highlighted and written at once into the shared application setting info, then
 * saved. onCreate binds the buttons into two arrays whose positions match the name arrays and
 * gives each button a touch listener. It then calls selectCarInfo and selectOilInfo with the
 * stored values, so the current choice is highlighted when the popup opens. onResume calls
 * updateMenuLanguage to set every label and button text after the application refreshes its
 * language. Picking a fuel type also reapplies the main map options, and a landscape configuration
 * closes the popup.
 */
package biz.garvoza.newanavi.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.openapi.common.PathPointInfo;

public class AMapCarInfoPopupActivity extends AMapBaseActivity {
    public static final String TAG = "AMAP";
    /**
     * Indexes here must match the carinfo0..5 and oilinfo0..4 buttons, the setText order in
     * updateMenuLanguage, and carInfoNames/oilInfoNames in AMapCommonSettingFragment, because the
     * stored m_nOilInfo and the row of m_nCarInfo (getCarInfoIndex) are used as indexes into all
     * of them.
     */
    static final int[] vehicleTypeNames = {R.string.string_compact, R.string.string_standard, R.string.string_midvan, R.string.string_lvan, R.string.string_truck, R.string.string_spurpose};
    /**
     * Like vehicleTypeNames with its six entries, this array's length sizes its button array in
     * onCreate and bounds the selection loop. It must therefore equal the number of oilinfo
     * buttons bound there, which is five.
     */
    static final int[] fuelTypeNames = {R.string.string_gasoline, R.string.string_premium, R.string.string_diesel, R.string.string_lpg, R.string.string_electricity};
    /**
     * Application object used for three things: refreshing the language, saving the setting info
     * and reapplying the main map options.
     */
    private ANaviApplication app;
    private Button cancelButton;
    private TextView searchTextView;
    private TextView vehicleTypeTextView;
    private Button[] vehicleTypeButtons;

    private TextView fuelTypeTextView;
    private Button[] fuelTypeButtons;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A landscape configuration finishes the popup, while portrait and undefined leave it
        // open. The settings list opens this popup only while it is in portrait.
        super.onConfigurationChanged(newConfig);
        int ori = newConfig.orientation; //获取屏幕方向
        switch (ori) {
            case Configuration.ORIENTATION_LANDSCAPE:
                finish();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }

    }

    /**
     * Set to this activity in onCreate, then used for every resource lookup and as the context
     * handed to saveSettingInfo.
     */
    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carinfopopup);

        context = this;
        app = (ANaviApplication) getApplicationContext();

        searchTextView = findViewById(R.id.poi_search_text_view);
        vehicleTypeTextView = findViewById(R.id.txt_vehicletype);
        fuelTypeTextView = findViewById(R.id.txt_gastype);

        cancelButton = findViewById(R.id.setting_search_btn_cancel);
        int serviceType = PathPointInfo.m_nServiceType;
        // updateMenuLanguage tests the same six service type values, so both lists must change
        // together. A value in this set labels the section with the truck-type string, and any
        // other value uses the vehicle-type string.
        if (serviceType == 23 || serviceType == 47 || serviceType == 20 ||
                serviceType == 29 || serviceType == 49 || serviceType == 50) {
            vehicleTypeTextView.setText(context.getResources().getString(R.string.string_trucktype));
        } else {
            vehicleTypeTextView.setText(context.getResources().getString(R.string.string_vehicletype));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both arrays take their size from the name arrays, but only indexes 0..5 and 0..4 are
        // filled below. A longer name array would leave null entries, which the loops in
        // selectCarInfo and selectOilInfo would dereference.
        vehicleTypeButtons = new Button[vehicleTypeNames.length];
        fuelTypeButtons = new Button[fuelTypeNames.length];

        vehicleTypeButtons[0] = findViewById(R.id.carinfo0);
        // Selection happens only on ACTION_UP, wherever the finger is lifted, and ACTION_DOWN does
        // nothing. Returning true consumes every event, so the button's own click handling never
        // runs. The five vehicle listeners below follow the same pattern, each with its own index.
        vehicleTypeButtons[0].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectCarInfo(0);
                }
                return true;
            }
        });

        vehicleTypeButtons[1] = findViewById(R.id.carinfo1);
        vehicleTypeButtons[1].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectCarInfo(1);
                }
                return true;
            }
        });

        vehicleTypeButtons[2] = findViewById(R.id.carinfo2);
        vehicleTypeButtons[2].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectCarInfo(2);
                }
                return true;
            }
        });

        vehicleTypeButtons[3] = findViewById(R.id.carinfo3);
        vehicleTypeButtons[3].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectCarInfo(3);
                }
                return true;
            }
        });

        vehicleTypeButtons[4] = findViewById(R.id.carinfo4);
        vehicleTypeButtons[4].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectCarInfo(4);
                }
                return true;
            }
        });

        vehicleTypeButtons[5] = findViewById(R.id.carinfo5);
        vehicleTypeButtons[5].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectCarInfo(5);
                }
                return true;
            }
        });

        // The fuel buttons repeat the vehicle pattern but call selectOilInfo, so each tap also
        // reapplies the main map options.
        fuelTypeButtons[0] = findViewById(R.id.oilinfo0);
        fuelTypeButtons[0].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectOilInfo(0);
                }
                return true;
            }
        });

        fuelTypeButtons[1] = findViewById(R.id.oilinfo1);
        fuelTypeButtons[1].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectOilInfo(1);
                }
                return true;
            }
        });

        fuelTypeButtons[2] = findViewById(R.id.oilinfo2);
        fuelTypeButtons[2].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectOilInfo(2);
                }
                return true;
            }
        });

        fuelTypeButtons[3] = findViewById(R.id.oilinfo3);
        fuelTypeButtons[3].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectOilInfo(3);
                }
                return true;
            }
        });

        fuelTypeButtons[4] = findViewById(R.id.oilinfo4);
        fuelTypeButtons[4].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectOilInfo(4);
                }
                return true;
            }
        });

        // These calls run only after both arrays are filled and every listener is attached. Each
        // call highlights the stored choice and saves the setting info again, and the fuel call
        // also reapplies the map options, so simply opening the popup does all of this once. A
        // stored index outside 0..5 or 0..4 highlights no button.
        selectCarInfo(ANaviApplication.getAppSettingInfo().getCarInfoIndex());
        selectOilInfo(ANaviApplication.getAppSettingInfo().m_nOilInfo);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the texts on every resume, not only in onCreate, means that coming back to the
        // popup after a language change shows the new language.
        updateMenuLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void updateMenuLanguage() {
        // updateLanguage runs first so that every getString call below resolves against the
        // refreshed language. The setText calls then run in the same index order as the name
        // arrays.
        app.updateLanguage();

        searchTextView.setText(context.getResources().getString(R.string.string_vehicleinfo));
        int serviceType = PathPointInfo.m_nServiceType;
        if (serviceType == 23 || serviceType == 47 || serviceType == 20 ||
                serviceType == 29 || serviceType == 49 || serviceType == 50) {
            vehicleTypeTextView.setText(context.getResources().getString(R.string.string_trucktype));
        } else {
            vehicleTypeTextView.setText(context.getResources().getString(R.string.string_vehicletype));
        }
        fuelTypeTextView.setText(context.getResources().getString(R.string.string_gastype));

        vehicleTypeButtons[0].setText( context.getResources().getString(R.string.string_compact));
        vehicleTypeButtons[1].setText( context.getResources().getString(R.string.string_standard));
        vehicleTypeButtons[2].setText( context.getResources().getString(R.string.string_midvan));
        vehicleTypeButtons[3].setText( context.getResources().getString(R.string.string_lvan));
        vehicleTypeButtons[4].setText( context.getResources().getString(R.string.string_truck));
        vehicleTypeButtons[5].setText( context.getResources().getString(R.string.string_spurpose));

        fuelTypeButtons[0].setText( context.getResources().getString(R.string.string_gasoline));
        fuelTypeButtons[1].setText( context.getResources().getString(R.string.string_premium));
        fuelTypeButtons[2].setText( context.getResources().getString(R.string.string_diesel));
        fuelTypeButtons[3].setText( context.getResources().getString(R.string.string_lpg));
        fuelTypeButtons[4].setText( context.getResources().getString(R.string.string_electricity));
    }
    /**
     * Walks every vehicle button, giving the enabled background to the one at type and the normal
     * background to the rest. The stored value is CAR_SMALL_CAR plus the index rather than the
     * bare index, and readers get the row back through getCarInfoIndex; for example, type 3 stores
     * CAR_SMALL_CAR + 3. A type outside 0..5 matches no button, so every button shows as
     * unselected and nothing is saved.
     */
    private void selectCarInfo(int type) {
        for (int i=0; i<vehicleTypeNames.length; i++) {
            if (type == i) {
                vehicleTypeButtons[i].setBackgroundResource(R.drawable.evsearch_enable_btn);
                ANaviApplication.getAppSettingInfo().m_nCarInfo = saveSettingInfoList.CAR_SMALL_CAR + type;
                // The save runs once per call, only for the matching index. The settings fragment
                // reads this same shared object in onResume to refresh its vehicle row.
                app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
            } else {
                vehicleTypeButtons[i].setBackgroundResource(R.drawable.evsearch_normal_btn);
            }
        }
    }

    /**
     * Highlights the fuel button at type the same way, but stores the bare index in m_nOilInfo,
     * with no offset. A type outside 0..4 saves nothing, yet the map options below are still
     * reapplied.
     */
    private void selectOilInfo(int type) {
        for (int i=0; i<fuelTypeNames.length; i++) {
            if (type == i) {
                fuelTypeButtons[i].setBackgroundResource(R.drawable.evsearch_enable_btn);
                ANaviApplication.getAppSettingInfo().m_nOilInfo = type;
                app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
            } else {
                fuelTypeButtons[i].setBackgroundResource(R.drawable.evsearch_normal_btn);
            }
        }

        // With an active native route, the first, second and fourth flags passed are true; without
        // one, only the fourth is. This runs after every fuel selection, including the initial
        // call from onCreate.
        if(NativeNavi.nativeIsRoute()) {
            app.setMainMapOption(true, true, false, true);
        } else {
            app.setMainMapOption(false, false, false, true);
        }
    }
}
