/*
 * Runs the on-screen panel shown during route guidance. It inflates the drive layout and wires the
 * zoom, map-mode, search and menu buttons. Through the OnMainActivityListener methods, the hosting
 * FMBaseActivity pushes turn codes, distances, times, speed-camera data and route progress into
 * it, and it turns these into text, images and slide animations. Two main-looper handlers carry
 * its timers: one cycles the crossing names every five seconds, and the other shows or hides the
 * zoom controls after idle periods. A background LocationNameThread polls the current position
 * about once a second when idle, reverse-geocodes it after moves of more than a kilometre, and
 * hands the place name back to the UI thread. Cancelling a route resets the panels and, when a
 * trip is being recorded, rewrites the trip file's user data.
 */
package biz.garvoza.fminterface.drivefragment;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.HIPASSINFO;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.navi.rgdata.VOICE_NODE_INFO;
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
 * Registers itself as the activity's listener in onAttach, onCreate and updateActivityListener, so
 * guidance callbacks reach whichever instance registered last. Many update methods dereference
 * view fields without a null check, so they expect onCreateView to have run before the activity
 * starts calling them.
 */
public class AMapSDKRouteDriveInfoFragment  extends AMapRGFragment implements
        FMBaseActivity.OnMainActivityListener, OnProgressBarListener {

    public final static String TAG = "AMAP";

    public final static String FRAGMENT_TAG = "biz.fatos.AMapRouteDriveInfoFragment";

    /**
     * Holds the crossing-name line. crossNameToggler swaps its text between crossNameMain and
     * crossNameAlt every five seconds.
     */
    private TextView dirInfoText = null;

    TextView addressText;

    private TextView remainTimeText;
    private TextView remainDistText;
    private TextView openStreetMapPart1;
    private TextView openStreetMapPart2;
    private TextView openStreetMapPart3;

    private LinearLayout andoLayout;
    private LinearLayout nextTbtLayout;

    private ImageView tbtAndoImage;
    private ImageView nextTbtAndoImage;

    private TextView turnDistText;
    private TextView nextTurnDistText;

    private TextView speedText;

    private NumberProgressBar progressBar;
    private PopupWindow popupWindow;

    /**
     * Written by updateCurTbtCrossName and read by crossNameToggler on the main looper. They are
     * volatile so a write from whichever thread delivers the guidance callback is seen by the
     * toggler.
     */
    private volatile String crossNameMain;
    private volatile String crossNameAlt;
    private FrameLayout speedWarningLayout;

    private LinearLayout andoImageLayout;
    private LinearLayout andoDistLayout;

    private LinearLayout cameraSpeed1Layout;
    private LinearLayout cameraSpeed2Layout;
    private ImageButton cameraImageButton;
    private ImageButton guganEndButton;
    private LinearLayout guganEndLayout;
    private TextView avgSpeedTitle;
    private TextView guganAvgSpeedText;
    private TextView guganRemainTimeText;
    private TextView cameraSpeed1Text;
    private TextView cameraSpeed2Text;
    private TextView cameraDistText;

    private ImageButton allSearchButton;

    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;

    ImageButton currentPosButton;

    private ImageButton mapModeButton;
    private ImageButton bottomMenuButton;

    private ImageView remainTimeGubunImage;

    /**
     * Set once, from checkLayoutOk, during the first global layout pass. layoutDone keeps the
     * listener body from running again on later passes.
     */
    private boolean layoutFlag;
    private boolean layoutDone = false;

    ANaviApplication appInstance = null;

    /**
     * Created in onCreateView only while null, and cleared only in stopLocationNameThread. A given
     * Thread object is therefore started once, which Java requires: a second start() on the same
     * object throws IllegalThreadStateException.
     */
    private LocationNameThread locationNameThread = null;

    private AMapGoogleSearchUtil geocodeUtil = null;
    private boolean updateEnabled = true;
    /**
     * Carries gpsWaitTask, the idle timer for the zoom controls. Every
     * removeCallbacksAndMessages(null) on this handler drops all of its pending messages, so
     * anything else posted to mainHandler is cleared along with the timer.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A separate handler for the crossing-name toggler. Clearing either handler's whole queue then
     * leaves the other timer running.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper());

    /**
     * Becomes true once the main turn panel has finished sliding in. updateCurTbt reveals the
     * next-turn panel only while it is true, so the two panels never animate in at the same
     * moment.
     */
    private boolean nextTbtShown = false;

    private LinearLayout zoomLayout;
    private LinearLayout bottomLayout;

    private LinearLayout compassLayout;

    private LinearLayout skMapLayout;
    /**
     * Set by enableMapMoveMode. While true, the address line is blanked, and simulation toggles
     * and gpsWaitTask re-centre the map.
     */
    private boolean mapMoveMode = false;
    FatosMapAnimation mapAnimation = null;
    MapAnimation mapAnim = new MapAnimation();

    /**
     * Kept current by onCreateView and onConfigurationChanged. gpsWaitTask reads it to skip the
     * zoom-panel logic in landscape.
     */
    private boolean portrait = true;

    private VERTEX32 m_LastTouchWorld = new VERTEX32();

    /**
     * Reusable output buffers for the native screen-to-world and world-to-WGS84 conversions in
     * updateMapTouch.
     */
    private int[] worldPos = new int[2];
    private double[] wgsPos = new double[2];

    /**
     * Flipped on every run of crossNameToggler: true shows crossNameMain, false shows
     * crossNameAlt.
     */
    private boolean toggleState = false;
    /**
     * Each run flips the name shown and then re-arms itself for five seconds later. Once started,
     * it keeps cycling until one of the handler-clearing calls stops it.
     */
    private final Runnable crossNameToggler = new Runnable() {
        @Override
        public void run() {
            toggleState = !toggleState;
            if (dirInfoText != null) {
                if (toggleState == true) {
                    dirInfoText.setText(crossNameMain);
                }
                else {
                    dirInfoText.setText(crossNameAlt);
                }
            }

            // Clearing both this runnable and every message before reposting leaves exactly one
            // pending toggle, even when updateCurTbtCrossName has posted extra copies.
            timerHandler.removeCallbacks(crossNameToggler);
            timerHandler.removeCallbacksAndMessages(null);

            timerHandler.postDelayed(crossNameToggler, 5000);
        }
    };

    /**
     * Covers the group with a black drawable on its overlay, sized to the group's width and height
     * at the moment of the call. alpha is expected in 0..1 and is scaled to 0..255; for example,
     * 0.5 gives (int) 127.5 = 127. Each call adds another layer, so two calls darken twice.
     */
    public static void applyDim(ViewGroup view, float alpha) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, view.getWidth(), view.getHeight());
        dim.setAlpha((int) (alpha * 255));

        ViewGroupOverlay overlay = view.getOverlay();
        overlay.add(dim);
    }

    /**
     * Clears every drawable on the group's overlay, not just the ones applyDim added.
     */
    public static void clearDim(ViewGroup view) {
        ViewGroupOverlay overlay = view.getOverlay();
        overlay.clear();
    }

    /**
     * Registers as the activity listener as soon as the fragment is attached, before any view
     * exists. onCreate repeats the registration.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ((FMBaseActivity) getActivity()).setOnMainActivityListener(this);
    }

    /**
     * Handles only request codes 4 and 1. The result code picks the action, and any result code
     * not listed below is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4 || requestCode == 1) {
            switch (resultCode) {
                // With an active route, a showing popup is dismissed and the method returns before
                // the reroute toast. Without a route, nothing happens.
                case 400:
                    if (NativeNavi.nativeIsRoute()) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return;
                        }

                        FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));

                    }
                    break;
                // Asks for confirmation first. Yes calls updateRouteCancel(true), which counts as
                // a user cancel and may save the trip; No just closes the dialog.
                case 402:
                    new SweetAlertDialog(getActivity(), 3)
                            .setTitleText(getResources().getString(R.string.string_routeguidance))
                            .setContentText(getResources().getString(R.string.string_routeguidance_exit))
                            .setCancelText(getResources().getString(R.string.string_no))
                            .setConfirmText(getResources().getString(R.string.string_yes))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    updateRouteCancel(true);
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                    break;
                // Toggles between simulated and real guidance, but only while a route exists.
                // Leaving simulation restarts real route guidance. Entering it sets the simulation
                // speed to 120 before starting, so the first simulated step already uses that
                // speed.
                case 403:
                    if (NativeNavi.nativeIsRoute() == true) {
                        if (appInstance.IsSimulateMode()) {
                            appInstance.setSimulateMode(false);

                            NativeNavi.nativeStopSimulation();
                            NativeNavi.nativeStartRouteGuidance();

                            // In map-move mode the view is snapped back to the vehicle so the
                            // switch is visible.
                            if (mapMoveMode) {
                                ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
                            }

                        } else {
                            appInstance.setSimulateMode(true);

                            NativeNavi.nativeSetSimulationSpeed(120);
                            NativeNavi.nativeStartSimulation();

                            if (mapMoveMode) {
                                ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
                            }
                        }
                    }
                    break;
                // Leaves simulation only if it is active. The popup dismissal then returns early,
                // as in the first case.
                case 404:
                    if (appInstance.IsSimulateMode()) {
                        appInstance.setSimulateMode(false);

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

    BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((FMBaseActivity) getActivity()).setOnMainActivityListener(this);

	    appInstance = (ANaviApplication)this.getContext().getApplicationContext();
	    // Built on the shared map handle, so ANaviApplication.m_MapHandle must already be valid
	    // when the fragment is created.
	    mapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, appInstance);

        // This receiver registration is undone in releaseResources, which runs from onDestroy. The
        // register and unregister calls must stay paired one to one.
        IntentFilter filter = new IntentFilter();

        filter.addAction("MENU_REROUTE");
        filter.addAction("MENU_ROUTEOPTION");
        filter.addAction("MENU_ROUTECANCEL");
        filter.addAction("MENU_ROUTESIMUL");

        getActivity().registerReceiver(menuReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Non-root inflation: the container supplies only layout parameters, and the host attaches
        // the view.
        View layout = inflater.inflate(R.layout.amap_route_driveinfo, container, false);

        // The speed-camera overlays start hidden and are revealed by updateSDIService when a
        // camera is reported.
        speedWarningLayout = (FrameLayout) layout.findViewById(R.id.ando_speed_warning);
        speedWarningLayout.setVisibility(View.INVISIBLE);

        andoImageLayout = (LinearLayout) layout.findViewById(R.id.linLayout_andoimg);
        andoImageLayout.setVisibility(View.INVISIBLE);

        andoDistLayout = (LinearLayout) layout.findViewById(R.id.linLayout_andodist);
        andoDistLayout.setVisibility(View.INVISIBLE);

        cameraImageButton = (ImageButton) layout.findViewById(R.id.img_camera);
        guganEndButton = (ImageButton) layout.findViewById(R.id.img_guganend);
        cameraSpeed1Layout = (LinearLayout) layout.findViewById(R.id.linLayout_camera_speed1);
        cameraSpeed2Layout = (LinearLayout) layout.findViewById(R.id.linLayout_camera_speed2);
        cameraSpeed1Text = (TextView) layout.findViewById(R.id.txt_camera_speed1);
        cameraSpeed2Text = (TextView) layout.findViewById(R.id.txt_camera_speed2);
        guganEndLayout = (LinearLayout) layout.findViewById(R.id.linLayout_gugan_end);
        avgSpeedTitle = (TextView) layout.findViewById(R.id.txt_avgspeed_title);
        avgSpeedTitle.setText(getContext().getResources().getString(R.string.string_avgspeed));
        guganAvgSpeedText = (TextView) layout.findViewById(R.id.txt_gugan_camera_avgspeed);
        guganRemainTimeText = (TextView) layout.findViewById(R.id.txt_gugan_camera_remaintime);
        cameraDistText = (TextView) layout.findViewById(R.id.txt_camera_dist);

        zoomLayout = (LinearLayout) layout.findViewById(R.id.layout_zoom);
        bottomLayout = (LinearLayout) layout.findViewById(R.id.drive_bottom_layout);

        // The first idle check runs seven seconds after the view is built. Every later reschedule
        // uses five seconds.
        mainHandler.postDelayed(gpsWaitTask, 7000);

        // Clearing before posting keeps a single toggle pending if onCreateView runs again for the
        // same fragment.
        timerHandler.removeCallbacks(crossNameToggler);
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(crossNameToggler, 5000);

        andoLayout = (LinearLayout) layout.findViewById(R.id.drive_ando_layout);
        RelativeLayout firstTbtLayout = (RelativeLayout) layout.findViewById(R.id.layout_first_tbt);
        // Tapping the first turn panel switches the remaining-time line between an arrival clock
        // and a duration. The choice is saved to settings, the indicator image is swapped, and
        // both lines are redrawn from the values cached by the latest updateTimeNDist. Returning
        // true consumes every touch event on this panel.
        firstTbtLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    appInstance.getAppSettingInfo().m_bArriveTime = !appInstance.getAppSettingInfo().m_bArriveTime;
                    appInstance.saveSettingInfo(getActivity(), appInstance.getAppSettingInfo());

                    if (appInstance.getAppSettingInfo().m_bArriveTime)
                        remainTimeGubunImage.setImageResource(R.drawable.page01);
                    else
                        remainTimeGubunImage.setImageResource(R.drawable.page02);

                    // Before the first updateTimeNDist both cached values are 0. That renders "0
                    // m" and, because of the clamp in updateTotalRemainTime, one minute.
                    updateRemainText(remainDistMeters,
                                remainTimeSec);
                }

                return true;
            }
        });

        nextTbtLayout = (LinearLayout) layout.findViewById(R.id.drive_nexttbt_layout);
        nextTbtLayout.setVisibility(View.INVISIBLE);


        // Starts GONE. A click while simulating ends the simulation and switches to real guidance;
        // otherwise it opens quick search to choose a new destination.
        allSearchButton = (ImageButton) layout.findViewById(R.id.btn_allsearch);
        allSearchButton.setVisibility(View.GONE);
        allSearchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ANaviApplication.MultiClickPreventer.preventMultiClick(view);

                if (appInstance.IsSimulateMode()) {
                    // Clearing m_bNewRouteSummary and the simulation flag before stopping the
                    // native simulation keeps other readers of these flags in step with the
                    // engine.
                    appInstance.m_bNewRouteSummary = false;
                    appInstance.setSimulateMode(false);

                    NativeNavi.nativeStopSimulation();

                    NativeNavi.nativeStartRouteGuidance();

                    if (mapMoveMode) {
                        ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
                    }

                    // Restores the normal icons directly, since updateUIStatus is not called here.
                    bottomMenuButton.setImageResource(R.drawable.btn_1_6_3);
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2);

                    // Records the simulated route's destination once real guidance begins from it.
                    saveLastRoute();


                } else {

                    // Clears the goal and start-selection state so quick search begins a fresh
                    // destination choice. The activity is launched with request code 1 through the
                    // host activity.
                    AMapPositionManager.setEmptyGoalEdit();
                    appInstance.m_bStartPoiPosition = false;
                    appInstance.m_bStartSetMode = false;
                    ANaviApplication.m_nSelectTab = -1;

                    Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
                    ((FMBaseActivity)getActivity()).startActivityForResult(intent, 1);
                    ((FMBaseActivity)getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }
        });
        // Gives pressed-state feedback only outside simulation, where the normal icon set is
        // shown. Returning false lets the click listener still fire.
        allSearchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (appInstance.IsSimulateMode() == false) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
                        allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                    } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        allSearchButton.setImageResource(R.drawable.btn_1_6_2);
                        allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
                    }
                }

                return false;
            }
        });

        dirInfoText = (TextView)layout.findViewById(R.id.txt_dirinfo);

        zoomInButton = (ImageButton) layout.findViewById(R.id.btn_zoomin);
        // Picks a target level below the current one from fixed bands. For example, 3.2 gives
        // level 32, which is above 15, so the segment is 3 - 1 = 2 and the target is 2.5. A level
        // of 1.0 gives dist 900, which is under 1500, so the target is 0.7. A level of 0.5 gives
        // dist 400, so the target is 0.3.
        zoomInButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                float currentZoom = appInstance.getViewLevel(ANaviApplication.m_MapHandle);
                float realZoom = currentZoom;

                int level = (int) Math.abs((10.0f * currentZoom));
                // The level in thousandths, rounded, minus 100. For example, 0.15 becomes 150 -
                // 100 = 50, which falls under 100 and selects 0.75.
                int dist = (int)(1000 * currentZoom + 0.5);
                dist -= 100;

                int m_Segment = level / 10;

                // When no band matches, realZoom keeps the current level and the call re-applies
                // it unchanged.
                if (level > 15) {
                    m_Segment -= 1;
                    realZoom = m_Segment + 0.5f;
                } else if (dist < 100){
                    realZoom = 0.75f;
                } else if (dist < 300) {
                    realZoom = 0.1f;
                } else if (dist < 700) {
                    realZoom = 0.3f;
                } else if (dist < 1500) {
                    realZoom = 0.7f;
                }

                ((FMBaseActivity) getActivity()).onMapLevelInOut(realZoom);
            }
        });
        // Press-and-hold zooming. After a 300 ms hold the map zooms continuously; releasing ends
        // it and re-arms the idle timer.
        zoomInButton.setOnTouchListener(new OnTouchListener() {
            private Handler holdHandler;
            // Runs first after a 300 ms hold and then every 10 ms while the button stays down.
            // Each run lowers the level by one native interval, marks the app and engine as
            // zooming, and cancels the idle timer so the zoom panel stays up during the gesture.
            Runnable holdRunnable = new Runnable() {
                @Override
                public void run() {
                    ((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(false);
                    float currentZoom = appInstance.getViewLevel(ANaviApplication.m_MapHandle);
                    float newZoom = currentZoom - NativeNavi.nativeMapLevelInterval();

                    appInstance.setViewLevel(ANaviApplication.m_MapHandle, newZoom);
                    ((FMBaseActivity) getActivity()).onCustomZoomInOut();

                    // The native zooming flag is raised only on the first step, when the app-side
                    // flag is still false.
                    if (appInstance.isZooming() == false) {
                        NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
                    }

                    appInstance.setZooming(true);

                    // Clearing before reposting keeps one repeat in flight, so the step rate stays
                    // at one per 10 ms.
                    holdHandler.removeCallbacks(holdRunnable);
                    holdHandler.removeCallbacksAndMessages(null);
                    holdHandler.postDelayed(this, 10);

                    mainHandler.removeCallbacks(gpsWaitTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    ((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(true);

                    zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

                    // A repeated ACTION_DOWN while a hold is already pending is consumed without
                    // starting a second repeater.
                    if (holdHandler != null)
                        return true;

                    // A Handler created here binds to the UI thread's looper, because touch events
                    // arrive on that thread.
                    holdHandler = new Handler();
                    holdHandler.postDelayed(holdRunnable, 300);

                    mainHandler.removeCallbacks(gpsWaitTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                    appInstance.setZooming(false);
                    NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4);

                    if (holdHandler == null)
                        return true;

                    holdHandler.removeCallbacks(holdRunnable);
                    holdHandler.removeCallbacksAndMessages(null);
                    holdHandler = null;

                    mainHandler.removeCallbacks(gpsWaitTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(gpsWaitTask, 5000);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                }

                // Returning false lets the click listener also run, so a short tap performs the
                // stepped zoom from onClick.
                return false;
            }
        });

        zoomOutButton = (ImageButton) layout.findViewById(R.id.btn_zoomout);
        // Picks a target level above the current one. Below level 15 fixed bands apply: under
        // 0.001 gives 0.1, under 0.1 gives 0.3, under 0.3 gives 0.7, and anything else gives 1.5.
        // From 15 up, the whole part plus 1.5 is used; for example, 3.2 gives level 32, then 3 + 1
        // + 0.5 = 4.5.
        zoomOutButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                float realZoom = 0.3f, currentZoom = appInstance.getViewLevel(ANaviApplication.m_MapHandle);

                // Adding 0.5 rounds to the nearest tenth. For example, 1.46 gives 15.1, truncated
                // to 15, which takes the upper formula: 1 + 1 + 0.5 = 2.5.
                int level = (int) Math.abs((10.0f * currentZoom) + 0.5f);
                if (level < 15) {
                    if (currentZoom < 0.001f) {
                        realZoom = 0.1f;
                    } else if (currentZoom < 0.1f) {
                        realZoom = 0.3f;
                    } else if (currentZoom < 0.3f) {
                        realZoom = 0.7f;
                    } else {
                        realZoom = 1.5f;
                    }
                } else {
                    realZoom = level / 10 + 1 + 0.5f;
                }

                // Caps the target at 18.5, whatever the current level.
                if (realZoom > 18.5f) {
                    realZoom = (float)18.5;
                }

                ((FMBaseActivity) getActivity()).onMapLevelInOut(realZoom);
            }
        });
        zoomOutButton.setOnTouchListener(new OnTouchListener() {
            private Handler holdHandler;
            Runnable holdRunnable = new Runnable() {
                @Override
                public void run() {
                    ((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(false);
                    float currentZoom = appInstance.getViewLevel(ANaviApplication.m_MapHandle);
                    // Zooming out raises the level by one native interval per step.
                    float newZoom = currentZoom + NativeNavi.nativeMapLevelInterval();

                    // Steps are applied only while the current level is below nativeMapLevelMax
                    // plus one interval. Once past that, the repeater keeps running but the level
                    // stays put.
                    if (currentZoom < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval())
                        appInstance.setViewLevel(ANaviApplication.m_MapHandle, newZoom);

                    ((FMBaseActivity) getActivity()).onCustomZoomInOut();

                    if (appInstance.isZooming() == false) {
                        NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
                    }

                    appInstance.setZooming(true);

                    mainHandler.removeCallbacks(gpsWaitTask);
                    mainHandler.removeCallbacksAndMessages(null);

                    holdHandler.removeCallbacks(holdRunnable);
                    holdHandler.removeCallbacksAndMessages(null);
                    holdHandler.postDelayed(this, 10);

                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    ((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(true);

                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

                    if (holdHandler != null)
                        return true;

                    holdHandler = new Handler();
                    holdHandler.postDelayed(holdRunnable, 300);

                    mainHandler.removeCallbacks(gpsWaitTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    appInstance.setZooming(false);
                    NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

                    if (holdHandler == null)
                        return true;

                    holdHandler.removeCallbacks(holdRunnable);
                    holdHandler.removeCallbacksAndMessages(null);
                    holdHandler = null;

                    mainHandler.removeCallbacks(gpsWaitTask);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(gpsWaitTask, 5000);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                }

                return false;
            }
        });

        // Starts invisible. A click re-centres on the vehicle and disables the button so it cannot
        // be pressed again until something re-enables it.
        currentPosButton = (ImageButton) layout.findViewById(R.id.btn_curpos);
        currentPosButton.setVisibility(View.INVISIBLE);

        currentPosButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
                currentPosButton.setEnabled(false);
            }
        });

        // Any touch on the root shows the zoom panel if it is hidden and pushes the idle timer
        // five seconds further out, so the panel stays while the user interacts.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (zoomLayout.getVisibility() == View.INVISIBLE) {
                            animateZoomLayout( true );
                        }

                        mainHandler.removeCallbacks(gpsWaitTask);
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(gpsWaitTask, 5000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mainHandler.removeCallbacks(gpsWaitTask);
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(gpsWaitTask, 5000);
                        break;
                }

                // Returning false leaves the events to the map and the child views.
                return false;
            }
        });


        compassLayout = (LinearLayout) layout.findViewById(R.id.compass_layout);

        // Cycles the map orientation mode. Clicks are ignored above level 11.
        mapModeButton = (ImageButton) layout.findViewById(R.id.btn_mapmode);
        mapModeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                float currentZoom = appInstance.getViewLevel(ANaviApplication.m_MapHandle);
                if (currentZoom > 11) {
                    return;
                }

                // The order is 0 to 2 to 1 and back to 0. updateCompass reads the same
                // m_nCurMapMode values to pick its images.
                if (appInstance.m_nCurMapMode == 0) {

                    appInstance.m_nCurMapMode = 2;
                    FatosToast.ShowFatosTrans("Heading Up Mode");

                } else if (appInstance.m_nCurMapMode == 2) {

                    appInstance.m_nCurMapMode = 1;
                    FatosToast.ShowFatosTrans("North Up Mode");

                } else if (appInstance.m_nCurMapMode == 1) {

                    appInstance.m_nCurMapMode = 0;
                    FatosToast.ShowFatosTrans("BirdView Mode");

                }

                ((FMBaseActivity)getActivity()).setMainMapMode();

                ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);


                // Restarting the idle timer gives five seconds before the zoom panel may hide.
                mainHandler.removeCallbacks(gpsWaitTask);
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(gpsWaitTask, 5000);
            }
        });


        openStreetMapPart1 = (TextView) layout.findViewById(R.id.openstreetmap_part1);
        openStreetMapPart3 = (TextView) layout.findViewById(R.id.openstreetmap_part3);
        openStreetMapPart2 = (TextView) layout.findViewById(R.id.openstreetmap_part2);
        // Underlined so it reads as a link.
        openStreetMapPart2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // ACTION_DOWN opens the hard-coded web address through an ACTION_VIEW intent. Every event
        // is consumed, so no click listener would fire.
        openStreetMapPart2.setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN){
                    if (openStreetMapPart2.getClass() == v.getClass()) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://openstreetmap.org"));
                        startActivity(intent);
                    }

                    return true;
                }


                return true;
            }
        });

        // Its visibility is set in updateUIStatus from the lab-test setting.
        skMapLayout = (LinearLayout) layout.findViewById(R.id.drive_skmap_layout);

        addressText = (TextView) layout.findViewById(R.id.txt_address);
        remainTimeText = (TextView) layout.findViewById(R.id.txt_driveinfo_remaintime);
        remainDistText = (TextView) layout.findViewById(R.id.txt_driveinfo_remaindist);

        bottomMenuButton = (ImageButton) layout.findViewById(R.id.btn_bottom_mainmenu);
        bottomMenuButton.setVisibility(View.GONE);
        // Starts GONE. A click acts only in simulation: it stops the simulation and opens a
        // route-summary screen with request code 5, chosen from the EV flags.
        bottomMenuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ANaviApplication.MultiClickPreventer.preventMultiClick(view);

                if (appInstance.IsSimulateMode()) {
                    appInstance.setSimulateMode(false);

                    NativeNavi.nativeStopSimulation();
                    appInstance.m_bNewRouteSummary = false;

                    final Intent intent;

                    // The EV popup summary needs both EV flags. The EV flag alone opens the plain
                    // EV summary; anything else opens the standard summary.
                    if (appInstance.m_bIsEVSimulMode && appInstance.m_bIsEVPopupSimulMode) {
                        intent = new Intent(getContext(), AMapRouteSummaryforEVPopupActivity.class);
                        startActivityForResult(intent, 5);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                    else if (appInstance.m_bIsEVSimulMode) {
                        intent = new Intent(getContext(), AMapRouteSummaryforEVActivity.class);
                        startActivityForResult(intent, 5);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);

                    }else {
                        intent = new Intent(getContext(), AMapRouteSummaryActivity.class);
                        startActivityForResult(intent, 5);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                }
            }
        });
        // Pressed-state feedback matches allSearchButton: only outside simulation, and the event
        // is not consumed.
        bottomMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (appInstance.IsSimulateMode() == false) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        bottomMenuButton.setImageResource(R.drawable.btn_1_6_3_down);
                        bottomMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                    } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        bottomMenuButton.setImageResource(R.drawable.btn_1_6_3);
                        bottomMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
                    }
                }

                return false;
            }
        });

        tbtAndoImage = (ImageView) layout.findViewById(R.id.img_tbt_ando);
        turnDistText = (TextView) layout.findViewById(R.id.txt_turn_dist);

        nextTbtAndoImage = (ImageView) layout.findViewById(R.id.img_tbt_andonext);
        nextTurnDistText = (TextView) layout.findViewById(R.id.txt_turn_distnext);

        speedText = (TextView) layout.findViewById(R.id.txt_speed);

        remainTimeGubunImage = (ImageView) layout.findViewById(R.id.img_remaintime_gubun);

        setGlobalFont(layout);

        setNanumBoldFont(dirInfoText);
        setNanumBoldFont(turnDistText);
        setNanumBoldFont(speedText);
        setNanumBoldFont(cameraDistText);
        setNanumBoldFont(cameraSpeed1Text);
        setNanumBoldFont(cameraSpeed2Text);
        setNanumBoldFont(addressText);
        setNanumBoldFont(remainDistText);
        setNanumBoldFont(remainTimeText);

        // Starts the geocoding worker once per fragment, even if the view is created again later.
        if (locationNameThread == null) {
            locationNameThread = new LocationNameThread();
            startLocationNameUpdateThread();
        }

        // Shows 0 to 100 percent of route completion, fed by updateDistProgress, with the number
        // text hidden.
        progressBar = (NumberProgressBar)layout.findViewById(R.id.number_progress_bar);
        progressBar.setOnProgressBarListener(this);
        progressBar.setSoundEffectsEnabled(true);
        progressBar.setReachedBarHeight(10.0f);
        progressBar.setReachedBarColor(Color.GRAY);
        progressBar.setUnreachedBarHeight(10.0f);
        progressBar.setUnreachedBarColor(Color.RED);
        progressBar.setMax(100);
        progressBar.setProgressTextSize(0.0f);
        progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

        // Runs its body only on the first global layout pass, guarded by layoutDone, and then
        // hands the checkLayoutOk result to onLayoutReady.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutDone)
                    return;

                layoutDone = true;

                layoutFlag = checkLayoutOk();

                onLayoutReady(true);
            }
        });

        // Orientation is judged from the display size: wider than tall counts as landscape, and a
        // square screen counts as portrait. The local portrait shadows the field until it is
        // copied below.
        Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        boolean portrait = false;

        if(display.getWidth() > display.getHeight()){
            portrait = false;
        } else {
            portrait = true;
        }

        if (portrait == true) {
            this.portrait = true;

            // Centres the vehicle horizontally and re-centres the map only when the anchor
            // actually changes.
            if (ANaviApplication.m_fScreenX != 0.5f) {
                ANaviApplication.m_fScreenX = 0.5f;
                ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
            }

            // Places the map scale bar at fractional screen offsets: 0.1 from the reference edge
            // in portrait and 0.175 in landscape.
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
        }
        else {
            this.portrait = false;

            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.175f);
        }


	    return layout;
    }

    private void onLayoutReady(boolean layoutFlag) {
    }

    private boolean checkLayoutOk() {
        return true;
    }

    /**
     * Re-applies the anchor and scale-bar position after a rotation that the activity handles
     * itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ((FMBaseActivity)getActivity()).onAutoScaleDelay(true);

        updateUIStatus();

        // While a POI position is being viewed, the rotation leaves the anchor and scale bar
        // untouched.
        if (appInstance.m_bViewPoiPosition)
            return;

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:

                // The horizontal anchor changes only with an active route. Portrait re-centres in
                // every case, while landscape keeps the current view.
                if (NativeNavi.nativeIsRoute()) {
                    ANaviApplication.m_fScreenX = 0.5f;
                }

                portrait = true;

                ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();

                NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:

                if (NativeNavi.nativeIsRoute()) {
                    ANaviApplication.m_fScreenX = 0.725f;
                }

                portrait = false;

                // The landscape scale bar sits at 0.55 here but at 0.025 when the view is first
                // built in landscape.
                NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.55f, 0.175f);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver, both timers and the geocoding thread, which waits for the worker
        // to exit.
        releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();


        ((FMBaseActivity)getActivity()).onAutoScaleDelay(true);


        // Re-syncs button icons, the zoom panel and the lab layout with state that may have
        // changed while paused.
        updateUIStatus();
    }

    /**
     * Back key handling: in simulation it ends the simulation and opens the standard route
     * summary; during real guidance it asks before cancelling; otherwise it does nothing.
     */
    @Override
    public void doBack() {
        if (appInstance.IsSimulateMode()) {

            appInstance.setSimulateMode(false);

            NativeNavi.nativeStopSimulation();

            ANaviApplication.m_bNewRouteSummary = false;

            // Opens the standard summary regardless of the EV flags, unlike the bottom menu
            // button.
            final Intent intent = new Intent(getContext(), AMapRouteSummaryActivity.class);
            startActivityForResult(intent, 5);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);

        } else if (NativeNavi.nativeIsRoute() == true) {

            new SweetAlertDialog(getActivity(), 3)
                    .setTitleText(getResources().getString(R.string.string_routeguidance))
                    .setContentText(getResources().getString(R.string.string_routeguidance_exit))
                    .setCancelText(getResources().getString(R.string.string_no))
                    .setConfirmText(getResources().getString(R.string.string_yes))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            updateRouteCancel(true);
                            sDialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    /**
     * Converts a screen touch into map coordinates. The first argument is divided by the screen
     * width, and the second is flipped against the screen height so that y counts from the bottom.
     * For example, (540, 480) on a 1080 by 1920 screen gives (0.5, 0.75). wgsPos[0] is stored as
     * longitude and wgsPos[1] as latitude.
     */
    @Override
    public void updateMapTouch(float lat, float lon) {

        long handle = ANaviApplication.m_MapHandle;

        NativeNavi.nativeMapGetPosWorldFromScreen(handle, lat / (float) appInstance.m_nScreenWidth, (appInstance.m_nScreenHeight - lon) / (float) appInstance.m_nScreenHeight, worldPos);

        NativeNavi.nativeConvWorldtoWGS84(worldPos[0], worldPos[1], wgsPos);

        AMapPositionManager.setM_fMapTouchLonX(wgsPos[0]);
        AMapPositionManager.setM_fMapTouchLatY(wgsPos[1]);
    }

    /**
     * Records the mode first, so later callbacks see it even before the view exists. Once views
     * are bound, a RouteDriveShowInfoTask receives this fragment and the flag on a new thread.
     */
    @Override
    public void enableMapMoveMode(boolean enable, int dir) {
        mapMoveMode = enable;

        if (currentPosButton == null)
            return;

        Thread rThread = new Thread(new RouteDriveShowInfoTask(this, enable));
        rThread.start();
    }

    /**
     * Shows the turn panel with a slide-in, passing bShowNext for the next-turn panel. Disabling
     * slides out the next-turn panel with chaining on, which then slides out the main panel.
     */
    @Override
    public void enableTBT(boolean bEnable, boolean bShowNext) {
        if (bEnable && !andoLayout.isShown()) {
            slideInView(andoLayout, bShowNext);
        } else if (!bEnable && andoLayout.isShown()) {
            slideOutSubView(nextTbtLayout, true);
        }
    }

    /**
     * Returns whatever the address line shows, which is blank in map-move mode.
     */
    public String getCurDongName() {
        return addressText.getText().toString();
    }

    /**
     * Mode 1 uses a fixed north compass. Mode 0 uses bird-view images per angle. Any other mode
     * uses heading images per angle.
     */
    @Override
    public void updateCompass(int nAngle) {
        if (appInstance == null)
            return;

        if (appInstance.m_nCurMapMode == 1) {
            if (compassLayout != null) {
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
            }

            if (mapModeButton != null) {
                mapModeButton.setBackgroundResource(R.drawable.compass_north);
            }
        } else if (appInstance.m_nCurMapMode == 0) {
            if (compassLayout != null) {
                compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);
            }

            // Angles outside 0 to 364 keep the previous compass image. The background has already
            // been changed by then.
            if (nAngle >= 365 || nAngle < 0)
                return;

            if (mapModeButton != null) {
                mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(nAngle));
            }
        } else {
            if (compassLayout != null) {
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
            }

            if (nAngle < 365 && nAngle >= 0) {
                if (mapModeButton != null) {
                    mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(nAngle));
                }
            }
        }
    }

    /**
     * Derives the two button icons from the simulation state, hides the zoom panel when GPS is
     * valid and the map follows the vehicle, and shows the lab layout only for lab-test setting 2.
     */
    @Override
    public void updateUIStatus() {
        if (appInstance.IsSimulateMode()) {
            bottomMenuButton.setImageResource(R.drawable.btn_icon_close_n);
        } else {
            bottomMenuButton.setImageResource(R.drawable.btn_1_6_3);
        }

        if (appInstance.IsSimulateMode()) {
            allSearchButton.setImageResource(R.drawable.btn_icon_simulation_mode);
        } else {
            allSearchButton.setImageResource(R.drawable.btn_1_6_2);
        }

        if (AMapPositionManager.isVaildGPS() && mapMoveMode == false) {
            if (zoomLayout.getVisibility() == View.VISIBLE)
                animateZoomLayout(false);

            // Stopping the idle timer here means it restarts only on the next touch or zoom.
            mainHandler.removeCallbacks(gpsWaitTask);
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (appInstance.getAppSettingInfo().m_nLabTest == 2)
            skMapLayout.setVisibility(View.VISIBLE);
        else
            skMapLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Idle timer for the zoom panel. In landscape it stops without rescheduling.
     */
    final Runnable gpsWaitTask = new Runnable() {
        public void run() {

            // In landscape the anchor is set for the side layout, but only when in map-move mode.
            if (portrait == false) {
                if (mapMoveMode) {
                    ANaviApplication.m_fScreenX = 0.725f;
                }

                mainHandler.removeCallbacks(gpsWaitTask);
                mainHandler.removeCallbacksAndMessages(null);

                return;
            }

            // With a valid fix, a visible panel hides unless the EV popup is open, and a hidden
            // panel is shown. Either way the timer then stops.
            if (AMapPositionManager.isVaildGPS()) {
                if (zoomLayout.getVisibility() == View.VISIBLE) {
                    if (appInstance.isShowEvPopup() == false) {
                        animateZoomLayout(false);

                        // Leaving the zoom panel also re-centres the map horizontally when the
                        // user had panned away.
                        if (mapMoveMode) {
                            ANaviApplication.m_fScreenX = 0.5f;
                            ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
                        }
                    }
                }
                else {
                    animateZoomLayout(true);
                }

                mainHandler.removeCallbacks(gpsWaitTask);
                mainHandler.removeCallbacksAndMessages(null);
            }
            else {
                mainHandler.removeCallbacks(gpsWaitTask);
                mainHandler.removeCallbacksAndMessages(null);

                mainHandler.postDelayed(gpsWaitTask, 5000);
            }
        }
    };

    @Override
    public void onUpdateMapScaleInfo(int nLevel) {

    }

    @Override
    public void onProgressChange(int current, int max) {

    }

    /**
     * Worker that reverse-geocodes off the UI thread. Its queue carries "xy,lat,lon" requests and
     * "dong,name" results. UI-thread tasks push the requests, and this thread pushes the results
     * back into the same queue.
     */
    class LocationNameThread extends Thread {
        private boolean running = false;
        /**
         * Shared between this thread and the Runnables it posts to the UI thread, which push into
         * it from there.
         */
        private ThreadSafeList<String> messageQueue = new ThreadSafeList<String>(-1);

        /**
         * The coordinates of the last geocode request, or 0 before the first one. Each
         * CurrentPositionTask is seeded from them.
         */
        private double lastLat = 0.0f;
        private double lastLong = 0.0f;

        /**
         * Makes isExit true so run() leaves its loop after the current iteration.
         */
        public void closeQueue() {
            messageQueue.close();
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Each loop pops one message or times out, and isExit is re-checked after every pass.
         */
        public void run() {
            running = true;
            do {
                try {
                    // The one-second timeout makes an idle queue trigger a position check, and it
                    // also lets the loop notice closeQueue promptly.
                    String syncdata = messageQueue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);

                    if (syncdata == null) {
                        requestCurrentPosition();
                    } else {
                        // Split on commas; a place name is taken whole from after the first comma,
                        // so one that contains a comma arrives complete.
                        String[] words = syncdata.split(",");
                        // Geocoding runs here on the worker thread. Its result re-enters the queue
                        // as a "dong" message, so the UI update happens on a later iteration.
                        if (words[0].equals("xy")) {
                            lastLat = Double.parseDouble(words[1]);
                            lastLong = Double.parseDouble(words[2]);

                            String dongName = geocodeUtil.getAddress(lastLat, lastLong);


                            // Only a non-empty name is queued, so the address line keeps its last
                            // value when the lookup finds nothing.
                            if (!dongName.isEmpty() || dongName.length() != 0) {
                                String dongMessage = "dong" + "," + dongName;

                                messageQueue.push_back(dongMessage, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                            }

                        } else if (words[0].equals("dong")) {
                            requestDongName(syncdata.substring(syncdata.indexOf(',') + 1));
                        }
                    }
                } catch (InterruptedException e) {
                }
            } while (messageQueue.isExit() == false);
            // Cleared only after the loop exits, so isRunning reports true while a geocode is
            // still in progress.
            running = false;
        }

        /**
         * Great-circle distance by the spherical law of cosines. The central angle in degrees is
         * multiplied by 60 × 1.1515 × 1.609344 × 1000, about 111,189 m per degree. For example,
         * points 0.01 degrees of latitude apart give about 1,112 m, just over the 1000 m trigger.
         */
        public double distanceMeters(double lat1, double lng1,
                                         double lat2, double lng2) {

            double deltaLng = toRadians(lng1 - lng2);
            double distance =
                    toDegrees(Math.acos(Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))
                            + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(deltaLng))) * 60 * 1.1515
                            * 1.609344 * 1000;

            return distance;
        }

        /**
         * Reads the current position on the UI thread and queues a geocode request when there has
         * been no request yet or the vehicle has moved more than 1000 m since the last one.
         */
        private void requestCurrentPosition() {
            class CurrentPositionTask implements Runnable {
                public double latitude = 0.0f;
                public double longitude = 0.0f;

                public void run() {
                    // Both coordinates nonzero means an earlier request exists. If either is zero,
                    // the position is treated as the first one.
                    if (latitude != 0.0f && longitude != 0.0f) {
                        // The argument order is the task's lat and lng, then the current lat and
                        // lon. The check uses strictly greater than 1000.
                        if (distanceMeters(latitude, longitude,
                                AMapPositionManager.getCurrentLatY(),
                                AMapPositionManager.getCurrentLonX()) > 1000) {

                            latitude = AMapPositionManager.getCurrentLatY();
                            longitude = AMapPositionManager.getCurrentLonX();

                            // The coordinates are written in Java's decimal form so that
                            // Double.parseDouble in run() reads them back.
                            String message = "xy" + "," + latitude + "," + longitude;
                            messageQueue.push_back(message, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                        }
                    } else {
                        latitude = AMapPositionManager.getCurrentLatY();
                        longitude = AMapPositionManager.getCurrentLonX();

                        String message = "xy" + "," + latitude + "," + longitude;
                        messageQueue.push_back(message, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                    }
                }
            }

            CurrentPositionTask task = new CurrentPositionTask();
            task.latitude = lastLat;
            task.longitude = lastLong;

            // Needs getActivity() to return the host activity, because the task runs on its UI
            // thread.
            getActivity().runOnUiThread(task);
        }

        /**
         * Posts the name to the UI thread, which updates the address line only when the name is
         * non-empty and differs from what is shown.
         */
        private void requestDongName(String dongName) {
            class DongNameTask implements Runnable {
                public String dongName = null;

                public void run() {
                    String curDongName = addressText.getText().toString();
                    if ((dongName != null) && (curDongName != null) && !dongName.isEmpty() &&
                            !dongName.equals("") ) {
                        // Skipping an identical name avoids resending the same notification text
                        // from updateCurDongName.
                        if(!curDongName.equals(dongName)) {
                            updateCurDongName(dongName, "");

                        }
                    }
                }
            }

            DongNameTask task = new DongNameTask();
            task.dongName = dongName;

            getActivity().runOnUiThread(task);
        }

        /**
         * Converts with a fixed pi literal instead of Math.toRadians.
         */
        private double toRadians(double angdeg) {
            return angdeg * 3.1415926535897932 / 180;
        }

        private double toDegrees(double angrad) {
            return angrad * 180 / 3.1415926535897932;
        }
    }

    /**
     * Creates the geocoder before start(), and Thread.start makes that write visible to the
     * worker. A second call on the same thread object throws IllegalThreadStateException.
     */
    public synchronized void startLocationNameUpdateThread() {
        if (geocodeUtil == null) {
            geocodeUtil = new AMapGoogleSearchUtil(getContext());
        }

        locationNameThread.start();
    }

    /**
     * Closes the queue whether or not run() has started yet.
     */
    public synchronized void endLocationNameUpdateThread() {
        locationNameThread.closeQueue();
    }

    /**
     * Closes the queue, then joins. Any exception from join, such as an interrupt, makes it retry
     * until the worker has exited, which can take until the current pop or geocode returns.
     */
    private void stopLocationNameThread() {
        endLocationNameUpdateThread();

        boolean retry = true;
        while(retry) {
            try {
                locationNameThread.join();
                retry = false;
            }catch(Exception e){
            }
        }

        // Clears the reference under the class-object lock, a different lock from the one held by
        // the synchronized start and end methods.
        synchronized (LocationNameThread.class) {
            if (locationNameThread != null) {
                locationNameThread = null;
            }
        }
    }

    /**
     * Slides the zoom panel in or out. It becomes visible when the in-animation starts and
     * invisible only when the out-animation ends, so it stays on screen while sliding out.
     */
    private void animateZoomLayout( boolean appear ) {

        Animation bottomUp = null;

        if ( appear ) {
            bottomUp = AnimationUtils.loadAnimation(getContext(),
                    R.anim.right_in );

            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else {

            bottomUp = AnimationUtils.loadAnimation(getContext(),
                    R.anim.right_out );

            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    zoomLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // Clearing a running animation first lets a quick show-then-hide take effect at once
        // instead of waiting for the first animation to finish.
        bottomUp.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(bottomUp);
    }

    /**
     * Shows the main turn panel with a one-second slide from the top. The next-turn panel is
     * hidden at the start and, if enable is set, slides in once the main slide ends.
     */
    private void slideInView(View view, boolean enable) {
        view.setVisibility(View.VISIBLE);

        Animation bottomUp = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.top_in);

        bottomUp.setDuration(1000);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                nextTbtShown = false;
                nextTbtLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (enable) {
                    slideInSubView(nextTbtLayout);
                    nextTbtLayout.setVisibility(View.VISIBLE);
                }

                // Set even when no next panel was requested, so updateCurTbt may slide it in
                // later.
                nextTbtShown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.setAnimation(bottomUp);
        view.animate();
        bottomUp.start();
    }

    /**
     * Hides the view at once and then plays the exit animation on it. When the animation ends,
     * nextTbtShown is cleared so the next-turn panel cannot reappear until a new slide-in
     * finishes.
     */
    private void slideOutView(View view) {
        view.setVisibility(View.INVISIBLE);

        Animation bottomUp = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.top_out);

        bottomUp.setDuration(1000);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextTbtShown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.setAnimation(bottomUp);
        view.animate();
        bottomUp.start();
    }

    /**
     * Slides the next-turn panel in over one second. Callers also set it VISIBLE right afterwards,
     * which their later visibility checks rely on.
     */
    private void slideInSubView(View view) {
        view.setVisibility(View.VISIBLE);

        Animation bottomUp = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.sub_updown_in);

        bottomUp.setDuration(1000);

        view.setAnimation(bottomUp);
        view.animate();
        bottomUp.start();
    }

    /**
     * Slides a view out over one second. With enable set, the main turn panel follows once this
     * animation ends, giving a staged two-panel exit.
     */
    private void slideOutSubView(View view, boolean enable) {
        view.setVisibility(View.INVISIBLE);

        Animation bottomUp = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.sub_updown_out);

        bottomUp.setDuration(1000);

        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (enable) {
                    slideOutView(andoLayout);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        view.setAnimation(bottomUp);
        view.animate();
        bottomUp.start();
    }

    /**
     * Redraws both remaining-value lines through the same formatters used by updateTimeNDist.
     */
    private void updateRemainText(int remainDist, int remainTime) {
        remainTimeText.setText(updateTotalRemainTime(remainTime));
        remainDistText.setText(updateTotalRemainDist(remainDist));
    }

    /**
     * Runs in the order receiver, idle timer, toggler, worker. The join in stopLocationNameThread
     * is last, so the other timers are stopped before the UI thread blocks on it.
     */
    private void releaseResources() {
        getActivity().unregisterReceiver(menuReceiver);

        mainHandler.removeCallbacks(gpsWaitTask);
        mainHandler.removeCallbacksAndMessages(null);

        timerHandler.removeCallbacks(crossNameToggler);
        timerHandler.removeCallbacksAndMessages(null);

        stopLocationNameThread();
    }

    @Override
    public void inSafeGuard() {

    }

    public boolean isShowBoomMenu() {
        return false;
    }

    /**
     * Re-registers with the activity when it is present, making this fragment the callback target
     * again.
     */
    @Override
    public void updateActivityListener() {
        if (getActivity() != null)
            ((FMBaseActivity) getActivity()).setOnMainActivityListener(this);

        return;
    }

    /**
     * The text is stored as given. updateSDIService later parses it as an integer, so it must hold
     * a plain whole number.
     */
    @Override
    public void updateCurSpeed(String szSpeed) {
        if (szSpeed != null) {
            if (speedText != null) {
                speedText.setText(szSpeed);
            }
        }
    }

    /**
     * In map-move mode the line is blanked and the name is dropped.
     */
    @Override
    public void updateCurDongName(String szDongName, String szUpdateCoord) {
        if (mapMoveMode) {
            if (addressText != null) {
                addressText.setText("");
            }

            return;
        }

        // Ignores null, empty or one-character names, as well as calls while the fragment is not
        // visible or before appInstance is set.
        if (szDongName == null || szDongName.isEmpty() ||
                szDongName.length() <= 1 ||
                isVisible() == false || appInstance == null) {
            return;
        }


        // HTML tags are stripped before the name reaches both the address line and the
        // notification.
        String szRealDongName = appInstance.RemoveHTMLTag(szDongName);

        if (addressText != null) {
            addressText.setText(szRealDongName);
        }

        // The notification text is the name plus a fixed suffix.
        appInstance.getNotiHandler().FatosNotiTextUpdate(szRealDongName + " 주행 중");

    }

    /**
     * Updates the turn icon and distance, and shows or hides the next-turn panel from the
     * distance.
     */
    @Override
    public void updateCurTbt(int nTurnBranchCode, int nDirDist, int nRemainDist) {
        tbtAndoImage.setImageResource(AMapResouceManager.getCurTbtImageRes(nTurnBranchCode, nRemainDist));

        // Turn code 50 hides the next-turn panel, whatever the distance.
        if (nTurnBranchCode == 50) {
            if (nextTbtLayout.getVisibility() == View.VISIBLE) {
                slideOutSubView(nextTbtLayout, false);
                nextTbtLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (nextTbtLayout.getVisibility() == View.INVISIBLE) {
                // The next panel slides in below 2100 m, once the main panel is shown and has
                // finished its entry, and slides out above 2100 m. At exactly 2100 m the panel is
                // left as it is.
                if (nDirDist < 2100 && andoLayout.isShown() && nextTbtShown) {
                    slideInSubView(nextTbtLayout);
                    nextTbtLayout.setVisibility(View.VISIBLE);
                }
            }

            if (nextTbtLayout.getVisibility() == View.VISIBLE) {
                if (nDirDist > 2100) {
                    slideOutSubView(nextTbtLayout, false);
                    nextTbtLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Distance unit 0 is metric. For example, 1234 m gives "1.2 km", 123,456 m gives "123 km",
        // and 987 m is cut down to the ten to give "980 m".
        if (appInstance.getAppSettingInfo().m_nDistUnit == 0) {
            if (nDirDist >= 1000) {
                float curDist = ((float) nDirDist) / 1000.0f;
                if (curDist >= 100.0f) {
                    turnDistText.setText(String.format("%d km", (int) curDist));
                } else if (curDist >= 10.0f) {
                    turnDistText.setText(String.format("%.1f km", curDist));
                } else {
                    turnDistText.setText(String.format("%.1f km", curDist));
                }
            } else {
                // Negative distances display as zero.
                if (nDirDist <= 0)
                    nDirDist = 0;

                if (nDirDist >= 10) {
                    int roundOffDist = (nDirDist - (nDirDist % 10));
                    turnDistText.setText(String.format("%d m", roundOffDist));
                } else {
                    turnDistText.setText(String.format("%d m", nDirDist));
                }
            }
        } else {
            // Any other unit uses miles from 300 m up: 1500 m gives 1.5 × 0.6214, shown as "0.93
            // mi". Below 300 m, feet are used.
            if (nDirDist >= 300) {
                float curDist = ((float) nDirDist / 1000.0f);
                if (curDist >= 100.0f) {
                    turnDistText.setText(String.format("%d mi", (int) (curDist * 0.6214f)));
                } else if (curDist >= 10.0f) {
                    turnDistText.setText(String.format("%.1f mi", curDist * 0.6214f));
                } else {
                    turnDistText.setText(String.format("%.2f mi", curDist * 0.6214f));
                }
            } else {
                if (nDirDist <= 0)
                    nDirDist = 0;

                if (nDirDist >= 10) {
                    // Truncates to the ten before converting. For example, 257 m becomes 250 ×
                    // 3.28084 = 820.2, shown as "820 ft".
                    int roundOffDist = ((int) ((nDirDist - (nDirDist % 10)) * 3.28084f));
                    turnDistText.setText(String.format("%d ft", roundOffDist));
                } else {
                    turnDistText.setText(String.format("%d ft", (int) (nDirDist * 3.28084f)));
                }
            }
        }

    }

    /**
     * Formats like updateCurTbt, but every string carries a trailing space.
     */
    @Override
    public void updateNextTbt(int nNexTurnBranchCode, int nNexDirDist, int nNexTurnbranchDist, int nRemainDist) {
        nextTbtAndoImage.setImageResource(AMapResouceManager.getNextTbtImageRes(nNexTurnBranchCode, nRemainDist));

        // Unless the fixed-remaining-distance setting is on, the distance from the first turn to
        // the next is added. For example, 400 m plus 250 m shows "650 m ".
        if (appInstance.getAppSettingInfo().m_bFixRemainDist == false) {
            nNexDirDist += nNexTurnbranchDist;
        }

        if (appInstance.getAppSettingInfo().m_nDistUnit == 0) {
            if (nNexDirDist >= 1000) {
                float curDist = ((float) nNexDirDist) / 1000.0f;
                if (curDist >= 100.0f) {
                    nextTurnDistText.setText(String.format("%d km ", (int) curDist));
                } else if (curDist >= 10.0f) {
                    nextTurnDistText.setText(String.format("%.1f km ", curDist));
                } else {
                    nextTurnDistText.setText(String.format("%.1f km ", curDist));
                }
            } else {
                if (nNexDirDist <= 0)
                    nNexDirDist = 0;

                if (nNexDirDist >= 10) {
                    int roundOffDist = (nNexDirDist - (nNexDirDist % 10));
                    nextTurnDistText.setText(String.format("%d m ", roundOffDist));
                } else {
                    nextTurnDistText.setText(String.format("%d m ", nNexDirDist));
                }
            }
        } else {
            if (nNexDirDist >= 300) {
                float curDist = ((float) nNexDirDist / 1000.0f);
                if (curDist >= 100.0f) {
                    nextTurnDistText.setText(String.format("%d mi ", (int) (curDist * 0.6214f)));
                } else if (curDist >= 10.0f) {
                    nextTurnDistText.setText(String.format("%.1f mi ", curDist * 0.6214f));
                } else {
                    nextTurnDistText.setText(String.format("%.2f mi ", curDist * 0.6214f));
                }
            } else {
                if (nNexDirDist <= 0)
                    nNexDirDist = 0;

                if (nNexDirDist >= 10) {
                    int roundOffDist = ((int) ((nNexDirDist - (nNexDirDist % 10)) * 3.28084f));
                    nextTurnDistText.setText(String.format("%d ft ", roundOffDist));
                } else {
                    nextTurnDistText.setText(String.format("%d ft ", (int) (nNexDirDist * 3.28084f)));
                }
            }
        }

    }

    @Override
    public void updateTollFee(int nTollFee, int nDiscountTollFee) {

    }

    @Override
    public void updateHipassUI(HIPASSINFO arg0) {

    }

    private int remainTimeSec = 0;
    private int remainDistMeters = 0;

    private double destLatY = -180.0, destLongX = -180.0;

    /**
     * Caches both values for the tap toggle on the first turn panel and renders them.
     */
    @Override
    public void updateTimeNDist(int nRemainDist, int nRemainTime) {
        remainTimeSec = nRemainTime;
        remainDistMeters = nRemainDist;

        remainTimeText.setText(updateTotalRemainTime(nRemainTime));
        remainDistText.setText(updateTotalRemainDist(nRemainDist));
    }

    /**
     * Treats its argument as seconds, with a floor of 60. In arrival mode it adds that many
     * seconds to now and shows a lower-case 12-hour clock. Otherwise it shows minutes: 3900 s
     * gives 65 minutes, shown as "01h 05m"; 7200 s gives "02hour"; 30 s gives "01min".
     */
    @Override
    public String updateTotalRemainTime(int nRemainTime) {
        Calendar today = Calendar.getInstance();
        String remainTime = "";
        int remainTimeMinutes = nRemainTime;

        // Anything under a minute, including zero or negative input, is shown as one minute.
        if (remainTimeMinutes < 60)
            remainTimeMinutes = 60;

        if (appInstance.getAppSettingInfo().m_bArriveTime) {
            Calendar arrivalTime = (Calendar) today.clone();
            arrivalTime.add(Calendar.SECOND, remainTimeMinutes );

            SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
            remainTime = inputFormat.format(arrivalTime.getTime()).replace("AM", "am").replace("PM", "pm");
        }
        else {
            // The compound assignment first converts seconds to whole minutes and then compares
            // the result with 60.
            if (60 > (remainTimeMinutes /= 60)) {
                remainTime = String.format("%02dmin", remainTimeMinutes);
            } else {
                int remainTimeHour = remainTimeMinutes / 60;
                int remainTimeMin = remainTimeMinutes % 60;
                if (remainTimeMin == 0) {
                    remainTime = String.format("%02dhour", remainTimeHour);
                } else {
                    remainTime = String.format("%02dh %02dm", remainTimeHour, remainTimeMin);
                }
            }
        }

        return remainTime;
    }

    /**
     * Metric gives km at 1000 m and above and whole tens of metres below that. Imperial gives
     * miles at 300 m and above and feet below that. For example, 15,000 m gives "15.0 km" or "9.3
     * mi".
     */
    @Override
    public String updateTotalRemainDist(int nRemainDist) {
        String remainDist = "";

        if (appInstance.getAppSettingInfo().m_nDistUnit == 0) {
            if (nRemainDist >= 1000) {
                float curDist = ((float) nRemainDist) / 1000.0f;
                if (curDist >= 100.0f) {
                    remainDist = (String.format("%d km", (int) curDist));
                } else if (curDist >= 10.0f) {
                    remainDist = (String.format("%.1f km", curDist));
                } else {
                    remainDist = (String.format("%.1f km", curDist));
                }
            } else {
                if (nRemainDist <= 0)
                    nRemainDist = 0;

                if (nRemainDist >= 10) {
                    int roundOffDist = (nRemainDist - (nRemainDist % 10));
                    remainDist = (String.format("%d m", roundOffDist));
                } else {
                    remainDist = (String.format("%d m", nRemainDist));
                }
            }
        } else {
            if (nRemainDist >= 300) {
                float curDist = ((float) nRemainDist / 1000.0f);
                if (curDist >= 100.0f) {
                    remainDist = (String.format("%d mi", (int) (curDist * 0.6214f)));
                } else if (curDist >= 10.0f) {
                    remainDist = (String.format("%.1f mi", curDist * 0.6214f));
                } else {
                    remainDist = (String.format("%.2f mi", curDist * 0.6214f));
                }
            } else {
                if (nRemainDist <= 0)
                    nRemainDist = 0;

                if (nRemainDist >= 10) {
                    int roundOffDist = ((int) ((nRemainDist - (nRemainDist % 10)) * 3.28084f));
                    remainDist = (String.format("%d ft", roundOffDist));
                } else {
                    remainDist = (String.format("%d ft", (int) (nRemainDist * 3.28084f)));
                }
            }
        }

        return remainDist;
    }

    /**
     * Splits the code string on the literal '|' character. The first part becomes the main name,
     * the second becomes the alternate, and any further parts are ignored. For example, "A|B|C"
     * shows A and B in turn, while "A" shows A throughout.
     */
    @Override
    public void updateCurTbtCrossName(String szMainPoint, String szTbtCodes) {
        if (szTbtCodes == null)
            return;

        int langCode = appInstance.getAppSettingInfo().m_nDefaultLanguage;


        String[] crossNames = null;
        // The split yields no parts when the string holds only '|' characters, for example "||".
        // That case takes the else branch.
        if ((crossNames = szTbtCodes.split("[|]")).length > 0) {
            int i = -1;

            crossNameMain = "";
            crossNameAlt = "";

            for (String s: crossNames) {
                i++;

		        if (i == 0) {
                    crossNameMain = crossNames[0];
                    crossNameAlt = crossNames[0];
                }
                else if (i == 1) {
		            crossNameAlt = crossNames[1];
                }
                else {
                    break;
                }
            }

            // The raw string is written only into an empty line. After that the toggler replaces
            // it with the split names.
            if (dirInfoText.getText().length() < 1) {
                dirInfoText.setText(szTbtCodes);
            }

            // Posted without clearing first. The toggler's own clear-and-repost folds any extra
            // copies back into one.
            timerHandler.postDelayed(crossNameToggler, 5000);
        }
        else {
            // Stops the toggler and shows the raw string as it is.
            crossNameMain = "";
            crossNameAlt = "";

            dirInfoText.setText(szTbtCodes);

            timerHandler.removeCallbacks(crossNameToggler);
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels the native route and leaves simulation, clears the route display and position lists,
     * slides the panels away, and reports a user cancel or an arrival according to the flag. A
     * user cancel during a recorded trip also finalises the trip file.
     */
    @Override
    public void updateRouteCancel(boolean bUserCancel) {
        appInstance.m_bSelectStartRG = false;
        NativeNavi.nativeCancelRoute();
        appInstance.setSimulateMode(false);

        resetRouteState();

        dirInfoText.setText("");

        appInstance.getM_PosList().clear();
        appInstance.getM_PosListTemp().clear();

        if (andoLayout != null) {
            // Just the main panel slides out alone. When both are showing, the next panel leaves
            // first and chains the main panel. When neither is showing, only the flag is reset.
            if (andoLayout.isShown() && nextTbtLayout.isShown() == false) {
                slideOutView(andoLayout);
            } else if (andoLayout.isShown() && nextTbtLayout.isShown() == true) {
                slideOutSubView(nextTbtLayout, true);
            } else {
                nextTbtShown = false;
            }
        }

        if (bUserCancel == true) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));
        } else {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_arrived_destination));
        }

        timerHandler.removeCallbacks(crossNameToggler);
        timerHandler.removeCallbacksAndMessages(null);
        nextTbtShown = false;

        appInstance.ArriveGoal(getActivity());

        // Re-centres horizontally on the vehicle once guidance has ended.
        ANaviApplication.m_fScreenX = 0.5f;
        ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();


        // Only user cancels rewrite trip data, and only after the progress flag set in
        // updateDistProgress and while a trip session handle is open.
        if (bUserCancel == true && appInstance.m_bSaveTripInfoProgress == true) {
            if (appInstance.m_TripHandle != -1) {
                NativeNavi.nativeTripSessionEnd(appInstance.m_TripHandle);
                NativeNavi.nativeCloseTripSession(appInstance.m_TripHandle);

                // The handle is reset before the file is re-read, so this block runs once per
                // trip.
                appInstance.m_TripHandle = -1;
                appInstance.saveTrip();

                tripUserData content = new tripUserData();

                StringBuffer buffer = new StringBuffer("");
                int[] dist = new int[1];
                // Reads the stored user-data JSON from the trip file into the buffer and the
                // driven distance into dist[0].
                NativeNavi.nativeGetTripUserData(appInstance.getCurTripFilePath() + appInstance.getCurTripFileName(), buffer, dist);

                Gson gson = new Gson();
                String data = buffer.toString().trim();
                JsonReader reader = new JsonReader(new StringReader(data));
                // Lenient parsing accepts the buffer's JSON even when it is not strictly
                // well-formed.
                reader.setLenient(true);

                content = gson.fromJson(reader, tripUserData.class);

                // Elapsed seconds since the recorded start. For example, a start 1,800,000 ms ago
                // gives 1800.
                long curTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - content.getM_lStartTime());
                int time = (int) curTime;
                content.setM_nRealTotalDist(dist[0]);
                content.setM_nRealTotalTime(time);
                content.setM_lGoalTime(System.currentTimeMillis());

                content.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                content.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());

                content.setM_fDestLonX(AMapPositionManager.getDestLongX());
                content.setM_fDestLatY(AMapPositionManager.getDestLatY());

                SimpleDateFormat today = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                content.setM_strDate(today.format(date));

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
                content.setM_strGoalTime(inputFormat.format(calendar.getTime()).replace("AM", "am").replace("PM", "pm"));

                int[] routeColor_s1 = new int[2], routeColor_s2 = new int[2];

                // Both colour pairs use the same values, with full alpha in every entry.
                routeColor_s1[0] = Color.argb(255, 186, 240, 0);
                routeColor_s1[1] = Color.argb(255, 00, 00, 00);

                routeColor_s2[0] = Color.argb(255, 186, 240, 0);
                routeColor_s2[1] = Color.argb(255, 00, 00, 00);

                NativeNavi.nativeMapSetTriplineColor(routeColor_s1, routeColor_s2);

                String tripJsonData = gson.toJson(content);
                // Opens a fresh session on the same file to write the updated JSON back, then
                // closes it.
                long sessionHandle = NativeNavi.nativeOpenTripSession(appInstance.getCurTripFilePath() + appInstance.getCurTripFileName());
                NativeNavi.nativeSaveTripSessionUserData(sessionHandle, tripJsonData);
                NativeNavi.nativeCloseTripSession(sessionHandle);


            }
        }

        // Resets the shared current speed so no stale speed remains after guidance.
        appInstance.m_nCurrentSpeed = 0;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void resetRouteState() {
    }

    @Override
    public void updateMapUpdateStatus(boolean abFullUpdate) {

    }

    /**
     * Keeps the largest total distance seen for the current destination, and resets it when the
     * destination changes. The result becomes a completion percentage for the progress bar.
     */
    @Override
    public void updateDistProgress(int nRemainDist, int nTotalDist) {

        // The stored destination starts at -180, so the first call normally takes the reset branch
        // and records the destination.
        if ((destLatY == AMapPositionManager.getDestLatY()) && (destLongX == AMapPositionManager.getDestLongX())) {
            if (ANaviApplication.m_nTotalRouteDist < nTotalDist) {
                ANaviApplication.m_nTotalRouteDist = nTotalDist;
            }
        } else {
            ANaviApplication.m_nTotalRouteDist = nTotalDist;
            destLatY = AMapPositionManager.getDestLatY();
            destLongX = AMapPositionManager.getDestLongX();
        }

        int persent = 0;

        // A zero total or zero remaining distance leaves the bar at 0.
        if (ANaviApplication.m_nTotalRouteDist != 0 && nRemainDist != 0) {
            int nGoDist;
            // For example, 20,000 m remaining of 50,000 gives 100 - 40 = 60. At 12,345,678 m
            // remaining of 20,000,000, both values are reduced to 12,345 and 20,000 km, giving 100
            // - 61 = 39. The 10,000,000 threshold keeps remain × 100 within int range.
            if (nRemainDist >= 10000000) {
                // very long routes are computed in kilometres to avoid int overflow
                int m_nTotalRouteDist = (ANaviApplication.m_nTotalRouteDist) / 1000;
                nRemainDist /= 1000;
                nGoDist = nRemainDist;

                persent = 100 - ((nGoDist * 100) / m_nTotalRouteDist);
            } else {
                nGoDist = nRemainDist;

                persent = 100 - ((nGoDist * 100) / ANaviApplication.m_nTotalRouteDist);
            }
        }

        // Marks the trip as worth saving once more than 1000 m has been covered outside
        // simulation. This static flag is the same one updateRouteCancel reads through
        // appInstance.
        if (ANaviApplication.m_bSaveTripInfoProgress == false) {
            if (appInstance.IsSimulateMode() == false) {
                if (ANaviApplication.m_nTotalRouteDist - nRemainDist > 1000) {
                    ANaviApplication.m_bSaveTripInfoProgress = true;
                }
            }
        }

        progressBar.setProgress(persent);
        progressBar.setProgressTextSize(0.0f);
    }

    @Override
    public void updateServiceLinkIdx(int szServiceLinkIdx, boolean abRBDLRoad) {

    }

    @Override
    public void updatePickerInfo(String szPickerTitle, int nTotalCount, int nCurrentCount) {

    }

    /**
     * Shows speed-camera data. ANaviApplication.SDI_ATTR_LIST, indexed by nSDIIndex, selects one
     * of five panel arrangements, and SDI_IMG_LIST supplies the icon. Values outside 1 to 5 change
     * only the two layouts made visible before the switch.
     */
    public void updateSDIService(boolean bSDI, int nSDIIndex, int nSDISpeed, int nSDIDistance, int nAvgSpeed, int nBGTollFee, int nRemainTime) {
        int unit = appInstance.getAppSettingInfo().m_nSpeedUnit;
        // Speed unit 1 converts the limit to mph and truncates it. For example, 100 becomes 62.
        int convertedSdiSepd = (int)(((unit == 1) ? (nSDISpeed * 0.6214f) : nSDISpeed));

        if (bSDI == false) {
            andoImageLayout.setVisibility(View.INVISIBLE);
            andoDistLayout.setVisibility(View.INVISIBLE);
            speedWarningLayout.setVisibility(View.INVISIBLE);
        } else {
            andoImageLayout.setVisibility(View.VISIBLE);
            andoDistLayout.setVisibility(View.VISIBLE);


            switch (ANaviApplication.SDI_ATTR_LIST[nSDIIndex]) {
                case 1:
                    {
                        cameraSpeed1Layout.setVisibility(View.VISIBLE);
                        cameraSpeed2Layout.setVisibility(View.INVISIBLE);
                        guganEndLayout.setVisibility(View.INVISIBLE);
                        cameraSpeed1Text.setText(String.valueOf(convertedSdiSepd));
                        cameraDistText.setText(String.valueOf(getAndoDist(nSDIDistance)));
                        cameraImageButton.setVisibility(View.VISIBLE);
                        cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSDIIndex]);
                        guganEndButton.setVisibility(View.INVISIBLE);

                        // When the displayed speed exceeds the limit within 600 m outside
                        // simulation, each call flips the warning's visibility, making it blink at
                        // the callback rate. Otherwise the warning is hidden.
                        if (Integer.parseInt(speedText.getText().toString()) > convertedSdiSepd && appInstance.IsSimulateMode() == false && nSDIDistance < 600) {
                            if (speedWarningLayout.getVisibility() == View.VISIBLE)
                                speedWarningLayout.setVisibility(View.INVISIBLE);
                            else
                                speedWarningLayout.setVisibility(View.VISIBLE);
                        } else {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 2:
                    {
                        cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                        cameraSpeed2Layout.setVisibility(View.VISIBLE);
                        guganEndLayout.setVisibility(View.INVISIBLE);
                        cameraSpeed2Text.setText(String.valueOf(convertedSdiSepd));
                        cameraDistText.setText(String.valueOf(getAndoDist(nSDIDistance)));
                        cameraImageButton.setVisibility(View.VISIBLE);
                        cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSDIIndex]);
                        guganEndButton.setVisibility(View.INVISIBLE);

                        if (Integer.parseInt(speedText.getText().toString()) > convertedSdiSepd && appInstance.IsSimulateMode() == false && nSDIDistance < 600) {
                            if (speedWarningLayout.getVisibility() == View.VISIBLE)
                                speedWarningLayout.setVisibility(View.INVISIBLE);
                            else
                                speedWarningLayout.setVisibility(View.VISIBLE);
                        } else {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 3:
                    {
                        cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                        cameraSpeed2Layout.setVisibility(View.VISIBLE);
                        guganEndLayout.setVisibility(View.VISIBLE);
                        cameraImageButton.setVisibility(View.INVISIBLE);
                        guganEndButton.setVisibility(View.VISIBLE);
                        guganEndButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSDIIndex]);

                        cameraSpeed2Text.setText(String.valueOf(convertedSdiSepd));
                        cameraDistText.setText(String.valueOf(getAndoDist(nSDIDistance)));
                        avgSpeedTitle.setText(getContext().getResources().getString(R.string.string_avgspeed));
                        guganAvgSpeedText.setText(String.valueOf(nAvgSpeed));

                        // Formats the remaining seconds as minutes and seconds within the hour.
                        // For example, 125 gives "2:05". A negative value keeps the sign on the
                        // minutes: -125 gives -2 minutes and 5 seconds, shown as "-2:05".
                        int minute, second = 0;

                        if (nRemainTime < 0) {
                            minute = (nRemainTime % 3600) / 60;
                            second = ((nRemainTime % 60) * -1);
                        }
                        else {
                            minute = (nRemainTime % 3600) / 60;
                            second = nRemainTime % 60;
                        }

                        String remainTime = String.format("%d:%02d", minute, second);
                        guganRemainTimeText.setText(remainTime);

                        if (Integer.parseInt(speedText.getText().toString()) > convertedSdiSepd && appInstance.IsSimulateMode() == false && nSDIDistance < 600) {
                            if (speedWarningLayout.getVisibility() == View.VISIBLE)
                                speedWarningLayout.setVisibility(View.INVISIBLE);
                            else
                                speedWarningLayout.setVisibility(View.VISIBLE);
                        } else {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 4:
                    {
                        cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                        cameraSpeed2Layout.setVisibility(View.INVISIBLE);
                        guganEndLayout.setVisibility(View.INVISIBLE);
                        cameraDistText.setText(String.valueOf(getAndoDist(nSDIDistance)));
                        cameraImageButton.setVisibility(View.VISIBLE);
                        cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSDIIndex]);
                        guganEndButton.setVisibility(View.INVISIBLE);

                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                // This arrangement shows only the icon: the distance layout is hidden as well.
                case 5:
                    {
                        cameraSpeed1Layout.setVisibility(View.INVISIBLE);
                        cameraSpeed2Layout.setVisibility(View.INVISIBLE);
                        guganEndLayout.setVisibility(View.INVISIBLE);
                        cameraImageButton.setVisibility(View.VISIBLE);
                        cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSDIIndex]);
                        guganEndButton.setVisibility(View.INVISIBLE);
                        andoDistLayout.setVisibility(View.INVISIBLE);

                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }

    }

    /**
     * Formats like updateTotalRemainDist, except that metres are written without a space, for
     * example "980m".
     */
    public String getAndoDist(int dist) {
        int unit = appInstance.getAppSettingInfo().m_nDistUnit;
        String distStr = "";

        if (unit == 0) {
            if (dist >= 1000) {
                float curDist = ((float)dist) / 1000.0f;
                if (curDist >= 100.0f) {
                    distStr = (String.format("%d km", (int) curDist));
                } else if (curDist >= 10.0f) {
                    distStr = (String.format("%.1f km", curDist));
                } else {
                    distStr = (String.format("%.1f km", curDist));
                }
            } else {
                if (dist <= 0)
                    dist = 0;

                if (dist >= 10) {
                    int roundOffDist = (dist - (dist % 10));
                    distStr = (String.format("%dm", roundOffDist));
                } else {
                    distStr = (String.format("%dm", dist));
                }
            }

            return distStr;
        } else {
            if (dist >= 300) {
                float curDist = ((float) dist / 1000.0f);
                if (curDist >= 100.0f) {
                    distStr = (String.format("%d mi", (int) (curDist * 0.6214f)));
                } else if (curDist >= 10.0f) {
                    distStr = (String.format("%.1f mi", curDist * 0.6214f));
                } else {
                    distStr = (String.format("%.2f mi", curDist * 0.6214f));
                }
            } else {
                if (dist <= 0)
                    dist = 0;

                if (dist >= 10) {
                    int roundOffDist = ((int) ((dist - (dist % 10)) * 3.28084f));
                    distStr = (String.format("%d ft", roundOffDist));
                } else {
                    distStr = (String.format("%d ft", (int) (dist * 3.28084f)));
                }
            }

            return distStr;
        }
    }

    @Override
    public void updateFPSText(String szFPS) {

    }

    /**
     * Passes the crossing names on only when the link, its voice node and wpGP are all present.
     */
    @Override
    public void updateStringLink(SERVICE_LINK serviceLink, int nServiceLinkIdx, String szMainPoint, String szTbtCodes) {
        if (serviceLink == null)
            return;

        VOICE_NODE_INFO voiceNodeInfo = serviceLink.voiceNode;

        if (voiceNodeInfo == null)
            return;

        if (serviceLink.wpGP == null)
            return;

        updateCurTbtCrossName(szMainPoint, szTbtCodes);
    }

    @Override
    public void closeEvPopup() {
        // Clearing the popup flag and restarting the idle timer lets gpsWaitTask hide the zoom
        // panel, which it skips while the popup is open.
        appInstance.showEvPopup(false);

        mainHandler.removeCallbacks(gpsWaitTask);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(gpsWaitTask, 5000);
    }

    /**
     * Stores the current destination, with its coordinates as decimal strings, name, address,
     * business names and phone, as the last route.
     */
    private void saveLastRoute() {
        poiDataItemDetailList destPoi = new poiDataItemDetailList();
        double y = AMapPositionManager.getDestLatY();
        String sy = ("" + y);
        double x = AMapPositionManager.getDestLongX();
        String sx = ("" + x);

        // Raises the item's count once before it is saved.
        destPoi.setPlusCount();
        destPoi.setCoordX(sx);
        destPoi.setCoordY(sy);
        destPoi.setGoalPosName(AMapPositionManager.getGoalName());
        destPoi.setAddrName(AMapPositionManager.getGoalAddrName());
        destPoi.setLowerBizName(AMapPositionManager.getLowerBizName());
        destPoi.setUpperBizName(AMapPositionManager.getUpperBizName());
        destPoi.setTelNo(AMapPositionManager.getTelNo());

        appInstance.saveLastRouteInfo(this.getContext(), destPoi);
    }
}
