/*
 * Shows a plain splash layout, then after 500 ms on the main-thread handler opens the main map
 * screen and finishes itself, so back does not return here.
 */
package biz.garvoza.newanavi.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import biz.garvoza.R;
import biz.garvoza.newanavi.AMapMainActivity;

public class AMapSplashActivity extends Activity {

	/**
	 * Kept for the runnable, where this refers to the Runnable rather than the Activity.
	 */
	private Activity activity;
	private Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fatos_splash);
		activity = this;
		handler.postDelayed(launchMainTask, 500);
	}

	private final Runnable launchMainTask = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(activity, AMapMainActivity.class);
			startActivity(intent);
			finish();
		}
	};

}
