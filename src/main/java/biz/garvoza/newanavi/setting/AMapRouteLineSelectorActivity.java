/*
 * Lets the user choose the route line color from nine buttons, and each button passes its index in
 * routeColors to applyRouteColor. That method saves the chosen ARGB value in the app settings,
 * sends it to the native map as line and border colors, and closes the screen. Both color arrays
 * carry opaque black as their second entry. A change to landscape orientation also closes the
 * screen. The title text is reset to the current language on each resume.
 */
package biz.garvoza.newanavi.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;

public class AMapRouteLineSelectorActivity extends AMapBaseActivity {

	public static final String TAG = "AMAP";

	private Context context = null;

	private ANaviApplication app;
	/**
	 * Two-entry arrays passed to the native call; applyRouteColor overwrites both entries before
	 * every call.
	 */
	private int[] lineColors = new int[2];
	private int[] borderColors = new int[2];

	private TextView titleView;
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
	 * Button n selects routeColors[n], so the nine entries must stay in step with color_button_0
	 * to color_button_8. Example: index 5 gives Color.argb(255, 117, 157, 249), the opaque value
	 * 0xFF759DF9.
	 */
	static int routeColors[] = {
		Color.argb(255, 255, 0, 0),
		Color.argb(255, 0, 255, 0),
		Color.argb(255, 0, 0, 255),
		Color.argb(255, 255, 0, 255),
		Color.argb(255, 255, 255, 0),
		Color.argb(255, 117, 157, 249),
		Color.argb(255, 127, 127, 127),
		Color.argb(255, 127, 63, 0),
		Color.argb(255, 0, 63 ,127)
	};

	@Override
	public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only landscape is acted on: the screen finishes, while portrait keeps it open.
		int orientation = newConfig.orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routelineselector);
		context = this;
		this.app = (ANaviApplication) this.getApplicationContext();

		int orientation = getResources().getConfiguration().orientation;

		titleView = (TextView)findViewById(R.id.poi_search_text_view);
		cancelButton = (Button)findViewById(R.id.setting_search_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		colorButton0 = (Button) findViewById(R.id.color_button_0);
		colorButton0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(0);
			}
		});

		colorButton1 = (Button) findViewById(R.id.color_button_1);
		colorButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(1);
			}
		});

		colorButton2 = (Button) findViewById(R.id.color_button_2);
		colorButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(2);
			}
		});

		colorButton3 = (Button) findViewById(R.id.color_button_3);
		colorButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(3);
			}
		});

		colorButton4 = (Button) findViewById(R.id.color_button_4);
		colorButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(4);
			}
		});

		colorButton5 = (Button) findViewById(R.id.color_button_5);
		colorButton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(5);
			}
		});

		colorButton6 = (Button) findViewById(R.id.color_button_6);
		colorButton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(6);
			}
		});

		colorButton7 = (Button) findViewById(R.id.color_button_7);
		colorButton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(7);
			}
		});

		colorButton8 = (Button) findViewById(R.id.color_button_8);
		colorButton8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyRouteColor(8);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// As on the other settings screens, the title follows the current language.
		updateMenuLanguage();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	public void updateMenuLanguage() {
		app.updateLanguage();

		titleView.setText(context.getResources().getString(R.string.color_picker_default_title));
	}

	private void applyRouteColor(int colorID) {
		// Saved to the settings before the map is updated, so the color persists even though the
		// screen closes right after.
		ANaviApplication.getAppSettingInfo().m_nRouteColor = routeColors[colorID];
		app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
		// Entry 0 of each array gets the chosen color and entry 1 gets opaque black, for the line
		// and for its border alike.
		lineColors[0] = routeColors[colorID];
		lineColors[1] = Color.argb(255, 0, 0, 0);
		borderColors[0] = routeColors[colorID];
		borderColors[1] = Color.argb(255, 0, 0, 0);
		// Applied directly to the map identified by ANaviApplication.m_MapHandle.
		NativeNavi.nativeMapSetRoutelineColor(ANaviApplication.m_MapHandle, 
			0, lineColors, borderColors);

		// Closes the picker after a single choice, with no confirm step.
		finish();
	}
}
