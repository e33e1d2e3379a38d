/*
 * Lets the user pick the app's default language from a list built from the country_names and
 * country_codes string arrays, and the adapter marks the currently saved language. Tapping a row
 * other than the saved one asks for confirmation. Confirming stores the row position as the
 * language index and pushes the matching Locale into the navigation engine, the app, both resource
 * configurations and the speech engine, then broadcasts RELOAD_ACTIVITY and closes. The cancel
 * button broadcasts RESULT_FINISH before closing, while the back button closes without a
 * broadcast. onResume rebuilds the title and list text for the current language.
 */
package biz.garvoza.newanavi.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.SweetAlert.SweetAlertDialog;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.counturyItemList;
import biz.garvoza.newanavi.list.counturyItemListAdapter;
import biz.garvoza.tts.TTSEngine;

import java.util.ArrayList;
import java.util.Locale;

public class AMapLanguageSelectActivity extends AMapBaseActivity {

	public static final String TAG = "AMAP";

	private Context context = null;

	private ANaviApplication app;

	private ListView languageList;
	private TextView searchText;
	private Button backButton;
	private Button cancelButton;

	private counturyItemListAdapter adapter = null;
	/**
	 * Filled by loadCountryItems in onCreate and refilled in place by updateMenuLanguage, so the
	 * list object handed to the adapter in onCreate is kept.
	 */
	private ArrayList<counturyItemList> countryItems;

	public static String RESULT_CONTRYCODE = "countrycode";

	public String[] countrynames;
	public String[] countrycodes;
	/**
	 * Indexed by the saved language index, which is the tapped list row, so the rows from
	 * R.array.country_codes must be in this same order. A row at position 10 or beyond has no
	 * entry here, and the lookup would throw ArrayIndexOutOfBoundsException.
	 */
	static final String[] languageCodes = { "ko", "en", "de", "fr", "nl", "zh",
			"ja", "vi", "th", "in" };

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setlanguage);
		context = this;
		this.app = (ANaviApplication) this.getApplicationContext();
		loadCountryItems();
		// loadCountryItems always assigns a new list, so this branch always runs and the adapter
		// is non-null when it is used below.
		if (countryItems != null) {
			adapter = new counturyItemListAdapter(context, countryItems);
		}
		languageList = (ListView) findViewById(R.id.list_languageinfo);
		languageList.setAdapter(adapter);
		languageList.setItemsCanFocus(false);
		languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Marks the row whose position equals the saved language index, the same index the click
		// handler compares against.
		adapter.setSavedItem(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage);
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Tapping the already-saved language does nothing; only a different row opens the
				// confirmation dialog.
				if (position != ANaviApplication.getAppSettingInfo().m_nDefaultLanguage) {
					new SweetAlertDialog(context, 3,
							R.drawable.icon_popup_notice)
							.setTitleText(
									getResources().getString(R.string.string_alert))
							.setContentText(
									getResources().getString(R.string.string_language_change))
							.setCancelText(getResources().getString(R.string.string_no))
							.setConfirmText(
									getResources().getString(R.string.string_yes))
							.showCancelButton(true)
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {
											sweetAlertDialog.dismiss();
										}
									})
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(
												SweetAlertDialog sweetAlertDialog) {

											// save into app
											ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = position;
											// Persists the new index first. The route path info
											// copy and the languageCodes lookup below both read
											// the stored value back, and it equals position.
											app.saveSettingInfo(context,
													ANaviApplication.getAppSettingInfo());

											ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication
													.getAppSettingInfo().m_nDefaultLanguage;

											app.getFatosLocale();
											String language;
											// Example: confirming row 1 stores index 1, which
											// selects "en". Locale("en") then reports "en" to
											// NaviInterface.SetLanguage, together with the index
											// and the route service type.
											language = languageCodes[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage];

											Locale locale = new Locale(language);
											NaviInterface.SetLanguage(
													ANaviApplication.getAppSettingInfo().m_nDefaultLanguage,
													locale.getLanguage(),
													ANaviApplication.getRoutePathInfo().m_nServiceType);

											app.setFatosLocale(locale);
											// A fresh Configuration carrying only the new locale
											// is applied to both the application resources and the
											// base context resources, so strings loaded through
											// either context switch language. The base context
											// update also passes its current display metrics.
											Configuration config = new Configuration();
											config.locale = locale;

											context.getApplicationContext()
													.getResources()
													.updateConfiguration(config, null);
											getBaseContext()
													.getResources()
													.updateConfiguration(
															config,
															getBaseContext()
																	.getResources()
																	.getDisplayMetrics());

											// The speech engine gets the same locale as the
											// resources and the navigation engine.
											TTSEngine.getInstance().setLocale(
													locale);

											sweetAlertDialog.dismiss();

											// Raised before the broadcast below, so the flag is
											// already set when RELOAD_ACTIVITY is sent.
											app.setManualReroute(true);

											Intent mInternalIntent = new Intent();
											mInternalIntent
													.setAction("RELOAD_ACTIVITY");
											sendBroadcast(mInternalIntent);
											finish();
										}
									}).show();

				}

			}
		});

		searchText = (TextView) findViewById(R.id.poi_search_text_view);
		backButton = (Button) findViewById(R.id.setting_search_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Unlike the back button, cancel sends a RESULT_FINISH broadcast before closing
				// this screen.
				Intent mInternalIntent = new Intent();
				mInternalIntent.setAction("RESULT_FINISH");
				sendBroadcast(mInternalIntent);

				finish();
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
		// Re-reads the string arrays and title on every resume, so the list text follows a
		// language change made while this screen was in the background.
		updateMenuLanguage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Replaces this screen with a fresh instance of itself. finish is called first, and the new
	 * instance runs onCreate again with the current resources.
	 */
	public void reloadActivity() {
		finish();

		Intent restartIntent = new Intent(context,
				AMapLanguageSelectActivity.class);

		startActivity(restartIntent);
	}

	/**
	 * Unlike loadCountryItems, this keeps the existing list object. After app.updateLanguage, it
	 * refills the list from the arrays in the current resources.
	 */
	public void updateMenuLanguage() {
		app.updateLanguage();

		searchText.setText(context.getResources().getString(
				R.string.string_defaultlanguage));

		countrynames = getResources().getStringArray(R.array.country_names);
		countrycodes = getResources().getStringArray(R.array.country_codes);

		if (countryItems.size() > 0)
			countryItems.clear();

		// The loop runs over the codes array length and reads the names array at the same index,
		// so country_names must have at least as many entries as country_codes.
		for (int iter = 0; iter < countrycodes.length; iter++) {
			countryItems.add(new counturyItemList(countrynames[iter],
					countrycodes[iter]));
		}
	}

	/**
	 * Creates the list the adapter is built from; onCreate calls this once, before the adapter
	 * exists.
	 */
	private void loadCountryItems() {

		countryItems = new ArrayList<counturyItemList>();

		countrynames = getResources().getStringArray(R.array.country_names);
		countrycodes = getResources().getStringArray(R.array.country_codes);

		if (countryItems.size() > 0)
			countryItems.clear();

		for (int iter = 0; iter < countrycodes.length; iter++) {
			countryItems.add(new counturyItemList(countrynames[iter],
					countrycodes[iter]));
		}
	}

}
