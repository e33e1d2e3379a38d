/*
 * Draws the driving overlay: turn arrows with their distances, the next road name, the speed, and
 * one bottom text line that shows either the current place name or the remaining distance and
 * time. The main activity calls the listener methods with guidance data, and each one formats that
 * data into its view. A self-rescheduling runnable on the UI handler switches remainInfoHidden so
 * that updateTimeNDist writes to the shared text line only in its own phase. A background
 * LocationNameThread checks the position once a second on the UI thread, looks up an address after
 * a move of more than 1 km, and posts the name back through updateCurDongName. onCreateView starts
 * the thread and the refresh cycle, and onDestroy stops both.
 */
package biz.garvoza.newanavi.drive;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.quicksearch_new.AMapPoiSearchActivity;
import biz.garvoza.tts.ThreadSafeList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AMapDriveInfoFragment extends AMapRGFragment implements AMapMainActivity.OnMainActivityListener{

    public final static String FRAGMENT_TAG = "biz.fatos.AMapDriveInfoFragment";
    public final static String TAG = "AMAP";

    private ANaviApplication app;
    private boolean windowFocused = false;
    private LocationNameThread locationThread = null;
    private AMapGoogleSearchUtil searchUtil = null;
    /**
     * True shows the remaining time as the clock time of arrival, and false shows it as a
     * duration. Tapping the address text switches it.
     */
    private boolean clockTimeMode = true;
    private final Handler handler = new Handler();
    /**
     * Starts true, so the place name holds the bottom line for the first 5 seconds.
     */
    private boolean remainInfoHidden = true;
    /**
     * Each run switches the phase while a route exists and forces the place-name phase when there
     * is none. It then posts itself again, so the cycle goes on until releaseResources removes it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (NativeNavi.nativeIsRoute()) {
                remainInfoHidden = !remainInfoHidden;
            } else {
                remainInfoHidden = true;
            }
            // The place-name phase lasts 5 s and the remaining-info phase lasts 10 s, so a route
            // gives a 15-second cycle. Removing pending callbacks first keeps at most one copy
            // queued.
            int delayMs = remainInfoHidden ? 5000 : 10000;
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, delayMs);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is registered with the main activity as its listener next, so the
        // activity's guidance calls reach this fragment.
        final View v = inflater.inflate(R.layout.amap_driveinfo, container, false);
        ((AMapMainActivity)getActivity()).setOnMainActivityListener(this);

        app = (ANaviApplication)getContext().getApplicationContext();

        topLayout = (LinearLayout)v.findViewById(R.id.driveinfo_top_layout);
        bottomLayout = (LinearLayout)v.findViewById(R.id.drive_bottom_layout);

        andoLayout = (LinearLayout)v.findViewById(R.id.drive_ando_layout);
        // The turn and direction layouts start invisible because enableTBT checks isShown. The
        // first enableTBT(true) therefore plays the slide-in animation.
        andoLayout.setVisibility(View.INVISIBLE);

        directionInfoLayout = (LinearLayout)v.findViewById(R.id.drive_directioninfo_layout);
        directionInfoLayout.setVisibility(View.INVISIBLE);

        allSearchButton = (ImageButton)v.findViewById(R.id.btn_allsearch);
        allSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the activity with request code 1, so the result goes to the
                // activity and not to this fragment's onActivityResult.
                Intent i = new Intent(getActivity(), AMapPoiSearchActivity.class);
                ((AMapMainActivity)getActivity()).startActivityForResult(i, 1);
            }
        });

        // Swaps in the pressed images on DOWN and restores them on UP. Returning false lets the
        // click listener still receive the tap.
        allSearchButton.setOnTouchListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
                    allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2);
                    allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
                }
                return false;
            }
        });

        TextView txtDirection = (TextView)v.findViewById(R.id.txt_direction);
        txtDirection.setVisibility(View.INVISIBLE);

        directionInfoText = (TextView)v.findViewById(R.id.txt_dirinfo);
        // A TextView's marquee scrolls only while the view is selected.
        directionInfoText.setSelected(true);


        submenuButton = (ImageButton)v.findViewById(R.id.btn_submenu);
        submenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        submenuButton.setOnTouchListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    submenuButton.setImageResource(R.drawable.btn_1_6_3_down);
                    submenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    submenuButton.setImageResource(R.drawable.btn_1_6_3);
                    submenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
                }
                return false;
            }
        });

        zoomInButton = (ImageButton)v.findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        zoomInButton.setOnTouchListener (new View.OnTouchListener() {
            // One handler per button, which also acts as the held flag: non-null from DOWN until
            // UP or CANCEL.
            private Handler handler;

            // Lowers the view level by one interval every 10 ms while the button is held. It stops
            // lowering once the level is no longer above interval + 0.05. With an interval of 1.0,
            // a level of 3.0 steps to 2.0 and then 1.0, where 1.0 > 1.05 fails and the level
            // stays.
            Runnable zoomInRunnable = new Runnable() {
                @Override
                public void run() {
                    float viewLevel = app.getViewLevel(ANaviApplication.m_MapHandle);

                    if(viewLevel > (NativeNavi.nativeMapLevelInterval() + 0.05f)) {
                        app.setViewLevel(ANaviApplication.m_MapHandle, viewLevel - NativeNavi.nativeMapLevelInterval());
                    }
                    // Reposts without any condition, so the loop keeps ticking at the lower bound
                    // until the touch ends and removes it.
                    handler.postDelayed(this, 10);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

                    // A second DOWN while already held would start a second loop and double the
                    // zoom speed.
                    if(handler != null)
                        return true;

                    handler = new Handler();
                    handler.postDelayed(zoomInRunnable, 10);

                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4);

                    // An UP or CANCEL with no loop running has nothing to remove.
                    if (handler == null)
                        return true;

                    handler.removeCallbacks(zoomInRunnable);
                    handler = null;
                }

                // Returning false passes the event on, so the click listener still fires.
                return false;
            }
        });

        zoomOutButton = (ImageButton)v.findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        zoomOutButton.setOnTouchListener (new View.OnTouchListener() {
            private Handler handler;

            // Raises the view level by one interval every 10 ms while held, for as long as the
            // level is below max + interval. With a max of 10 and an interval of 1, 9 steps to 10
            // and then 11, and at 11 the test fails.
            Runnable zoomOutRunnable = new Runnable() {
                @Override
                public void run() {
                    float viewLevel = app.getViewLevel(ANaviApplication.m_MapHandle);

                    if(viewLevel < (NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval())) {
                        app.setViewLevel(ANaviApplication.m_MapHandle, viewLevel + NativeNavi.nativeMapLevelInterval());
                    }
                    handler.postDelayed(this, 10);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

                    // Same single-loop guard as the zoom-in button.
                    if(handler != null)
                        return true;

                    handler = new Handler();
                    handler.postDelayed(zoomOutRunnable, 10);
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

                    if (handler == null)
                        return true;

                    // Stopping the loop and clearing the handler lets the next DOWN start a new
                    // one.
                    handler.removeCallbacks(zoomOutRunnable);
                    handler = null;
                }

                return false;
            }
        });


        mapModeButton = (ImageButton)v.findViewById(R.id.btn_mapmode);
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 모드 변경 시각을 오토 스케일 틱으로 기록한다.
                AMapMainActivity.m_uTickAutoScale = System.currentTimeMillis();

                // 맵 모드 순환: 0 -> 2 -> 1 -> 0
                if(app.m_nCurMapMode == 0)		{
                    app.m_nCurMapMode = 2;
                }
                else if(app.m_nCurMapMode == 2)	{
                    app.m_nCurMapMode = 1;
                }
                else if(app.m_nCurMapMode == 1)	{
                    app.m_nCurMapMode = 0;
                }
            }
        });


        addressText = (TextView)v.findViewById(R.id.txt_address);
        // A tap changes the remaining-time format and not the text shown. The new format appears
        // at the next updateTimeNDist call in the remaining-info phase.
        addressText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN counts, so one tap switches the mode exactly once. Returning true for
                // every event keeps the view's other handlers from seeing it.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }

                if (addressText.getClass() != v.getClass()) {
                    return true;
                }

                clockTimeMode = !clockTimeMode;

                return true;
            }
        });

        tbtAndoImage = (ImageView)v.findViewById(R.id.img_tbt_ando);
        turnDistText = (TextView) v.findViewById(R.id.txt_turn_dist);
        nextTbtImage = (ImageView)v.findViewById(R.id.img_tbt_andonext);
        nextTurnDistText = (TextView) v.findViewById(R.id.txt_turn_distnext);

        speedText = (TextView)v.findViewById(R.id.txt_speed);

        // The bold font is applied after the global one so these four views end up bold.
        setGlobalFont(v);

        setNanumBoldFont(directionInfoText);
        setNanumBoldFont(turnDistText);
        setNanumBoldFont(speedText);
        setNanumBoldFont(addressText);

        // Records the first window-focus change only. Later changes return at once.
        v.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override public void onWindowFocusChanged(boolean hasFocus) {
                if (windowFocused) {
                    return;
                }

                windowFocused = true;
            }

        });

        // The check stops a second thread from starting if the view is created again on the same
        // fragment instance. The search helper is created before the thread starts.
        if (locationThread == null) {
            locationThread = new LocationNameThread();
            startLocationNameUpdateThread();
            locationThread.start();
        }

        // Starts the phase cycle. The first switch happens 5 s after the view is created.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 5000);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the refresh cycle and joins the location thread. The join can hold the UI thread
        // for about one 1-second queue timeout plus any lookup in progress.
        releaseResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Selecting the view again restarts the marquee after the fragment comes back.
        directionInfoText.setSelected(true);

        fadeInIfRoute();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the search helper once. The thread itself is started by onCreateView after this
     * call.
     */
    public synchronized void startLocationNameUpdateThread()
    {
        if (searchUtil == null) {
            searchUtil = new AMapGoogleSearchUtil(getContext());
        }
    }

    /**
     * Closing the queue makes isExit true, so the thread's loop ends after its current pop
     * returns.
     */
    public synchronized void endLocationNameUpdateThread()
    {
        locationThread.closeQueue();
    }


    /**
     * The isShown checks keep the animation from playing again when the layouts are already in the
     * requested state. Both layouts move together.
     */
    @Override
    public void enableTBT(boolean useFlag, boolean fullScreen) {

        if(useFlag)
        {
            if(!andoLayout.isShown()) {
                slideInView(andoLayout);
                slideInView(directionInfoLayout);

            }
        }
        else
        {
            if(andoLayout.isShown()) {
                slideOutView(andoLayout);
                slideOutView(directionInfoLayout);
            }
        }
    }

    @Override
    public void doBack() {

    }

    @Override
    public void closeEvPopup() {

    }

    public boolean isShowBoomMenu() {
        return false;
    }

    @Override
    public void enableMapMoveMode(boolean enableMapMove) {

    }

    @Override
    public void updateActivityListener() {
        if (getActivity() != null) {
            ((AMapMainActivity)getActivity()).setOnMainActivityListener(this);
        }
    }

    @Override
    public void updateCompass(int degree) {
        // The compass image for the heading replaces the background of the map-mode button.
        mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(degree));
    }

    @Override
    public void updateCurDongName(String strDongName, String strRoadName) {
        // HTML 태그 제거
        strDongName = app.RemoveHTMLTag(strDongName);

        // The same view shows the remaining info, so updateTimeNDist replaces this name in the
        // remaining-info phase.
        addressText.setText(strDongName);
    }

    @Override
    public void updateCurSpeed(String speed) {
        if (speed != null && speedText != null) {
            speedText.setText(speed);
        }
    }

    /**
     * Shows the arrow for the current turn and its distance. A turn type of 50 hides the next-turn
     * arrow and distance, and any other type shows them.
     */
    @Override
    public void updateCurTbt(int turnType, int turnDist, int roundAboutInt) {
        tbtAndoImage.setImageResource(AMapResouceManager.getCurTbtImageRes(turnType, roundAboutInt));

        if(turnType == 50)	{
            nextTbtImage.setVisibility(View.INVISIBLE);
            nextTurnDistText.setVisibility(View.INVISIBLE);
        }else	{
            nextTbtImage.setVisibility(View.VISIBLE);
            nextTurnDistText.setVisibility(View.VISIBLE);
        }

        // Distance text: from 10 km up it is shown as whole km, so 12345 gives "12 km". From 1 km
        // to under 10 km it has one decimal, so 2345 gives "2.3 km". Under 1 km it is rounded down
        // to 10 m, so 987 gives "980 m". Under 10 m it is shown exactly, and negative values show
        // "0 m".
        if (turnDist >= 1000) {
            float fTurnDist = (float)turnDist / (float)1000;

            if (fTurnDist >= 100) {
                turnDistText.setText(String.format("%d km", (int)fTurnDist));
            } else if (fTurnDist >= 10) {
                turnDistText.setText(String.format("%d km", (int)fTurnDist));
            } else {
                turnDistText.setText(String.format("%.1f km", fTurnDist));
            }
        } else {
            if (turnDist <= 0) {
                turnDist = 0;
            }

            if (turnDist >= 10) {
                int fTotalRemainDist = turnDist - (turnDist % 10);
                turnDistText.setText(String.format("%d m", fTotalRemainDist));
            } else {
                turnDistText.setText(String.format("%d m", turnDist));
            }
        }
    }

    @Override
    public void updateCurTbtCrossName(String next_road_name, String next2_road_name) {
        // Texts longer than 15 characters scroll as a single-line marquee. Shorter ones are
        // unselected and may wrap.
        directionInfoText.setText(next2_road_name);

        if (next2_road_name.length() > 15) {
            directionInfoText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            directionInfoText.setSelected(true);
            directionInfoText.setSingleLine(true);
        } else {
            directionInfoText.setSelected(false);
            directionInfoText.setSingleLine(false);
        }
    }

    /**
     * Uses the same distance rules as updateCurTbt, applied to the next turn's arrow and text.
     * linkId is not read here.
     */
    @Override
    public void updateNextTbt(int turnType, int turnDist, int linkId, int roundAboutInt) {
        nextTbtImage.setImageResource(AMapResouceManager.getNextTbtImageRes(turnType, roundAboutInt));

        if (turnDist >= 1000) {
            float fTurnDist = (float)turnDist / (float)1000;

            if (fTurnDist >= 100) {
                nextTurnDistText.setText(String.format("%d km", (int)fTurnDist));
            } else if (fTurnDist >= 10) {
                nextTurnDistText.setText(String.format("%d km", (int)fTurnDist));
            } else {
                nextTurnDistText.setText(String.format("%.1f km", fTurnDist));
            }
        } else {
            if (turnDist <= 0) {
                turnDist = 0;
            }

            if (turnDist >= 10) {
                int fTotalRemainDist = turnDist - (turnDist % 10);
                nextTurnDistText.setText(String.format("%d m", fTotalRemainDist));
            } else {
                nextTurnDistText.setText(String.format("%d m", turnDist));
            }
        }
    }

    /**
     * Returns early in the place-name phase, so the name stays on screen. Otherwise the distance
     * and time are joined by five spaces and replace it.
     */
    @Override
    public void updateTimeNDist(int remainDist, int remainTime) {
        if (remainInfoHidden) {
            return;
        }

        String remainMsg = updateTotalRemainDist(remainDist) + "     " + updateTotalRemainTime(remainTime);

        addressText.setText(remainMsg);
    }

    /**
     * Uses the same rules as the turn distances: 150000 gives "150 km", 9999 gives "10.0 km", 5
     * gives "5 m" and -3 gives "0 m".
     */
    @Override
    public String updateTotalRemainDist(int dist) {
        String strMessage;

        if (dist >= 1000) {
            float fTotalRemainDist = (float)dist / (float)1000;

            if (fTotalRemainDist >= 100) {
                strMessage = String.format("%d km", (int)fTotalRemainDist);
            } else if (fTotalRemainDist >= 10) {
                strMessage = String.format("%d km", (int)fTotalRemainDist);
            } else {
                strMessage = String.format("%.1f km", fTotalRemainDist);
            }
        } else {
            if (dist <= 0) {
                dist = 0;
            }

            if (dist >= 10) {
                int fTotalRemainDist = dist - (dist % 10);
                strMessage = String.format("%d m", fTotalRemainDist);
            } else {
                strMessage = String.format("%d m", dist);
            }
        }

        return strMessage;
    }

    /**
     * Builds the remaining-time text in one of two forms, chosen by clockTimeMode. Values under 60
     * s are raised to 60 so at least a minute is shown.
     */
    @Override
    public String updateTotalRemainTime(int time) {
        Calendar calendar = Calendar.getInstance();

        if (time < 60) {
            time = 60;
        }

        String strMessage;

        // Clock mode adds the seconds to the current time and formats it as a 12-hour clock
        // running 00 to 11. At 11:50 PM, 1200 s gives "00:10 AM".
        if (clockTimeMode) {
            Calendar calendarNow = (Calendar)calendar.clone();
            calendarNow.add(Calendar.SECOND, time);
            SimpleDateFormat sdf = new SimpleDateFormat("KK:mm a");
            strMessage = sdf.format(calendarNow.getTime());
        } else {
            // Duration mode uses whole minutes: 2700 s gives "45min", 7200 s gives "02hour" and
            // 5400 s gives "01h 30m".
            int nTotalRemainTime = (time / 60);

            if (60 > nTotalRemainTime) {
                strMessage = String.format("%02dmin", nTotalRemainTime);
            } else {
                int nTotalRemainTimeHour = (nTotalRemainTime / 60);
                int nTotalRemainTimeMin = (nTotalRemainTime % 60);

                if (nTotalRemainTimeMin == 0) {
                    strMessage = String.format("%02dhour", nTotalRemainTimeHour);
                } else {
                    strMessage = String.format("%02dh %02dm", nTotalRemainTimeHour, nTotalRemainTimeMin);
                }
            }
        }

        return strMessage;
    }

    @Override
    public void updateServiceLinkIdx(int nLinkIdx, boolean bSimMode) {

    }

    @Override
    public void updateStringLink(SERVICE_LINK enLink, int nCurTime, String strSndLinkNm, String strLinkMsg) {

    }

    @Override
    public void updateFPSText(String strFPS) {

    }

    /**
     * Returns whatever the bottom line shows, which is the remaining-info text during that phase.
     */
    public String getCurDongName() {
        return addressText.getText().toString();
    }

    private void fadeDirectionInfo(boolean fadein) {
        Animation animation = null;

        if(fadein) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener(){
                @Override public void onAnimationEnd(Animation a) {
                }
                @Override public void onAnimationRepeat(Animation a) {
                }
                @Override public void onAnimationStart(Animation a) {
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener(){
                @Override public void onAnimationEnd(Animation a) {
                }
                @Override public void onAnimationRepeat(Animation a) {
                }
                @Override public void onAnimationStart(Animation a) {
                }
            });
        }
        animation.reset();
    }

    /**
     * The view is made visible before the slide so it can be seen while it moves in. The duration
     * is set to 1000 ms, whatever the resource says.
     */
    private void slideInView(View view){
        view.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.bottom_in);
        a.setDuration(1000);
        view.setAnimation(a);
        view.animate();
        a.start();
    }

    /**
     * The view is hidden at once and the slide-out animation is attached to it for 1000 ms.
     */
    private void slideOutView(View view){
        view.setVisibility(View.INVISIBLE);
        Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.bottom_out);
        a.setDuration(1000);
        view.setAnimation(a);
        view.animate();
        a.start();
    }

    private void fadeInIfRoute() {
        if (NativeNavi.nativeIsRoute()) {
            fadeDirectionInfo(true);
        }
    }

    /**
     * One queue carries two kinds of message. "xy,lat,lon" is pushed by PositionCheckTask on the
     * UI thread. "dong,<address>" is pushed by this thread after a lookup. Lookups block here and
     * not on the UI thread, while views are updated only through runOnUiThread.
     */
    class LocationNameThread extends Thread {

        private boolean m_bRunning = false;
        private ThreadSafeList<String> m_Queue = new ThreadSafeList<String>(-1);

        /**
         * The last position sent for lookup. Zero means none yet, which makes the next check ask
         * for a lookup at once.
         */
        private double m_nPrevLatY = 0.0f;
        private double m_nPrevLonX = 0.0f;

        public void closeQueue() {
            m_Queue.close();
        }

        public boolean isRunning() {
            return m_bRunning;
        }

        /**
         * Each loop waits up to 1 s for a message. A timeout schedules a position check, an xy
         * message runs a lookup, and a dong message updates the screen. The loop ends once the
         * queue reports exit after closeQueue.
         */
        @Override
        public void run()
        {
            m_bRunning = true;

            do {
                try {
                    String curMessage = m_Queue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);

                    if (curMessage == null) {
                        requestCurrentPosition();
                        continue;
                    }

                    // Messages split on commas. For "dong", all the text after the first comma
                    // reaches the screen.
                    String[] arrMessage = curMessage.split(",");

                    // The coordinates are stored before the lookup so later position checks
                    // measure from this point.
                    if (arrMessage[0].equals("xy")) {
                        m_nPrevLatY = Double.parseDouble(arrMessage[1]);
                        m_nPrevLonX = Double.parseDouble(arrMessage[2]);

                        String strAddress = AMapGoogleSearchUtil.getAddress(m_nPrevLatY, m_nPrevLonX);

                        // Only non-empty addresses are queued, so an empty lookup leaves the name
                        // already shown.
                        if (!strAddress.isEmpty() || strAddress.length() != 0) {

                            strAddress = "dong" + "," + strAddress;
                            m_Queue.push_back(strAddress, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                        }
                    } else if (arrMessage[0].equals("dong")) {
                        updateDongName(curMessage.substring(curMessage.indexOf(',') + 1));
                    }

                } catch (InterruptedException e) {

                }
            } while (m_Queue.isExit() == false);

            // Cleared only after the loop has ended, so isRunning is true for the whole loop.
            m_bRunning = false;
        }

        /**
         * Spherical law of cosines. The central angle is turned into degrees, then multiplied by
         * 60 × 1.1515 miles per degree, by 1.609344 km per mile and by 1000. One degree of
         * latitude gives about 111190 m.
         */
        public double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
            double theta = lng1 - lng2;
            double dist = Math.acos(Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))
                    + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
                    * Math.cos(toRadians(theta)));
            dist = toDegrees(dist);
            dist = dist * 60 * 1.1515 * 1.609344 * 1000;

            return (dist);
        }

        /*::	이 함수는 10진수를 radian(호도)로 변환시켜준다.	:*/
        private double toRadians(double deg) {
            return (deg * Math.PI / (double)180);
        }

        /*::	이 함수는 radian(호도)를 10진수로 변환시켜준다.	:*/
        private double toDegrees(double rad) {
            return (rad * (double)180 / Math.PI);
        }

        /**
         * Runs on the UI thread. Its fields are preloaded with the last position sent for lookup.
         */
        class PositionCheckTask implements Runnable {
            public double m_nDestLatY = 0.0f;
            public double m_nDestLonX = 0.0f;

            @Override
            public void run() {

                // With no earlier position, the current one is queued for lookup at once, without
                // a distance check.
                if (m_nDestLatY == (double)0 || m_nDestLonX == (double)0) {
                    m_nDestLatY = AMapPositionManager.getCurrentLatY();
                    m_nDestLonX = AMapPositionManager.getCurrentLonX();

                    String strPosition = "xy" + "," + m_nDestLatY + "," + m_nDestLonX;

                    m_Queue.push_back(strPosition, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                    return;
                }

                // A move of 0.01° of latitude, about 1112 m, passes the 1 km test below and queues
                // a new lookup.
                double nDist = distanceMeters(m_nDestLatY, m_nDestLonX, AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX());

                if (nDist > 1000) // 1km 이상 이동했을 때만 주소를 다시 조회한다.
                {
                    m_nDestLatY = AMapPositionManager.getCurrentLatY();
                    m_nDestLonX = AMapPositionManager.getCurrentLonX();

                    String strPosition = "xy" + "," + m_nDestLatY + "," + m_nDestLonX;

                    m_Queue.push_back(strPosition, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                }
            }
        }

        /**
         * The position is read and compared on the UI thread. This thread only waits for the
         * resulting xy message.
         */
        private void requestCurrentPosition() {
            PositionCheckTask positionTask = new PositionCheckTask();
            positionTask.m_nDestLatY = m_nPrevLatY;
            positionTask.m_nDestLonX = m_nPrevLonX;

            getActivity().runOnUiThread(positionTask);
        }

        /**
         * Runs on the UI thread. It writes the name only when the name is non-empty and differs
         * from the text shown, which avoids setText calls that change nothing. A name that arrives
         * in the remaining-info phase replaces that text until the next updateTimeNDist.
         */
        class DongNameTask implements Runnable {
            public String dongName = null;

            @Override
            public void run() {

                String dong = addressText.getText().toString();

                if (dongName != null && dong != null) {
                    if (!dongName.isEmpty() && !dongName.equals("")) {

                        if (!dong.equals(dongName)) {
                            updateCurDongName(dongName, "");
                        }
                    }
                }

            }
        }

        private void updateDongName(String dongName) {
            DongNameTask task = new DongNameTask();
            task.dongName = dongName;

            getActivity().runOnUiThread(task);
        }
    }

    /**
     * Closes the queue, then joins, trying again after an interrupt until the thread has really
     * ended. The reference is cleared last, under a lock on the thread class.
     */
    private void stopLocationThread() {
        endLocationNameUpdateThread();

        boolean retry = true;

        while (retry) {
            try {
                locationThread.join();
                retry = false;
            } catch(InterruptedException ex) {

            } catch (Exception ex) {

            }
        }

        synchronized(LocationNameThread.class) {
            if(locationThread != null) {
                locationThread = null;
            }
        }
    }

    /**
     * The refresh runnable is removed before the blocking join, so it cannot run again while the
     * thread stops.
     */
    private void releaseResources() {
        handler.removeCallbacks(refreshRunnable);
        stopLocationThread();
    }

    /**
     * View references are filled in onCreateView. The listener methods that use them rely on it
     * having run.
     */
    private ImageButton allSearchButton;
    private ImageButton submenuButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton mapModeButton;
    private TextView directionInfoText;
    private TextView addressText;

    private LinearLayout andoLayout;
    private LinearLayout bottomLayout;
    private LinearLayout topLayout;
    private LinearLayout directionInfoLayout;

    private ImageView tbtAndoImage;
    private ImageView nextTbtImage;
    private TextView turnDistText;
    private TextView nextTurnDistText;
    private TextView speedText;
}
