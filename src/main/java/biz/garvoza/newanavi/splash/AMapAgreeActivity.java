/*
 * Shows the location-use consent screen and reports the choice to the activity that opened it. OK
 * stores consent through the application object and returns RESULT_OK; cancel stores nothing and
 * returns RESULT_CANCELED; both buttons then finish the screen.
 */
package biz.garvoza.newanavi.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import biz.garvoza.R;
import biz.garvoza.newanavi.ANaviApplication;


public class AMapAgreeActivity extends Activity {

	private Button okButton;
	private Button cancelButton;
	private ANaviApplication application;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agree);
		context = this;
		// The cast assumes the app's application class is ANaviApplication.
		application = (ANaviApplication) getApplicationContext();

		okButton = (Button)findViewById(R.id.pos_ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 위치 정보 사용 동의를 저장
				application.saveAgreePosInfo(context,true);
				
				// The result intent carries no extras; only the result code matters to the caller.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}

		});

		cancelButton = (Button)findViewById(R.id.pos_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});	
	}
}
