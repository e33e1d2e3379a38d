/*
 * Runs the animated splash and gates entry to the main map on location-use consent. initSplash
 * plays the intro sound, copies a shared-text route request into the application's external route
 * data, then configures the splash. When the animations finish, stored consent leads to the main
 * screen; otherwise the consent screen opens for result under request code 3, and onActivityResult
 * either resumes the start or ends the process. Two static flags carry state between these steps.
 */
package biz.garvoza.newanavi.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Window;

import biz.garvoza.R;
import biz.garvoza.exlib.sssplash.activity.AwesomeSplashVol2;
import biz.garvoza.exlib.sssplash.model.ConfigSplash;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.list.poiDataItemDetailList;

import com.daimajia.androidanimations.library.Techniques;

import java.util.Locale;

public class FatosSplashActivity extends AwesomeSplashVol2 {

	/**
	 * Static, so it outlives this activity instance; it is set when the consent screen opens and
	 * cleared on either result, which stops a second consent screen from being opened.
	 */
	private static boolean agreeActivityLaunched = false;
	/**
	 * Set by handleSendIntent when the AID check fails, and read later by mainStartTask.
	 */
	private static boolean invalidAid = false;
	public static final String TAG = "AMAP";
	private Activity activity;
	private Handler handler = new Handler();
	private Context context = null;
	private ANaviApplication app;
	
	@Override
	public void initSplash(ConfigSplash configSplash) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		StrictMode.ThreadPolicy mPolicy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(mPolicy);
		
		context = this;
		app = (ANaviApplication)getApplicationContext();
		app.playIntroSnd();

		// Each launch is judged on its own request; a refused one must not block later launches.
		invalidAid = false;
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// 외부에서 Fatos를 호출할 경우의 데이터를 결정함.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				// Only plain-text shares are read; other types fall through to the splash setup.
				handleSendIntent(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {

			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
			}
		}

		
		// Customize Splash Screen
		this.applySplashConfig(configSplash);
	}
	
	@Override
	public void animationsFinished() {
		activity = this;

		// With consent already stored, mainStartTask runs after 10 ms through the handler.
		if (app.getAgreePosInfo(context) == true) // Agree 여부 확인
		{
			handler.postDelayed(mainStartTask, 10);

		} else {
			if(agreeActivityLaunched == true)
				return;
			else {
				// Before the consent screen opens, the default language is set from the device
				// locale: "ko" gives 0, and any other language, such as "en", gives 1.
				app.updateSettingInfo();
				Locale systemLocale = getResources().getConfiguration().locale;
				if (getResources().getConfiguration().locale.getLanguage()
						.equals("ko")) {
					// 한글이므로
					ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
				} else {
					// 영어
					ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
				}


				Intent i = new Intent(context, AMapAgreeActivity.class);
				// Request code 3 is what onActivityResult matches to resume or quit.
				startActivityForResult(i, 3);
				agreeActivityLaunched = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 3)
		{
			if(resultCode == RESULT_OK)
			{
				agreeActivityLaunched = false;
				handler.postDelayed(mainStartTask, 10);

			}
			else if(resultCode == RESULT_CANCELED)
			{
				// 결국 Agree를 하지 않으면 Finish한다.
				agreeActivityLaunched = false;
				finish();
				// After finish, the whole process is killed, so declining consent leaves nothing
				// running.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private final Runnable mainStartTask = new Runnable() {
		@Override
		public void run() {
			// After a refused AID, no main screen starts; the alert's button finishes the splash
			// instead.
			if(invalidAid) {
			}
			else {
				Intent intent = new Intent(context, AMapMainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	

	private void handleSendIntent(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Only a share whose text is exactly "FatosMap_Route" is handled; any other text, or none,
		// is ignored.
		if (sharedText != null && sharedText.equals("FatosMap_Route")) {
			String app_id = intent.getStringExtra("AID");
			
			if(("YOUR_EXTERNAL_APP_AID".equals(app_id))) {
				poiDataItemDetailList m_ExternalRouteData;
				double dGoalLon = 0.0, dGoalLat = 0.0;

				// Missing coordinates default to 0.0 and are stored as strings, with longitude as
				// X and latitude as Y; for example, a longitude of 127.0 becomes "127.0".
				dGoalLon = intent.getDoubleExtra("GOAL_LON", 0.0);
				dGoalLat = intent.getDoubleExtra("GOAL_LAT", 0.0);

				m_ExternalRouteData = app.getM_ExternalRouteData();

				String sAddress = intent.getStringExtra("GOAL_ADDRESS");
				m_ExternalRouteData.setAddrName(sAddress);

				String sGoalName = intent.getStringExtra("GOAL_NAME");
				m_ExternalRouteData.setGoalPosName(sGoalName);

				m_ExternalRouteData.setCoordX(Double.toString(dGoalLon));
				m_ExternalRouteData.setCoordY(Double.toString(dGoalLat));

				// Tells the application that the route data came from an external call.
				app.setM_bExternalCallFatos(true);
			}
			else {
				invalidAid = true;
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("Error : Invalid AID..")
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			}

		}
	}

	private void applySplashConfig(ConfigSplash configSplash) {
		// Customize Logo
		configSplash.setLogoSplash(R.drawable.ic_fatos);
		// Durations are in milliseconds: 1200 for the logo and 1000 for the title.
		configSplash.setAnimLogoSplashDuration(1200); // int ms
		configSplash
				.setAnimLogoSplashTechnique(Techniques.BounceIn);

		configSplash.setEnableAni(false);

		// Customize Title
		configSplash.setTitleTextColor(R.color.white);
		configSplash.setTitleTextSize(18f); // float value
		configSplash.setAnimTitleDuration(1000);
		configSplash.setAnimTitleTechnique(Techniques.StandUp);
	}
}
