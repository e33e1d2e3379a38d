/*
 * Shows the POI position screen and wires its three buttons. The title back button closes it with
 * no result, while the home-cancel button and the hardware back key close it with RESULT_OK. The
 * setting button opens AMapSettingActivity for a result with request code 2. It also offers a
 * setter so other code can register a map animation listener.
 */
package biz.garvoza.newanavi.quicksearch_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import biz.garvoza.R;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.setting.AMapSettingActivity;

public class AMapPoiPositionActivity extends AMapBaseActivity
{
    public static final String TAG = "AMAP";

    /**
     * Static reference to the current instance, used for the setting button's intent and cleared
     * in onDestroy.
     */
    private static Context activityContext;

    public interface OnFatosMapListener       { public void onMapAnimation(MapAnimation anim); }

    /**
     * Set through setOnFatosMapListener; null until then.
     */
    public OnFatosMapListener       onFatosMapListener = null;

    private Button recentBackButton;
    private Button recentHomeCancelButton;
    private Button settingButton;

    public void setOnFatosMapListener(OnFatosMapListener listener) {
        onFatosMapListener = listener;
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();

        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poiposition);

        activityContext 	= this;
        ANaviApplication naviApp = (ANaviApplication) getApplicationContext();

        AMapBaseActivity.setDismissKeyguard(activityContext);


        recentBackButton = (Button) findViewById(R.id.recent_search_back_btn);
        recentBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recentHomeCancelButton= (Button) findViewById(R.id.recent_home_cancel);
        recentHomeCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(activityContext, AMapSettingActivity.class);
                startActivityForResult(newIntent, 2);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static reference only if it still points to this instance, so a newer
        // instance that has already replaced it keeps its reference.
        if (activityContext == this) {
            activityContext = null;
        }
        super.onDestroy();
    }

}
