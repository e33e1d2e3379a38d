/*
 * Runs the Search tab of the quick-search pager. Each edit of the text box asks a Route for
 * auto-complete keywords and switches between a keyword list and a recent-search list, depending
 * on whether the box is empty. The search button, the IME action, a keyword tap and a recent tap
 * each lead to findAllPoi. Route callbacks never touch views; they pass a message id through
 * postStateMessage, and messageHandler handles it on the main thread, where MESSAGE_STATE_POI
 * opens the result activity and MESSAGE_ERROR shows a toast. Found POIs are copied into the
 * application's shared POI list before the result activity is opened.
 */
package biz.garvoza.newanavi.quicksearch_old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.quicksearch_new.AMapPoiSearchResultActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.ArrayList;
import java.util.Collections;

public class AMapQSearchFragment extends AMapBaseFragment {

    public static final String TAG = "AMAP";
    public static final String FRAGMENT_TAG = "biz.fatos.AMapQSearchFragment";

    private Context appContext;
    private ANaviApplication app;

    private LinearLayout autoCompleteLayout;
    private ListView keywordListView;
    private EditText searchEditText;
    private ImageButton clearButton;
    private ImageButton searchButton;

    /**
     * Created in onCreateView, so findAllPoi and the text watcher throw if they are reached before
     * the view exists.
     */
    private Route route = null;

    {
        new PathPointInfo();
    }

    /**
     * buildPoiDescription dereferences this without a null check, so MESSAGE_STATE_POI_DETAIL may
     * only be sent once a POI has been assigned here.
     */
    private POIItem selectedPoi = null;

    /**
     * Backing list of keywordAdapter; it is only changed in place (clear, addAll), because
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<String> keywords = new ArrayList<String>();
    ArrayAdapter<String> keywordAdapter;
    private CharSequence[] suggestionTexts;
    private ArrayList<POIItem> poiResults;

    /**
     * Backing list of recentAdapter, kept newest first: it is reversed once after loading and
     * search() inserts at index 0.
     */
    ArrayList<String> recentSearchNames = new ArrayList<String>();
    ListView recentListView;
    ArrayAdapter<String> recentAdapter;
    private Handler handler = new Handler();
    /**
     * Posted on handler 500 ms after each MESSAGE_STATE_POI_AUTO, so the keyword list redraws once
     * typing pauses.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            keywordAdapter.notifyDataSetChanged();
        }
    };

    private SlidrConfig slidrConfig;

    // ----------------------------------------------------
    // 핸들러 메세지
    // ----------------------------------------------------
    public static final int MESSAGE_STATE_ZOOM = 1; // MapView 줌 레벨이 변경
                                                    // 되었습니다.
    public static final int MESSAGE_STATE_GEOCODING = 2; // 좌표 조회
    public static final int MESSAGE_STATE_POI = 3; // 장소 조회
    public static final int MESSAGE_STATE_POI_DETAIL = 4; // 장소 상세 조회
    public static final int MESSAGE_STATE_ROUTE = 5; // 경로 찾기
    public static final int MESSAGE_STATE_APIKEY = 6; // 앱키 조회
    public static final int MESSAGE_ERROR = 7; // 오류
    public static final int MESSAGE_STATE_POI_AUTO = 8; // 자동 완성 목록 갱신

    // ----------------------------------------------------
    // 메시지 핸들러
    // ----------------------------------------------------
    final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_ZOOM: {
                break;
            }

            case MESSAGE_STATE_GEOCODING: {
                break;
            }
            case MESSAGE_STATE_APIKEY: {
                Toast.makeText(appContext, "앱키 인증에 실패 했습니다.", Toast.LENGTH_SHORT).show();
                break;
            }

            case MESSAGE_STATE_POI: {
                openPoiResults();
                break;
            }

            case MESSAGE_STATE_POI_DETAIL: {
                buildPoiDescription();
                break;
            }

            case MESSAGE_ERROR: {
                Toast.makeText(appContext, "정보가 없습니다.", Toast.LENGTH_SHORT).show();
                break;
            }

            case MESSAGE_STATE_POI_AUTO: {
                // Debounce: each auto-complete message cancels any pending refresh and schedules a
                // single one 500 ms later.
                handler.removeCallbacks(refreshRunnable);
                handler.removeCallbacksAndMessages(null);
                // For example, messages at 0, 200 and 400 ms each wipe the queue, and a single
                // refresh runs at 900 ms.
                handler.postDelayed(refreshRunnable, 500);
                break;
            }

            case MESSAGE_STATE_ROUTE: {
                // The reset runs only while the panel is visible. setText("") fires the text
                // watcher, which shows the recent list again and asks for auto-complete on the
                // empty text.
                if (autoCompleteLayout.getVisibility() == View.VISIBLE) {
                    autoCompleteLayout.setVisibility(View.GONE);
                    keywords.clear();
                    searchEditText.setText("");
                    hideKeyBoard();
                }
                break;
            }
            }

        }
    };

    /**
     * setText("") triggers the text watcher, which reads recentListView, so this may only run
     * after onCreateView has assigned that list.
     */
    public void autoComplete() {
        keywords.clear();
        searchEditText.setText("");
        if (autoCompleteLayout.getVisibility() != View.VISIBLE) {
            autoCompleteLayout.setVisibility(View.VISIBLE);
        }
        autoCompleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The call is asynchronous; the callback touches no views and reports through
     * postStateMessage. A non-empty result sends MESSAGE_STATE_POI, which opens the result
     * activity; an empty one sends MESSAGE_ERROR.
     */
    public void findAllPoi(String keyword) {

        route.findAllPOI(keyword, new Route.FindAllPOIListenerCallback() {

            @Override
            public void onFindAllPOI(ArrayList<POIItem> poiItem) {

                final ArrayList<POIItem> poiInfo = app.getPoiSearchDataTmap();
                // Clearing first makes the shared list hold only the latest search. For example,
                // three results followed by a search with none leave it empty, and the error toast
                // is shown.
                poiInfo.clear();

                ArrayList<String> items = new ArrayList<String>();
                int n;
                int size = poiItem.size();
                for (n = 0; n < size; n++) {
                    POIItem tmpItem = poiItem.get(n);
                    items.add(tmpItem.getPOIName().toString());
                    poiInfo.add(tmpItem);
                }

                if (items.size() > 0) {

                    poiResults = poiItem;
                    suggestionTexts = items.toArray(new CharSequence[items.size()]);

                    postStateMessage(MESSAGE_STATE_POI);

                } else {
                    postStateMessage(MESSAGE_ERROR);
                }

            }
        });

    }

    /**
     * Needs getActivity(), so it only works while the fragment is attached, as in onPause.
     */
    public void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters below: the text watcher is attached before recentListView is assigned, and
        // it first fires from autoComplete() at the end.
        View view = inflater.inflate(R.layout.amap_qsearch_all, container, false);
        appContext = getActivity();
        app = (ANaviApplication) appContext.getApplicationContext();

        SpotsDialog progressDialog = new SpotsDialog(appContext, R.style.FatosRouttingProgress);
        AMapBaseActivity.setDismissKeyguard(appContext);

        // The key is Route's static one that every route request sends, so it stays the app's.
        route = new Route(ANaviApplication.mApiKey, getContext().getApplicationContext());

        ArrayList<POIItem> poiInfo = app.getPoiSearchDataTmap();

        autoCompleteLayout = (LinearLayout) view.findViewById(R.id.autoComplete_layout);

        // 검색 제안 키워드 화면 표시
        keywordAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_search_keyword, keywords);
        keywordListView = (ListView) view.findViewById(R.id.list_poi_search_res);
        keywordListView.setAdapter(keywordAdapter);
        keywordListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A keyword tap behaves like typing that keyword and pressing search, including the
        // recent-list update.
        keywordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, // AdapterView상에서 클릭된 뷰
                    View view, // 클릭된 뷰
                    int position, // 몇 번째 라인에서 클릭했는지 index값
                    long id) { // 클릭된 곳의 id (정의되있지 않은경우 position과 같은 값)

                String keyword = keywords.get(position).toString();

                search(keyword);

            }
        });

        clearButton = (ImageButton) view.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty box is cleared. Clearing fires the watcher, which brings the
                // recent list back.
                if (!searchEditText.getText().toString().isEmpty()) {
                    searchEditText.setText("");
                    if (recentAdapter != null) {
                        recentAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        clearButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearButton.setBackgroundResource(R.drawable.btn_2_3_1_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearButton.setBackgroundResource(R.drawable.btn_2_3_1);
                }
                // Returning false lets the click listener still get the event; this listener only
                // swaps the pressed and normal backgrounds.
                return false;
            }
        });

        searchButton = (ImageButton) view.findViewById(R.id.btn_poinamesearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchString = searchEditText.getText().toString();
                search(searchString);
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

        searchEditText = (EditText) view.findViewById(R.id.poiname_edit_text);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty text shows the keyword list and hides the recent list; empty text does
                // the reverse.
                if (searchEditText.getText().length() > 0) {

                    if (!keywordListView.isShown()) {
                        keywordListView.setVisibility(View.VISIBLE);
                    }

                    if (recentListView.isShown()) {
                        recentListView.setVisibility(View.GONE);
                    }

                } else {

                    if (keywordListView.isShown()) {
                        keywordListView.setVisibility(View.GONE);
                    }

                    if (!recentListView.isShown()) {
                        recentListView.setVisibility(View.VISIBLE);
                    }

                }

                // Every change, including one to empty text, requests auto-complete for the whole
                // current text.
                String chkstr = s.toString();
                Route.AutoCompleteListenerCallback callback = new Route.AutoCompleteListenerCallback() {
                    @Override
                    public void onAutoComplete(ArrayList<String> poiItem) {
                        // A null reply shows the "no information" toast and leaves the keyword
                        // list as it was.
                        if (poiItem == null) {
                            postStateMessage(MESSAGE_ERROR);
                            return;
                        }
                        if (poiItem.size() < 0) {
                            postStateMessage(MESSAGE_ERROR);
                            return;
                        } else {
                            // keywords is the list the ArrayAdapter was built on. It is cleared
                            // and refilled on the main thread, and the adapter is notified there.
                        }

                        // Copying here first means the callback's thread never changes the list
                        // the ListView is reading.
                        final ArrayList<String> fresh = new ArrayList<String>();
                        Log.d("autoComplete", "poiItem.size() : " + poiItem.size());
                        for (int n = 0; n < poiItem.size(); n++) {
                            Log.d("autoComplete", "poiItem.size() : " + n + " : " + poiItem.get(n));
                            fresh.add(poiItem.get(n));
                        }
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                keywords.clear();
                                keywords.addAll(fresh);
                                keywordAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                route.autoComplete(chkstr, callback);
                // Sent from a new thread, so the debounced refresh is scheduled whenever that
                // thread runs, independent of when the Route reply arrives.
                postStateMessage(MESSAGE_STATE_POI_AUTO);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                // Search, send and done all start a search; returning true consumes the action,
                // and any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {

                    String keyword = searchEditText.getText().toString();

                    search(keyword);

                    return true;
                }
                return false;
            }
        });
        searchEditText.setFocusable(true);

        // The box starts empty, so only the recent list is shown at first.
        keywordListView.setVisibility(View.GONE);

        recentListView = (ListView) view.findViewById(R.id.list_poi_name_suggest);

        // 기존 최근 검색 목록 리스트뷰에 세팅.
        recentSearchNames = app.getRecentSearchName(appContext);

        if (recentSearchNames != null) {
            // Reversed in place so the last stored name is at the top, matching search(), which
            // inserts new keywords at index 0.
            Collections.reverse(recentSearchNames);
            recentAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_search_suggest, recentSearchNames);
            recentListView.setAdapter(recentAdapter);
        }

        recentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, // AdapterView상에서 클릭된 뷰
                    View view, // 클릭된 뷰
                    int position, // 몇 번째 라인에서 클릭했는지 index값
                    long id) { // 클릭된 곳의 id (정의되있지 않은경우 position과 같은 값)

                // 클릭 시 최근 검색 목록의 최신화.
                app.addRecentSearchName(appContext, recentSearchNames.get(position));

                // Goes straight to findAllPoi, skipping search(), so there is no empty check and
                // no insert at index 0; the on-screen order stays as it is until the list is
                // reloaded.
                findAllPoi(recentSearchNames.get(position));
            }
        });

        // Called last, after recentListView exists, because it fires the text watcher.
        autoComplete();

        int primaryColor = getResources().getColor(R.color.primaryDark);
        int secondaryColor = getResources().getColor(R.color.red_500);

        // A swipe starting within 32 dp of the edge closes the activity once it passes a quarter
        // of the screen, or on a fling above the 2400 velocity threshold.
        slidrConfig = new SlidrConfig.Builder().primaryColor(primaryColor).secondaryColor(secondaryColor).velocityThreshold(2400).distanceThreshold(0.25f).edge(true).touchSize(AMapUtil.dpToPx(getActivity(), 32)).build();

        Slidr.attach(getActivity(), slidrConfig);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the screen that replaces this one.
        hideKeyBoard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so searchEditText is already set; focusing it puts the cursor
        // in the box when the tab appears.
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds one line per non-null field. For example, name "Station", no branch name, address
     * "Main St ", firstNo 12 and secondNo 3 give "Station\nMain St 12-3". A missing POI name
     * becomes the "no info" text.
     */
    private void buildPoiDescription() {
        String tooltip = "";

        if (selectedPoi.getPOIName() != null) {
            tooltip += selectedPoi.getPOIName();
        } else {
            tooltip += "정보없음";
        }

        if (selectedPoi.name != null) {
            tooltip += "\n" + selectedPoi.name;
        }

        if (selectedPoi.getPOIAddress() != null) {
            tooltip += "\n" + selectedPoi.getPOIAddress()
                    + selectedPoi.firstNo + "-" + selectedPoi.secondNo;
        }

        if (selectedPoi.telNo != null) {
            tooltip += "\n" + selectedPoi.telNo;
        }

        if (selectedPoi.desc != null) {
            tooltip += "\n" + selectedPoi.desc;
        }
    }

    private void openPoiResults() {
        // The intent carries no extras; the POIs were stored in the application's shared list
        // before this message was sent.
        Intent poiSearchResult = new Intent(appContext, AMapPoiSearchResultActivity.class);
        startActivity(poiSearchResult);
    }

    /**
     * A new thread per call only sends the message; handling still happens on the main thread, so
     * any thread may call this. Two calls are not guaranteed to arrive in call order.
     */
    private void postStateMessage(final int messageId) {
        Thread checkUpdate = new Thread() {
            public void run() {
                Message msg = messageHandler.obtainMessage(messageId);
                messageHandler.sendMessage(msg);
            }
        };
        checkUpdate.start();
    }

    private void search(String keyword) {

        // Not trimmed, so a keyword of spaces passes and is searched.
        if (keyword.isEmpty()) {
            FatosToast.ShowFatosRed("검색어를 입력해 주세요.");
            return;
        }

        // 검색어를 최근 검색 목록에 추가.
        app.addRecentSearchName(appContext, keyword);

        // No list existed at creation, so it is loaded now; it already holds the keyword added
        // just above.
        if (recentSearchNames == null) {
            // 기존 최근 검색 목록 리스트뷰에 세팅.
            recentSearchNames = app.getRecentSearchName(appContext);

            recentAdapter = new ArrayAdapter<String>(appContext, R.layout.list_search_suggest, recentSearchNames);
            recentListView.setAdapter(recentAdapter);

            if (recentSearchNames != null) {
                Collections.reverse(recentSearchNames);
            }
        } else {
            // The keyword is also put at the top of the in-memory list, so the recent list shows
            // it without reloading (a list loaded just above already holds it). The same keyword
            // can appear more than once here.
            recentSearchNames.add(0, keyword);
        }

        findAllPoi(keyword);
        // findAllPoi returns before results arrive, so the recent list redraws at once with the
        // new keyword.
        recentAdapter.notifyDataSetChanged();
    }

}
