/*
 * Runs a place-name search screen. Each edit to the search box switches between the keyword list
 * and the recent-search list, asks Route for autocomplete names and posts a code that delays the
 * keyword-list refresh. Submitting a term, by button, keyboard action or tapping a list entry,
 * leads to findAllPoi. Its callback fills the application's shared POI list and then either opens
 * the result screen or shows an error toast. Callbacks report back by what-codes that
 * sendStateMessage queues on messageHandler. A "RESULT_FINISH" broadcast sets a flag, and the next
 * onResume then finishes the activity.
 */
package biz.garvoza.newanavi.quicksearch_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.ArrayList;
import java.util.Collections;

public class AMapPoiSearchActivity extends AMapBaseActivity {
	public static final String TAG = "AMAP";

	/**
	 * What-codes dispatched by messageHandler. findAllPoi sends the literal 3, so
	 * MESSAGE_STATE_POI must keep that value or found results stop opening the result screen.
	 */
	public static final int MESSAGE_STATE_ZOOM = 1;
	public static final int MESSAGE_STATE_GEOCODING = 2;
	public static final int MESSAGE_STATE_POI = 3;
	
	/**
	 * Sent after every text change to restart the delayed keyword-list refresh.
	 */
	public static final int MESSAGE_STATE_POI_AUTO= 8;
	
	
	public static final int MESSAGE_STATE_POI_DETAIL = 4;
	public static final int MESSAGE_STATE_ROUTE = 5;
	public static final int MESSAGE_STATE_APIKEY = 6;
	public static final int MESSAGE_ERROR = 7;

	private Context activityContext;

	private ANaviApplication app;
	private SlidrConfig slidrConfig;
	/**
	 * Created in onCreate. Both findAllPoi and the text watcher call it, so neither may run before
	 * that point.
	 */
	private Route route = null; //tmap

	private LinearLayout autoCompleteLayout;

	private Button backButton;
	private Button cancelButton;
	private ImageButton clearButton;
	private ImageButton searchButton;
	EditText searchEditText;

	{
		new PathPointInfo();
	}

	private POIItem selectedPoi = null;

	ListView keywordListView;
	ListView suggestListView;

	ArrayAdapter<String> keywordAdapter;
	ArrayAdapter<String> suggestAdapter;

	/**
	 * Set only when findAllPoi gets at least one result; an empty result leaves the previous
	 * values in place.
	 */
	private CharSequence[] poiNames;
	private ArrayList<POIItem> poiItems;

	/**
	 * Backing list of keywordAdapter, which holds this same list object. It must be cleared and
	 * refilled in place, not reassigned, or the adapter keeps showing the old list.
	 */
	ArrayList<String> keywords = new ArrayList<String>(); //tmap에서는 제안목록으로 사용
	/**
	 * Replaced in initViews by the application's stored list, which may be null; until then this
	 * empty list is the one in use.
	 */
	ArrayList<String> recentSearches = new ArrayList<String>();//제안목록을 사용함

	private Handler delayHandler = new Handler();

	/**
	 * Redraws the keyword list; delayHandler posts it 500 ms after the latest text change.
	 */
	private final Runnable notifyRunnable = new Runnable() {
		public void run() {
			keywordAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Needs the views from initViews. setText("") fires afterTextChanged with empty text, which
	 * hides the keyword list, shows recent searches and sends an autocomplete request for "".
	 */
	public void autoComplete(){
		keywords.clear();
		searchEditText.setText("");

		if(autoCompleteLayout.getVisibility()!=View.VISIBLE){
			autoCompleteLayout.setVisibility(View.VISIBLE);
		}
		autoCompleteLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The callback empties the application's shared list and copies every result into it before
	 * posting a code. Example: 3 results leave 3 shared items and 3 names, then code 3 opens the
	 * result screen; 0 results leave the shared list empty and show the "no information" toast.
	 */
	public void findAllPoi(String inputFullAddr){
		route.findAllPOI(inputFullAddr, new Route.FindAllPOIListenerCallback() {
			@Override
			public void onFindAllPOI(ArrayList<POIItem> poiItem) {
				ArrayList<POIItem> poiDatas = app.getPoiSearchDataTmap();
				// Cleared first so results from an earlier search do not mix with the new ones.
				poiDatas.clear();
				ArrayList<String> poiNames = new ArrayList<String>();
				for (int i = 0; i < poiItem.size(); i++) {
					POIItem poi = poiItem.get(i);
					poiNames.add(poi.getPOIName().toString());
					poiDatas.add(poi);
				}

				if (poiNames.size() > 0) {
					AMapPoiSearchActivity.this.poiItems = poiItem;
					AMapPoiSearchActivity.this.poiNames = poiNames
							.toArray(new CharSequence[poiNames.size()]);
					AMapPoiSearchActivity.this.sendStateMessage(3);

				} else {
					AMapPoiSearchActivity.this
							.sendStateMessage(MESSAGE_ERROR);
				}
			}
		});
	}

	/**
	 * Uses the search box's window token, so it works only after initViews has assigned
	 * searchEditText.
	 */
	public void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Reports RESULT_OK with an empty intent to whichever activity started this one for a result.
	 */
	@Override
	public void onBackPressed() {// 뒤로가기 버튼 이벤트 처리
		hideKeyBoard();//키보드만 닫힘

		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);

		activityContext = this;
		// The cast requires the manifest's application class to be ANaviApplication.
		app = (ANaviApplication) getApplicationContext();
		new SpotsDialog(activityContext, R.style.FatosRouttingProgress);

		setDismissKeyguard(activityContext);

		IntentFilter finishFilter = new IntentFilter("RESULT_FINISH");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(finishReceiver, finishFilter);

		// The key is Route's static one that every route request sends, so it stays the app's.
		route = new Route(ANaviApplication.mApiKey, getApplicationContext());

		// Must come before autoComplete, which uses the views and adapters built here.
		initViews();

		autoComplete();



		int primaryColor = getResources().getColor(R.color.primaryDark);
		int secondaryColor = getResources().getColor(R.color.red_500);
		// Swipe-from-edge dismissal: a fling above 2400 or a drag past 0.25 of the width closes
		// the screen, starting from a 32 dp touch strip.
		slidrConfig = new SlidrConfig.Builder()
				.primaryColor(primaryColor).secondaryColor(secondaryColor)
				.velocityThreshold(2400).distanceThreshold(0.25f).edge(true)
				.touchSize(AMapUtil.dpToPx(this, 32.0f)).build();
		Slidr.attach(this, slidrConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The broadcast can arrive while this screen is in the background; finishing is put off
		// until it returns to the foreground.
		if(finishRequested) {
			finishRequested = false; //요청 초기화 (또 resume이 호출될 수 있음)
			this.finish(); //액티비티를 종료한다 (=> 엑티비티 스택에서 제거됨)
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initViews() {

		app.getPoiSearchDataTmap();

		autoCompleteLayout = (LinearLayout) findViewById(R.id.autoComplete_layout);

		// 검색어데이터가 들어가는 곳
		keywordAdapter = new ArrayAdapter<String>(this, R.layout.list_search_keyword, keywords);
		keywordListView = (ListView) findViewById(R.id.list_poi_search_res);
		keywordListView.setAdapter(keywordAdapter);
		keywordListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A tapped suggestion is searched exactly as if it had been typed and submitted.
		keywordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				searchKeyword(keywords.get(position).toString());
			}
		});


		backButton = (Button) findViewById(R.id.poi_search_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cancelButton = (Button) findViewById(R.id.poi_search_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityContext,
						AMapMainActivity.class);
				// CLEAR_TOP removes activities above an existing main activity in the task instead
				// of stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();

			}
		});

		clearButton = (ImageButton) findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing non-empty text fires afterTextChanged, which switches back to the
				// recent-search list.
				if (!searchEditText.getText().toString().isEmpty()) {
					searchEditText.setText("");
					if (suggestAdapter != null) {
						suggestAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Returning false leaves the event unconsumed, so the click listener still runs after the
		// pressed image swap.
		clearButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clearButton.setBackgroundResource(R.drawable.btn_2_3_1_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clearButton.setBackgroundResource(R.drawable.btn_2_3_1);
				}
				return false;
			}
		});

		searchButton = (ImageButton) findViewById(R.id.btn_poinamesearch);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyword(searchEditText.getText().toString());
			}

		});
		searchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchButton.setBackgroundResource(R.drawable.btn_2_3_2_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					searchButton.setBackgroundResource(R.drawable.btn_2_3_2);
				}
				return false;
			}
		});

		searchEditText = (EditText) findViewById(R.id.poiname_edit_text);
		// Per edit the order is: toggle the lists, start an async autocomplete request, then send
		// the debounce code. Typing "ab" fast sends two requests, and the refresh for "a" is
		// cancelled by the one for "b".
		searchEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				// Non-empty text shows keyword suggestions; empty text shows recent searches
				// instead.
				if (searchEditText.getText().length() > 0) {
					if (!keywordListView.isShown())
						keywordListView.setVisibility(View.VISIBLE);
					if (suggestListView.isShown())
						suggestListView.setVisibility(View.GONE);

				} else {
					if (keywordListView.isShown())
						keywordListView.setVisibility(View.GONE);
					if (!suggestListView.isShown())
						suggestListView.setVisibility(View.VISIBLE);
				}

				//검색어 별 검색어에 대한 장소목록이 발생함.
				String searchKeyword = s.toString();

				//자동완성 목록반환 ArrayList<String>
				//부분일치하는 명칭반환함
				route.autoComplete(searchKeyword, new Route.AutoCompleteListenerCallback() {
					@Override
					public void onAutoComplete(ArrayList<String> poiItem) {
						if(poiItem == null){
							AMapPoiSearchActivity.this
									.sendStateMessage(MESSAGE_ERROR);
							return;
						}
						if(poiItem.size()<0){
							AMapPoiSearchActivity.this
									.sendStateMessage(MESSAGE_ERROR);
							return;
						}
						// Results are first copied into a separate list so that keywords is only
						// changed inside the UI-thread runnable.
						final ArrayList<String> fresh = new ArrayList<String>();
						Log.d("autoComplete", "poiItem.size() : " + poiItem.size());
						for(int i=0; i<poiItem.size(); i++){
							Log.d("autoComplete", "poiItem.size() : " + i + " : " + poiItem.get(i));
							fresh.add(poiItem.get(i));
						}
						runOnUiThread(new Runnable() {
							public void run() {
								keywords.clear();
								keywords.addAll(fresh);
								keywordAdapter.notifyDataSetChanged();
							}
						});
					}
				});

				//핸들러 지연해서 발생한다.
				AMapPoiSearchActivity.this.sendStateMessage(MESSAGE_STATE_POI_AUTO);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

		});

		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Search, Done and Send all submit the current text; returning true
						// consumes the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_SEND) {
							searchKeyword(searchEditText.getText().toString());
							return true;
						}
						return false;
					}
				});

		searchEditText.setFocusable(true);
		// Hidden until the text becomes non-empty.
		keywordListView.setVisibility(View.GONE);

		// 최근검색어 제안 리스트
		suggestListView = (ListView) findViewById(R.id.list_poi_name_suggest);
		recentSearches = app.getRecentSearchName(activityContext);

		// When the stored list is null no adapter is set here; searchKeyword builds one on the
		// first search.
		if (recentSearches != null) {

			// Reversed in place to match searchKeyword, which inserts new names at index 0, so the
			// newest shows first.
			Collections.reverse(recentSearches);
			suggestAdapter = new ArrayAdapter<String>(this,
					R.layout.list_search_suggest, recentSearches);
			suggestListView.setAdapter(suggestAdapter);
		}

		suggestListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		suggestListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Re-records the name and calls findAllPoi directly, bypassing
						// searchKeyword, so the shown list is not reordered.
						app.addRecentSearchName(activityContext, recentSearches.get(position));
						findAllPoi(recentSearches.get(position)); //tmap 주소 검색 api 사용
					}
				});
	}


	/**
	 * Builds a multi-line text from selectedPoi, which must be non-null. Example: address "X" with
	 * firstNo 12 and secondNo 3 adds the line "X12-3".
	 */
	private void showPoiInfo() {// poi 클릭디테일 내용

		String strInfo = "";
		if (selectedPoi.getPOIName() != null) {
			strInfo += selectedPoi.getPOIName();
		} else {
			strInfo += "정보없음";
		}

		if (selectedPoi.name != null) {
			strInfo += "\n" + selectedPoi.name;
		}

		if (selectedPoi.getPOIAddress() != null) {
			strInfo += "\n" + selectedPoi.getPOIAddress()
					+ selectedPoi.firstNo + "-" + selectedPoi.secondNo;
		}

		if (selectedPoi.telNo != null) {
			strInfo += "\n" + selectedPoi.telNo;
		}

		if (selectedPoi.desc != null) {
			strInfo += "\n" + selectedPoi.desc;
		}

	}

	/**
	 * No extras are passed; results reach the next screen only through the application's shared
	 * POI list.
	 */
	private void openResultActivity() {
		Intent intent = new Intent(activityContext,
				AMapPoiSearchResultActivity.class);

		startActivity(intent);

	}

	/**
	 * Empty input shows a red toast and stops. Otherwise the name is recorded and the local list
	 * updated before the search. Example: ["b","a"] becomes ["c","b","a"] when "c" is searched.
	 */
	private void searchKeyword(String poiname) {//poi이름으로 검색하는부분

		if (poiname.isEmpty()) {
			FatosToast.ShowFatosRed("검색어를 입력해 주세요.");
			return;
		}

		app.addRecentSearchName(activityContext, poiname);

		// With no local list yet, it is reloaded from the application after the name was just
		// stored, then wrapped in a new adapter and reversed.
		if (recentSearches == null) {
			recentSearches = app.getRecentSearchName(activityContext);
			suggestAdapter = new ArrayAdapter<String>(activityContext,
					R.layout.list_search_suggest, recentSearches);
			suggestListView.setAdapter(suggestAdapter);
			if (recentSearches != null) {
				Collections.reverse(recentSearches);
			}
		} else {
			// A list loaded just above already holds the name.
			recentSearches.add(0, poiname);
		}

		findAllPoi(poiname);


		// Runs after the list change in either branch so the recent-search view shows the new
		// name.
		suggestAdapter.notifyDataSetChanged();
	}


	// 메세지 핸들러
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// ZOOM and GEOCODING are accepted but do nothing.
			switch (msg.what) {

				case MESSAGE_STATE_ZOOM:
					break;
				case MESSAGE_STATE_GEOCODING:
					break;
				case MESSAGE_STATE_POI: {//리스트 데이터 생성. 좌표정보 포함
					openResultActivity();
				}
				break;
				case MESSAGE_STATE_POI_DETAIL:
					showPoiInfo();
					break;
				case MESSAGE_STATE_ROUTE:
					// 자동완성 영역이 보이면 닫고 입력을 초기화함
					if (autoCompleteLayout.getVisibility() == View.VISIBLE) {
						autoCompleteLayout.setVisibility(View.GONE);
						keywords.clear();
						searchEditText.setText("");
						hideKeyBoard();
					}
					break;
				case MESSAGE_STATE_APIKEY: {
					Toast.makeText(getApplicationContext(), "앱키 인증에 실패 했습니다.",
							Toast.LENGTH_SHORT).show();
					break;
				}
				case MESSAGE_ERROR: {
					Toast.makeText(getApplicationContext(), "정보가 없습니다.",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// This debounces keystrokes. Every text change cancels the pending refresh and
				// schedules a new one 500 ms later. keywords is the adapter's own backing list;
				// onAutoComplete refills it on the UI thread and notifies the adapter there.
				case MESSAGE_STATE_POI_AUTO: {//자동완성 요청
					//사용자가 완료함이 특정시간동안 입력이 없을경우 발생
					delayHandler.removeCallbacks(notifyRunnable);
					// delayHandler only ever holds notifyRunnable, so this drops any refresh still
					// pending before a new one is queued.
					delayHandler.removeCallbacksAndMessages(null);
					delayHandler.postDelayed(notifyRunnable, 500);
				}
				break;

			}

		}
	};


	/**
	 * Each code is sent from its own short-lived thread. The handler still processes it on its own
	 * looper, but two quick calls may arrive in either order.
	 */
	private void sendStateMessage(final int nWhat) {

		Thread t = new Thread() {
			@Override
			public void run() {

				Message msg = messageHandler.obtainMessage(nWhat);
				messageHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Written by finishReceiver and read in onResume; it carries a finish request across the time
	 * the screen is paused.
	 */
	private boolean finishRequested = false;
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The filter registered in onCreate admits only this action, so this check always
			// matches here.
			if(action.equals("RESULT_FINISH")) {
				finishRequested = true;
			}
		}
	};
}
