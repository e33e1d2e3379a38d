/*
 * Landscape driving-guidance overlay. It receives guidance callbacks from the main activity
 * (current and next turn, remaining time and distance, speed, direction text, area name, route
 * progress) and formats them into its views. A background LocationNameThread turns the current
 * position into an area name: a one-second queue timeout triggers a position check on the UI
 * thread, a move of more than 1000 m queues the coordinates, the worker looks up an address and
 * queues it back, and the name is shown on the UI thread. Two main-looper handlers drive timed UI:
 * one toggles the zoom panel five seconds after the last touch, and the other alternates two
 * halves of the direction text every five seconds. The turn panels slide in and out through
 * chained animations that set nextTbtShown, which decides when the next-turn panel may appear.
 * onDestroy cancels both handlers, then closes the worker's queue and joins the worker.
 */
package biz.garvoza.newanavi.drive;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.tts.ThreadSafeList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the main activity's listener in both onAttach and onCreate. Most of its
 * views are found in onCreateView, so the update callbacks that use those views expect
 * onCreateView to have run first.
 */
public class AMapLandNoListRouteDriveInfoFragment extends AMapRGFragment implements AMapMainActivity.OnMainActivityListener, OnProgressBarListener {
    public static final String FRAGMENT_TAG = "biz.fatos.AMapLandRouteDriveInfoFragment";

    private ImageView remainTimeIcon, remainDistIcon;
    private TextView remainTimeText, remainDistText, turnDistText,
            nextTurnDistText, dirInfoText, addressText, osmPart1Text, osmPart3Text, osmLinkText,speedText;
    private ImageView tbtAndoImage, nextTbtImage;
    private ImageButton mapModeButton, currentPosButton, searchButton, mainMenuButton,
            zoomInButton, zoomOutButton;
    private LinearLayout tbtLayout, nextTbtLayout, bottomLayout, zoomLayout,
            routeInfoLayout, rerouteLayout, routeCancelLayout, simulLayout;
    private RelativeLayout firstTbtLayout;
    private PopupWindow popupWindow;
    private TextView simulText;
    /**
     * layoutDone makes the global-layout listener act only on its first call. layoutReady only
     * stores the result of isWideLayout.
     */
    private boolean layoutReady, layoutDone = false;
    private ANaviApplication naviApp = null;
    /**
     * Created in onCreateView only while null, so it lives as long as the fragment instance and
     * survives view recreation. stopLocationNameUpdateThread sets it back to null after joining
     * it.
     */
    private LocationNameThread locationThread = null;
    /**
     * Built lazily by startLocationNameUpdateThread, which is called just before the worker
     * starts.
     */
    private AMapGoogleSearchUtil geoSearchUtil = null;

    // Progress Bar
    private NumberProgressBar progressBar;

    private boolean tracking = true;

    /**
     * Both handlers are bound to the main looper, so the tasks they run can touch views. Every
     * repost first removes everything pending on the same handler, so at most one copy of the task
     * stays queued.
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper());
    private Handler dirToggleHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true only when the TBT slide-in animation ends. It goes back to false when the
     * slide-out ends or the route is cancelled. updateCurTbt will not bring in the next-turn panel
     * while this is false.
     */
    private boolean nextTbtShown = false;

    /**
     * The last distance and offset given to updateNextTbt. They are kept so that a tap on the
     * next-turn panel can redraw the distance in the other mode. A distance of 0 skips that
     * redraw.
     */
    private int nextTbtDist = 0;
    private int nextTbtOffset = 0;

    // direction information
    private volatile String firstDirText, secondDirText;
    /**
     * The toggle flips this value before using it, so starting from false makes the first run show
     * firstDirText.
     */
    private boolean showFirstDir = false;

    // last remaining distance and time, used to redraw after a setting toggle
    private int remainTime = 0;
    private int remainDist = 0;

    // destination of the route whose total distance is stored
    private double destLatY = -180.0;
    private double destLongX = -180.0;

    /**
     * Alternates dirInfoText between the two halves that updateCurTbtCrossName splits out, then
     * reposts itself, so the cycle repeats every five seconds until its callbacks are removed. A
     * null half leaves the current text in place for that turn.
     */
    private final Runnable dirToggleTask = new Runnable() {
        @Override
        public void run() {
            showFirstDir = !showFirstDir;
            if (showFirstDir) {
                if (firstDirText != null) {
                    // Text shorter than 15 characters uses the normal dimension and longer text
                    // uses the long-text dimension. getDimension returns pixels, so the size is
                    // set in COMPLEX_UNIT_PX to avoid scaling twice.
                    if (firstDirText.length() < 15) {
                        dirInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_textsize));
                    } else {
                        dirInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_longtextsize));
                    }
                    dirInfoText.setText(firstDirText);
                }
            } else {
                if (secondDirText != null) {
                    if (secondDirText.length() < 15) {
                        dirInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_textsize));
                    } else {
                        dirInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_longtextsize));
                    }
                    dirInfoText.setText(secondDirText);
                }
            }

            // Clearing pending copies before reposting matters here. updateCurTbtCrossName posts
            // this task without removing earlier posts, so several of its calls collapse into one
            // cycle as soon as any copy runs.
            dirToggleHandler.removeCallbacks(dirToggleTask);
            dirToggleHandler.removeCallbacksAndMessages(null);
            dirToggleHandler.postDelayed(dirToggleTask, 5000);
        }
    };

    /**
     * Worker thread that resolves area names through a message queue of strings. The UI thread
     * adds "xy" messages, and the worker adds "dong" messages after an address lookup. The loop
     * ends once the queue reports exit after closeQueue.
     */
    class LocationNameThread extends Thread {
        /**
         * Great-circle distance by the spherical law of cosines. The central angle in degrees is
         * multiplied by 60 and 1.1515 to get statute miles, then by 1.609344 and 1000 to get
         * metres. Example: two points one degree of latitude apart give 1 × 60 × 1.1515 × 1.609344
         * × 1000 ≈ 111,189 m.
         */
        public double distanceMeters(double slat,
                                     double slng, double dlat, double dlng) {
            double dist = Math.acos(Math.sin(toRadians(slat)) * Math.sin(toRadians(dlat))
                    + Math.cos(toRadians(slat)) * Math.cos(toRadians(dlat)) * Math.cos(toRadians(slng - dlng)));
            dist = toDegrees(dist);
            dist = dist * 60 * 1.1515;

            dist = dist * 1.609344;
            dist = dist * 1000;

            return dist;// meter
        }

        private double toRadians(double deg) {
            return deg * Math.PI / 180;
        }

        private double toDegrees(double rad) {
            return rad * 180 / Math.PI;
        }

        /**
         * True only while run's loop is executing. It is written by the worker and read through
         * isRunning.
         */
        private boolean running = false;
        private ThreadSafeList<String> queue = new ThreadSafeList<String>(-1);

        /**
         * Marks the queue closed. The worker sees isExit after its current pop returns and leaves
         * the loop.
         */
        public void closeQueue() {
            queue.close();
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Runs on the UI thread and decides whether the current position differs enough from the
         * last queued one to need a new address lookup.
         */
        class CurrentPosTask implements Runnable {
            public double latY = 0;
            public double lonX = 0;

            public void run() {
                // A stored position of zero in either coordinate counts as "nothing queued yet",
                // so the first check always queues the current position.
                if (latY != 0 && lonX != 0) {
                    // Only a move of more than 1000 m queues a new lookup. Example: a last
                    // position one hundredth of a degree of latitude away is about 1,112 m off and
                    // is queued, while smaller moves are dropped.
                    if (distanceMeters(latY, lonX, AMapPositionManager.getCurrentLatY(),
                            AMapPositionManager.getCurrentLonX()) > 1000) {
                        latY = AMapPositionManager.getCurrentLatY();
                        lonX = AMapPositionManager.getCurrentLonX();
                        String message = "xy," + latY + "," + lonX;
                        queue.push_back(message, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                    }
                } else {
                    latY = AMapPositionManager.getCurrentLatY();
                    lonX = AMapPositionManager.getCurrentLonX();
                    String message = "xy," + latY + "," + lonX;
                    queue.push_back(message, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                }
            }
        };

        private double lastLatY = 0;
        private double lastLonX = 0;

        /**
         * The task starts from lastLatY and lastLonX, which only the worker sets when it parses an
         * "xy" message. The comparison is therefore against the last position that was actually
         * looked up, and it resets to zero each time, never carrying over from the task's own
         * earlier runs.
         */
        private void requestCurrentPosition() {
            CurrentPosTask dongNameTask = new CurrentPosTask();
            dongNameTask.latY = lastLatY;
            dongNameTask.lonX = lastLonX;
            // The check runs later on the UI thread. The worker does not wait for it and goes
            // straight back to popping the queue.
            getActivity().runOnUiThread(dongNameTask);
        }

        /**
         * Shows a resolved name on the UI thread. It is skipped when the name is empty or already
         * equals the address text, so an unchanged area causes no redraw or notification update.
         */
        class DongNameTask implements Runnable {
            public String dongName = null;

            public void run() {
                String addrStr = addressText.getText().toString();

                if (dongName != null && addrStr != null && !dongName.isEmpty() && !dongName.equals("") && !addrStr.equals(dongName)) {
                    updateCurDongName(dongName, "");
                }
            }
        };

        /**
         * Hands the name over to the UI thread, because the worker must not touch views itself.
         */
        private void showDongName(String dongName) {
            DongNameTask dongNameTask = new DongNameTask();
            dongNameTask.dongName = dongName;
            getActivity().runOnUiThread(dongNameTask);
        }

        /**
         * Each pass either asks for a position check on a timeout or handles one message. An "xy"
         * message leads to a lookup that queues a "dong" message, and that message is shown on a
         * later pass.
         */
        public void run() {
            String message = null;

            running = true;
            while (true) {
                try {
                    // Blocks for up to one second. A null result means nothing arrived, so while
                    // the queue is idle a position check is requested about once a second.
                    message = queue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
                    if (message == null) {
                        requestCurrentPosition();
                    } else {
                        // Messages are "xy,lat,lon" or "dong,name". A name is shown whole from
                        // after the first comma, also when it contains commas.
                        String[] token = message.split(",");

                        // The coordinates arrive as text built by CurrentPosTask and are parsed
                        // back to doubles. They become the base for the next distance check.
                        if (token[0].equals("xy")) {
                            lastLatY = Double.parseDouble(token[1]);
                            lastLonX = Double.parseDouble(token[2]);

                            // The address lookup runs on this worker thread and not on the UI
                            // thread, so a slow lookup only delays the next queue pass.
                            String dongN = AMapGoogleSearchUtil.getAddress(lastLatY, lastLonX);
                            // Only a non-empty name is queued. An empty result leaves the current
                            // address text unchanged.
                            if (!dongN.isEmpty() || dongN.length() != 0) {
                                message = "dong," + dongN;
                                queue.push_back(message, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                            }
                        } else if (token[0].equals("dong")) {
                            showDongName(message.substring(message.indexOf(',') + 1));
                        }
                    }
                } catch (InterruptedException ex) {
                }

                // Checked after every pass, including interrupted ones. Closing the queue
                // therefore stops the loop within about one pop timeout.
                if (queue.isExit())
                    break;
            }
            running = false;
        }
    }

    public AMapLandNoListRouteDriveInfoFragment() {
        new VERTEX32();
    }

    /**
     * Registers for callbacks as soon as the fragment is attached. onCreate and
     * updateActivityListener register it again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
        // The application object holds the settings and the map handle that almost every listener
        // below uses, so it is fetched before the view is built.
        naviApp = (ANaviApplication) getContext().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, wires every control, starts the two timed tasks and the area-name
        // worker, and sets up the progress bar.
        final View view = inflater.inflate(R.layout.amap_landcape_nolist_route_driveinfo,
                container, false);

        zoomLayout = (LinearLayout) view.findViewById(R.id.layout_zoom);
        bottomLayout = (LinearLayout) view.findViewById(R.id.drive_bottom_layout);

        // Arms the first zoom-panel toggle. Later touches on the root view or the zoom buttons
        // re-arm it.
        hideHandler.postDelayed(panelToggleTask, 5000);

        // Starts the direction-text cycle. Until updateCurTbtCrossName supplies texts, each run
        // finds the texts null and only reposts itself.
        dirToggleHandler.removeCallbacks(dirToggleTask);
        dirToggleHandler.removeCallbacksAndMessages(null);
        dirToggleHandler.postDelayed(dirToggleTask, 5000);

        tbtLayout = (LinearLayout) view.findViewById(R.id.drive_ando_layout);
        // Both turn panels start hidden. enableTBT slides them in once guidance supplies turns.
        tbtLayout.setVisibility(View.INVISIBLE);

        firstTbtLayout = (RelativeLayout) view.findViewById(R.id.layout_first_tbt);
        // Tapping the current-turn panel flips between showing the arrival clock time and the
        // remaining duration. The choice is saved in the settings and the icon is swapped.
        firstTbtLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    naviApp.getAppSettingInfo().m_bArriveTime = !naviApp.getAppSettingInfo().m_bArriveTime;
                    naviApp.saveSettingInfo(getActivity(), naviApp.getAppSettingInfo());

                    if (naviApp.getAppSettingInfo().m_bArriveTime) {
                        remainTimeIcon.setImageResource(R.drawable.page01);
                    } else {
                        remainTimeIcon.setImageResource(R.drawable.page02);
                    }

                    // Redraws from the values cached by updateTimeNDist, so the new mode shows at
                    // once instead of waiting for the next guidance update.
                    updateRemainInfo(remainDist, remainTime);
                }
                return true;
            }
        });

        nextTbtLayout = (LinearLayout) view.findViewById(R.id.drive_nexttbt_layout);
        nextTbtLayout.setVisibility(View.INVISIBLE);

        // Tapping the next-turn panel flips m_bFixRemainDist, which chooses between the next
        // turn's own distance and its distance plus the current turn's offset.
        nextTbtLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    naviApp.getAppSettingInfo().m_bFixRemainDist = !naviApp.getAppSettingInfo().m_bFixRemainDist;
                    naviApp.saveSettingInfo(getActivity(), naviApp.getAppSettingInfo());

                    if (naviApp.getAppSettingInfo().m_bFixRemainDist) {
                        remainDistIcon.setImageResource(R.drawable.page01);
                    } else {
                        remainDistIcon.setImageResource(R.drawable.page02);
                    }

                    // Redraws only when a next-turn distance has already arrived. Before that the
                    // panel has no value to convert.
                    if (nextTbtDist != 0) {
                        setNextTurnDist(nextTbtDist, nextTbtOffset);
                    }
                }
                return true;
            }
        });

        searchButton = (ImageButton) view.findViewById(R.id.btn_allsearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab index is reset to -1 before the search screen opens. The activity is
                // started through the main activity with request code 1, so the result goes there
                // and not to this fragment.
                naviApp.m_nSelectTab = -1;
                Intent intent = new Intent(getActivity(),
                        AMapNewQuickSearchActivity.class);
                ((AMapMainActivity)getActivity()).startActivityForResult(intent, 1);
            }
        });

        // Only swaps the pressed and normal images. It returns false so the click listener above
        // still runs.
        searchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchButton.setImageResource(R.drawable.btn_1_6_2_down);
                    searchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchButton.setImageResource(R.drawable.btn_1_6_2);
                    searchButton.setBackgroundResource(R.drawable.btn_1_6_1);
                }
                return false;
            }
        });
        dirInfoText = (TextView) view.findViewById(R.id.txt_dirinfo);

        zoomInButton = (ImageButton) view.findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Holding the button lowers the map view level one interval every 10 ms until the button
        // is released or cancelled. The panel hide timer stays off while the button is held.
        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler repeatHandler;
            Runnable repeatTask = new Runnable() {
                @Override
                public void run() {
                    float zoom = naviApp.getViewLevel(naviApp.m_MapHandle);
                    // Lowers the level only while it is more than 0.05 above one interval. After a
                    // step the level therefore stays above 0.05.
                    if (zoom > NativeNavi.nativeMapLevelInterval() + 0.05f)
                        naviApp.setViewLevel(naviApp.m_MapHandle, zoom - NativeNavi.nativeMapLevelInterval());

                    // Reposting from inside the task makes it repeat. Removing it on release is
                    // the only thing that stops it.
                    repeatHandler.postDelayed(this, 10);
                    hideHandler.removeCallbacks(panelToggleTask);
                    hideHandler.removeCallbacksAndMessages(null);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

                    // A second DOWN while a repeat handler exists is consumed without starting
                    // another repeat loop.
                    if (repeatHandler != null) {
                        return true;
                    }
                    // Created during a touch event on the UI thread, so it uses that thread's
                    // looper.
                    repeatHandler = new Handler();
                    repeatHandler.postDelayed(repeatTask, 10);
                    hideHandler.removeCallbacks(panelToggleTask);
                    hideHandler.removeCallbacksAndMessages(null);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4);

                    if (repeatHandler == null) {
                        return true;
                    }

                    // Stops the repeat and drops the handler. The next DOWN can then start fresh,
                    // and a stray UP without a DOWN returns early.
                    repeatHandler.removeCallbacks(repeatTask);
                    repeatHandler.removeCallbacksAndMessages(null);
                    repeatHandler = null;

                    hideHandler.removeCallbacks(panelToggleTask);
                    hideHandler.removeCallbacksAndMessages(null);
                    // Restarts the five-second timer only after release, so the zoom panel toggles
                    // five seconds after the last zoom step.
                    hideHandler.postDelayed(panelToggleTask, 5000);
                }

                return false;
            }
        });

        zoomOutButton = (ImageButton) view.findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Mirror of the zoom-in listener. While the button is held, it raises the view level one
        // interval every 10 ms.
        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler repeatHandler;
            Runnable repeatTask = new Runnable() {
                @Override
                public void run() {
                    float zoom = naviApp.getViewLevel(naviApp.m_MapHandle);
                    // Raises the level only while it is below the native maximum plus one
                    // interval, so one final step can reach just under the maximum plus two
                    // intervals.
                    if (zoom < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval()) {
                        naviApp.setViewLevel(naviApp.m_MapHandle, zoom + NativeNavi.nativeMapLevelInterval());
                    }

                    hideHandler.removeCallbacks(panelToggleTask);
                    hideHandler.removeCallbacksAndMessages(null);
                    repeatHandler.postDelayed(this, 10);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

                    if (repeatHandler != null) {
                        return true;
                    }
                    repeatHandler = new Handler();
                    repeatHandler.postDelayed(repeatTask, 10);
                    hideHandler.removeCallbacks(panelToggleTask);
                    hideHandler.removeCallbacksAndMessages(null);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

                    if (repeatHandler == null) {
                        return true;
                    }

                    repeatHandler.removeCallbacks(repeatTask);
                    repeatHandler.removeCallbacksAndMessages(null);
                    repeatHandler = null;

                    hideHandler.removeCallbacks(panelToggleTask);
                    hideHandler.removeCallbacksAndMessages(null);
                    hideHandler.postDelayed(panelToggleTask, 5000);
                }

                return false;
            }
        });

        currentPosButton = (ImageButton) view.findViewById(R.id.btn_curpos);
        // Hidden until enableMapMoveMode shows it. Tapping it recenters the map and removes it
        // from the layout with GONE.
        currentPosButton.setVisibility(View.INVISIBLE);
        currentPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                currentPosButton.setVisibility(View.GONE);
            }
        });

        // A touch anywhere on the overlay brings back a hidden zoom panel and restarts the
        // five-second timer. Moves keep restarting the timer, so the panel toggles five seconds
        // after the last touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (zoomLayout.getVisibility() == View.INVISIBLE) {
                            setZoomLayoutShown(true);
                        }

                        hideHandler.removeCallbacks(panelToggleTask);
                        hideHandler.removeCallbacksAndMessages(null);
                        hideHandler.postDelayed(panelToggleTask, 5000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideHandler.removeCallbacks(panelToggleTask);
                        hideHandler.removeCallbacksAndMessages(null);
                        hideHandler.postDelayed(panelToggleTask, 5000);
                        break;
                }

                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        mapModeButton = (ImageButton) view.findViewById(R.id.btn_mapmode);
        // Cycles the map mode 0 → 1 → 2 → 0. It records the time of the change in m_uTickAutoScale
        // and then lets the main activity apply the new mode.
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AMapMainActivity.m_uTickAutoScale = System.currentTimeMillis();

                if (naviApp.m_nCurMapMode == 0) {
                    naviApp.m_nCurMapMode = 1;
                    mapModeButton.setImageResource(0xFFFFFFFF);
                } else if (naviApp.m_nCurMapMode == 2) {
                    naviApp.m_nCurMapMode = 0;
                } else if (naviApp.m_nCurMapMode == 1) {
                    naviApp.m_nCurMapMode = 2;
                    mapModeButton.setImageResource(0xFFFFFFFF);
                }

                ((AMapMainActivity) getActivity()).setMainMapMode();
            }
        });

        osmPart1Text = (TextView) view.findViewById(R.id.openstreetmap_part1);
        osmPart3Text = (TextView) view.findViewById(R.id.openstreetmap_part3);
        osmLinkText = (TextView) view.findViewById(R.id.openstreetmap_part2);
        osmLinkText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // A press on the underlined attribution text opens the parsed web address in a browser
        // through ACTION_VIEW. The press is consumed.
        osmLinkText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View vardaw, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (osmLinkText.getClass() == vardaw.getClass()) {
                        Intent browse = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://openstreetmap.org"));
                        startActivity(browse);
                    }
                }
                return true;
            }
        });

        addressText = (TextView) view.findViewById(R.id.txt_address);
        remainTimeText = (TextView) view.findViewById(R.id.txt_driveinfo_remaintime);
        remainDistText = (TextView) view.findViewById(R.id.txt_driveinfo_remaindist);

        mainMenuButton = (ImageButton) view.findViewById(R.id.btn_bottom_mainmenu);
        // Builds a new popup menu on each click, but only while a route exists. Each menu item
        // reads the route state again on every touch.
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NativeNavi.nativeIsRoute()) {
                    return;
                }
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.amap_route_popup, null);
                popupWindow = new PopupWindow(
                        popupView,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                );

                rerouteLayout = (LinearLayout) popupView.findViewById(R.id.poplayout_reroute);
                rerouteLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // If the route ended while the popup was open, any touch just closes the
                        // popup.
                        if (!NativeNavi.nativeIsRoute() && popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            rerouteLayout.setBackgroundResource(R.drawable.popup_round_down);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            rerouteLayout.setBackgroundResource(R.drawable.popup_round);
                            ((AMapMainActivity) getActivity()).ManualReRoute();
                            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));

                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                return false;
                            }
                        }

                        return true;
                    }
                });

                routeInfoLayout = (LinearLayout) popupView.findViewById(R.id.poplayout_routeinfo);
                // Only gives pressed feedback and closes the popup on release.
                routeInfoLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!NativeNavi.nativeIsRoute() && popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            routeInfoLayout.setBackgroundResource(R.drawable.popup_round_down);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            routeInfoLayout.setBackgroundResource(R.drawable.popup_round);

                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        return true;
                    }
                });

                routeCancelLayout = (LinearLayout) popupView.findViewById(R.id.poplayout_routecancel);
                // The confirmation dialog opens on press, and the release only restores the
                // background. Cancelling the route happens only when the user confirms in the
                // dialog.
                routeCancelLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!NativeNavi.nativeIsRoute() && popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            routeCancelLayout.setBackgroundResource(R.drawable.popup_round_down);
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
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Confirming cancels the route in the native engine,
                                            // leaves simulation mode, clears the direction text,
                                            // and then handles the turn panels.
                                            NativeNavi.nativeCancelRoute();
                                            naviApp.setSimulateMode(false);
                                            moveMapToCurrentPosition();
                                            dirInfoText.setText("");

                                            if (tbtLayout != null) {
                                                // If the turn panel is on screen, the next-turn
                                                // panel slides out and chains into the turn panel's
                                                // slide-out. Otherwise the main activity is asked to
                                                // update its map fragment right away, because no
                                                // animation end will do it.
                                                if (tbtLayout.isShown()) {
                                                    slideDownOutView(nextTbtLayout, true);
                                                } else {
                                                    ((AMapMainActivity)getActivity()).UpdateAMapFragment();
                                                    nextTbtShown = false;
                                                }
                                            }

                                            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));

                                            // Stops the direction-text cycle, so the text cleared
                                            // above is not replaced by an old half.
                                            dirToggleHandler.removeCallbacks(dirToggleTask);
                                            dirToggleHandler.removeCallbacksAndMessages(null);

                                            nextTbtShown = false;
                                            // Resets the screen x position to 0.5, recenters on
                                            // the current position, and zeroes the stored speed.
                                            ANaviApplication.m_fScreenX = 0.5f;
                                            ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                                            naviApp.m_nCurrentSpeed = 0;

                                            sDialog.dismiss();

                                            if(popupWindow != null && popupWindow.isShowing()) {
                                                popupWindow.dismiss();
                                            }
                                        }
                                    }).show();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            routeCancelLayout.setBackgroundResource(R.drawable.popup_round);
                        }
                        return true;
                    }
                });

                simulText = (TextView) popupView
                        .findViewById(R.id.poptxt_simul);
                // The label, chosen from the simulation state when the popup is built, offers to
                // stop a running simulation or to start one.
                if (NativeNavi.nativeIsRoute()) {
                    if (naviApp.IsSimulateMode()) {
                        simulText.setText("모의주행 중지");
                    } else
                        simulText.setText("모의주행 시작");
                }
                simulLayout = (LinearLayout) popupView
                        .findViewById(R.id.poplayout_routesimul);
                simulLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!NativeNavi.nativeIsRoute() && popupWindow != null &&
                                popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return false;
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            simulLayout
                                    .setBackgroundResource(R.drawable.popup_round_down);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            simulLayout
                                    .setBackgroundResource(R.drawable.popup_round);

                            // Stopping a simulation restarts real route guidance. Starting one
                            // sets the simulation speed to 120 first. In both cases the map is
                            // then recentered.
                            if (NativeNavi.nativeIsRoute()) {
                                if (naviApp.IsSimulateMode()) {
                                    naviApp.setSimulateMode(false);
                                    NativeNavi.nativeStopSimulation();
                                    NativeNavi.nativeStartRouteGuidance();
                                    ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                                } else {
                                    naviApp.setSimulateMode(true);
                                    NativeNavi.nativeSetSimulationSpeed(120);
                                    NativeNavi.nativeStartSimulation();
                                    ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                                }
                            }

                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        return true;
                    }
                });

                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setAnimationStyle(R.anim.popup_in);

                // 화면의 정중앙에 Popup을 킨다.
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        });

        // Only swaps the pressed and normal backgrounds. It returns false so the click handler
        // still builds the popup.
        mainMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
                }
                return false;
            }
        });

        tbtAndoImage = (ImageView) view.findViewById(R.id.img_tbt_ando);
        turnDistText = (TextView) view.findViewById(R.id.txt_turn_dist);
        nextTbtImage = (ImageView) view.findViewById(R.id.img_tbt_andonext);
        nextTurnDistText = (TextView) view.findViewById(R.id.txt_turn_distnext);
        speedText = (TextView) view.findViewById(R.id.txt_speed);

        remainTimeIcon = (ImageView) view.findViewById(R.id.img_remaintime_gubun);
        remainDistIcon = (ImageView) view.findViewById(R.id.img_remaindist_gubun);

        // The general font is applied to the whole tree first, and the bold font is then applied
        // to the six main value fields.
        setGlobalFont(view);

        setNanumBoldFont(dirInfoText);
        setNanumBoldFont(turnDistText);
        setNanumBoldFont(speedText);
        setNanumBoldFont(addressText);
        setNanumBoldFont(remainDistText);
        setNanumBoldFont(remainTimeText);

        // The geo-search helper is created before the worker starts. The worker is created only
        // once per fragment instance, even if the view is built again.
        if (locationThread == null) {
            locationThread = new LocationNameThread();
            startLocationNameUpdateThread();
            locationThread.start();
        }

        // Progress Bar
        progressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
        // The listener callback is empty, and the progress text is hidden and sized to zero. Only
        // the bar itself shows progress.
        progressBar.setOnProgressBarListener(this);
        progressBar.setSoundEffectsEnabled(true);
        progressBar.setReachedBarHeight((float) 10);
        progressBar.setReachedBarColor(Color.GRAY);
        progressBar.setUnreachedBarHeight((float) 10);
        progressBar.setUnreachedBarColor(Color.RED);
        // A maximum of 100 matches the percentage that updateDistProgress computes.
        progressBar.setMax(100);
        progressBar.setProgressTextSize((float) 0);
        progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

        // Runs once, on the first layout pass. onLayoutReady currently has an empty body.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //gets called after layout has been done but before display
                if (layoutDone)
                    return;
                layoutDone = true;

                layoutReady = isWideLayout();
                onLayoutReady(true);
            }
        });

        return view;
    }

    /**
     * Always reports that no boom menu is showing.
     */
    public boolean isShowBoomMenu() {
        return false;
    }

    /**
     * Shows the zoom panel if it is hidden and hides it if it is shown. It does not repost itself,
     * so each arming gives exactly one toggle.
     */
    private final Runnable panelToggleTask = new Runnable() {
        @Override
        public void run() {
            if (zoomLayout.getVisibility() == View.VISIBLE) {
                setZoomLayoutShown(false);
            } else {
                setZoomLayoutShown(true);
            }

            hideHandler.removeCallbacks(panelToggleTask);
            hideHandler.removeCallbacksAndMessages(null);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops both timed tasks, then closes the worker's queue and waits for the worker to finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseHandlers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Recenters the map on each resume, but only while a route exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        moveMapToCurrentPosition();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Caches the totals so that a tap on the current-turn panel can redraw them in the other mode
     * without new data.
     */
    @Override
    public void updateTimeNDist(int totalRemainDist, int totalRemainTime) {
        remainTime = totalRemainTime;
        remainDist = totalRemainDist;
        remainTimeText.setText(updateTotalRemainTime(totalRemainTime));
        remainDistText.setText(updateTotalRemainDist(totalRemainDist));
    }

    @Override
    public void updateServiceLinkIdx(int linkIdx, boolean isSimulation) {

    }

    /**
     * Ignores links that lack voice-node or waypoint data. Otherwise the exit name and exit number
     * go to updateCurTbtCrossName as the name and the turn text.
     */
    @Override
    public void updateStringLink(SERVICE_LINK linkString, int linkVertexCount,
                                 String curExitName, String curExitNumber) {
        if (linkString != null) {
            if (linkString.voiceNode == null || linkString.wpGP == null || linkString.voiceNode == null)
                return;

            updateCurTbtCrossName(curExitName, curExitNumber);
        }
    }

    @Override
    public void closeEvPopup() {

    }

    @Override
    public void doBack() {

    }

    @Override
    public void enableMapMoveMode(boolean visible) {

        // Acts only when the button exists and is enabled. Showing it uses VISIBLE, while hiding
        // it here uses INVISIBLE, so it keeps its space.
        if (currentPosButton != null && currentPosButton.isEnabled()) {
            if (visible) {
                currentPosButton.setVisibility(View.VISIBLE);
            } else {
                currentPosButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Showing starts the turn panel slide-in, which then controls the next-turn panel. Hiding
     * starts with the next-turn panel and chains into the turn panel's slide-out.
     */
    @Override
    public void enableTBT(boolean visible, boolean amimateSameDist) {
        if (visible) {
            if (tbtLayout.isShown() == false) {
                slideInTbtLayout(tbtLayout, amimateSameDist);
            }
        } else {
            if (tbtLayout.isShown()) {
                slideDownOutView(nextTbtLayout, true);
            }
        }
    }

    @Override
    public void updateFPSText(String strMsg) {

    }

    @Override
    public void updateUIStatus() {
        // Does nothing before onCreateView has found the button.
        if (mapModeButton == null) {
            return;
        }

        if (naviApp.m_nCurMapMode != 0) {
            mapModeButton.setImageResource(0xFFFFFFFF);
        }
    }

    /**
     * Sets the turn icon, decides whether the next-turn panel should be on screen, and formats the
     * distance to the current turn.
     */
    @Override
    public void updateCurTbt(int tbtAndoType, int turnDist, int yawDiff) {
        tbtAndoImage.setImageResource(AMapResouceManager.getCurTbtImageRes(tbtAndoType, yawDiff));

        // Turn type 50 hides the next-turn panel whatever the distance is.
        if (tbtAndoType == 50) {
            if (nextTbtLayout.getVisibility() == View.VISIBLE) {
                slideDownOutView(nextTbtLayout, false);
                nextTbtLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (nextTbtLayout.getVisibility() == View.INVISIBLE) {
                // The next-turn panel comes in only when the current turn is under 2100 m away,
                // the turn panel is shown, and its slide-in has finished. It goes out above 2100
                // m, and exactly 2100 m changes nothing.
                if (turnDist < 2100 && tbtLayout.isShown() && nextTbtShown) {
                    slideUpInView(nextTbtLayout);
                    nextTbtLayout.setVisibility(View.VISIBLE);
                }
            }

            if (nextTbtLayout.getVisibility() == View.VISIBLE) {
                if (turnDist > 2100) {
                    slideDownOutView(nextTbtLayout, false);
                    nextTbtLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        // From 1000 m up, distances show in kilometres. From 10 km they are whole kilometres, cut
        // down and not rounded, so 12345 → "12 km". Below 10 km they show one decimal, so 3456 →
        // "3.5 km", and the separator follows the default locale.
        if (turnDist >= 1000) {
            float newTurnDist = (float) turnDist / (float) 1000;

            if (newTurnDist >= 100) {
                turnDistText.setText(String.format("%d km", (int) (newTurnDist)));
            } else if (newTurnDist >= 10) {
                turnDistText.setText(String.format("%d km", (int) (newTurnDist)));
            } else {
                turnDistText.setText(String.format("%.1f km", newTurnDist));
            }
        } else {
            // A negative distance shows as "0 m". From 10 m up the value is cut down to a multiple
            // of ten, so 987 → "980 m".
            if (turnDist <= 0) {
                turnDist = 0;
            }

            if (turnDist >= 10) {
                int convertDist = turnDist % 10;
                turnDistText.setText(String.format("%d m", turnDist - convertDist));
            } else {
                turnDistText.setText(String.format("%d m", turnDist));
            }
        }
    }

    /**
     * Caches the values for setNextTurnDist and formats the next turn's distance. By default it is
     * counted from the vehicle as turnDist + turnDistsum. With m_bFixRemainDist it is turnDist
     * alone. Example: 400 and 1500 give "1.9 km", or "400 m" in fixed mode.
     */
    @Override
    public void updateNextTbt(int tbtAndoType, int turnDist, int turnDistsum, int yawDiff) {
        nextTbtDist = turnDist;
        nextTbtOffset = turnDistsum;
        nextTbtImage.setImageResource(AMapResouceManager.getNextTbtImageRes(tbtAndoType, yawDiff));
        int newTurnDistsum = turnDist + turnDistsum;

        if(ANaviApplication.getAppSettingInfo().m_bFixRemainDist) {
            newTurnDistsum = turnDist;
        }

        if (newTurnDistsum >= 1000) {
            float convertDist = (float) newTurnDistsum / (float) 1000;

            if (convertDist >= 100) {
                nextTurnDistText.setText(String.format("%d km", (int) (convertDist)));
            } else if (convertDist >= 10) {
                nextTurnDistText.setText(String.format("%d km", (int) (convertDist)));
            } else {
                nextTurnDistText.setText(String.format("%.1f km", convertDist));
            }
        } else {
            if (newTurnDistsum <= 0) {
                newTurnDistsum = 0;
            }

            if (newTurnDistsum >= 10) {
                int convertDist = newTurnDistsum % 10;
                nextTurnDistText.setText(String.format("%d m", newTurnDistsum - convertDist));
            } else {
                nextTurnDistText.setText(String.format("%d m", newTurnDistsum));
            }
        }
    }

    @Override
    public void updateCurSpeed(String currentSpeed) {
        // A null speed, or a call made before the view exists, leaves the speed text unchanged.
        if (currentSpeed != null) {
            if (speedText != null) {
                speedText.setText(currentSpeed);
            }
        }
    }

    @Override
    public void updateCurTbtCrossName(String curTbtCrossName, String curTbtTurnInfo) {
        String splitOn = "";
        boolean seperate = false;

        // Any language setting other than 1 splits on the Korean direction marker and keeps the
        // marker at the end of the first half. Setting 1 splits on the English word "onto" and
        // puts it at the front of the second half.
        if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage != 1) {
            seperate = true;
            splitOn = "방면";
        } else {
            seperate = false;
            splitOn = "onto";
        }

        if (curTbtTurnInfo != null) {
            // Only the first two pieces are used. The negative limit keeps trailing empty
            // strings, so text ending with the marker still gives an empty second piece. "onto"
            // counts only as a whole word.
            String[] splitStr = curTbtTurnInfo.split(seperate ? splitOn : "\\bonto\\b", -1);
            // Text without the marker is shown whole, and the toggle cycle stops, so no old halves
            // come back.
            if (splitStr.length < 2) {
                dirInfoText.setText(curTbtTurnInfo);

                dirToggleHandler.removeCallbacks(dirToggleTask);
                dirToggleHandler.removeCallbacksAndMessages(null);
            } else {
                if (seperate) {
                    // Example: "Turn left onto Main St" gives the first half "Turn left " and the
                    // second half "onto  Main St", with the space left in by the split.
                    firstDirText = splitStr[0] + " " + splitOn;
                    secondDirText = splitStr[1];
                } else {
                    firstDirText = splitStr[0];
                    secondDirText = splitOn + " " + splitStr[1];
                }

                // The whole text is written here only when the field is empty. Otherwise the
                // toggle task replaces it with one half on its next run.
                if (dirInfoText.getText().length() < 1) {
                    dirInfoText.setText(curTbtTurnInfo);
                }

                dirToggleHandler.postDelayed(dirToggleTask, 5000);
            }
        }
    }

    @Override
    public void updateCurDongName(String curDongName, String curDongCode) {
        if (curDongName != null && !curDongName.isEmpty() && curDongName.length() > 1 && isVisible()) {
            if (naviApp != null) {
                String newDongName = naviApp.RemoveHTMLTag(curDongName);

                addressText.setText(newDongName);

                naviApp.getNotiHandler().FatosNotiTextUpdate(newDongName + " 주행 중");
            }
        }
    }

    /**
     * Returns whatever the address field currently shows. This is the same text DongNameTask
     * compares against.
     */
    public String getCurDongName() {
        return addressText.getText().toString();
    }

    @Override
    public void updateCompass(int curMapAngle) {
        // In map mode 1 the compass image always uses angle 0. In the other modes it follows the
        // map angle.
        if (naviApp.m_nCurMapMode == 1) {
            mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(0));
        } else {
            mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(curMapAngle));
        }
    }

    @Override
    public void updateActivityListener() {
        // Re-registers for callbacks only while attached, because getActivity is null otherwise.
        if (getActivity() != null) {
            ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Location Name Thread
    ////////////////////////////////////////////////////////////////////////////////////////////////
    synchronized public void startLocationNameUpdateThread() {
        if (geoSearchUtil == null) {
            geoSearchUtil = new AMapGoogleSearchUtil(getContext());
        }
    }

    /**
     * Closing the queue is what ends the worker's loop. Its running flag clears once the loop has
     * finished.
     */
    synchronized public void endLocationNameUpdateThread() {
        locationThread.closeQueue();
    }

    /**
     * Must run on a fragment whose worker has been created, because it calls methods on
     * locationThread directly. Closing comes before joining, since join would otherwise wait
     * forever on the endless loop.
     */
    private void stopLocationNameUpdateThread() {
        endLocationNameUpdateThread();
        boolean retry = true;
        // Any exception from join, such as an interruption, just retries. The method returns only
        // after the worker has finished.
        while (retry) {
            try {
                locationThread.join();
                retry = false;
            } catch (Exception e) {
            }
        }
        // Clearing under the lock on the LocationNameThread class object lets a later onCreateView
        // create a fresh worker.
        synchronized (LocationNameThread.class) {
            if (locationThread != null)
                locationThread = null;
        }
    }

    private void moveMapToCurrentPosition() {
        if (NativeNavi.nativeIsRoute()) {
            ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
        }
    }

    /**
     * Slides the zoom panel in or out. Showing makes it visible when the animation starts, so the
     * slide is seen. Hiding makes it invisible only when the animation ends.
     */
    private void setZoomLayoutShown(boolean visible) {
        Animation anim = null;

        if (visible) {
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        } else {
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    zoomLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Clearing the old animation first cancels a slide that is still running, so a quick
        // double toggle starts cleanly.
        anim.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(anim);
    }

    /**
     * Makes the view visible and plays the top slide-in over one second. When it ends it can bring
     * in the next-turn panel and sets nextTbtShown, which releases the gate in updateCurTbt.
     */
    private void slideInTbtLayout(final View view, final boolean amimateSameDist) {
        view.setVisibility(View.VISIBLE);
        Animation inTbtLayout = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_in);
        inTbtLayout.setDuration(1000);
        inTbtLayout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (amimateSameDist) {
                    slideUpInView(nextTbtLayout);
                    nextTbtLayout.setVisibility(View.VISIBLE);
                }

                nextTbtShown = true;
            }
        });
        view.setAnimation(inTbtLayout);
        view.animate();
        inTbtLayout.start();
    }

    /**
     * Plays the top slide-out over one second. When it ends it asks the main activity to update
     * its map fragment and clears nextTbtShown.
     */
    private void slideOutTbtLayout(View view) {
        view.setVisibility(View.INVISIBLE);
        Animation outTbtLayout = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_out);
        outTbtLayout.setDuration(1000);
        outTbtLayout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((AMapMainActivity)getActivity()).UpdateAMapFragment();
                nextTbtShown = false;
            }
        });
        view.setAnimation(outTbtLayout);
        view.animate();
        outTbtLayout.start();
    }

    /**
     * Makes the view visible and plays the one-second up-down slide-in. Unlike the other slides,
     * it has no end action.
     */
    private void slideUpInView(View view) {
        view.setVisibility(View.VISIBLE);
        Animation updown_in = AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_updown_in);
        updown_in.setDuration(1000);
        view.setAnimation(updown_in);
        view.animate();
        updown_in.start();
    }

    /**
     * Plays the one-second up-down slide-out. When withTBT is true, its end starts the turn
     * panel's slide-out, chaining the two panels in order.
     */
    private void slideDownOutView(View view, final boolean withTBT) {
        view.setVisibility(View.INVISIBLE);
        Animation updown_out = AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_updown_out);
        updown_out.setDuration(1000);
        updown_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (withTBT) {
                    slideOutTbtLayout(tbtLayout);
                }
            }
        });
        view.setAnimation(updown_out);
        view.animate();
        updown_out.start();
    }

    /**
     * Same conversion as updateNextTbt, using the cached next-turn values. It runs when the
     * fixed-distance setting is toggled. The rounding rules match updateCurTbt's.
     */
    private void setNextTurnDist(int nextTurnDist, int currentTurnDist) {
        int newTurnDistsum = nextTurnDist + currentTurnDist;

        if (naviApp.getAppSettingInfo().m_bFixRemainDist) {
            newTurnDistsum = nextTurnDist;
        }

        if (newTurnDistsum >= 1000) {
            float convertDist = (float) newTurnDistsum / (float) 1000;
            if (convertDist >= 100) {
                nextTurnDistText.setText(String.format("%d km", (int) (convertDist)));
            } else if (convertDist >= 10) {
                nextTurnDistText.setText(String.format("%d km", (int) (convertDist)));
            } else {
                nextTurnDistText.setText(String.format("%.1f km", convertDist));
            }
        } else {
            if (newTurnDistsum <= 0) {
                newTurnDistsum = 0;
            }

            if (newTurnDistsum >= 10) {
                int convertDist = newTurnDistsum % 10;
                nextTurnDistText.setText(String.format("%d m", newTurnDistsum - convertDist));
            } else {
                nextTurnDistText.setText(String.format("%d m", newTurnDistsum));
            }
        }
    }

    /**
     * Reformats both totals without touching the cached values, which updateTimeNDist owns.
     */
    private void updateRemainInfo(int totalRemainDist, int totalRemainTime) {
        remainTimeText.setText(updateTotalRemainTime(totalRemainTime));
        remainDistText.setText(updateTotalRemainDist(totalRemainDist));
    }

    /**
     * Times under 60 s are raised to 60, so the shortest result is one minute ("01min"), or an
     * arrival time one minute ahead.
     */
    @Override
    public String updateTotalRemainTime(int totalRemainTime) {
        String restTimeString = null;
        int restTime = 0;
        int newTotalRemainTime = totalRemainTime;

        Calendar calendar = Calendar.getInstance();

        if (newTotalRemainTime < 60) {
            newTotalRemainTime = 60;
        }

        // Arrival mode adds the remaining seconds to the current clock and formats the result as a
        // 12-hour US-English time with lowercase am/pm. Example: 14:05 plus 5400 s gives "03:35
        // pm".
        if (naviApp.getAppSettingInfo().m_bArriveTime) {
            Calendar arriveTime = (Calendar) calendar.clone();
            arriveTime.add(Calendar.SECOND, newTotalRemainTime);

            String engDatePattern = "hh:mm a";
            Locale engLocale = new Locale("en", "us");
            SimpleDateFormat engFormat = new SimpleDateFormat(engDatePattern, engLocale);

            restTimeString = engFormat.format(arriveTime.getTime()).replace("AM", "am").replace("PM", "pm");
        } else {
            // Whole minutes, cut down. Under an hour the result looks like "05min" or "45min".
            // 7200 s gives "02hour", and 5400 s gives 90 minutes, which shows as "01h 30m".
            restTime = newTotalRemainTime / 60;
            if (60 > restTime) {
                restTimeString = String.format("%02dmin", restTime);
            } else {
                int restTimeHour = restTime / 60;
                if ((restTime % 60) == 0) {
                    restTimeString = String.format("%02dhour", restTimeHour);
                } else {
                    restTimeString = String.format("%02dh %02dm", restTimeHour, restTime % 60);
                }
            }
        }

        return restTimeString;
    }

    /**
     * Uses the same rules as the turn distances: whole kilometres from 10 km, one decimal from 1
     * km, and metres cut down to tens below that. Negative input shows as "0 m".
     */
    @Override
    public String updateTotalRemainDist(int totalRemainDist) {
        String restDistString = null;
        int restDist = 0;

        if (totalRemainDist >= 1000) {
            float convertDist = (float) totalRemainDist / (float) 1000;
            if (convertDist >= 100) {
                restDistString = String.format("%d km", (int) (convertDist));
            } else if (convertDist >= 10) {
                restDistString = String.format("%d km", (int) (convertDist));
            } else {
                restDistString = String.format("%.1f km", convertDist);
            }
        } else {
            if (totalRemainDist <= 0) {
                totalRemainDist = 0;
            }

            if (totalRemainDist >= 10) {
                restDist = totalRemainDist % 10;
                restDistString = String.format("%d m", totalRemainDist - restDist);
            } else {
                restDistString = String.format("%d m", totalRemainDist);
            }
        }

        return restDistString;
    }

    /**
     * Cancels both timed tasks before stopping the worker, so no task posted earlier touches views
     * after the fragment is destroyed.
     */
    private void releaseHandlers() {
        hideHandler.removeCallbacks(panelToggleTask);
        hideHandler.removeCallbacksAndMessages(null);
        dirToggleHandler.removeCallbacks(dirToggleTask);
        dirToggleHandler.removeCallbacksAndMessages(null);

        stopLocationNameUpdateThread();
    }

    private void onLayoutReady(boolean orientation) {

    }

    /**
     * Always returns true.
     */
    private boolean isWideLayout() {
        return true;
    }

    /**
     * While the destination stays the same, the stored total only grows, so the bar keeps the
     * largest route length seen. A new destination resets it. The starting value of -180 makes the
     * first call reset, unless the destination has that exact coordinate.
     */
    @Override
    public void updateDistProgress(int travelled, int totalRemainRouteDist) {
        // keep the largest total distance while the destination is unchanged
        if (destLatY == AMapPositionManager.getDestLatY() && destLongX == AMapPositionManager.getDestLongX())
        {
            if (ANaviApplication.m_nTotalRouteDist < totalRemainRouteDist)
            {
                ANaviApplication.m_nTotalRouteDist = totalRemainRouteDist;
            }
        }else{
            ANaviApplication.m_nTotalRouteDist = totalRemainRouteDist;
            destLatY = AMapPositionManager.getDestLatY();
            destLongX = AMapPositionManager.getDestLongX();

        }

        // Integer percentage: 100 minus the share travelled. Example: 2500 m travelled on a 10,000
        // m total gives 100 − 25 = 75.
        int percent = 100-(travelled*100/ANaviApplication.m_nTotalRouteDist);

        progressBar.setProgress(percent);
        progressBar.setProgressTextSize((float) 0);
    }

    /**
     * Progress changes are not acted on.
     */
    @Override
    public void onProgressChange(int current, int max) {

    }
}
