package biz.garvoza.newanavi.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;

public class AMapCopyrightActivity extends AMapBaseActivity {

    public static final String TAG = "AMAP";

    private Context context = null;

    private Button backButton;
    private Button cancelButton;
    private WebView webView;
    private ANaviApplication app;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);

        context = this;
        app = (ANaviApplication) getApplicationContext();

        webView = (WebView) findViewById(R.id.webview);
        if( ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0 )
        {
            webView.loadUrl("file:///android_asset/" + "setting/copyright_auto_kor.htm");
        }
        else
        {
            // 서비스 타입에 따라 저작권 문서 선택
            if(ANaviApplication.getRoutePathInfo().m_nServiceType == 49){
                webView.loadUrl("file:///android_asset/" + "truck/copyright_truck_cdg_eng.htm");
            }else{
                if( ANaviApplication.getRoutePathInfo().m_nServiceType == 48 ||
                        ANaviApplication.getRoutePathInfo().m_nServiceType == 27)
                    webView.loadUrl("file:///android_asset/" + "setting/copyright_auto_cdg_eng.htm");
                else
                    webView.loadUrl("file:///android_asset/" + "setting/copyright_auto_eng.htm");

            }
        }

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
                // Unlike back, cancel sends an RESULT_FINISH broadcast before closing, so any
                // receiver registered for that action can close too.
                Intent intent = new Intent();
                intent.setAction("RESULT_FINISH");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
