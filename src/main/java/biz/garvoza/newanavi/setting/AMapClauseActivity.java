package biz.garvoza.newanavi.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;

/**
 * Terms of use, opened by the terms row of the common settings page: a WebView on the asset page
 * for the app language, with back and cancel as in AMapCopyrightActivity.
 */
public class AMapClauseActivity extends AMapBaseActivity {

    public static final String TAG = "AMAP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clause);

        TextView titleView = (TextView) findViewById(R.id.clause_title);
        titleView.setText(getResources().getString(R.string.string_termsofUse));

        // Language 0 gets the Korean page; every other language the English one.
        WebView webView = (WebView) findViewById(R.id.webview);
        if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0)
            webView.loadUrl("file:///android_asset/" + "setting/clause_auto_kor.htm");
        else
            webView.loadUrl("file:///android_asset/" + "setting/clause_auto_eng.htm");

        Button backButton = (Button) findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Cancel also closes the other screens listening for RESULT_FINISH.
        Button cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBroadcast(new Intent("RESULT_FINISH"));
                finish();
            }
        });
    }
}
