/*
 * Shows the on-route driving screen over the map: turn panels, speed-camera alerts, remaining time
 * and distance, a route progress bar, a compass and zoom controls, and the current district name.
 * The main activity registers this fragment as its listener and pushes guidance data through the
 * update methods, which format distances in metric or imperial units and animate panels in and
 * out. Two main-looper handlers drive the timed behavior: one toggles the zoom controls after 5
 * seconds without touches, the other alternates the crossroad name banner every 5 seconds. A
 * background thread wakes every second, asks for a geocode on the first pass or after a move of
 * more than 1 km, and posts the resulting name back to the UI thread. Cancelling the route stops
 * native guidance, slides the panels out and, for a user cancel, finishes the trip record.
 */
package biz.garvoza.newanavi.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.garvoza.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVActivity;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVPopupActivity;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.tts.ThreadSafeList;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Guidance overlay fragment: the main activity calls its OnMainActivityListener methods with turn,
 * camera, distance, speed and compass data, and it turns them into visibility changes, texts and
 * animations on its own views.
 */
public class AMapRouteDriveInfoFragment
        extends AMapRGFragment
        implements AMapMainActivity.OnMainActivityListener, OnProgressBarListener {

    public static final String FRAGMENT_TAG = "biz.fatos.AMapRouteDriveInfoFragment";

    /**
     * Set on the first global layout pass so the layout listener runs its body once, even though
     * the tree observer calls it on every layout.
     */
    private boolean layoutDone = false;
    private TextView dirInfoView = null;

    FatosMapAnimation fatosMapAnimation;
    ANaviApplication app = null;
    private LocationNameThread locationNameThread = null;
    private AMapGoogleSearchUtil geocoder = null;

    private boolean routeFlag = true;

    //자동 화면전환 Handler
    Handler mainHandler = new Handler(Looper.getMainLooper());

    //주행 안내바 반복 루틴 Handler
    private Handler bannerHandler = new Handler(Looper.getMainLooper());

    /**
     * True only after the first turn panel has finished sliding in; updateCurTbt waits for it
     * before showing the next-turn panel, so the two animations do not overlap.
     */
    private boolean nextTbtReady = false;
    private boolean layoutFlag;
    /**
     * While the user is panning the map, the address text is cleared and auto-hide recenters the
     * map when it hides the zoom controls.
     */
    private boolean mapMoveMode = false;

    {
        new VERTEX32();
    }

    /**
     * 화면자동전환 관련 변수
     */
    MapAnimation mapAnimation = new MapAnimation();
    /**
     * Chooses which branch autoHideTask takes; set from the display size in onCreateView and from
     * the new orientation in onConfigurationChanged.
     */
    private boolean portraitMode = true;

    /**
     * 5초간격 도로명 토글을 위한 변수
     */
    private boolean showAlternateCross = false;
    /**
     * Written by updateCurTbtCrossName and read by crossNameToggler on the main thread; with a
     * single name both fields hold the same text, so the toggle shows no change.
     */
    private volatile String firstCrossName;
    private volatile String alternateCrossName;

    /**
     * Draws a black layer over the whole parent through its overlay; alpha is 255 times dimAmount
     * truncated, so 0.5 gives 127. The bounds are taken once from the parent's current size, so
     * call this after layout, when width and height are non-zero.
     */
    public static void applyDim(ViewGroup parent, float dimAmount){
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.add(dim);
    }

    /**
     * Clears every drawable in the parent's overlay, not only the one that applyDim added.
     */
    public static void clearDim(ViewGroup parent) {
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.clear();
    }

    //도로명 토글
    private final Runnable crossNameToggler = new Runnable() {
        @Override
        public void run() {
            // Flipping first means the first run after scheduling shows firstCrossName, and later
            // runs alternate it with alternateCrossName.
            showAlternateCross = !showAlternateCross;
            if (dirInfoView != null) {
                if (showAlternateCross)
                    dirInfoView.setText(firstCrossName);
                else
                    dirInfoView.setText(alternateCrossName);
            }
            // Removing every pending banner callback before reposting keeps exactly one toggle
            // queued, so repeated calls cannot stack up faster timers.
            bannerHandler.removeCallbacks(crossNameToggler);
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler.postDelayed(crossNameToggler, 5000);
        }
    };

    /**
     * Runs 7 seconds after the view is created and 5 seconds after the last touch. It toggles the
     * zoom controls in portrait and only adjusts the screen anchor in landscape.
     */
    final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            // In landscape the zoom controls are left as they are; in map-move mode the map anchor
            // moves to 0.725 of the width, and nothing is rescheduled.
            if (!portraitMode) {
                if (mapMoveMode)
                    ANaviApplication.m_fScreenX = 0.725f;
                mainHandler.removeCallbacks(autoHideTask);
                mainHandler.removeCallbacksAndMessages(null);
            } else {
                // With a valid GPS fix the zoom controls toggle once and the timer stops. Without
                // a fix the task retries every 5 seconds until a fix arrives.
                if (AMapPositionManager.isVaildGPS()) {
                    if (zoomLayout.getVisibility() == View.VISIBLE) {
                        // While the EV popup is open the controls stay visible; closeEvPopup
                        // restarts this timer once the popup is gone.
                        if (!app.isShowEvPopup()) {
                            animateZoomLayout(false);
                            if (mapMoveMode) {
                                // Hiding the controls in map-move mode also recenters the anchor
                                // to the middle of the screen and moves the map back to the
                                // current position.
                                ANaviApplication.m_fScreenX = 0.5f;
                                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();

                            }
                        }
                    } else animateZoomLayout(true);
                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                } else {
                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(autoHideTask, 5000);
                }
            }
        }
    };

    private FrameLayout speedWarningLayout;        //과속 경고 레이아웃
    private LinearLayout andoImageLayout;        //과속 카메라 아이콘 레이아웃
    private LinearLayout andoDistLayout;        //과속 카메라 거리 레이아웃
    private ImageButton cameraButton;
    private ImageButton guganEndButton;        //구간단속 끝
    private LinearLayout cameraSpeed1Layout;
    private LinearLayout cameraSpeed2Layout;
    private LinearLayout guganEndLayout;    //구간단속 평균속도
    private TextView cameraSpeed1View, cameraSpeed2View, cameraDistView;
    private TextView avgSpeedTitleView;
    private TextView guganAvgSpeedView;
    private TextView guganRemainTimeView;
    TextView addressView;
    private TextView remainTimeView, remainDistView;

    private ImageButton allSearchButton;
    private ImageButton zoomInButton, zoomOutButton;

    private LinearLayout andoLayout, nextTbtLayout, zoomLayout;
    private LinearLayout bottomLayout;

    ImageButton currentPosButton;
    private ImageButton mapModeButton, mainMenuButton;

    private ImageView tbtAndoImage;
    private ImageView nextTbtAndoImage;
    private TextView turnDistView, nextTurnDistView;

    private RelativeLayout firstTbtLayout;

    private TextView speedView;
    private ImageView remainTimeIcon;

    private NumberProgressBar progressBar;

    private LinearLayout compassLayout;

    private TextView osmPart1View, osmPart2View, osmPart3View;

    private LinearLayout skMapLayout;

    private PopupWindow popupWindow;

    /* =======================================================================================================
     * OnMainActivityListener 구현부분
     * =======================================================================================================
     */
    @Override
    public void closeEvPopup() {
        // Clears the popup flag before rescheduling auto-hide, because autoHideTask leaves the
        // zoom controls alone while the flag is set.
        app.showEvPopup(false);
        mainHandler.removeCallbacks(autoHideTask);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(autoHideTask, 5000);
    }

    @Override
    public void doBack() {

        // During a simulation, back stops it and opens the route summary with request code 5.
        // During real guidance it asks for confirmation, and only the confirm button cancels the
        // route. With neither, back does nothing here.
        if (app.IsSimulateMode()) {
            app.setSimulateMode(false);
            NativeNavi.nativeStopSimulation();

            ANaviApplication.m_bNewRouteSummary = false;

            Intent i = new Intent(getContext(), AMapRouteSummaryActivity.class);
            startActivityForResult(i, 5);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (NativeNavi.nativeIsRoute()) {
            // Only the confirm path calls updateRouteCancel(true); cancel just dismisses, so
            // guidance continues.
            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getResources().getString(R.string.string_routeguidance))
                    .setContentText(getResources().getString(R.string.string_routeguidance_exit))
                    .setCancelText(getResources().getString(R.string.string_no))
                    .setConfirmText(getResources().getString(R.string.string_yes))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            updateRouteCancel(true);
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles results only for request codes 4 and 1; the quick search started from
        // allSearchButton uses code 1, but through the activity, so whether it reaches this method
        // depends on the activity.
        if (requestCode == 4 || requestCode == 1) {
            switch (resultCode) {
                // Result 400 asks the activity for a manual reroute while a route exists. If the
                // popup is showing it is dismissed and the method returns early, so the reroute
                // toast is skipped.
                case 400:
                    if (NativeNavi.nativeIsRoute()) {
                        ((AMapMainActivity) getActivity()).ManualReRoute();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            // Returning here ends onActivityResult right away; the toast below
                            // shows only when no popup was open.
                            return;
                        }
                        FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));
                    }
                    break;
                // Result 402 shows the same exit confirmation as doBack; confirming calls
                // updateRouteCancel(true).
                case 402:
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getResources().getString(R.string.string_routeguidance))
                            .setContentText(getResources().getString(R.string.string_routeguidance_exit))
                            .setCancelText(getResources().getString(R.string.string_no))
                            .setConfirmText(getResources().getString(R.string.string_yes))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    updateRouteCancel(true);
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                    break;
                // Result 403 toggles simulation on an active route. From simulation it stops the
                // simulation and restarts real guidance; otherwise it starts a simulation at speed
                // 120. Either way a panned map is moved back to the current position.
                case 403:
                    if (NativeNavi.nativeIsRoute()) {
                        if (app.IsSimulateMode()) {
                            app.setSimulateMode(false);
                            NativeNavi.nativeStopSimulation();
                            NativeNavi.nativeStartRouteGuidance();
                            if (mapMoveMode)
                                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                            break;
                        }
                        // The break above leaves the switch, so the code from here down runs only
                        // when no simulation was active.
                        app.setSimulateMode(true);
                        NativeNavi.nativeSetSimulationSpeed(120);
                        NativeNavi.nativeStartSimulation();
                        if (mapMoveMode)
                            ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                    }
                    break;
                // Result 404 ends a running simulation and resumes real guidance, dismissing the
                // popup if it is showing.
                case 404:
                    if (app.IsSimulateMode()) {
                        app.setSimulateMode(false);
                        NativeNavi.nativeStopSimulation();
                        NativeNavi.nativeStartRouteGuidance();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Registers the listener as soon as the fragment is attached, so activity callbacks can
        // reach it before onCreate runs.
        super.onAttach(context);
        ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
    }

    @Override
    public void onResume() {
        // Delays the auto-scale and refreshes the button images every time the fragment returns to
        // the foreground, because simulation state may have changed while it was hidden.
        super.onResume();
        ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
        updateUIStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // releaseResources unregisters the receiver that onCreate registered, so the two stay
        // paired over the fragment's life.
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes the UI and then adjusts the map anchor and scale-bar position for the new
        // orientation. While a POI position is being viewed the orientation handling is skipped,
        // so the anchor that view set is kept.
        super.onConfigurationChanged(newConfig);

        ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

        updateUIStatus();

        if (app.m_bViewPoiPosition)
            return;

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:           //가로
                // In landscape the car anchor moves right to 0.725 of the width during a route,
                // and the scale bar is placed at (0.55, 0.175).
                if (NativeNavi.nativeIsRoute())
                    ANaviApplication.m_fScreenX = 0.725f;
                portraitMode = false;
                NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.55f, 0.175f);
                break;
            case Configuration.ORIENTATION_PORTRAIT:           //세로
                // In portrait the anchor returns to the center and the map recenters on the
                // current position, with the scale bar at (0.025, 0.1).
                if (NativeNavi.nativeIsRoute())
                    ANaviApplication.m_fScreenX = 0.5f;
                portraitMode = true;
                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is registered here again, and app must be set before any other method runs,
        // because nearly every handler reads it.
        super.onCreate(savedInstanceState);
        ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);

        app = (ANaviApplication) getContext().getApplicationContext();
        // Built with the shared map handle, so it acts on the same map that the activity renders.
        fatosMapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, app);

        // IntentFilter 생성
        IntentFilter menuIntentFilter = new IntentFilter();
        // The receiver listens for the four menu actions; registering it with the activity ties it
        // to the activity's context until releaseResources unregisters it.
        menuIntentFilter.addAction("MENU_REROUTE");
        menuIntentFilter.addAction("MENU_ROUTEOPTION");
        menuIntentFilter.addAction("MENU_ROUTECANCEL");
        menuIntentFilter.addAction("MENU_ROUTESIMUL");

        // receiver 등록
        getActivity().registerReceiver(menuReceiver, menuIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        //Fragment의 Layout을 xml 파일로 설정해준다.
        View rootView = inflater.inflate(R.layout.amap_route_driveinfo, container, false);

        // Looks up every view, hides the alert and turn panels until guidance data arrives, wires
        // the touch handlers, starts the timers and the address thread, and sets the map anchor
        // for the current orientation.
        speedWarningLayout = rootView.findViewById(R.id.ando_speed_warning);
        speedWarningLayout.setVisibility(View.INVISIBLE);

        andoImageLayout = rootView.findViewById(R.id.linLayout_andoimg);
        andoImageLayout.setVisibility(View.INVISIBLE);
        andoDistLayout = rootView.findViewById(R.id.linLayout_andodist);
        andoDistLayout.setVisibility(View.INVISIBLE);

        cameraButton = rootView.findViewById(R.id.img_camera);
        guganEndButton = rootView.findViewById(R.id.img_guganend);
        cameraSpeed1Layout = rootView.findViewById(R.id.linLayout_camera_speed1);
        cameraSpeed2Layout = rootView.findViewById(R.id.linLayout_camera_speed2);
        cameraSpeed1View = rootView.findViewById(R.id.txt_camera_speed1);
        cameraSpeed2View = rootView.findViewById(R.id.txt_camera_speed2);
        guganEndLayout = rootView.findViewById(R.id.linLayout_gugan_end);
        avgSpeedTitleView = rootView.findViewById(R.id.txt_avgspeed_title);
        String strTitel = getContext().getResources().getString(R.string.string_avgspeed);
        avgSpeedTitleView.setText(strTitel);
        guganAvgSpeedView = rootView.findViewById(R.id.txt_gugan_camera_avgspeed);
        guganRemainTimeView = rootView.findViewById(R.id.txt_gugan_camera_remaintime);
        cameraDistView = rootView.findViewById(R.id.txt_camera_dist);

        zoomLayout = rootView.findViewById(R.id.layout_zoom);

        bottomLayout = rootView.findViewById(R.id.drive_bottom_layout);

        // The first auto-hide waits 7 seconds, longer than the 5 seconds used after each touch.
        mainHandler.postDelayed(autoHideTask, 7000);

        // The banner toggle is started here so it runs even before the first crossroad name
        // arrives.
        bannerHandler.removeCallbacks(crossNameToggler);
        bannerHandler.removeCallbacksAndMessages(null);
        bannerHandler.postDelayed(crossNameToggler, 5000);

        andoLayout = rootView.findViewById(R.id.drive_ando_layout);
        andoLayout.setVisibility(View.INVISIBLE);

        firstTbtLayout = rootView.findViewById(R.id.layout_first_tbt);
        // A tap on the first turn panel switches the remaining-time field between arrival clock
        // time and remaining duration. The choice is saved to settings, the icon is swapped, and
        // the cached lastRemainDist and lastRemainTime are redrawn at once instead of waiting for
        // the next update.
        firstTbtLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ANaviApplication.getAppSettingInfo().m_bArriveTime = !ANaviApplication.getAppSettingInfo().m_bArriveTime;
                    app.saveSettingInfo(getActivity(), ANaviApplication.getAppSettingInfo());

                    if (ANaviApplication.getAppSettingInfo().m_bArriveTime) {
                        remainTimeIcon.setImageResource(R.drawable.page01);
                    } else remainTimeIcon.setImageResource(R.drawable.page02);

                    setRemainTimeAndDist(lastRemainDist, lastRemainTime);
                }

                // Returning true consumes the touch, so the tap does not reach the root view's
                // auto-hide handling.
                return true;
            }
        });

        nextTbtLayout = rootView.findViewById(R.id.drive_nexttbt_layout);
        nextTbtLayout.setVisibility(View.INVISIBLE);

        allSearchButton = rootView.findViewById(R.id.btn_allsearch);
        allSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against rapid repeat taps before any state changes.
                ANaviApplication.MultiClickPreventer.preventMultiClick(view);

                // During a simulation this button stops it, resumes real guidance, restores the
                // normal button images and saves the destination as the last route. Outside
                // simulation it clears the goal entry and opens quick search.
                if (app.IsSimulateMode()) {
                    ANaviApplication.m_bNewRouteSummary = false;
                    app.setSimulateMode(false);
                    NativeNavi.nativeStopSimulation();
                    NativeNavi.nativeStartRouteGuidance();
                    if (mapMoveMode)
                        ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();

                    mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2);

                    // Saves the destination only when leaving a simulation, after guidance is back
                    // on the real route.
                    saveLastRouteInfo();
                } else {
                    // Resets the start-point flags and the selected tab so quick search opens
                    // fresh, with no tab chosen.
                    AMapPositionManager.setEmptyGoalEdit();
                    app.m_bStartPoiPosition = false;
                    app.m_bStartSetMode = false;
                    ANaviApplication.m_nSelectTab = -1;
                    Intent i = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
                    ((AMapMainActivity) getActivity()).startActivityForResult(i, 1);
                    ((AMapMainActivity) getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }
        });
        // Shows pressed images only outside simulation, since the simulation images are set by
        // updateUIStatus. Returning false lets the click listener still fire.
        allSearchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (app.IsSimulateMode()) {
                } else {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
                        allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        allSearchButton.setImageResource(R.drawable.btn_1_6_2);
                        allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
                    }
                }
                return false;
            }
        });

        dirInfoView = rootView.findViewById(R.id.txt_dirinfo);

        zoomInButton = rootView.findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getZoomInLevel turns the current view level into the target for a single tap;
                // the activity then changes the map level.
                float curLevel = app.getZoomInLevel(app.getViewLevel(ANaviApplication.m_MapHandle));
                ((AMapMainActivity) getActivity()).onMapLevelInOut(curLevel);
            }
        });

        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN marks the button pressed and arms a 300 ms delay. If the finger is
                // still down then, zoomTask starts repeating, so a short tap is handled only by
                // the click listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(true);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);
                    // A non-null handler means a press is already being tracked; the event is
                    // consumed so a second repeat loop is not armed.
                    if (handler != null) return true;
                    handler = new Handler();
                    handler.postDelayed(zoomTask, 300);
                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(autoHideTask, 5000);

                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Up or cancel clears the zooming flag both in the app and natively, even when
                    // no repeat was armed.
                    app.setZooming(false);
                    NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4);
                    // Without an armed handler there is nothing to stop, so the event is consumed
                    // here and the auto-hide timer is left as it is.
                    if (handler == null) return true;
                    handler.removeCallbacks(zoomTask);
                    handler.removeCallbacksAndMessages(null);
                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(autoHideTask, 5000);
                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

                    // Clearing the handler lets the next ACTION_DOWN arm a new repeat.
                    handler = null;
                }

                // Returning false lets Android also deliver the click, so a short tap is a single
                // zoom step.
                return false;
            }

            // Repeat step while held: lowers the view level by one native interval, so zoom in
            // means a smaller level number. It marks native zooming once, reposts itself every 10
            // ms, and holds off auto-hide for the whole press.
            Runnable zoomTask = new Runnable() {
                @Override
                public void run() {
                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(false);
                    float curLevel = app.getViewLevel(ANaviApplication.m_MapHandle);
                    app.setViewLevel(ANaviApplication.m_MapHandle, curLevel - NativeNavi.nativeMapLevelInterval());
                    ((AMapMainActivity) getActivity()).onCustomZoomInOut();
                    // The native zooming flag is set only on the first step of a press, so the
                    // native call is not repeated every 10 ms.
                    if (!app.isZooming())
                        NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
                    app.setZooming(true);

                    handler.removeCallbacks(zoomTask);
                    handler.removeCallbacksAndMessages(null);
                    // Posting this Runnable again every 10 ms keeps the zoom going until ACTION_UP
                    // removes the callbacks.
                    handler.postDelayed(this, 10);

                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                }
            };

        });

        zoomOutButton = rootView.findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single-tap zoom out: getZoomOutLevel gives the target level, applied through the
                // activity.
                float curLevel = app.getZoomOutLevel(app.getViewLevel(ANaviApplication.m_MapHandle));
                ((AMapMainActivity) getActivity()).onMapLevelInOut(curLevel);
            }
        });

        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(true);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);
                    if (handler != null) return true;
                    handler = new Handler();
                    handler.postDelayed(zoomTask, 300);
                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(autoHideTask, 5000);
                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.setZooming(false);
                    NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5);
                    if (handler == null) return true;
                    handler.removeCallbacks(zoomTask);
                    handler.removeCallbacksAndMessages(null);
                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(autoHideTask, 5000);
                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

                    handler = null;
                }

                return false;
            }

            Runnable zoomTask = new Runnable() {
                @Override
                public void run() {
                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(false);
                    float curLevel = app.getViewLevel(ANaviApplication.m_MapHandle);
                    // The level grows only while it is below the native maximum plus one interval,
                    // so holding the button stops at that limit instead of increasing without end.
                    if (curLevel < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval())
                        app.setViewLevel(ANaviApplication.m_MapHandle, curLevel + NativeNavi.nativeMapLevelInterval());
                    ((AMapMainActivity) getActivity()).onCustomZoomInOut();
                    if (!app.isZooming())
                        NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
                    app.setZooming(true);

                    handler.removeCallbacks(zoomTask);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(this, 10);

                    mainHandler.removeCallbacks(autoHideTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
                }
            };
        });

        currentPosButton = rootView.findViewById(R.id.btn_curpos);
        currentPosButton.setVisibility(View.INVISIBLE);
        // Recenters the map on the vehicle and disables the button, so repeated taps do nothing
        // until something enables it again.
        currentPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                currentPosButton.setEnabled(false);
            }
        });

        // Any touch on the map area keeps the controls up: a press shows the zoom controls if they
        // are hidden, and a press or a move restarts the 5-second auto-hide. Returning false
        // passes the touch on to the map below.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (zoomLayout.getVisibility() == View.INVISIBLE) animateZoomLayout(true);
                        mainHandler.removeCallbacks(autoHideTask);
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(autoHideTask, 5000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mainHandler.removeCallbacks(autoHideTask);
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(autoHideTask, 5000);
                        break;
                }
                return false;
            }
        });

        compassLayout = rootView.findViewById(R.id.compass_layout);

        mapModeButton = rootView.findViewById(R.id.btn_mapmode);
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map mode cycles 0 to 2 to 1 and back to 0, and the toast names the new mode.
                // The button does nothing when the view level is above 11.
                float curLevel = app.getViewLevel(ANaviApplication.m_MapHandle);
                if (curLevel > 11) return;

                if (app.m_nCurMapMode == 0) {
                    app.m_nCurMapMode = 2;
                    FatosToast.ShowFatosTrans("Heading Up Mode");
                } else if (app.m_nCurMapMode == 2) {
                    app.m_nCurMapMode = 1;
                    FatosToast.ShowFatosTrans("North Up Mode");
                } else if (app.m_nCurMapMode == 1) {
                    app.m_nCurMapMode = 0;
                    FatosToast.ShowFatosTrans("BirdView Mode");
                }
                ((AMapMainActivity) getActivity()).setMainMapMode();
                ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

                mainHandler.removeCallbacks(autoHideTask);
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(autoHideTask, 5000);

            }
        });

        osmPart1View = rootView.findViewById(R.id.openstreetmap_part1);
        osmPart3View = rootView.findViewById(R.id.openstreetmap_part3);
        osmPart2View = rootView.findViewById(R.id.openstreetmap_part2);
        // The underlined middle text acts as a link: ACTION_DOWN opens the map data site in a
        // browser through an ACTION_VIEW intent, and the touch is always consumed.
        osmPart2View.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        osmPart2View.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && (osmPart2View.getClass() == v.getClass()))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.org"));
                    startActivity(intent);
                }
                return true;
            }
        });

        skMapLayout = rootView.findViewById(R.id.drive_skmap_layout);

        addressView = rootView.findViewById(R.id.txt_address);
        remainTimeView = rootView.findViewById(R.id.txt_driveinfo_remaintime);
        remainDistView = rootView.findViewById(R.id.txt_driveinfo_remaindist);

        mainMenuButton = rootView.findViewById(R.id.btn_bottom_mainmenu);
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In simulation this ends the simulation and opens a summary chosen by the EV
                // flags: the EV popup summary when both EV flags are set, the EV summary for EV
                // simulation only, otherwise the normal summary, all with request code 5. Outside
                // simulation a click does nothing here.
                ANaviApplication.MultiClickPreventer.preventMultiClick(view);

                if (app.IsSimulateMode()) {
                    app.setSimulateMode(false);
                    NativeNavi.nativeStopSimulation();

                    ANaviApplication.m_bNewRouteSummary = false;

                    //전기자동차 관련
                    if (ANaviApplication.m_bIsEVSimulMode && ANaviApplication.m_bIsEVPopupSimulMode) {
                        Intent i = new Intent(getContext(), AMapRouteSummaryforEVPopupActivity.class);
                        startActivityForResult(i, 5);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    } else if (ANaviApplication.m_bIsEVSimulMode) {
                        Intent i = new Intent(getContext(), AMapRouteSummaryforEVActivity.class);
                        startActivityForResult(i, 5);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    } else {
                        Intent i = new Intent(getContext(), AMapRouteSummaryActivity.class);
                        startActivityForResult(i, 5);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                }
            }
        });
        // Pressed images only outside simulation, as for allSearchButton; returning false keeps
        // the click.
        mainMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (app.IsSimulateMode()) {
                } else {
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        mainMenuButton.setImageResource(R.drawable.btn_1_6_3_down);
                        mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
                        mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
                    }
                }
                return false;
            }
        });

        tbtAndoImage = rootView.findViewById(R.id.img_tbt_ando);
        turnDistView = rootView.findViewById(R.id.txt_turn_dist);

        nextTbtAndoImage = rootView.findViewById(R.id.img_tbt_andonext);
        nextTurnDistView = rootView.findViewById(R.id.txt_turn_distnext);

        speedView = rootView.findViewById(R.id.txt_speed);

        remainTimeIcon = rootView.findViewById(R.id.img_remaintime_gubun);

        // The global font is applied first; the bold font then overrides it on the main readouts.
        setGlobalFont(rootView);

        setNanumBoldFont(dirInfoView);
        setNanumBoldFont(turnDistView);
        setNanumBoldFont(speedView);
        setNanumBoldFont(cameraDistView);
        setNanumBoldFont(cameraSpeed1View);
        setNanumBoldFont(cameraSpeed2View);
        setNanumBoldFont(addressView);
        setNanumBoldFont(remainDistView);
        setNanumBoldFont(remainTimeView);

        // The address thread is created and started once per fragment instance, because a Thread
        // can be started only once.
        if (locationNameThread == null) {
            locationNameThread = new LocationNameThread();
            startLocationNameUpdateThread();
        }

        // Progress runs from 0 to 100 with the number text hidden; updateDistProgress sets the
        // value.
        progressBar = (NumberProgressBar) rootView.findViewById(R.id.number_progress_bar);
        progressBar.setOnProgressBarListener(this);
        progressBar.setSoundEffectsEnabled(true);
        progressBar.setReachedBarHeight(10.0f);
        progressBar.setReachedBarColor(Color.GRAY);
        progressBar.setUnreachedBarHeight(10.0f);
        progressBar.setUnreachedBarColor(Color.RED);
        progressBar.setMax(100);
        progressBar.setProgressTextSize(0);
        progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

        // onGlobalLayout fires on every layout change, so layoutDone limits the body to the first
        // pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutDone) return;
                layoutDone = true;

                layoutFlag = checkLayoutReady();
                onLayoutReady(true);
            }
        });

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Orientation is taken from the display size: width greater than height means landscape;
        // equal sides count as portrait.
        boolean isPortrait = display.getWidth() > display.getHeight() ? false : true;

        if (isPortrait) {
            portraitMode = true;
            // Recenters only when the anchor is not already centered, avoiding a needless map move
            // when the view is recreated in portrait.
            if (ANaviApplication.m_fScreenX != 0.5f) {
                ANaviApplication.m_fScreenX = 0.5f;
                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
            }
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
        } else {
            portraitMode = false;
            // The landscape scale position used here, (0.025, 0.175), differs from the one
            // onConfigurationChanged sets on rotation, (0.55, 0.175).
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.175f);
        }

        return rootView;
    }

    public boolean isShowBoomMenu() {
        return false;
    }

    @Override
    public void onProgressChange(int current, int max) {
    }

    private void onLayoutReady(boolean refresh) {

    }

    private boolean checkLayoutReady() {
        return true;
    }

    @Override
    public void updateUIStatus() {
        // Sets the button images for simulation or normal mode. With a valid GPS fix and no
        // panning it hides the zoom controls and stops auto-hide. It also shows the alternate map
        // layer only when m_nLabTest is 2, and asks the activity to draw the start and goal flags.
        if (app.IsSimulateMode()) {
            mainMenuButton.setImageResource(R.drawable.btn_icon_close_n);
        } else mainMenuButton.setImageResource(R.drawable.btn_1_6_3);

        if (app.IsSimulateMode()) {
            allSearchButton.setImageResource(R.drawable.btn_icon_simulation_mode);
        } else allSearchButton.setImageResource(R.drawable.btn_1_6_2);

        if (AMapPositionManager.isVaildGPS() && !mapMoveMode) {
            if (zoomLayout.getVisibility() == View.VISIBLE) animateZoomLayout(false);
            mainHandler.removeCallbacks(autoHideTask);
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (ANaviApplication.getAppSettingInfo().m_nLabTest == 2)
            skMapLayout.setVisibility(View.VISIBLE);
        else skMapLayout.setVisibility(View.INVISIBLE);

        ((AMapMainActivity) getActivity()).DrawStartNGoalFlag();

    }

    /**
     * Closes the queue so run() leaves its loop within about one poll timeout, then waits for the
     * thread to end. It keeps retrying join until it returns normally, so an interrupt cannot
     * leave the thread running when the reference is cleared.
     */
    private void joinLocationNameThread() {
        endLocationNameUpdateThread();

        boolean retry = true;
        while (retry) {
            try {
                locationNameThread.join();
                retry = false;
            } catch (Exception ie) {
            }
        }
        // The reference is cleared only after the thread has ended, under a lock on the thread
        // class.
        synchronized (LocationNameThread.class) {
            if (locationNameThread != null)
                locationNameThread = null;
        }
    }

    /**
     * Slides the zoom controls in (true) or out (false). The in animation makes them visible at
     * its start, and the out animation hides them at its end, so they stay visible while they
     * slide away.
     */
    private void animateZoomLayout(boolean isIn) {
        Animation inAnimation;

        if (isIn) {
            inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                }
            });
        } else {
            inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    zoomLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Resetting the animation and clearing any running one means a quick second call replaces
        // the first instead of letting the two end listeners fight over visibility.
        inAnimation.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(inAnimation);
    }

    /**
     * Shows a top panel with a 1-second slide-in. At the start nextTbtReady is cleared and the
     * next-turn panel hidden; at the end, for the first turn, the next-turn panel slides in too.
     * Only then does nextTbtReady become true.
     */
    private void animateTopInLayout(View layoutView, final boolean isFirst) {
        layoutView.setVisibility(View.VISIBLE);

        final Animation topInAni = AnimationUtils.loadAnimation(layoutView.getContext(), R.anim.top_in);
        topInAni.setDuration(1000);
        topInAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The next-turn panel is hidden while its parent slides in, so it never appears
                // before the first panel is in place.
                nextTbtReady = false;
                nextTbtLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isFirst) {
                    showWithSubAnimation(nextTbtLayout);
                    nextTbtLayout.setVisibility(View.VISIBLE);
                }
                nextTbtReady = true;
            }
        });

        layoutView.setAnimation(topInAni);  //애니메이션 시작
        layoutView.animate();
        topInAni.start();
    }

    /**
     * The panel becomes invisible at once while the 1-second slide-out plays. At the end the
     * activity's map fragment is refreshed and nextTbtReady is cleared, so the next-turn panel
     * cannot show until a new slide-in completes.
     */
    private void animateTopOutLayout(View layoutView) {
        layoutView.setVisibility(View.INVISIBLE);

        final Animation topOutAni = AnimationUtils.loadAnimation(layoutView.getContext(), R.anim.top_out);
        topOutAni.setDuration(1000);
        topOutAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((AMapMainActivity) getActivity()).UpdateAMapFragment();
                nextTbtReady = false;
            }
        });

        layoutView.setAnimation(topOutAni);  //애니메이션 시작
        layoutView.animate();
        topOutAni.start();
    }

    /**
     * Shows a view with a 1-second slide-in and no end listener; the caller keeps track of
     * visibility.
     */
    private void showWithSubAnimation(View view) {
        view.setVisibility(View.VISIBLE);

        final Animation topInAni = AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_updown_in);
        topInAni.setDuration(1000);
        view.setAnimation(topInAni);
        view.animate();
        topInAni.start();
    }

    /**
     * Hides a view with a 1-second slide-out. With resetGugan true the main turn panel slides out
     * after it, so hiding during guidance runs as two steps, first the next-turn panel and then
     * the first panel.
     */
    private void hideWithSubAnimation(View view, final boolean resetGugan) {
        view.setVisibility(View.INVISIBLE);

        final Animation topOutAni = AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_updown_out);
        topOutAni.setDuration(1000);
        topOutAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (resetGugan)
                    animateTopOutLayout(andoLayout);
            }
        });

        view.setAnimation(topOutAni);
        view.animate();
        topOutAni.start();

    }

    @Override
    public void updateActivityListener() {
        // Called when the activity needs the listener again; skipped when the fragment is detached
        // and getActivity() is null.
        if (getActivity() != null) {
            ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
        }
    }

    /**
     * The queue is closed whether or not run has started yet.
     */
    public synchronized void endLocationNameUpdateThread() {
        locationNameThread.stopQueue();
    }

    /**
     * Creates the geocoder lazily and starts the thread; calling this a second time on the same
     * thread object makes Thread.start throw IllegalThreadStateException.
     */
    public synchronized void startLocationNameUpdateThread() {
        if (geocoder == null)
            geocoder = new AMapGoogleSearchUtil(getContext());
        locationNameThread.start();
    }

    public String getCurDongName() {
        return addressView.getText().toString();
    }

    @Override
    public void enableMapMoveMode(boolean onoff) {
        // The flag is stored before the null check, so it takes effect even when the views are not
        // yet created.
        mapMoveMode = onoff;

        // Without views there is nothing to toggle, so the background task is not started.
        if (currentPosButton == null) return;

        (new Thread(new ToggleRouteInfoTask(this, onoff))).start();


    }

    @Override
    public void enableTBT(boolean show, boolean isFirst) {
        // Slides in only when the panel is not already shown, and hides only when it is shown, so
        // repeated calls with the same value do nothing. Hiding starts with the next-turn panel
        // and chains into the first panel.
        if (show && !andoLayout.isShown()) {
            animateTopInLayout(andoLayout, isFirst);
        } else if (!show && andoLayout.isShown()) {
            hideWithSubAnimation(nextTbtLayout, true);
        }
    }

    @Override
    public void updateDistProgress(int remainDist, int routeDist) {
        // Progress is the share of the route already driven. For one destination the largest route
        // length reported so far is kept, so a shorter reroute does not pull the bar back. A new
        // destination resets the total.
        int progress = 0;

        // The -180.0 start values make the first call take the reset branch, unless the
        // destination lies at exactly those coordinates.
        if (lastDestLatY == AMapPositionManager.getDestLatY() && lastDestLongX == AMapPositionManager.getDestLongX()) {
            if (ANaviApplication.m_nTotalRouteDist < routeDist)
                ANaviApplication.m_nTotalRouteDist = routeDist;
        } else {
            //목적지가 바뀐 경우
            ANaviApplication.m_nTotalRouteDist = routeDist;
            lastDestLatY = AMapPositionManager.getDestLatY();
            lastDestLongX = AMapPositionManager.getDestLongX();
        }

        int nTotal = ANaviApplication.m_nTotalRouteDist;

        // A zero total or zero remaining distance leaves progress at 0. For example, remainDist
        // 3000 and nTotal 12000 give 3000 * 100 / 12000 = 25, so progress is 75.
        if (nTotal != 0 && remainDist != 0) {

            // From 10,000,000 up, remainDist * 100 could go beyond the int range (2,147,483,647 is
            // passed past about 21,474,836), so both values are divided by 1000 first; the ratio
            // stays about the same.
            if (remainDist >= 10000000) {
                nTotal /= 1000;
                remainDist /= 1000;

                progress = remainDist * 100 / nTotal;

                progress = (100 - progress);
            } else {
                progress = remainDist * 100 / nTotal;

                progress = (100 - progress);
            }
        }

        // Once more than 1000 m of the route have been driven outside simulation, the trip is
        // marked worth saving; updateRouteCancel checks this flag before finishing the trip
        // record.
        if (!ANaviApplication.m_bSaveTripInfoProgress && !app.IsSimulateMode()) {
            if (ANaviApplication.m_nTotalRouteDist - remainDist > 1000)
                ANaviApplication.m_bSaveTripInfoProgress = true;
        }
        progressBar.setProgress(progress);
        // Kept at text size 0 after each update so the number stays hidden.
        progressBar.setProgressTextSize(0);
    }

    /**
     * Stores the current destination as the last route. CoordX gets the longitude text and CoordY
     * the latitude text, even though the local names say the opposite.
     */
    private void saveLastRouteInfo() {
        poiDataItemDetailList poiItem = new poiDataItemDetailList();

        double x_coord = AMapPositionManager.getDestLatY();
        double y_coord = AMapPositionManager.getDestLongX();

        // Appending a double to an empty string gives its Double.toString form, for example 127.0
        // becomes "127.0".
        String strXCoord = "";
        strXCoord += y_coord;

        String strYCoord = "";
        strYCoord += x_coord;

        // setPlusCount is called before the coordinates are filled in.
        poiItem.setPlusCount();
        poiItem.setCoordX(strXCoord);
        poiItem.setCoordY(strYCoord);
        poiItem.setGoalPosName(AMapPositionManager.getGoalName());
        poiItem.setAddrName(AMapPositionManager.getGoalAddrName());
        poiItem.setLowerBizName(AMapPositionManager.getLowerBizName());
        poiItem.setUpperBizName(AMapPositionManager.getUpperBizName());
        poiItem.setTelNo(AMapPositionManager.getTelNo());

        app.saveLastRouteInfo(getContext(), poiItem);

    }

    @Override
    public void updateRouteCancel(boolean userCancel) {
        // Used both for user cancel (true) and arrival (false). The native route is cancelled and
        // simulation turned off before any UI work, so guidance callbacks stop changing the views
        // while they animate out.
        ANaviApplication.m_bSelectStartRG = false;

        NativeNavi.nativeCancelRoute();
        app.setSimulateMode(false);

        resetRouteState();
        dirInfoView.setText("");

        // Picks the exit animation by what is showing. With only the first panel, it slides out.
        // With both panels, the next-turn panel goes first and then the first panel. With neither,
        // the map fragment is refreshed at once and nextTbtReady cleared.
        if (andoLayout != null) {
            if (andoLayout.isShown() && !nextTbtLayout.isShown())
                animateTopOutLayout(andoLayout);
            else if (andoLayout.isShown() && nextTbtLayout.isShown()) {
                hideWithSubAnimation(nextTbtLayout, true);
            } else {
                ((AMapMainActivity) getActivity()).UpdateAMapFragment();
                nextTbtReady = false;
            }
        }

        // The toast tells a user cancel apart from arriving at the destination.
        if (userCancel) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));
        } else {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_arrived_destination));
        }

        // The crossroad banner stops toggling with the route, because it is restarted only by a
        // new cross name.
        bannerHandler.removeCallbacks(crossNameToggler);
        bannerHandler.removeCallbacksAndMessages(null);

        nextTbtReady = false;

        app.ArriveGoal(getActivity());

        // Returns the anchor to the screen center and recenters the map, because landscape
        // guidance moved it to 0.725.
        ANaviApplication.m_fScreenX = 0.5f;
        ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();

        // The trip record is finished only for a user cancel, after more than 1 km has been
        // driven, and while a trip session is open, which means m_TripHandle is not -1.
        if (userCancel && ANaviApplication.m_bSaveTripInfoProgress) {
            if (ANaviApplication.m_TripHandle != -1) {

                NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
                NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
                // Setting the handle to -1 right after closing makes a second cancel skip this
                // block.
                ANaviApplication.m_TripHandle = -1;

                app.saveTrip();

                //IsRealTrip Stop 상태 업데이트 및 종료 데이터 업데이트
                tripUserData tdt = new tripUserData();

                // The native call fills the buffer with the trip's JSON and totalDist[0] with the
                // distance driven, both as out parameters.
                StringBuffer sb = new StringBuffer("");
                int[] totalDist = new int[1];

                NativeNavi.nativeGetTripUserData(app.getCurTripFilePath() + app.getCurTripFileName(), sb, totalDist);

                Gson gson = new Gson();
                String jsonData = sb.toString();
                jsonData = jsonData.trim();

                // Read leniently and trimmed, so small JSON deviations from the native side still
                // parse into tripUserData.
                JsonReader reader = new JsonReader(new StringReader(jsonData));
                reader.setLenient(true);

                tdt = gson.fromJson(reader, tripUserData.class);

                // Elapsed time is now minus the stored start time in milliseconds, turned into
                // whole seconds; for example 5,400,000 ms gives 5400 s.
                long nb = System.currentTimeMillis();
                long na = tdt.getM_lStartTime();

                long dt = nb - na;

                int totalTime = (int) TimeUnit.MILLISECONDS.toSeconds(dt);

                tdt.setM_nRealTotalDist(totalDist[0]);
                tdt.setM_nRealTotalTime(totalTime);
                tdt.setM_lGoalTime(System.currentTimeMillis());

                tdt.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                tdt.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());

                tdt.setM_fDestLonX(AMapPositionManager.getDestLongX());
                tdt.setM_fDestLatY(AMapPositionManager.getDestLatY());

                // The date uses the default locale; the time below is forced to en-US so the AM/PM
                // marker can be lowercased, for example "03:25 PM" becomes "03:25 pm".
                String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                tdt.setM_strDate(strDate);

                Calendar cal = Calendar.getInstance();

                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
                String strCurTime = sdfTime.format(cal.getTime());
                strCurTime = strCurTime.replace("AM", "am");
                strCurTime = strCurTime.replace("PM", "pm");

                tdt.setM_strGoalTime(strCurTime);

                int[] nStart = new int[2];
                int[] nEnd = new int[2];

                // The start and end line color pairs are set to the same two colors.
                nStart[0] = Color.argb(0xff, 0xba, 0xf0, 0x00);
                nStart[1] = Color.argb(0xff, 0x00, 0x00, 0x00);

                nEnd[0] = Color.argb(0xff, 0xba, 0xf0, 0x00);
                nEnd[1] = Color.argb(0xff, 0x00, 0x00, 0x00);

                NativeNavi.nativeMapSetTriplineColor(nStart, nEnd);

                // The updated record is written back through a fresh session opened on the same
                // file path, then closed at once.
                String jsonStrData = gson.toJson(tdt);

                long handle = NativeNavi.nativeOpenTripSession(app.getCurTripFilePath() + app.getCurTripFileName());
                NativeNavi.nativeSaveTripSessionUserData(handle, jsonStrData);
                NativeNavi.nativeCloseTripSession(handle);

            }

        }

        // Resets the stored current speed once guidance has ended.
        app.m_nCurrentSpeed = 0;

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

    }

    private void resetRouteState() {
    }

    @Override
    public void updateCurDongName(String dong, String fullname) {
        // Outside map-move mode a name is shown only when it has more than one character, the
        // fragment is visible and app is set. HTML tags are stripped, and the same text goes to
        // the notification with a driving suffix. In map-move mode the address is cleared instead.
        if (!mapMoveMode) {
            if (dong != null && !dong.isEmpty() && dong.length() > 1 &&
                    isVisible() && app != null) {
                String szDong = app.RemoveHTMLTag(dong);

                if (addressView != null) {
                    addressView.setText(szDong);
                }

                app.getNotiHandler().FatosNotiTextUpdate(szDong + " 주행 중");
            }
        } else if (addressView != null)
            addressView.setText("");
    }

    @Override
    public void updateCurSpeed(String strSpeed) {
        // A null speed leaves the previous text in place.
        if (strSpeed != null) {
            if (speedView != null)
                speedView.setText(strSpeed);
        }
    }

    @Override
    public void updateCurTbt(int tbtNum, int dist, int turnDir) {

        // The turn icon depends on both the turn code and the turn direction.
        tbtAndoImage.setImageResource(AMapResouceManager.getCurTbtImageRes(tbtNum, turnDir));

        // Turn code 50 always hides the next-turn panel.
        if (tbtNum == 50) {
            if (nextTbtLayout.getVisibility() == View.VISIBLE) {
                hideWithSubAnimation(nextTbtLayout, false);
                nextTbtLayout.setVisibility(View.INVISIBLE);
            }
        } else {

            // The next-turn panel appears only when the turn is under 2100 m away, the first panel
            // is shown and its slide-in has finished. It hides again once the turn is more than
            // 2100 m away; at exactly 2100 m neither rule applies.
            if (nextTbtLayout.getVisibility() == View.INVISIBLE && dist < 2100 &&
                    andoLayout.isShown() && nextTbtReady) {
                showWithSubAnimation(nextTbtLayout);
                nextTbtLayout.setVisibility(View.VISIBLE);
            }

            if (nextTbtLayout.getVisibility() == View.VISIBLE && dist > 2100) {
                hideWithSubAnimation(nextTbtLayout, false);
                nextTbtLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Unit 0 is metric. From 1000 m distances show in km with one decimal, or as a whole
        // number from 100 km. Below that, metres are rounded down to tens, for example 347 becomes
        // "340 m", and negative values show as 0.
        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (dist >= 1000) {
                float fDist = dist / 1000.f;

                if (fDist >= 100)
                    turnDistView.setText(String.format("%d km", (int) fDist));
                else if (fDist >= 10)
                    turnDistView.setText(String.format("%.1f km", fDist));
                else
                    turnDistView.setText(String.format("%.1f km", fDist));
            } else {
                int nLeft = 0;
                int nCur = dist;

                if (nCur <= 0)
                    nCur = 0;

                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);
                    turnDistView.setText(String.format("%d m", nCur));
                } else
                    turnDistView.setText(String.format("%d m", nCur));
            }
        } else {
            // Imperial switches to miles from 300 m, so 300 m is 0.3 km * 0.6214, which is about
            // 0.19 mi. It uses two decimals below 10 km, one decimal from 10 km, and a whole
            // number from 100 km.
            if (dist >= 300) {
                float fDist = dist / 1000.f;

                if (fDist >= 100) {
                    fDist *= 0.6214f;
                    turnDistView.setText(String.format("%d mi", (int) fDist));
                } else if (fDist >= 10) {
                    fDist *= 0.6214f;
                    turnDistView.setText(String.format("%.1f mi", fDist));
                } else {
                    fDist *= 0.6214f;
                    turnDistView.setText(String.format("%.2f mi", fDist));
                }
            } else {
                int nLeft = 0;
                int nCur = dist;

                if (nCur <= 0)
                    nCur = 0;

                // Under 300 m the metres are rounded down to tens and then converted to feet, for
                // example 287 becomes 280, and 280 * 3.28084 truncates to 918 ft.
                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);
                    nCur = (int) ((float) nCur * 3.28084f);
                    turnDistView.setText(String.format("%d ft", nCur));
                } else {
                    nCur = (int) ((float) nCur * 3.28084f);
                    turnDistView.setText(String.format("%d ft", nCur));
                }
            }
        }

    }

    @Override
    public void updateCurTbtCrossName(String dir, String names) {
        // A null value leaves the banner and the toggle as they are.
        if (names != null) {
            int nUserCountry = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;

            // Names are split on the pipe character. For "A|B" the banner alternates A and B, and
            // with a single name both fields hold it.
            String[] crossName = names.split("[|]");

            // An empty result comes only from a string made of pipes, such as "|", because split
            // drops trailing empty strings.
            if (crossName.length > 0) {
                firstCrossName = "";
                alternateCrossName = "";

                for (int i = 0; i < crossName.length; i++) {
                    if (i == 0) {
                        firstCrossName = crossName[0];
                        alternateCrossName = crossName[0];
                    } else if (i == 1) {
                        alternateCrossName = crossName[1];
                    }
                }

                // The full string is written only when the banner is empty; otherwise the toggle
                // replaces the text within 5 seconds.
                if (dirInfoView.getText().length() < 1)
                    dirInfoView.setText(names);


                // Posted without removing earlier callbacks, but the toggler's first run removes
                // every pending banner callback, so only one chain is left after that.
                bannerHandler.postDelayed(crossNameToggler, 5000);
            } else {
                // Clears both names and stops the toggle, leaving the raw text in the banner.
                firstCrossName = "";
                alternateCrossName = "";

                dirInfoView.setText(names);
                bannerHandler.removeCallbacks(crossNameToggler);
                bannerHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void updateNextTbt(int tbtNum, int dist, int bodyLength, int turnDir) {

        // The next-turn icon depends on both the turn code and the turn direction.
        nextTbtAndoImage.setImageResource(AMapResouceManager.getNextTbtImageRes(tbtNum, turnDir));

        // Unless the setting fixes the remaining distance, bodyLength is added before formatting;
        // for example 800 plus 300 shows "1.1 km ".
        if (!ANaviApplication.getAppSettingInfo().m_bFixRemainDist)
            dist += bodyLength;

        // Same unit rules as updateCurTbt, with a trailing space on each label.
        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {

            if (dist >= 1000) {
                float fDist = dist / 1000.f;
                if (fDist >= 100)
                    nextTurnDistView.setText(String.format("%d km ", (int) fDist));
                else if (fDist >= 10)
                    nextTurnDistView.setText(String.format("%.1f km ", fDist));
                else
                    nextTurnDistView.setText(String.format("%.1f km ", fDist));
            } else {

                int nLeft = 0;
                int nCur = dist;

                if (nCur <= 0)
                    nCur = 0;

                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);
                    nextTurnDistView.setText(String.format("%d m ", nCur));
                } else
                    nextTurnDistView.setText(String.format("%d m ", nCur));
            }
        } else {
            if (dist >= 300) {
                float fDist = dist / 1000.f;

                if (fDist >= 100) {
                    fDist *= 0.6214f;
                    nextTurnDistView.setText(String.format("%d mi ", (int) fDist));
                } else if (fDist >= 10) {
                    fDist *= 0.6214f;
                    nextTurnDistView.setText(String.format("%.1f mi ", fDist));
                } else {
                    fDist *= 0.6214f;
                    nextTurnDistView.setText(String.format("%.2f mi ", fDist));
                }
            } else {
                int nLeft = 0;
                int nCur = dist;

                if (nCur <= 0)
                    nCur = 0;

                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);

                    nCur = (int) ((float) nCur * 3.28084f);
                    nextTurnDistView.setText(String.format("%d ft ", nCur));
                } else {
                    nCur = (int) ((float) nCur * 3.28084f);
                    nextTurnDistView.setText(String.format("%d ft ", nCur));
                }
            }
        }
    }

    @Override
    public void updateSDIService(boolean isAndoShow, int sdiAttr, int speedLimit, int dist,
                                 int junc_dist, int avg_speed, int avg_time, String strHeight, String strWeight) {
        // In imperial speed mode the limit is converted through the compound assignment, which
        // truncates back to int: 100 becomes 62.
        if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            speedLimit *= 0.6214f;

        // With no alert every alert view is hidden; the cross and turn views stay as they are.
        if (!isAndoShow) {

            andoImageLayout.setVisibility(View.INVISIBLE);
            andoDistLayout.setVisibility(View.INVISIBLE);
            speedWarningLayout.setVisibility(View.INVISIBLE);

        } else {
            andoImageLayout.setVisibility(View.VISIBLE);
            andoDistLayout.setVisibility(View.VISIBLE);

            // The distance badge background is chosen directly by sdiAttr (13, 9 or any other
            // value), before the category lookup.
            if (sdiAttr == 13)
                andoDistLayout.setBackgroundResource(R.drawable.layout_ando_traffic);
            else if (sdiAttr == 9)
                andoDistLayout.setBackgroundResource(R.drawable.layout_ando_movecamera);
            else
                andoDistLayout.setBackgroundResource(R.drawable.layout_ando_round);

            // SDI_ATTR_LIST maps sdiAttr to a display category from 1 to 5; any other category
            // leaves the layouts as they were.
            switch (ANaviApplication.SDI_ATTR_LIST[sdiAttr]) {

                // Category 1 shows the limit in the first speed box and the distance to the alert.
                case 1:
                    cameraSpeed1Layout.setVisibility(View.VISIBLE);
                    cameraSpeed2Layout.setVisibility(View.INVISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);

                    cameraSpeed1View.setText(String.valueOf(speedLimit));
                    cameraDistView.setText(String.valueOf(getAndoDist(dist)));

                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[sdiAttr]);
                    guganEndButton.setVisibility(View.INVISIBLE);

                    // Compares the limit with the number shown in speedView. Past the limit,
                    // outside simulation and under 600 m away, the warning visibility flips on
                    // each call, so repeated updates make it blink. In every other case it is
                    // hidden.
                    if (Integer.parseInt(speedView.getText().toString()) > speedLimit) {
                        if (!app.IsSimulateMode() && dist < 600) {
                            if (speedWarningLayout.getVisibility() == View.VISIBLE)
                                speedWarningLayout.setVisibility(View.INVISIBLE);
                            else
                                speedWarningLayout.setVisibility(View.VISIBLE);
                        } else {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    }

                    break;
                // Category 2 uses the second speed box and otherwise matches category 1.
                case 2:
                    cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                    cameraSpeed2Layout.setVisibility(View.VISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);

                    cameraSpeed2View.setText(String.valueOf(speedLimit));
                    cameraDistView.setText(String.valueOf(getAndoDist(dist)));

                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[sdiAttr]);
                    guganEndButton.setVisibility(View.INVISIBLE);

                    if (Integer.parseInt(speedView.getText().toString()) > speedLimit) {
                        if (!app.IsSimulateMode() && dist < 600) {
                            if (speedWarningLayout.getVisibility() == View.VISIBLE)
                                speedWarningLayout.setVisibility(View.INVISIBLE);
                            else
                                speedWarningLayout.setVisibility(View.VISIBLE);
                        } else {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    }

                    break;
                // Category 3 shows the section end icon in place of the camera, together with the
                // section's average speed and remaining time, using the same speeding warning
                // rule.
                case 3:
                    cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                    cameraSpeed2Layout.setVisibility(View.VISIBLE);
                    guganEndLayout.setVisibility(View.VISIBLE);

                    cameraButton.setVisibility(View.INVISIBLE);
                    guganEndButton.setVisibility(View.VISIBLE);
                    guganEndButton.setImageResource(ANaviApplication.SDI_IMG_LIST[sdiAttr]);

                    cameraSpeed2View.setText(String.valueOf(speedLimit));
                    cameraDistView.setText(String.valueOf(getAndoDist(dist)));

                    String strTitel = getContext().getResources().getString(R.string.string_avgspeed);
                    avgSpeedTitleView.setText(strTitel);

                    guganAvgSpeedView.setText(String.valueOf(avg_speed));

                    int hour = 0;
                    int min = 0;

                    String strTemp = "";
                    if (avg_time < 0) {
                        hour = avg_time % 3600 / 60;
                        min = (avg_time % 60) * -1;
                    } else {
                        hour = avg_time % 3600 / 60;
                        min = avg_time % 60;
                    }
                    // Minutes are padded to two digits, so for example 1 and 5 show as "1:05".
                    strTemp = String.format("%d:%02d", hour, min);
                    guganRemainTimeView.setText(strTemp);

                    if (Integer.parseInt(speedView.getText().toString()) > speedLimit) {

                        if (!app.IsSimulateMode() && dist < 600) {
                            if (speedWarningLayout.getVisibility() == View.VISIBLE)
                                speedWarningLayout.setVisibility(View.INVISIBLE);
                            else
                                speedWarningLayout.setVisibility(View.VISIBLE);
                        } else {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Category 4 shows the icon and the distance only, and never warns.
                case 4:
                    cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                    cameraSpeed2Layout.setVisibility(View.INVISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);

                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[sdiAttr]);
                    guganEndButton.setVisibility(View.INVISIBLE);

                    cameraDistView.setText(String.valueOf(getAndoDist(dist)));

                    speedWarningLayout.setVisibility(View.INVISIBLE);
                    break;
                // Category 5 shows just the icon and hides the distance badge as well.
                case 5:
                    cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                    cameraSpeed2Layout.setVisibility(View.INVISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);

                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[sdiAttr]);
                    guganEndButton.setVisibility(View.INVISIBLE);

                    andoDistLayout.setVisibility(View.INVISIBLE);
                    speedWarningLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * Formats an alert distance with the same unit rules as the turn distances, but metric metres
     * have no space, for example 347 gives "340m".
     */
    public String getAndoDist(int dist) {
        String retStr = "";

        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (dist >= 1000) {
                float fDist = dist / 1000.f;

                if (fDist >= 100)
                    retStr = String.format("%d km", (int) fDist);
                else if (fDist >= 10)
                    retStr = String.format("%.1f km", fDist);
                else
                    retStr = String.format("%.1f km", fDist);
            } else {
                int nLeft = 0;
                int nCur = dist;

                if (nCur <= 0)
                    nCur = 0;

                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);
                    retStr = String.format("%dm", nCur);
                } else
                    retStr = String.format("%dm", nCur);
            }
        } else {
            if (dist >= 300) {
                float fDist = dist / 1000.f;

                if (fDist >= 100) {
                    fDist *= 0.6214f;
                    retStr = String.format("%d mi", (int) fDist);
                } else if (fDist >= 10) {
                    fDist *= 0.6214f;
                    retStr = String.format("%.1f mi", fDist);
                } else {
                    fDist *= 0.6214f;
                    retStr = String.format("%.2f mi", fDist);
                }
            } else {
                int nLeft = 0;
                int nCur = dist;

                if (nCur <= 0)
                    nCur = 0;

                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);
                    nCur = (int) ((float) nCur * 3.28084f);
                    retStr = String.format("%d ft", nCur);
                } else {
                    nCur = (int) ((float) nCur * 3.28084f);
                    retStr = String.format("%d ft", nCur);
                }
            }
        }

        return retStr;
    }

    @Override
    public void updateStringLink(SERVICE_LINK service_link, int after, String dir, String CrossName) {
        // The cross name is forwarded only when the link, its voice node and its wpGP are all
        // present; otherwise the banner keeps its current text.
        if (service_link == null)
            return;

        if (service_link.voiceNode == null)
            return;

        if (service_link.wpGP == null || service_link.voiceNode == null)
            return;

        updateCurTbtCrossName(dir, CrossName);
    }

    /**
     * Redraws both readouts from raw values; used by the tap toggle on the first turn panel, which
     * passes the cached last values.
     */
    private void setRemainTimeAndDist(int remainDist, int remainTime) {
        remainTimeView.setText(updateTotalRemainTime(remainTime));
        remainDistView.setText(updateTotalRemainDist(remainDist));
    }

    /**
     * Called from onDestroy. It unregisters the menu receiver, cancels both timers, stops the
     * address thread and waits for it to end, then removes the notification.
     */
    private void releaseResources() {
        getActivity().unregisterReceiver(menuReceiver);
        mainHandler.removeCallbacks(autoHideTask);
        mainHandler.removeCallbacksAndMessages(null);

        bannerHandler.removeCallbacks(crossNameToggler);
        bannerHandler.removeCallbacksAndMessages(null);

        joinLocationNameThread();

        app.getNotiHandler().FatosNotiCancel();
    }

    @Override
    public void updateCompass(int degree) {
        // Mode 1 shows a fixed north compass. Mode 0 uses the bird-view compass image for the
        // heading, and any other mode the normal compass image. For the rotating images a degree
        // below 0 or at 365 or above leaves the previous image.
        if (app == null)
            return;

        if (app.m_nCurMapMode == 1) {
            if (compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);

            if (mapModeButton != null)
                mapModeButton.setBackgroundResource(R.drawable.compass_north);

        } else if (app.m_nCurMapMode == 0) {
            if (compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);

            // The background is changed before this range check, so an out-of-range degree still
            // updates the backdrop.
            if (degree >= 365)
                return;

            if (degree < 0)
                return;


            if (mapModeButton != null)
                mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(degree));

        } else {
            if (compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);

            if (degree >= 365)
                return;

            if (degree < 0)
                return;

            if (mapModeButton != null)
                mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(degree));
        }

    }

    @Override
    public String updateTotalRemainTime(int remainSec) {
        // Remaining time below 60 seconds is raised to 60, so a minute is always shown.
        Calendar curCalendar = Calendar.getInstance();
        String strTotal = "";

        if (remainSec < 60) remainSec = 60;

        // In arrival mode it shows the clock time after now plus the remaining seconds, in en-US
        // hh:mm form with lowercase am/pm.
        if (ANaviApplication.getAppSettingInfo().m_bArriveTime) {
            Calendar endTime = (Calendar) curCalendar.clone();
            endTime.add(Calendar.SECOND, remainSec);

            String pattern = "hh:mm a";

            SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale("en", "us"));
            strTotal = format.format(endTime.getTime());

            strTotal = strTotal.replace("AM", "am");
            strTotal = strTotal.replace("PM", "pm");


        } else {
            // In duration mode whole minutes are used. 1800 s gives "30min", 3600 s gives "01hour"
            // and 4500 s gives "01h 15m"; any seconds beyond a whole minute are dropped.
            int nTotalMinute = remainSec / 60;
            if (60 > nTotalMinute) {
                strTotal = String.format("%02dmin", nTotalMinute);
            } else {
                int nHour = nTotalMinute / 60;
                int nMin = nTotalMinute % 60;

                if (nMin == 0) {
                    strTotal = String.format("%02dhour", nHour);
                } else {
                    strTotal = String.format("%02dh %02dm", nHour, nMin);
                }
            }
        }

        return strTotal;
    }

    @Override
    public String updateTotalRemainDist(int remainDist) {
        // Formats the total remaining distance with the same metric and imperial rules as the turn
        // distances, for example 15,400 m shows "15.4 km".
        String retStr = "";

        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (remainDist >= 1000) {
                float fDist = remainDist / 1000.f;

                if (fDist >= 100)
                    retStr = String.format("%d km", (int) fDist);
                else if (fDist >= 10)
                    retStr = String.format("%.1f km", fDist);
                else
                    retStr = String.format("%.1f km", fDist);
            } else {
                int nLeft = 0;
                int nCur = remainDist;

                if (nCur <= 0)
                    nCur = 0;

                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);
                    retStr = String.format("%d m", nCur);
                } else
                    retStr = String.format("%d m", nCur);
            }
        } else {
            if (remainDist >= 300) {
                float fDist = remainDist / 1000.f;

                if (fDist >= 100) {
                    fDist *= 0.6214f;
                    retStr = String.format("%d mi", (int) fDist);
                } else if (fDist >= 10) {
                    fDist *= 0.6214f;
                    retStr = String.format("%.1f mi", fDist);
                } else {
                    fDist *= 0.6214f;
                    retStr = String.format("%.2f mi", fDist);
                }
            } else {
                int nLeft = 0;
                int nCur = remainDist;

                if (nCur <= 0)
                    nCur = 0;

                if (nCur >= 10) {
                    nLeft = nCur % 10;
                    nCur = (nCur - nLeft);
                    nCur = (int) ((float) nCur * 3.28084f);
                    retStr = String.format("%d ft", nCur);
                } else {
                    nCur = (int) ((float) nCur * 3.28084f);
                    retStr = String.format("%d ft", nCur);
                }
            }
        }

        return retStr;
    }

    /**
     * Cached by updateTimeNDist so that the arrival or duration toggle can redraw without waiting
     * for new data.
     */
    private int lastRemainTime = 0;
    private int lastRemainDist = 0;

    /**
     * Last destination seen by updateDistProgress, used to notice a new destination and reset the
     * route total.
     */
    private double lastDestLatY = -180.0;
    private double lastDestLongX = -180.0;

    @Override
    public void updateTimeNDist(int remainDist, int remainTime) {

        // The values are cached before formatting so the tap toggle can reuse them.
        lastRemainTime = remainTime;
        lastRemainDist = remainDist;

        remainTimeView.setText(updateTotalRemainTime(remainTime));

        remainDistView.setText(updateTotalRemainDist(remainDist));

    }

    /**
     * Worker that keeps the district name current. Every second without a message it asks the UI
     * thread for a position check. An "xy" message is geocoded and queued back as "dong," plus the
     * name, which is then posted to the UI thread. It ends once stopQueue closes the queue.
     */
    class LocationNameThread extends Thread {
        private boolean running = false;
        /**
         * Shared between this thread and the UI thread: PositionCheck pushes "xy" messages from
         * the UI thread and run() consumes them here.
         */
        private ThreadSafeList<String> queue = new ThreadSafeList<>(-1);

        /**
         * Coordinates of the last position sent to the geocoder; each position check measures
         * movement from here, and 0.0 means none yet.
         */
        private double lat_y = 0.0;
        private double lon_x = 0.0;

        /**
         * Great-circle distance by the spherical law of cosines: the arc in degrees times 60 gives
         * nautical miles, times 1.1515 statute miles, times 1.609344 km, times 1000 metres. One
         * degree of latitude along a meridian comes to about 111,190 m.
         */
        public double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
            double theta = lon1 - lon2;
            double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
            dist = Math.acos(dist);
            dist = toDegrees(dist);
            dist = dist * 60 * 1.1515;
            dist = dist * 1.609344 * 1000;
            return dist;
        }

        private double toRadians(double deg) {
            return (deg * Math.PI / 180.0);
        }

        private double toDegrees(double rad) {
            return (rad * 180 / Math.PI);
        }

        /**
         * Closing the queue sets the exit state that run() checks after each poll.
         */
        public void stopQueue() {
            queue.close();
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            // Set while run() is executing and cleared when the loop ends.
            running = true;

            while (true) {
                try {
                    // Waits at most one second; a null result is a timeout, which starts a
                    // position check instead of handling a message.
                    String param = queue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
                    if (param == null) {
                        requestCurrentAddress();
                    } else {
                        // A name is taken whole from after the first comma.
                        String[] parms = param.split(",");

                        // An "xy" message carries latitude then longitude; they are stored before
                        // the lookup so the next position check measures from this point.
                        if (parms[0].equals("xy")) {
                            lat_y = Double.parseDouble(parms[1]);
                            lon_x = Double.parseDouble(parms[2]);

                            String result = AMapGoogleSearchUtil.getAddress(lat_y, lon_x);

                            // Only a non-empty address is queued, as "dong," plus the address.
                            if (!result.isEmpty() || result.length() != 0) {
                                String strParam = "dong," + result;
                                queue.push_back(strParam, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                            }
                        } else if (parms[0].equals("dong")) {
                            // Everything after the first comma goes to the UI update.
                            updateDongName(param.substring(param.indexOf(',') + 1));
                        }
                    }
                }
                catch (InterruptedException e) {
                }

                // Checked after every pass, including after an interrupt, so closing the queue
                // ends the loop within one poll timeout.
                if (queue.isExit())
                    break;
            }


            running = false;
        }

        /**
         * Hands the check to the UI thread, seeded with the last geocoded point; the queue then
         * picks up a new "xy" message if one is pushed.
         */
        private void requestCurrentAddress() {

            class PositionCheck implements Runnable {
                public double latitude = 0.0;
                public double longitude = 0.0;

                @Override
                public void run() {
                    // With a previous point a lookup is queued only after more than 1000 m of
                    // movement. With none, which means 0,0, the current position is queued at
                    // once.
                    if (latitude != 0 && longitude != 0) {
                        double nDistM = distanceMeters(latitude, longitude, AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX());

                        if (nDistM > 1000) {
                            latitude = AMapPositionManager.getCurrentLatY();
                            longitude = AMapPositionManager.getCurrentLonX();

                            String strParam = "xy," + String.valueOf(latitude) + "," +
                                    String.valueOf(longitude);
                            queue.push_back(strParam, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                        }
                    } else {
                        latitude = AMapPositionManager.getCurrentLatY();
                        longitude = AMapPositionManager.getCurrentLonX();

                        String strParam = "xy," + String.valueOf(latitude) + "," +
                                String.valueOf(longitude);
                        queue.push_back(strParam, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                    }
                }
            }

            PositionCheck positionCheck = new PositionCheck();
            positionCheck.latitude = lat_y;
            positionCheck.longitude = lon_x;

            // getActivity() is read on this worker thread, so the fragment has to stay attached
            // while the thread runs; releaseResources joins the thread in onDestroy.
            getActivity().runOnUiThread(positionCheck);
        }

        /**
         * Posts the name to the UI thread, which updates the views only when the name is non-empty
         * and differs from the shown text, so unchanged names cause no redraw or notification
         * update.
         */
        private void updateDongName(String dong) {

            class DongNameUpdate implements Runnable {
                public String dongName = null;

                @Override
                public void run() {
                    String oldString = addressView.getText().toString();

                    if (dongName != null && oldString != null &&
                            !dongName.isEmpty() && !dongName.equals("") &&
                            !oldString.equals(dongName)) {
                        updateCurDongName(dongName, "");
                    }
                }
            }

            DongNameUpdate nameUpdate = new DongNameUpdate();
            nameUpdate.dongName = dong;

            getActivity().runOnUiThread(nameUpdate);
        }

    }

    @Override
    public void updateFPSText(final String text) {
    }

    @Override
    public void updatePickerInfo(String info, int code, int nFrom)  {

    }

    @Override
    public void updateServiceLinkIdx(int linkIdx, boolean isFromHD) {

    }

    /**
     * Registered in onCreate for the four menu actions and unregistered in releaseResources.
     */
    BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

}
