/*
 * Landscape route-guidance overlay drawn over the native map. The main activity pushes guidance
 * events through the listener callbacks: turn icons and distances, remaining time and distance,
 * speed, compass, speed-camera data and the service-link list. This fragment formats them by the
 * unit and arrival-time settings and writes them into views looked up in onCreateView. Touch input
 * and menu broadcasts become NativeNavi and activity calls. Two main-looper handlers drive timed
 * UI: hideOverlayTask slides the zoom column away after idle time, and m_CrossNameRunnable
 * alternates the cross-name line. A background LocationNameThread polls the position,
 * reverse-geocodes it and posts the area name back to the UI thread. onCreate registers the menu
 * receiver and onDestroy tears it down together with the handlers and the worker, so the two must
 * stay paired.
 */
package biz.garvoza.newanavi.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import biz.garvoza.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.SERVICE_LINK_INFO;
import biz.garvoza.navi.rgdata.VOICE_NODE_INFO;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.list.rgServiceItemDetailList;
import biz.garvoza.newanavi.list.rgServiceItemListAdapter;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

public class AMapLandRouteDriveInfoFragment extends AMapRGFragment implements AMapMainActivity.OnMainActivityListener, OnProgressBarListener
{
	public static final String TAG = "AMAP";
	public static final String FRAGMENT_TAG = "biz.fatos.AMapLandRouteDriveInfoFragment";

	/**
	 * Set by the first global-layout pass so that the layout listener's body runs once per view,
	 * even though the framework calls it on every layout.
	 */
	private boolean layoutInitialized = false;
	private boolean layoutResult;

	ANaviApplication naviApp = null;

	/**
	 * Created in onCreateView only while null, and set back to null by stopLocationThread after
	 * the worker has been joined.
	 */
	private LocationNameThread locationThread = null;
	private AMapGoogleSearchUtil geoSearchUtil = null;

	TextView addressText;
	private TextView remainTimeText;
	private TextView remainDistText;
	private ImageView remainTimeImage;
	private TextView dirInfoText;
	private boolean routeStateFlag = true;

	private TextView fpsText;
	private TextView osmLinkText;
	private TextView osmPart1Text;
	private TextView osmPart3Text;

	// Zoom
	private LinearLayout bottomLayout;
	private LinearLayout zoomLayout;
	ImageButton curPosButton;
	private ImageButton mainMenuButton;
	private ImageButton allSearchButton;
	private ImageButton mapModeButton;
	private LinearLayout compassLayout;

	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;

	/**
	 * The next-turn panel starts INVISIBLE, and updateCurTbt reads its visibility as state to
	 * decide whether to slide it in or out, so other code must keep the visibility in step with
	 * the animations.
	 */
	LinearLayout nextTbtLayout;
	RelativeLayout andoLayout;

	/**
	 * The only runnable posted here is hideOverlayTask. Callers clear the handler with
	 * removeCallbacksAndMessages(null) before posting again, so at most one hide countdown is
	 * pending.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Carries only m_CrossNameRunnable, which re-posts itself every five seconds until something
	 * clears this handler.
	 */
	private Handler uiDelayHandler = new Handler(Looper.getMainLooper());
	/**
	 * True once slideInFromTop has finished, and false again after slideOutToTop ends or a route
	 * is cancelled. updateCurTbt shows the next-turn panel only while this is true.
	 */
	boolean isTopInShown = false;
	private LinearLayout andoInfoLayout;
	private ImageView tbtImage;
	private RelativeLayout firstTbtLayout;
	private TextView turnDistText;
	private ImageView nextTbtImage;
	private TextView nextTurnDistText;
	private TextView speedText;

	private NumberProgressBar progressBar;
	private PopupWindow popupWindow;

	/**
	 * Written by updateCurTbtCrossName and read by m_CrossNameRunnable when it alternates the
	 * direction text.
	 */
	private volatile String m_szPrimaryCrossName;
	private volatile String m_szSecondaryCrossName;

	// SDI
	private FrameLayout speedWarningLayout;
	private LinearLayout andoImageLayout;
	private LinearLayout andoDistLayout;
	private LinearLayout speedLayout;

	private ImageButton cameraButton;
	private ImageButton guganEndButton;

	private LinearLayout cameraSpeed1Layout;
	private LinearLayout cameraSpeed2Layout;
	private LinearLayout guganEndLayout;

	private TextView cameraSpeed1Text;
	private TextView cameraSpeed2Text;
	private TextView avgSpeedTitleText;
	private TextView guganAvgSpeedText;
	private TextView guganRemainTimeText;
	private TextView cameraDistText;

	/**
	 * Hides the EV popup through the application and restarts the five-second hide countdown.
	 * hideOverlayTask does not hide the zoom column while that popup is flagged as shown.
	 */
	@Override
	public void closeEvPopup()
	{
		naviApp.showEvPopup(false);
		mainHandler.removeCallbacks(hideOverlayTask);
		mainHandler.removeCallbacksAndMessages(null);
		mainHandler.postDelayed(hideOverlayTask, 5000);
	}

	/**
	 * In simulation mode the back key stops the simulation and opens the route summary with
	 * request code 5. With a live route it asks for confirmation, and only confirming calls
	 * updateRouteCancel(true). With no route it does nothing.
	 */
	@Override
	public void doBack()
	{
		if(naviApp.IsSimulateMode())
		{
			naviApp.setSimulateMode(false);
			NativeNavi.nativeStopSimulation();
			ANaviApplication.m_bNewRouteSummary = false;
			startActivityForResult(new Intent(getContext(), AMapRouteSummaryActivity.class), 5);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
		else
		{
			if(NativeNavi.nativeIsRoute()) {
				SweetAlertDialog sadView = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
				sadView.setTitleText(getResources().getString(R.string.string_routeguidance));
				sadView.setContentText(getResources().getString(R.string.string_routeguidance_exit));
				sadView.setCancelText(getResources().getString(R.string.string_no));
				sadView.setConfirmText(getResources().getString(R.string.string_yes));
				sadView.showCancelButton(true);
				sadView.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				sadView.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {

						updateRouteCancel(true);
						sweetAlertDialog.dismiss();
					}
				});
				sadView.show();
			}
		}
	}

	@Override
	public void enableMapMoveMode(final boolean bEnable)
	{
		// The flag is stored before the view check, so updateCurTbt, updateCurDongName and the
		// touch handlers see the new mode even before onCreateView has run.
		isMapMoveMode = bEnable;

		if(curPosButton == null)
		{
			return;
		}

		// The button change is made from a short-lived thread that posts back to the UI thread, so
		// this method may be called from any thread. The update is dropped when the fragment is no
		// longer attached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();
				if(activity == null)
				{
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The current-position button is shown and enabled only in map-move mode.
						// Its click handler disables it again until the next call here.
						curPosButton.setVisibility(isMapMoveMode ? View.VISIBLE : View.INVISIBLE);
						curPosButton.setEnabled(isMapMoveMode);
					}
				});
			}
		}).start();
	}

	/**
	 * Assigned only when buildServiceItems returned rows, so it stays null for a route without
	 * service links.
	 */
	public ListView routeSummaryList;
	private rgServiceItemListAdapter serviceItemAdapter = null;
	/**
	 * The list instance handed to the adapter. Refreshes clear it and addAll into it instead of
	 * replacing it, so the adapter keeps seeing the same object.
	 */
	private ArrayList<rgServiceItemDetailList> serviceItems = null;
	/**
	 * Scratch list reused by getServiceItemsFrom on every call. Callers copy from it and must not
	 * keep the reference.
	 */
	private ArrayList<rgServiceItemDetailList> serviceItemsFromIndex = new ArrayList<rgServiceItemDetailList>();

	/**
	 * Pixel offset from the previous onScroll call, compared with the new offset to tell scroll
	 * direction.
	 */
	private int scrollOffset;
	/**
	 * Index of the service link the list starts from; -1 means none yet. updateServiceLinkIdx(...,
	 * true) resets it so the same index still forces a rebuild.
	 */
	private int serviceLinkIdx = -1;

	private boolean isMapMoveMode = false;

	// Handler used to execute code on the UI thread
	final Handler serviceLinkHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			if( serviceItems != null ) {
				serviceItems.clear();
				serviceItems.addAll(getServiceItemsFrom(serviceLinkIdx));
				serviceItemAdapter.notifyDataSetChanged();
				timerDelayRunForScroll(10, 0);
			}
		}
	};

	private Handler scrollHandler = new Handler(Looper.getMainLooper());

	FatosMapAnimation mapAnimation = null;
	MapAnimation mapAnimationHelper = new MapAnimation();

	/**
	 * Sets the turn icon, slides the next-turn panel and formats the distance to the turn. Metric:
	 * 1234 m shows "1.2 km", 347 m is floored to "340 m", and a negative value shows "0 m".
	 * Imperial switches to miles from 300 m: 5000 m gives 5 × 0.6214 = "3.11 mi". Below 300 m it
	 * floors to 10 m before converting: 255 m becomes 250 × 3.28084 = "820 ft".
	 */
	@Override
	public void updateCurTbt(int primaryTbt, int distToTurnInMeter, int tbtExtra)
	{
		int resTbtId = AMapResouceManager.getCurTbtImageRes(primaryTbt, tbtExtra);
		tbtImage.setImageResource(resTbtId);

		// Panel animation is skipped in map-move mode so the panel does not move while the user
		// pans. When primaryTbt is 50 a visible panel is slid away. Otherwise a hidden panel comes
		// back only while the top panel is on screen and its slide-in has finished.
		if(isMapMoveMode == false) {
			if (primaryTbt == 50) {
				if (nextTbtLayout.getVisibility() == View.VISIBLE) {
					slideDownHide(nextTbtLayout, false);
					nextTbtLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				if (nextTbtLayout.getVisibility() == View.INVISIBLE && andoLayout.isShown()) {
					if (isTopInShown) {
						slideUpShow(nextTbtLayout);
						nextTbtLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if(ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
		{
			if (distToTurnInMeter >= 1000) // 1000미터 이상이면 킬로미터 단위 표시
			{
				float distance = distToTurnInMeter / 1000.0f;
				if (distance >= 100) // 100이상인 거리는 소숫점 없이 정수만 표시
					turnDistText.setText(String.format("%d km", (int) distance));
				else if (distance >= 10) // 10이상인 거리는 소숫점 한자리
					turnDistText.setText(String.format("%.1f km", distance));
				else // 10미만인 거리는 소숫점 한자리
					turnDistText.setText(String.format("%.1f km", distance));
			} else // 1000미만일 경우 미터 단위로 표시
			{
				int tmpTurnDist = distToTurnInMeter;
				if (tmpTurnDist <= 0)
					tmpTurnDist = 0;

				if (tmpTurnDist >= 10) // 10이상인 거리는 10m 단위로 표시
				{
					tmpTurnDist = tmpTurnDist - tmpTurnDist % 10;
					turnDistText.setText(String.format("%d m", tmpTurnDist));
				} else // 10미만은 1m단위로 표시
				{
					turnDistText.setText(String.format("%d m", tmpTurnDist));
				}
			}
		}
		else
		{
			if (distToTurnInMeter >= 300) // 300미터 이상이면 마일 단위 표시
			{
				float distance = distToTurnInMeter / 1000.0f;
				if (distance >= 100) // 100이상인 거리는 소숫점 없이 정수만 표시
					turnDistText.setText(String.format("%d mi", (int) (distance * 0.6214f)));
				else if (distance >= 10) // 10이상인 거리는 소숫점 한자리
					turnDistText.setText(String.format("%.1f mi", distance * 0.6214f));
				else // 10미만인 거리는 소숫점 두자리
					turnDistText.setText(String.format("%.2f mi", distance * 0.6214f));
			} else // 300미만일 경우 피트 단위로 표시
			{
				int tmpTurnDist = distToTurnInMeter;
				if (tmpTurnDist <= 0)
					tmpTurnDist = 0;

				if (tmpTurnDist >= 10) // 10이상인 거리는 10m 단위로 표시
				{
					tmpTurnDist = tmpTurnDist - tmpTurnDist % 10;
					turnDistText.setText(String.format("%d ft", (int) (tmpTurnDist * 3.28084f)));
				} else // 10미만은 1m단위로 표시
				{
					turnDistText.setText(String.format("%d ft", (int) (tmpTurnDist * 3.28084f)));
				}
			}
		}
	}

	/**
	 * Sets the next-turn icon. Unless the remaining distance is fixed in settings, bodyLength is
	 * added before formatting, so dist 200 with bodyLength 150 shows "350 m".
	 */
	@Override
	public void updateNextTbt(int tbtNum, int dist, int bodyLength, int turnDir)
	{
		nextTbtImage.setImageResource(AMapResouceManager.getNextTbtImageRes(tbtNum, turnDir));
		// As in portrait: the remaining distance to the current turn is added unless fixed in settings.
		if(!ANaviApplication.getAppSettingInfo().m_bFixRemainDist)
			dist += bodyLength;
		nextTurnDistText.setText(updateTotalRemainDist(dist));
	}

	/**
	 * In map-move mode the address line is cleared instead of updated. Names of one character or
	 * less, and calls while the fragment is hidden, are ignored. Otherwise HTML tags are stripped,
	 * the name is shown, and the app notification text is refreshed with the name and a driving
	 * suffix.
	 */
	@Override
	public void updateCurDongName(String dongName, String sigguName)
	{
		if(isMapMoveMode) {
			addressText.setText("");	// Hide
			return;
		}
		if(dongName == null || dongName.isEmpty() || dongName.length() <= 1)
		{
			return;
		}

		if(!isVisible())
		{
			return;
		}

		if(naviApp != null)
		{
			dongName = naviApp.RemoveHTMLTag(dongName);
			addressText.setText(dongName);
			naviApp.getNotiHandler().FatosNotiTextUpdate(dongName+" 주행 중");
		}
	}

	/**
	 * The text set here is parsed back as an integer by updateSDIService for the over-speed check.
	 */
	@Override
	public void updateCurSpeed(String Speed)
	{
		if(Speed != null)
		{
			if(speedText != null)
			{
				speedText.setText(Speed);
			}
		}
	}

	/**
	 * The icon depends on the map mode. Mode 1 shows a fixed north icon. Mode 0 shows a bird-view
	 * compass for angles 0 to 364, and any other mode shows the plain compass for the same range.
	 * Angles outside that range still set the background but leave the icon as it was.
	 */
	@Override
	public void updateCompass(int angle)
	{
		if(naviApp == null)
		{
			return;
		}

		if(naviApp.m_nCurMapMode == 1)
		{
			if(compassLayout != null)
			{
				compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
			}
			if(mapModeButton != null)
			{
				mapModeButton.setBackgroundResource(R.drawable.compass_north);
			}
		}
		else if(naviApp.m_nCurMapMode == 0)
		{
			if(compassLayout != null)
			{
				compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);
			}
			if(angle >= 365 || angle < 0)
			{
				return;
			}
			if(mapModeButton != null)
			{
				mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(angle));
			}
		}
		else
		{
			if(compassLayout != null)
			{
				compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
			}
			if(angle < 365 && angle >= 0)
			{
				if(mapModeButton != null)
				{
					mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(angle));
				}
			}
		}
	}

	/**
	 * Single worker fed by a queue of text lines. An idle second makes it ask the UI thread for
	 * the position, which may queue an "xy" line. An "xy" line is reverse-geocoded here, off the
	 * UI thread, and re-queued as "dong,<name>". A "dong" line is posted to the UI thread for
	 * display. Closing the queue ends the loop.
	 */
	class LocationNameThread extends Thread
	{
		/**
		 * True from the start of run() until the loop has exited.
		 */
		private boolean m_bRunning = false;
		private ThreadSafeList<String> mQueue = new ThreadSafeList<String>(-1);
		/**
		 * Coordinates parsed from the last "xy" line. requestCurrentPosition seeds its movement
		 * check with them, and they stay zero until the first line arrives.
		 */
		private double m_dLongX = 0;
		private double m_dLatY = 0;

		public void closeQueue()
		{
			mQueue.close();
		}

		public boolean isRunning()
		{
			return m_bRunning;
		}

		@Override
		public void run()
		{
			m_bRunning = true;
			do
			{
				try
				{
					// A null result means a second passed with nothing queued. That drives the
					// position check, so it runs about once per idle second.
					String line = mQueue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
					if(line != null)
					{
						String items[] = line.split(",");

						// The "dong" branch takes everything after the first comma, so an address
						// that contains commas reaches requestDongName whole.
						if(items[0].equals("xy"))
						{
							m_dLongX = Double.parseDouble(items[1]);
							m_dLatY = Double.parseDouble(items[2]);

							// The geocoder call blocks, which is why it runs on this worker and
							// never on the UI thread.
							String szAddrName = AMapGoogleSearchUtil.getAddress(m_dLongX, m_dLatY);

							// An empty result drops this cycle; continue still goes through the
							// isExit check at the bottom of the loop.
							if(szAddrName.isEmpty() || szAddrName.length() == 0)
							{
								continue;
							}
							szAddrName = "dong," + szAddrName;

							// Re-queuing the name lets the next pop deliver it through the "dong"
							// branch, so every UI update goes through requestDongName.
							mQueue.push_back(szAddrName, ThreadSafeList.PushType.PUSH_AFTER_NONE);
						}
						else if(items[0].equals("dong"))
						{
							requestDongName(line.substring(line.indexOf(',') + 1));
						}
					}
					else
					{
						requestCurrentPosition();
					}
				} catch(InterruptedException e)
				{
				}
			} while(!mQueue.isExit());
			m_bRunning = false;
		}

		// Great-circle distance in meters between two points given in degrees
		public double distanceMeters(double lat1, double lon1, double lat2, double lon2)
		{
			// Spherical law of cosines: dist is the cosine of the central angle, and acos turns it
			// back into an angle.
			double theta = lon1 - lon2;
			double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))
					+ Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
			// Degrees of arc × 60 gives nautical miles, × 1.1515 gives statute miles, × 1.609344
			// gives kilometres and × 1000 gives metres. One degree of latitude at the same
			// longitude comes to about 111,189 m.
			return toDegrees(Math.acos(dist)) * 60 * 1.1515 * 1.609344 * 1000.0;
		}

		/**
		 * The check runs as a Runnable on the UI thread and is seeded with the last coordinates
		 * parsed by the worker. While those are still zero, the current position is always queued.
		 * After that, a new "xy" line is queued only once the car is more than 1000 m from them.
		 * At 800 m nothing is queued; at 1200 m a new lookup starts.
		 */
		private void requestCurrentPosition()
		{
			class dori implements Runnable
			{
				public double dLatY = 0;
				public double dLogX = 0;

				@Override
				public void run()
				{
					if(dLatY != 0 && dLogX != 0)
					{
						double curDist = distanceMeters(dLatY, dLogX, AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX());

						if(curDist > 1000)
						{
							dLatY = AMapPositionManager.getCurrentLatY();
							dLogX = AMapPositionManager.getCurrentLonX();

							String xy = "xy," + dLatY + "," + dLogX;
							mQueue.push_back(xy, ThreadSafeList.PushType.PUSH_AFTER_NONE);
						}
					}
					else
					{
						dLatY = AMapPositionManager.getCurrentLatY();
						dLogX = AMapPositionManager.getCurrentLonX();

						String xy = "xy," + dLatY + "," + dLogX;
						mQueue.push_back(xy, ThreadSafeList.PushType.PUSH_AFTER_NONE);
					}
				}
			}
			dori act = new dori();
			act.dLatY = m_dLongX;
			act.dLogX = m_dLatY;

			getActivity().runOnUiThread(act);
		}

		/**
		 * Runs on the UI thread. It updates only when the new name is non-empty and differs from
		 * what the address line already shows, so repeated lookups of the same area neither redraw
		 * nor refresh the notification.
		 */
		private void requestDongName(String dongName)
		{

			class dori implements Runnable
			{
				public String szDongName = null;

				@Override
				public void run()
				{
					String oldDongName = addressText.getText().toString();

					if(szDongName != null && oldDongName != null)
					{
						if(!szDongName.isEmpty() && !szDongName.equals(""))
						{
							if(!oldDongName.equals(szDongName))
							{
								updateCurDongName(szDongName, "");
							}
						}
					}
				}
			}
			dori act = new dori();
			act.szDongName = dongName;

			getActivity().runOnUiThread(act);
		}

		private double toRadians(double deg)
		{
			return (deg * Math.PI / (double) 180);
		}

		private double toDegrees(double rad)
		{
			return (rad * (double) 180 / Math.PI);
		}
	}

	/**
	 * Destination for which ANaviApplication.m_nTotalRouteDist was recorded. It starts at -180,
	 * outside the latitude range, so the first call always takes the reset branch.
	 */
	private double m_fTotalRouteLatY = -180.0;
	private double m_fTotalRouteLonX = -180.0;

	/**
	 * For the same destination the total only grows to the largest remaining distance seen; a new
	 * destination resets it. The bar shows the part still ahead: total 50,000 m and 12,500 m
	 * passed give 25 percent, so progress 75. With no total, or nothing passed, the bar is set to
	 * 0. Above 10,000,000 m both values are scaled to km, because passed × 100 would overflow an
	 * int past about 21,474,836 m.
	 */
	@Override
	public void updateDistProgress(int passedDistance, int reamainedDistance)
	{
		if(m_fTotalRouteLatY == AMapPositionManager.getDestLatY() && m_fTotalRouteLonX == AMapPositionManager.getDestLongX())
		{
			if(ANaviApplication.m_nTotalRouteDist < reamainedDistance)
			{
				ANaviApplication.m_nTotalRouteDist = reamainedDistance;
			}
		}
		else
		{
			ANaviApplication.m_nTotalRouteDist = reamainedDistance;

			m_fTotalRouteLatY = AMapPositionManager.getDestLatY();
			m_fTotalRouteLonX = AMapPositionManager.getDestLongX();
		}

		int totalDist = ANaviApplication.m_nTotalRouteDist;

		int result = 0;
		if(totalDist != 0 && passedDistance != 0)
		{
			int percent;
			if(passedDistance >= 10000000)
			{
				// Scale both values down to keep the multiplication within int range
				int totalKm = totalDist / 1000;
				passedDistance /= 1000;
				percent = passedDistance * 100 / totalKm;
			}
			else
			{
				percent = passedDistance * 100 / totalDist;
			}
			result = 100 - percent;
		}

		// Outside simulation, the trip-save flag turns on at the first update where the total
		// minus passed exceeds 1000 m. For example, total 5000 and passed 3000 leave 2000.
		// updateRouteCancel saves trip data only once this flag is set.
		if (!ANaviApplication.m_bSaveTripInfoProgress)
		{
			if(!naviApp.IsSimulateMode())
			{
				int overDist = ANaviApplication.m_nTotalRouteDist - passedDistance;
				if(overDist > 1000)
				{
					ANaviApplication.m_bSaveTripInfoProgress = true;
				}
			}
		}
		progressBar.setProgress(result);

		progressBar.setProgressTextSize(0);
	}

	/**
	 * The values are cached so the arrival-time toggle in onCreateView can redraw both lines
	 * through updateRemainText without waiting for the next guidance update.
	 */
	@Override
	public void updateTimeNDist(int remainDist, int remainTime)
	{
		m_nRemainTime = remainTime;
		m_nRemainDist = remainDist;

		remainTimeText.setText(updateTotalRemainTime(remainTime));
		remainDistText.setText(updateTotalRemainDist(remainDist));
	}

	/**
	 * Camera-distance text. It follows the same thresholds as updateTotalRemainDist, except that
	 * metric metres have no space: 347 m gives "340m" and 4 m gives "4m", while 2500 m gives "2.5
	 * km".
	 */
	public String getAndoDist(int meter)
	{
		String strDist = "";

		if(ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
		{
			if(meter >= 1000) // 1000미터 이상이면 킬로미터 단위 표시
			{
				float distance = meter / 1000.0f;
				if(distance >= 100) // 100이상인 거리는 소숫점 없이 정수만 표시
					strDist = String.format("%d km", (int) distance);
				else if(distance >= 10) // 10이상인 거리는 소숫점 한자리
					strDist = String.format("%.1f km", distance);
				else // 10미만인 거리는 소숫점 한자리
					strDist = String.format("%.1f km", distance);
			}
			else // 1000미만일 경우 미터 단위로 표시
			{
				int tmpTurnDist = meter;
				if(tmpTurnDist <= 0)
					tmpTurnDist = 0;

				if(tmpTurnDist >= 10) // 10이상인 거리는 10m 단위로 표시
				{
					tmpTurnDist = tmpTurnDist - tmpTurnDist % 10;
					strDist = String.format("%dm", tmpTurnDist);
				}
				else // 10미만은 1m단위로 표시
				{
					strDist = String.format("%dm", tmpTurnDist);
				}
			}
		}
		else
		{
			if(meter >= 300) // 300미터 이상이면 마일 단위 표시
			{
				float distance = meter / 1000.0f;
				if(distance >= 100) // 100이상인 거리는 소숫점 없이 정수만 표시
					strDist = String.format("%d mi", (int) (distance * 0.6214f));
				else if(distance >= 10) // 10이상인 거리는 소숫점 한자리
					strDist = String.format("%.1f mi", distance * 0.6214f);
				else // 10미만인 거리는 소숫점 두자리
					strDist = String.format("%.2f mi", distance * 0.6214f);
			}
			else // 300미만일 경우 피트 단위로 표시
			{
				int tmpTurnDist = meter;
				if(tmpTurnDist <= 0)
					tmpTurnDist = 0;

				if(tmpTurnDist >= 10) // 10이상인 거리는 10m 단위로 표시
				{
					tmpTurnDist = tmpTurnDist - tmpTurnDist % 10;
					strDist = String.format("%d ft", (int) (tmpTurnDist * 3.28084f));
				}
				else // 10미만은 1m단위로 표시
				{
					strDist = String.format("%d ft", (int) (tmpTurnDist * 3.28084f));
				}
			}
		}

		return strDist;
	}

	// Date, time format with "am, AM" style
	@Override
	public String updateTotalRemainTime(int remainTime)
	{
		// Times under a minute are raised to 60 s. In arrival mode, now plus the remaining time is
		// formatted in US style with lower-case am/pm: 14:50 plus 1500 s gives "03:15 pm".
		// Otherwise durations under an hour print minutes, so 1500 s gives "25min" and 45 s gives
		// "01min". Longer ones print hours: 3600 s gives "01hour" and 5400 s gives "01h 30m".
		String strTime = "";
		Calendar m_calendar = Calendar.getInstance();
		int remainedTime = remainTime;

		if(remainedTime < 60)
			remainedTime = 60;

		if(ANaviApplication.getAppSettingInfo().m_bArriveTime)	// Arrive time
		{
			Calendar m_time = (Calendar) m_calendar.clone();

			m_time.add(Calendar.SECOND, remainedTime);

			String strArrival = "hh:mm a";
			SimpleDateFormat dateFormat = new SimpleDateFormat(strArrival, new Locale("en","us"));

			strTime = dateFormat.format(m_time.getTime());

			// AM/PM 대문자 => 소문자 변환
			strTime = strTime.replace("AM","am");
			strTime = strTime.replace("PM","pm");
		}
		else
		{
			if(60 > (remainedTime / 60))
			{
				strTime = String.format("%02dmin", remainedTime / 60);
			}
			else
			{
				int RemainHour = (remainedTime / 60) / 60;
				int RemainMin = (remainedTime / 60) % 60;

				if(RemainMin == 0)
				{
					strTime = String.format("%02dhour", RemainHour);
				}
				else
				{
					strTime = String.format("%02dh %02dm", RemainHour, RemainMin);
				}
			}
		}

		return strTime;
	}

	/**
	 * Remaining-distance text for the current unit setting. Metric: 123,456 m gives "123 km",
	 * 12,345 m gives "12.3 km", and 980 m gives "980 m". Imperial: 50,000 m gives 50 × 0.6214 =
	 * "31.1 mi", and 200 m gives 200 × 3.28084 = "656 ft".
	 */
	@Override
	public String updateTotalRemainDist(int remainDist)
	{
		String strDist = "";

		if(ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) // km, m
		{
			if(remainDist >= 1000) // 1000미터 이상이면 킬로미터 단위 표시
			{
				float m_fRemainDist = remainDist / 1000.0f;
				if(m_fRemainDist >= 100) // 100이상인 거리는 소숫점 없이 정수만 표시
					strDist = String.format("%d km", (int) m_fRemainDist);
				else if(m_fRemainDist >= 10) // 10이상인 거리는 소숫점 한자리
					strDist = String.format("%.1f km", m_fRemainDist);
				else // 10미만인 거리는 소숫점 한자리
					strDist = String.format("%.1f km", m_fRemainDist);
			}
			else // 1000미만일 경우 미터 단위로 표시
			{
				int tmpTurnDist = remainDist;
				if(tmpTurnDist <= 0)
					tmpTurnDist = 0;

				if(tmpTurnDist >= 10) // 10이상인 거리는 10m 단위로 표시
				{
					tmpTurnDist = tmpTurnDist - tmpTurnDist % 10;
					strDist = String.format("%d m", tmpTurnDist);
				}
				else // 10미만은 1m단위로 표시
				{
					strDist = String.format("%d m", tmpTurnDist);
				}
			}
		}
		else
		{
			if(remainDist >= 300) // 300미터 이상이면 마일 단위 표시
			{
				float m_fRemainDist = remainDist / 1000.0f;
				if(m_fRemainDist >= 100) // 100이상인 거리는 소숫점 없이 정수만 표시
					strDist = String.format("%d mi", (int) (m_fRemainDist * 0.6214f));
				else if(m_fRemainDist >= 10) // 10이상인 거리는 소숫점 한자리
					strDist = String.format("%.1f mi", m_fRemainDist * 0.6214f);
				else // 10미만인 거리는 소숫점 두자리
					strDist = String.format("%.2f mi", m_fRemainDist * 0.6214f);
			}
			else // 300미만일 경우 피트 단위로 표시
			{
				int tmpTurnDist = remainDist;
				if(tmpTurnDist <= 0)
					tmpTurnDist = 0;

				if(tmpTurnDist >= 10) // 10이상인 거리는 10m 단위로 표시
				{
					tmpTurnDist = tmpTurnDist - tmpTurnDist % 10;
					strDist = String.format("%d ft", (int) (tmpTurnDist * 3.28084f));
				}
				else // 10미만은 1m단위로 표시
				{
					strDist = String.format("%d ft", (int) (tmpTurnDist * 3.28084f));
				}
			}
		}

		return strDist;
	}

	/**
	 * Only a changed index, or a refresh that first resets the index to -1, triggers a rebuild.
	 * The thread merely sends a message to serviceLinkHandler, so the list work itself always
	 * happens on the main looper whichever thread calls this.
	 */
	@Override
	public void updateServiceLinkIdx(int curLinkIdx, boolean bRefresh)
	{
		if(bRefresh)
		{
			serviceLinkIdx = -1;
		}

		if(serviceLinkIdx != curLinkIdx)
		{
			serviceLinkIdx = curLinkIdx;

			Thread thread = new Thread(){
				@Override
				public void run(){
					Message msg = serviceLinkHandler.obtainMessage();
					serviceLinkHandler.sendMessage(msg);
				}
			};
			thread.start();
		}
	}

	/**
	 * Cross names are passed on only when the link carries both a voice node and a waypoint; a
	 * missing link or voice node returns without touching the display.
	 */
	@Override
	public void updateStringLink(SERVICE_LINK xLink, int curLinkIdx, String szCurRoadName, String szCurCrossName)
	{
		if(xLink == null)
		{
			return;
		}

		VOICE_NODE_INFO xVn = xLink.voiceNode;

		if(xVn == null)
		{
			return;
		}

		if(xLink.wpGP != null && xVn != null)
		{
			updateCurTbtCrossName(szCurRoadName, szCurCrossName);
		}
	}

	/**
	 * Splits the cross-name string on "|". With "A|B|C", A is primary and B secondary; with "A",
	 * both are A. The else branch runs only for strings made solely of separators, such as "|",
	 * because split drops trailing empty parts and returns no elements. That branch shows the raw
	 * string and stops the alternation.
	 */
	@Override
	public void updateCurTbtCrossName(String szCurRoadName, String szCurCrossName)
	{
		if(szCurCrossName != null)
		{
			int nAppModel = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;

			String szCrossNames[] = szCurCrossName.split("[|]");
			if(szCrossNames.length > 0)
			{
				m_szPrimaryCrossName = "";
				m_szSecondaryCrossName = "";

				for(int index = 0; index < szCrossNames.length; ++index)
				{
					if(index == 0)
					{
						m_szPrimaryCrossName = szCrossNames[0];
						m_szSecondaryCrossName = szCrossNames[0];
					}
					else if(index == 1)
					{
						m_szSecondaryCrossName = szCrossNames[1];
					}
				}

				// The raw string goes into an empty direction line at once. After that, the
				// runnable decides which name is shown.
				if(dirInfoText.getText().length() < 1)
				{
					dirInfoText.setText(szCurCrossName);
				}

				// Posted without clearing first. Whichever copy runs next clears the handler and
				// re-posts a single one, so extra copies collapse at the next tick.
				uiDelayHandler.postDelayed(m_CrossNameRunnable, 5000);
			}
			else
			{
				m_szPrimaryCrossName = "";
				m_szSecondaryCrossName = "";
				dirInfoText.setText(szCurCrossName);
				uiDelayHandler.removeCallbacks(m_CrossNameRunnable);
				uiDelayHandler.removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * Speed-camera display. With speed unit 1 the limit is converted to mph before any comparison.
	 * The camera index picks a display kind from SDI_ATTR_LIST. Kinds 1 and 2 show the limit in
	 * the first or second box, 3 shows the section end with average speed and time left, 4 shows
	 * icon and distance, and 5 shows the icon only.
	 */
	@Override
	public void updateSDIService(boolean bShow, int cameraIndex, int cameraSpeed, int distToCamera, int extraValue, int avgSpeed, int remainSecond, String strHeight, String strWeight)
	{
		if(ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
		{
			cameraSpeed = (int)(cameraSpeed * 0.6214f);
		}

		if(bShow == false)
		{
			andoImageLayout.setVisibility(View.INVISIBLE);
			andoDistLayout.setVisibility(View.INVISIBLE);
			speedWarningLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			andoImageLayout.setVisibility(View.VISIBLE);
			andoDistLayout.setVisibility(View.VISIBLE);

			switch(ANaviApplication.SDI_ATTR_LIST[cameraIndex])
			{
				case 1 :
					cameraSpeed1Layout.setVisibility(View.VISIBLE);
					cameraSpeed2Layout.setVisibility(View.INVISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);

					cameraSpeed1Text.setText(String.valueOf(cameraSpeed));
					cameraDistText.setText(String.valueOf(getAndoDist(distToCamera)));
					cameraButton.setVisibility(View.VISIBLE);
					cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[cameraIndex]);
					guganEndButton.setVisibility(View.INVISIBLE);

					// The warning blinks because every qualifying update flips its visibility.
					// That happens when the current speed text is above the limit, outside
					// simulation, within 600 m of the camera.
					if(Integer.parseInt(speedText.getText().toString()) > cameraSpeed && !naviApp.IsSimulateMode() && distToCamera < 600)
					{
						if(speedWarningLayout.getVisibility() == View.VISIBLE)
						{
							speedWarningLayout.setVisibility(View.INVISIBLE);
						}
						else
						{
							speedWarningLayout.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						speedWarningLayout.setVisibility(View.INVISIBLE);
					}

					break;

				case 5 :
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.INVISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);

					cameraButton.setVisibility(View.VISIBLE);
					cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[cameraIndex]);
					guganEndButton.setVisibility(View.INVISIBLE);
					andoDistLayout.setVisibility(View.INVISIBLE);
					speedWarningLayout.setVisibility(View.INVISIBLE);
					break;

				case 2 :
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.VISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);

					cameraSpeed2Text.setText(String.valueOf(cameraSpeed));
					cameraDistText.setText(String.valueOf(getAndoDist(distToCamera)));
					cameraButton.setVisibility(View.VISIBLE);
					cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[cameraIndex]);
					guganEndButton.setVisibility(View.INVISIBLE);

					if(Integer.parseInt(speedText.getText().toString()) > cameraSpeed && !naviApp.IsSimulateMode() && distToCamera < 600)
					{
						if(speedWarningLayout.getVisibility() == View.VISIBLE)
						{
							speedWarningLayout.setVisibility(View.INVISIBLE);
						}
						else
						{
							speedWarningLayout.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						speedWarningLayout.setVisibility(View.INVISIBLE);
					}

					break;

				case 3 :
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.VISIBLE);
					guganEndLayout.setVisibility(View.VISIBLE);
					cameraButton.setVisibility(View.INVISIBLE);
					guganEndButton.setVisibility(View.VISIBLE);
					guganEndButton.setImageResource(ANaviApplication.SDI_IMG_LIST[cameraIndex]);

					cameraSpeed2Text.setText(String.valueOf(cameraSpeed));
					cameraDistText.setText(String.valueOf(getAndoDist(distToCamera)));
					avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
					guganAvgSpeedText.setText(String.valueOf(avgSpeed));

					int minute;
					int second;

					// Hours are dropped and only the seconds lose their sign. 125 s gives "2:05",
					// 3725 s also gives "2:05", and -125 s gives minute -2 and second 5, so
					// "-2:05".
					if(remainSecond < 0)
					{
						minute = ((remainSecond % 3600) / 60);
						second = remainSecond % 60;
						second *= -1;
					}
					else
					{
						minute = ((remainSecond % 3600) / 60);
						second = remainSecond % 60;
					}

					String remainSecondString = String.format("%d:%02d", minute, second);

					guganRemainTimeText.setText(remainSecondString);

					if(Integer.parseInt(speedText.getText().toString()) > cameraSpeed && !naviApp.IsSimulateMode() && distToCamera < 600)
					{
						if(speedWarningLayout.getVisibility() == View.VISIBLE)
						{
							speedWarningLayout.setVisibility(View.INVISIBLE);
						}
						else
						{
							speedWarningLayout.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						speedWarningLayout.setVisibility(View.INVISIBLE);
					}

					break;

				case 4 :
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.INVISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);

					cameraButton.setVisibility(View.VISIBLE);
					cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[cameraIndex]);
					guganEndButton.setVisibility(View.INVISIBLE);
					cameraDistText.setText(String.valueOf(getAndoDist(distToCamera)));
					speedWarningLayout.setVisibility(View.INVISIBLE);
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request codes 4 and 1 are handled; code 1 is the quick search opened by the search
		// button. Result codes 400 to 404 repeat the behaviour of the matching menu broadcasts in
		// menuReceiver.
		if(requestCode == 4 || requestCode == 1)
		{
			switch(resultCode)
			{
				case 400:
					if(NativeNavi.nativeIsRoute())
					{
						((AMapMainActivity) getActivity()).ManualReRoute();

						// When a popup is showing, the reroute closes it and skips the status
						// toast.
						if(popupWindow != null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
							return;
						}

						FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));
					}
					break;

				case 402:
				{
					SweetAlertDialog sadView = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
					sadView.setTitleText(getResources().getString(R.string.string_routeguidance));
					sadView.setContentText(getResources().getString(R.string.string_routeguidance_exit));
					sadView.setCancelText(getResources().getString(R.string.string_no));
					sadView.setConfirmText(getResources().getString(R.string.string_yes));
					sadView.showCancelButton(true);
					sadView.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					sadView.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {

							updateRouteCancel(true);
							sweetAlertDialog.dismiss();
						}
					});
					sadView.show();
					break;
				}

				case 403:
					if(NativeNavi.nativeIsRoute())
					{
						// The result toggles simulation. Leaving it stops the simulation and
						// restarts real guidance; entering it sets the simulation speed and starts
						// it. In map-move mode the map is recentred either way.
						if(naviApp.IsSimulateMode())
						{
							naviApp.setSimulateMode(false);

							NativeNavi.nativeStopSimulation();
							NativeNavi.nativeStartRouteGuidance();

							if(isMapMoveMode)
							{
								((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
							}
						}
						else
						{
							naviApp.setSimulateMode(true);

							NativeNavi.nativeSetSimulationSpeed(120);
							NativeNavi.nativeStartSimulation();

							if(isMapMoveMode)
							{
								((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
							}
						}
					}
					break;

				case 404:
					if(naviApp.IsSimulateMode())
					{
						naviApp.setSimulateMode(false);

						NativeNavi.nativeStopSimulation();
						NativeNavi.nativeStartRouteGuidance();

						if(popupWindow != null && popupWindow.isShowing())
						{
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

	/**
	 * Registers this fragment as the activity's listener, resolves the application object and
	 * registers the menu receiver. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
	 * releaseResources unregisters it, so the two calls must stay paired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		((AMapMainActivity) getActivity()).setOnMainActivityListener(this);

		if(naviApp == null)
		{
			naviApp = (ANaviApplication) getContext().getApplicationContext();
		}

		mapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, naviApp);
		IntentFilter filter = new IntentFilter();
		filter.addAction("MENU_REROUTE");
		filter.addAction("MENU_ROUTEOPTION");
		filter.addAction("MENU_ROUTECANCEL");
		filter.addAction("MENU_ROUTESIMUL");
		getActivity().registerReceiver(menuReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.amap_landcape_route_driveinfo,container,false);

		// The camera views start hidden until the first updateSDIService call with bShow set.
		speedWarningLayout = (FrameLayout) view.findViewById(R.id.ando_speed_warning);
		speedWarningLayout.setVisibility(View.INVISIBLE);

		andoImageLayout = (LinearLayout) view.findViewById(R.id.linLayout_andoimg);
		andoImageLayout.setVisibility(View.INVISIBLE);

		andoDistLayout = (LinearLayout) view.findViewById(R.id.linLayout_andodist);
		andoDistLayout.setVisibility(View.INVISIBLE);

		speedLayout = (LinearLayout) view.findViewById(R.id.linLayout_speed);

		cameraButton = (ImageButton) view.findViewById(R.id.img_camera);
		guganEndButton = (ImageButton) view.findViewById(R.id.img_guganend);

		cameraSpeed1Layout = (LinearLayout) view.findViewById(R.id.linLayout_camera_speed1);
		cameraSpeed2Layout = (LinearLayout) view.findViewById(R.id.linLayout_camera_speed2);

		cameraSpeed1Text = (TextView) view.findViewById(R.id.txt_camera_speed1);
		cameraSpeed2Text = (TextView) view.findViewById(R.id.txt_camera_speed2);

		guganEndLayout = (LinearLayout) view.findViewById(R.id.linLayout_gugan_end);
		avgSpeedTitleText = (TextView) view.findViewById(R.id.txt_avgspeed_title);
		avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
		guganAvgSpeedText = (TextView) view.findViewById(R.id.txt_gugan_camera_avgspeed);
		guganRemainTimeText = (TextView) view.findViewById(R.id.txt_gugan_camera_remaintime);

		cameraDistText = (TextView) view.findViewById(R.id.txt_camera_dist);

		if(naviApp == null)
		{
			naviApp = (ANaviApplication) getContext().getApplicationContext();
		}

		zoomLayout = (LinearLayout) view.findViewById(R.id.layout_zoom);
		bottomLayout = (LinearLayout) view.findViewById(R.id.drive_bottom_layout);

		// The first hide countdown is 7 s after the view is built; every later one uses 5 s.
		mainHandler.postDelayed(hideOverlayTask, 7000);

		// Starts the five-second cross-name alternation with a cleared handler.
		uiDelayHandler.removeCallbacks(m_CrossNameRunnable);
		uiDelayHandler.removeCallbacksAndMessages(null);
		uiDelayHandler.postDelayed(m_CrossNameRunnable, 5000);

		andoLayout = (RelativeLayout) view.findViewById(R.id.drive_ando_layout);
		andoLayout.setVisibility(View.INVISIBLE);

		firstTbtLayout = (RelativeLayout) view.findViewById(R.id.layout_first_tbt);

		andoInfoLayout = (LinearLayout) view.findViewById(R.id.drive_andoinfo_layout);

		// Tapping the info panel toggles between arrival time and remaining time. It saves the
		// setting, swaps the indicator icon and redraws from the cached values, and it rebuilds
		// the service list because its rows show times too. Returning true consumes the whole
		// gesture.
		andoInfoLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						ANaviApplication.getAppSettingInfo().m_bArriveTime = !ANaviApplication.getAppSettingInfo().m_bArriveTime;
						naviApp.saveSettingInfo(getActivity(), ANaviApplication.getAppSettingInfo());

						if(ANaviApplication.getAppSettingInfo().m_bArriveTime)
						{
							remainTimeImage.setImageResource(R.drawable.page01);
						}
						else
						{
							remainTimeImage.setImageResource(R.drawable.page02);
						}

						updateRemainText(m_nRemainDist, m_nRemainTime);

						if( serviceItems != null ) {
							serviceItems.clear();
							serviceItems.addAll(getServiceItemsFrom(serviceLinkIdx));
							serviceItemAdapter.notifyDataSetChanged();
						}
						break;
				}
				return true;
			}
		});

		nextTbtLayout = (LinearLayout) view.findViewById(R.id.drive_nexttbt_layout);
		nextTbtLayout.setVisibility(View.INVISIBLE);
		// Consuming every touch keeps taps on this panel from reaching the root view's listener,
		// so they do not restart the hide countdown or show the zoom column.
		nextTbtLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		allSearchButton = (ImageButton) view.findViewById(R.id.btn_allsearch);
		// In simulation the button means "stop simulating": it restarts real guidance, restores
		// both button icons and saves the destination as the last route. Otherwise it clears the
		// goal entry and opens quick search with request code 1, whose result comes back through
		// onActivityResult.
		allSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ANaviApplication.MultiClickPreventer.preventMultiClick(v);

				if(naviApp.IsSimulateMode())
				{
					ANaviApplication.m_bNewRouteSummary = false;
					naviApp.setSimulateMode(false);

					NativeNavi.nativeStopSimulation();
					NativeNavi.nativeStartRouteGuidance();

					if(isMapMoveMode)
					{
						((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
					}

					mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
					allSearchButton.setImageResource(R.drawable.btn_1_6_2);

					saveLastRoute();
				}
				else
				{
					AMapPositionManager.setEmptyGoalEdit();

					naviApp.m_bStartPoiPosition = false;
					naviApp.m_bStartSetMode = false;
					ANaviApplication.m_nSelectTab = -1;

					Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
					startActivityForResult(intent, 1);
					((AMapMainActivity) getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});
		allSearchButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Pressed-state images apply only outside simulation, where updateUIStatus shows
				// the normal icon. Returning false lets the click still fire.
				if(!naviApp.IsSimulateMode())
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
						allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						allSearchButton.setImageResource(R.drawable.btn_1_6_2);
						allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
					}
				}

				return false;
			}
		});



		dirInfoText = (TextView) view.findViewById(R.id.txt_dirinfo);
		zoomInButton = (ImageButton) view.findViewById(R.id.btn_zoomin);
		zoomInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A plain click moves one step along the application's zoom table. Holding the
				// button is handled by the touch listener below.
				float fLevel = naviApp.getZoomInLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle));

				((AMapMainActivity) getActivity()).onMapLevelInOut(fLevel);
			}
		});
		zoomInButton.setOnTouchListener(new View.OnTouchListener()
		{
			// Repeats every 10 ms while the button is held, taking one level interval off the view
			// level at each step. It cancels the hide timer without re-arming it; ACTION_UP or
			// ACTION_CANCEL re-arms it.
			Runnable m_ZoomRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(false);
					float fOldLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);

					naviApp.setViewLevel(ANaviApplication.m_MapHandle, fOldLevel - NativeNavi.nativeMapLevelInterval());

					((AMapMainActivity) getActivity()).onCustomZoomInOut();

					// The native zooming flag is raised only on the first repeat of a hold; the
					// application flag tracks that it is already on.
					if(naviApp.isZooming() == false)
					{
						NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
					}

					naviApp.setZooming(true);

					m_zoomHandler.removeCallbacks(m_ZoomRunnable);
					m_zoomHandler.removeCallbacksAndMessages(null);
					m_zoomHandler.postDelayed(m_ZoomRunnable,10);

					mainHandler.removeCallbacks(hideOverlayTask);
					mainHandler.removeCallbacksAndMessages(null);
				}
			};

			private Handler m_zoomHandler;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// ACTION_DOWN schedules the first repeat after 300 ms. A non-null m_zoomHandler
				// means a hold is already running, so a second DOWN is ignored. A tap shorter than
				// 300 ms never reaches the runnable, so only the click's single step applies.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(true);
					zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

					if(m_zoomHandler != null)
						return true;

					m_zoomHandler = new Handler();
					m_zoomHandler.postDelayed(m_ZoomRunnable, 300);

					mainHandler.removeCallbacks(hideOverlayTask);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(hideOverlayTask, 5000);
					((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					// Release clears both zooming flags, cancels the repeat, re-arms the hide
					// countdown and drops the handler, so the next press starts fresh.
					naviApp.setZooming(false);

					NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
					zoomInButton.setImageResource(R.drawable.btn_1_6_4);

					if(m_zoomHandler == null)
						return true;

					m_zoomHandler.removeCallbacks(m_ZoomRunnable);
					m_zoomHandler.removeCallbacksAndMessages(null);

					mainHandler.removeCallbacks(hideOverlayTask);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(hideOverlayTask, 5000);
					((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

					m_zoomHandler = null;
				}
				return false;
			}
		});

		zoomOutButton = (ImageButton) view.findViewById(R.id.btn_zoomout);
		zoomOutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				float fLevel = naviApp.getZoomOutLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle));

				((AMapMainActivity) getActivity()).onMapLevelInOut(fLevel);
			}
		});
		zoomOutButton.setOnTouchListener(new View.OnTouchListener()
		{
			// Same hold-to-repeat scheme as zoom-in, but the view level grows by one interval per
			// step. It grows only while below nativeMapLevelMax() plus one interval, and each step
			// also delays auto-scale.
			Runnable m_ZoomRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(false);
					float fOldLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);

					if(fOldLevel < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval())
					{
						naviApp.setViewLevel(ANaviApplication.m_MapHandle, fOldLevel + NativeNavi.nativeMapLevelInterval());
					}

					((AMapMainActivity) getActivity()).onCustomZoomInOut();

					if(naviApp.isZooming() == false)
					{
						NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
					}

					naviApp.setZooming(true);

					m_zoomHandler.removeCallbacks(m_ZoomRunnable);
					m_zoomHandler.removeCallbacksAndMessages(null);
					m_zoomHandler.postDelayed(m_ZoomRunnable,10);

					mainHandler.removeCallbacks(hideOverlayTask);
					mainHandler.removeCallbacksAndMessages(null);
					((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
				}
			};

			private Handler m_zoomHandler;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(true);
					zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

					if(m_zoomHandler != null)
						return true;

					m_zoomHandler = new Handler();
					m_zoomHandler.postDelayed(m_ZoomRunnable, 300);

					mainHandler.removeCallbacks(hideOverlayTask);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(hideOverlayTask, 5000);
					((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					naviApp.setZooming(false);

					NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
					zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

					if(m_zoomHandler == null)
						return true;

					m_zoomHandler.removeCallbacks(m_ZoomRunnable);
					m_zoomHandler.removeCallbacksAndMessages(null);

					mainHandler.removeCallbacks(hideOverlayTask);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(hideOverlayTask, 5000);
					((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

					m_zoomHandler = null;
				}
				return false;
			}
		});

		curPosButton = (ImageButton) view.findViewById(R.id.btn_curpos);
		curPosButton.setVisibility(View.INVISIBLE);
		curPosButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sets the shared screen-X value to 0.725 before recentring. The button stays
				// disabled until enableMapMoveMode enables it again.
				ANaviApplication.m_fScreenX = 0.725F;
				((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
				curPosButton.setEnabled(false);

			}

		});
		curPosButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});

		// Any touch that reaches the root view shows a hidden zoom column, and presses and drags
		// restart the five-second hide countdown. Returning false leaves the gesture to whatever
		// else handles it.
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if(zoomLayout.getVisibility() == View.INVISIBLE)
						{
							toggleZoomLayout(true);
						}

						mainHandler.removeCallbacks(hideOverlayTask);
						mainHandler.removeCallbacksAndMessages(null);
						mainHandler.postDelayed(hideOverlayTask, 5000);
						break;
					case MotionEvent.ACTION_MOVE:
						mainHandler.removeCallbacks(hideOverlayTask);
						mainHandler.removeCallbacksAndMessages(null);
						mainHandler.postDelayed(hideOverlayTask, 5000);
						break;
				}

				return false;
			}
		});

		compassLayout = (LinearLayout) view.findViewById(R.id.compass_layout);
		mapModeButton = (ImageButton) view.findViewById(R.id.btn_mapmode);
		mapModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mode changes are ignored while the view level is above 11.0. Otherwise the mode
				// cycles 0 → 2 → 1 → 0 with a toast naming each mode. The activity then applies
				// the mode and the hide countdown restarts.
				float fLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);

				if(fLevel > 11.0f)
				{
					return;
				}

				switch(naviApp.m_nCurMapMode)
				{
					case 0:
						naviApp.m_nCurMapMode = 2;
						FatosToast.ShowFatosTrans("Heading Up Mode");
						break;

					case 2:
						naviApp.m_nCurMapMode = 1;
						FatosToast.ShowFatosTrans("North Up Mode");
						break;

					case 1:
						naviApp.m_nCurMapMode = 0;
						FatosToast.ShowFatosTrans("BirdView Mode");
						break;
				}

				((AMapMainActivity) getActivity()).setMainMapMode();
				((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

				mainHandler.removeCallbacks(hideOverlayTask);
				mainHandler.removeCallbacksAndMessages(null);
				mainHandler.postDelayed(hideOverlayTask, 5000);
			}
		});

		// Open-Street-Map information......
		osmPart1Text = (TextView)view.findViewById(R.id.openstreetmap_part1);
		osmPart3Text = (TextView)view.findViewById(R.id.openstreetmap_part3);
		osmLinkText = (TextView)view.findViewById(R.id.openstreetmap_part2);
		osmLinkText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Opens the OpenStreetMap site in a browser on touch-down. Returning true consumes the
		// touch, so no click follows.
		osmLinkText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (osmLinkText.getClass() == view.getClass()) {
						Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.org"));
						startActivity(intentUrl);
					}
				}
				return true;
			}
		});

		// The FPS label stays hidden. updateUIStatus shows skMapLayout only when the lab-test
		// setting is 2.
		fpsText = (TextView)view.findViewById(R.id.txt_debug_fps);
		skMapLayout = (LinearLayout)view.findViewById(R.id.drive_skmap_layout);
		fpsText.setVisibility(View.INVISIBLE);

		addressText = (TextView)view.findViewById(R.id.txt_address);
		remainTimeText = (TextView)view.findViewById(R.id.txt_driveinfo_remaintime);
		remainDistText = (TextView)view.findViewById(R.id.txt_driveinfo_remaindist);

		mainMenuButton = (ImageButton)view.findViewById(R.id.btn_bottom_mainmenu);
		mainMenuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ANaviApplication.MultiClickPreventer.preventMultiClick(v);
				if(naviApp.IsSimulateMode())
				{
					naviApp.setSimulateMode(false);

					NativeNavi.nativeStopSimulation();
					ANaviApplication.m_bNewRouteSummary = false;
					if (ANaviApplication.m_bIsEVSimulMode && (ANaviApplication.m_bIsEVPopupSimulMode)){
						Intent intent = new Intent(getContext(), AMapRouteSummaryforEVPopupActivity.class);
						startActivityForResult(intent, 5);
						getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);

					} else if(ANaviApplication.m_bIsEVSimulMode == true) {
						// Start EVSummaryActivity
						Intent intent = new Intent(getContext(), AMapRouteSummaryforEVActivity.class);
						startActivityForResult(intent, 5);
						getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
					} else{
						// Start SummaryActivity
						Intent intent = new Intent(getContext(), AMapRouteSummaryActivity.class);
						startActivityForResult(intent, 5);
						getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				}
			}
		});
		mainMenuButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(!naviApp.IsSimulateMode())
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						mainMenuButton.setImageResource(R.drawable.btn_1_6_3_down);
						mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
						mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
					}
				}

				return false;
			}
		});
		tbtImage = (ImageView)view.findViewById(R.id.img_tbt_ando);
		turnDistText = (TextView)view.findViewById(R.id.txt_turn_dist);
		nextTbtImage = (ImageView)view.findViewById(R.id.img_tbt_andonext);
		nextTurnDistText = (TextView)view.findViewById(R.id.txt_turn_distnext);
		speedText = (TextView)view.findViewById(R.id.txt_speed);

		remainTimeImage = (ImageView)view.findViewById(R.id.img_remaintime_gubun);

		setGlobalFont(view);
		setNanumBoldFont(dirInfoText);
		setNanumBoldFont(turnDistText);
		setNanumBoldFont(speedText);
		setNanumBoldFont(cameraDistText);
		setNanumBoldFont(cameraSpeed1Text);
		setNanumBoldFont(cameraSpeed2Text);
		setNanumBoldFont(addressText);

		// The worker is created and started once per fragment instance; stopLocationThread nulls
		// it during teardown.
		if(locationThread == null)
		{
			locationThread = new LocationNameThread();
			startLocationNameUpdateThread();
		}

		// The bar runs from 0 to 100 with its number hidden; updateDistProgress sets the value.
		progressBar = (NumberProgressBar)view.findViewById(R.id.number_progress_bar);
		progressBar.setOnProgressBarListener(this);
		progressBar.setSoundEffectsEnabled(true);
		progressBar.setReachedBarHeight(10.0f);
		progressBar.setReachedBarColor(Color.GRAY);
		progressBar.setUnreachedBarHeight(10.0f);
		progressBar.setUnreachedBarColor(Color.RED);
		progressBar.setMax(100);
		progressBar.setProgressTextSize(0);
		progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Handle only the first layout pass
				if (layoutInitialized) return;

				layoutInitialized = true;

				layoutResult = isLayoutReady();
				handleLayoutChange(true);
			}
		});

		// The list, adapter and scroll listener are wired only when route data has service links.
		// Without them routeSummaryList stays null, and timerDelayRunForScroll's catch absorbs the
		// failed scroll.
		serviceItems = buildServiceItems();

		if( serviceItems != null ) {
			routeSummaryList = (ListView) view.findViewById(R.id.routesummary_list);
			serviceItemAdapter = new rgServiceItemListAdapter(getActivity(), serviceItems);

			if( serviceItems != null ) {
				routeSummaryList.setAdapter(serviceItemAdapter);
			}

			routeSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
				{
				}
			});

			routeSummaryList.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// The offset is estimated as first visible index × row height minus the first
					// row's top. With index 3, height 100 and top -40 it is 340. Scrolling down
					// cancels any pending scroll and schedules a return to row 0 after 3 s, so the
					// list settles back on the current link once the user stops.
					View c = routeSummaryList.getChildAt(0);

					if (c == null){
						return;
					}
					int scrollY = -c.getTop() + routeSummaryList.getFirstVisiblePosition() * c.getHeight();

					if (scrollY < scrollOffset)
					{
						Log.i(TAG, "Scroll Up");
					}
					else if (scrollY > scrollOffset)
					{
						Log.i(TAG, "Scroll Down");
						scrollHandler.removeCallbacksAndMessages(null);
						timerDelayRunForScroll(3000, 0);
					}

					scrollOffset = scrollY;
				}
			});
		}

		// Orientation is taken from the display size. Portrait moves the map scale. Landscape
		// forces screen-X to 0.725 and recentres if it differed, then moves the scale.
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		isPortrait = (display.getWidth() > display.getHeight()) ? false : true;

		if( isPortrait ) {
			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle,0.025f, 0.100f);
		} else {
			if(ANaviApplication.m_fScreenX != 0.725F)
			{
				ANaviApplication.m_fScreenX = 0.725F;
				((AMapMainActivity)getActivity()).mapMoveCurrnetPostion();
			}

			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle,0.45f, 0.175f);
		}

		return view;
	}

	/**
	 * releaseResources runs after the superclass teardown; it stops the worker and unregisters the
	 * receiver.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		releaseResources();
	}

	/**
	 * The listener is set here, in onCreate and in updateActivityListener, so whichever fragment
	 * made the latest call receives the activity's events.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
	}

	/**
	 * Resuming delays auto-scale and reapplies button icons, pending manual reroute, zoom-column
	 * state and map centring through updateUIStatus.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
		updateUIStatus();
	}

	@Override
	public void updateActivityListener()
	{
		if(getActivity() != null)
		{
			((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
		updateUIStatus();

		// While a POI position is being viewed, the orientation change leaves the screen position
		// and map scale alone.
		if (naviApp.m_bViewPoiPosition) {
			return;
		}

		// Landscape sets screen-X to 0.725 only while a route exists, but always recentres and
		// moves the scale. Portrait uses 0.5 with a route and moves the scale without recentring.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if(NativeNavi.nativeIsRoute())
				{
					ANaviApplication.m_fScreenX = 0.725F;
				}
				isPortrait = false;

				((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
				NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.45f, 0.175f);

				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if(NativeNavi.nativeIsRoute())
				{
					ANaviApplication.m_fScreenX = 0.5F;
				}

				isPortrait = true;
				NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025F, 0.100f);
		}
	}

	/**
	 * Returns whatever the address line shows, which is empty while in map-move mode.
	 */
	public String getCurDongName()
	{
		return addressText.getText().toString();
	}

	/**
	 * Updated by onCreateView and onConfigurationChanged, and read by hideOverlayTask.
	 * updateUIStatus computes its own local copy and leaves this field unchanged.
	 */
	private boolean isPortrait = false;

	/**
	 * In portrait it only cancels itself, resetting screen-X to 0.5 in map-move mode. In landscape
	 * with a valid GPS fix it flips the zoom column: a visible column hides unless the EV popup is
	 * shown, recentring in map-move mode, and a hidden one is shown. It does not re-post after
	 * that. Without a valid fix it retries every 5 s.
	 */
	Runnable hideOverlayTask = new Runnable()
	{
		@Override
		public void run()
		{
			if(isPortrait)
			{
				if(isMapMoveMode)
				{
					ANaviApplication.m_fScreenX = 0.5F;
				}

				mainHandler.removeCallbacks(hideOverlayTask);
				mainHandler.removeCallbacksAndMessages(null);
				return;
			}
			if(AMapPositionManager.isVaildGPS())
			{
				if(zoomLayout.getVisibility() == View.VISIBLE)
				{
					if(naviApp.isShowEvPopup() == false){
						toggleZoomLayout(false);

						if(isMapMoveMode)
						{
							ANaviApplication.m_fScreenX = 0.725F;
							((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
						}
					}
				}
				else
				{
					toggleZoomLayout(true);
				}

				mainHandler.removeCallbacks(hideOverlayTask);
				mainHandler.removeCallbacksAndMessages(null);
			}
			else
			{
				mainHandler.removeCallbacks(hideOverlayTask);
				mainHandler.removeCallbacksAndMessages(null);
				mainHandler.postDelayed(hideOverlayTask, 5000);
			}
		}
	};

	/**
	 * Flipped on every tick of m_CrossNameRunnable; true selects the primary cross name.
	 */
	private boolean m_bShowingSecondaryCrossName = false;

	/**
	 * Alternates primary and secondary cross names every 5 s. A single name fills both slots, so
	 * the text stays steady. It re-posts itself until updateRouteCancel, the separator-only case
	 * of updateCurTbtCrossName or releaseResources clears the handler.
	 */
	Runnable m_CrossNameRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			m_bShowingSecondaryCrossName = !m_bShowingSecondaryCrossName;
			if(dirInfoText != null)
			{
				if(m_bShowingSecondaryCrossName)
				{
					dirInfoText.setText(m_szPrimaryCrossName);
				}
				else
				{
					dirInfoText.setText(m_szSecondaryCrossName);
				}
			}
			uiDelayHandler.removeCallbacks(m_CrossNameRunnable);
			uiDelayHandler.removeCallbacksAndMessages(null);
			uiDelayHandler.postDelayed(m_CrossNameRunnable, 5000);
		}
	};

	public synchronized void startLocationNameUpdateThread()
	{
		if(geoSearchUtil == null)
		{
			geoSearchUtil = new AMapGoogleSearchUtil(getContext());
		}

		// Starting only from state NEW keeps repeated calls from starting the same Thread twice,
		// which Java rejects with IllegalThreadStateException.
		if(locationThread != null && locationThread.getState() == Thread.State.NEW)
		{
			locationThread.start();
		}
	}

	public synchronized void endLocationNameUpdateThread()
	{
		// Closing the queue is what ends the worker's loop, also for a worker that has only just
		// been started.
		locationThread.closeQueue();
	}

	/**
	 * Closes the queue, then joins the worker, retrying after any exception until join returns.
	 * The calling thread, the UI thread when coming from onDestroy, blocks until the worker passes
	 * its isExit check. Nulling the field afterwards lets a new instance create a fresh worker.
	 */
	private void stopLocationThread()
	{
		endLocationNameUpdateThread();

		boolean joinSuccess = true;

		while(joinSuccess == true)
		{
			try
			{
				locationThread.join();
				joinSuccess = false;
			} catch(Exception e)
			{
			}
		}

		synchronized(LocationNameThread.class)
		{
			if(locationThread != null)
			{
				locationThread = null;
			}
		}
	}

	/**
	 * Recentres only while a route exists; updateRouteCancel calls it right after cancelling the
	 * route.
	 */
	private void moveToCurrentPosition()
	{
		if(NativeNavi.nativeIsRoute())
		{
			((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
		}
	}

	/**
	 * Always false.
	 */
	public boolean isShowBoomMenu()
	{
		return false;
	}

	@Override
	public void onProgressChange(int current, int max)
	{
	}

	/**
	 * Returns null when any level of route data is missing or the first context has no service
	 * links. Otherwise it builds one row per link with trimmed text, turn code, a distance and
	 * time summary, the link coordinates and a running total of link times. Times of 60, 120 and
	 * 30 s give totals of 60, 180 and 210.
	 */
	private ArrayList<rgServiceItemDetailList> buildServiceItems() {
		if( naviApp == null )
		{
			return null;
		}

		if( naviApp.rgData() == null ) {
			return null;
		}

		if( naviApp.rgData().m_pContext == null ) {
			return null;
		}

		if( naviApp.rgData().m_pContext[0] == null ) {
			return null;
		}

		RouteData rgCtx = naviApp.rgData().m_pContext[0];

		ArrayList<rgServiceItemDetailList> items = new ArrayList<>();
		rgServiceItemDetailList item = new rgServiceItemDetailList();

		int nSlCount = rgCtx.nServiceLinkCount;

		if (nSlCount < 1) {
			Assert.assertTrue(true);
			return null;
		}

		int timeRemaining = 0;
		for (int i = 0; i < nSlCount; i++) {
			item = new rgServiceItemDetailList();

			SERVICE_LINK c = rgCtx.pServiceLink[i];
			SERVICE_LINK_INFO slk = c.slinkInfo;

			String szStringtext = naviApp.RemoveHTMLTag(slk.szStringText);
			// Cut the text after "방면" or "onto"

			if (szStringtext != null) {
				// The Korean marker is used for language setting 0 and "onto" for every other
				// language; "onto" is matched only as a whole word.
				String szPrefix = "방면";
				if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage != 0) {
					szPrefix = "onto";
				}
				// Cleanup string
				String[] szSplit = szStringtext.split(szPrefix.equals("onto") ? "\\bonto\\b" : szPrefix, 2);
				if (szSplit.length > 1) {
					// Text is cut at the first marker and the marker is added back, "방면" for
					// language setting 0 and "onto" otherwise. For example, "Turn right onto A1
					// road" becomes "Turn right  onto" (two spaces). "onto" counts only as a whole word.
					szStringtext = szSplit[0] + " " + szPrefix;
				}
			}

			item.setTxtInfoName(szStringtext);
			item.setTbtCode(slk.nType);

			// Dist: 12km | Time: 3min
			item.setSubInfo("Dist: " + formatDistance(slk.nLength) + " | Time: " + formatSeconds(slk.nTime));

			timeRemaining += slk.nTime; // rg time per link
			item.setTimeDistInfo(formatSeconds(slk.nTime), formatDistance(slk.nLength), timeRemaining);

			double dY = c.wpGP.y;
			double dX = c.wpGP.x;
			String lon = Double.toString(dX);
			String lat = Double.toString(dY);
			item.setCoordX(lon);
			item.setCoordY(lat);

			items.add(item);
		}

		return items;
	}

	/**
	 * Builds rows from startIndex to the end into the shared serviceItemsFromIndex, which is
	 * cleared on every call, so callers copy it with addAll. Like buildServiceItems, the third
	 * value passed to setTimeDistInfo is a running total of link times, counted from startIndex.
	 * A startIndex at or past the link count gives an empty list.
	 */
	private ArrayList<rgServiceItemDetailList> getServiceItemsFrom( int startIndex ) {
		if( naviApp.rgData().m_pContext[0] == null ) {
			return null;
		}
		RouteData rgCtx = naviApp.rgData().m_pContext[0];

		serviceItemsFromIndex.clear();

		// A negative index, such as the -1 set by a refresh, is treated as 0, so the whole route
		// is listed.
		int offset = startIndex < 0 ? 0 : startIndex;
		rgServiceItemDetailList item = new rgServiceItemDetailList();

		int nSlCount = rgCtx.nServiceLinkCount;
		if (nSlCount < 1) {
			Assert.assertTrue(true);
			return null;
		}

		int timeRemaining = 0;
		for (int i = offset; i < nSlCount; i++) {
			item = new rgServiceItemDetailList();

			SERVICE_LINK c = rgCtx.pServiceLink[i];
			SERVICE_LINK_INFO slk = c.slinkInfo;

			String szStringtext = naviApp.RemoveHTMLTag(slk.szStringText);
			// Cut the text after "방면" or "onto"

			if (szStringtext != null) {
				String szPrefix = "방면";
				if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage != 0) {
					szPrefix = "onto";
				}
				// Cleanup string
				String[] szSplit = szStringtext.split(szPrefix.equals("onto") ? "\\bonto\\b" : szPrefix, 2);
				if (szSplit.length > 1) {
					szStringtext = szSplit[0] + " " + szPrefix;
				}
			}

			item.setTxtInfoName(szStringtext);
			item.setTbtCode(slk.nType);

			// Dist: 12km | Time: 3min
			item.setSubInfo("Dist: " + formatDistance(slk.nLength) + " | Time: " + formatSeconds(slk.nTime));
			timeRemaining += slk.nTime;
			item.setTimeDistInfo(formatSeconds(slk.nTime), formatDistance(slk.nLength), timeRemaining);

			double dY = c.wpGP.y;
			double dX = c.wpGP.x;
			String lon = Double.toString(dX);
			String lat = Double.toString(dY);
			item.setCoordX(lon);
			item.setCoordY(lat);

			serviceItemsFromIndex.add(item);
		}

		return serviceItemsFromIndex;
	}

	/**
	 * Posts on scrollHandler, which the list's scroll listener clears on a downward scroll. Every
	 * caller shown passes row 0, and any exception from the scroll is swallowed.
	 */
	public void timerDelayRunForScroll(long delay, final int nListNumber) {
		scrollHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					routeSummaryList.smoothScrollToPosition(nListNumber);
				} catch (Exception ex)
				{
				}
			}
		}, delay);
	}

	/**
	 * Handles menu broadcasts. Reroute asks the activity to reroute while a route exists, then
	 * dismisses a showing popup or else shows a toast. Cancel asks for confirmation before
	 * updateRouteCancel(true). Simulation toggles simulation. Simulation-cancel stops a running
	 * simulation and closes the popup. Route option does nothing.
	 */
	BroadcastReceiver menuReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if(action.equals("MENU_REROUTE"))
			{
				if(NativeNavi.nativeIsRoute())
				{
					((AMapMainActivity) getActivity()).ManualReRoute();

					if(popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
						return;
					}

					FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));
				}
			}
			else if(action.equals("MENU_ROUTEOPTION"))
			{
			}
			else if(action.equals("MENU_ROUTECANCEL"))
			{
				SweetAlertDialog sadView = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
				sadView.setTitleText(getResources().getString(R.string.string_routeguidance));
				sadView.setContentText(getResources().getString(R.string.string_routeguidance_exit));
				sadView.setCancelText(getResources().getString(R.string.string_no));
				sadView.setConfirmText(getResources().getString(R.string.string_yes));
				sadView.showCancelButton(true);
				sadView.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				sadView.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {

						updateRouteCancel(true);
						sweetAlertDialog.dismiss();
					}
				});
				sadView.show();
			}
			else if(action.equals("MENU_ROUTESIMUL"))
			{
				if(NativeNavi.nativeIsRoute())
				{
					if(naviApp.IsSimulateMode())
					{
						naviApp.setSimulateMode(false);

						NativeNavi.nativeStopSimulation();
						NativeNavi.nativeStartRouteGuidance();

						if(isMapMoveMode)
						{
							((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
						}
					}
					else
					{
						naviApp.setSimulateMode(true);

						NativeNavi.nativeSetSimulationSpeed(120);
						NativeNavi.nativeStartSimulation();

						if(isMapMoveMode)
						{
							((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
						}
					}
				}
			}
			else if(action.equals("MENU_ROUTESIMUL_CANCEL"))
			{
				if(naviApp.IsSimulateMode())
				{
					naviApp.setSimulateMode(false);

					NativeNavi.nativeStopSimulation();
					NativeNavi.nativeStartRouteGuidance();

					if(popupWindow != null)
					{
						if(popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}
				}
			}
		}
	};

	@Override
	public void updatePickerInfo(String fileName, int nIndex, int nMaxCount)
	{
	}

	/**
	 * Ends guidance. The route is cancelled natively, simulation is turned off, the map recentres
	 * and the direction text is cleared. Then the top panels are animated away, a toast shows, the
	 * cross-name alternation stops and, for a user cancel, trip data is saved. The flag separates
	 * a user cancel (true) from arrival (false).
	 */
	@Override
	public void updateRouteCancel(boolean bCancel)
	{
		ANaviApplication.m_bSelectStartRG = false;
		NativeNavi.nativeCancelRoute();
		naviApp.setSimulateMode(false);
		moveToCurrentPosition();
		dirInfoText.setText("");

		// The exit path depends on what is on screen. With only the top panel, it slides out, and
		// its end calls UpdateAMapFragment. With both panels, the next-turn panel hides first and
		// its animation end slides the top panel out. With neither, UpdateAMapFragment runs at
		// once.
		if(andoLayout != null)
		{
			if(andoLayout.isShown() && !nextTbtLayout.isShown())
			{
				slideOutToTop(andoLayout);
			}
			else if(andoLayout.isShown() && nextTbtLayout.isShown())
			{
				slideDownHide(nextTbtLayout, true);
			}
			else
			{
				((AMapMainActivity) getActivity()).UpdateAMapFragment();
				isTopInShown = false;
			}
		}

		if(bCancel)
		{
			FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));
		}
		else
		{
			FatosToast.ShowFatosYellow(getResources().getString(R.string.string_arrived_destination));
		}

		uiDelayHandler.removeCallbacks(m_CrossNameRunnable);
		uiDelayHandler.removeCallbacksAndMessages(null);
		isTopInShown = false;

		// Only a user cancel runs ArriveGoal and moves the view back to screen-X 0.5 before
		// recentring.
		if(bCancel)
		{
			naviApp.ArriveGoal(getActivity());
			ANaviApplication.m_fScreenX = 0.5F;
			((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
		}

		// Runs only when updateDistProgress has set the save flag and a trip session is open. The
		// session is ended, closed and saved, and its JSON user data is read back leniently. Real
		// driving time is derived from the stored start time, so a start 10 minutes ago gives 600
		// s. Distance, goal time, coordinates and date are filled in, then the data is written
		// back through a newly opened session.
		if(bCancel && ANaviApplication.m_bSaveTripInfoProgress)
		{
			if(ANaviApplication.m_TripHandle != -1)
			{
				NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
				NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
				ANaviApplication.m_TripHandle = -1;
				naviApp.saveTrip();

				StringBuffer userDataBuffer = new StringBuffer("");
				int[] realTotalDist = new int[1];
				NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), userDataBuffer, realTotalDist);

				Gson gson = new Gson();
				String userDataJson = userDataBuffer.toString().trim();
				JsonReader reader = new JsonReader(new StringReader(userDataJson));
				reader.setLenient(true);
				tripUserData userData = (tripUserData) gson.fromJson(reader, tripUserData.class);

				int realTotalTime = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - userData.getM_lStartTime());
				userData.setM_nRealTotalDist(realTotalDist[0]);
				userData.setM_nRealTotalTime(realTotalTime);
				userData.setM_lGoalTime(System.currentTimeMillis());
				userData.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
				userData.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
				userData.setM_fDestLonX(AMapPositionManager.getDestLongX());
				userData.setM_fDestLatY(AMapPositionManager.getDestLatY());
				userData.setM_strDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

				Calendar goalCalendar = Calendar.getInstance();
				String strGoalTime = new SimpleDateFormat("hh:mm a", new Locale("en","us")).format(goalCalendar.getTime());
				strGoalTime = strGoalTime.replace("AM","am");
				strGoalTime = strGoalTime.replace("PM","pm");
				userData.setM_strGoalTime(strGoalTime);

				// The trip line and outline colours are set before the record is written; both
				// arrays hold two ARGB values.
				int[] lineColors = new int[2];
				int[] outlineColors = new int[2];
				lineColors[0] = Color.argb(255, 186, 240, 0);
				lineColors[1] = Color.argb(255, 0, 0, 0);
				outlineColors[0] = Color.argb(255, 186, 240, 0);
				outlineColors[1] = Color.argb(255, 0, 0, 0);
				NativeNavi.nativeMapSetTriplineColor(lineColors, outlineColors);

				String strUserData = gson.toJson(userData);
				long tripSession = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
				NativeNavi.nativeSaveTripSessionUserData(tripSession, strUserData);
				NativeNavi.nativeCloseTripSession(tripSession);
			}
		}

		// The stored current speed is reset when guidance ends.
		naviApp.m_nCurrentSpeed = 0;

		if(popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}

	/**
	 * Last values from updateTimeNDist, kept for redrawing after the arrival-time toggle.
	 */
	private int m_nRemainTime = 0;
	private int m_nRemainDist = 0;

	/**
	 * Shown only when the lab-test setting is 2; see updateUIStatus.
	 */
	private LinearLayout skMapLayout;

	/**
	 * Reapplies state that may have changed while the fragment was away. In simulation the two
	 * buttons show close and simulation icons, matching their click roles. A pending manual
	 * reroute is run. The zoom column is hidden and the countdown cancelled when GPS is valid
	 * outside map-move mode. Start and goal flags are redrawn.
	 */
	@Override
	public void updateUIStatus() {

		if(naviApp.IsSimulateMode())
		{
			mainMenuButton.setImageResource(R.drawable.btn_icon_close_n);
		}
		else
		{
			mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
		}

		if(naviApp.IsSimulateMode())
		{
			allSearchButton.setImageResource(R.drawable.btn_icon_simulation_mode);
		}
		else
		{
			allSearchButton.setImageResource(R.drawable.btn_1_6_2);
		}

		if(naviApp.IsManualReroute() && NativeNavi.nativeIsRoute())
		{
			((AMapMainActivity) getActivity()).ManualReRoute();
			((AMapMainActivity) getActivity()).ManualAddrUpdate();
			// A showing popup is dismissed and the method returns there. That skips
			// setManualReroute(false) and the remaining steps of the method.
			if(popupWindow != null && popupWindow.isShowing())
			{
				popupWindow.dismiss();
				return;
			}

			FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));

			naviApp.setManualReroute(false);
		}

		if(ANaviApplication.getAppSettingInfo().m_nLabTest == 2) {
			skMapLayout.setVisibility(View.VISIBLE);
		} else {
			skMapLayout.setVisibility(View.INVISIBLE);
		}

		if(AMapPositionManager.isVaildGPS())
		{
			if(isMapMoveMode == false)
			{
				if(zoomLayout.getVisibility() == View.VISIBLE)
				{
					toggleZoomLayout(false);
				}
				mainHandler.removeCallbacks(hideOverlayTask);
				mainHandler.removeCallbacksAndMessages(null);
			}
		}

		((AMapMainActivity)getActivity()).DrawStartNGoalFlag();

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		boolean isPortrait = (display.getWidth() > display.getHeight()) ? false : true;

		// In landscape with a route, screen-X is forced back to 0.725 and the map centre updated,
		// but only when it differs, so no redundant recentre happens.
		if(!isPortrait && NativeNavi.nativeIsRoute()) {
			if(ANaviApplication.m_fScreenX != 0.725F)
			{
				ANaviApplication.m_fScreenX = 0.725F;
				((AMapMainActivity)getActivity()).mapCenterUpdate();
			}
		}

	}

	@Override
	public void updateFPSText(String fps)
	{
	}

	/**
	 * When showing, the column becomes visible at animation start; when hiding, it becomes
	 * invisible at the end, so it stays drawn while sliding. clearAnimation drops any slide still
	 * running before the new one starts.
	 */
	private void toggleZoomLayout(boolean show) {
		Animation animation;
		if(show) {
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
			animation.setAnimationListener(new Animation.AnimationListener() {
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
		}
		else {
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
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
		animation.reset();
		zoomLayout.clearAnimation();
		zoomLayout.startAnimation(animation);
	}

	/**
	 * The view is made invisible first. A view with an attached animation is still drawn while it
	 * runs, so the slide plays and the view stays hidden afterwards. At the end the top panel can
	 * be slid out as well, and the camera panel moves to the next-turn column.
	 */
	final void slideDownHide(final View v, final boolean hideAndo)
	{
		v.setVisibility(View.INVISIBLE);
		Animation slide = AnimationUtils.loadAnimation(v.getContext(), R.anim.sub_updown_out);
		slide.setDuration(1000);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hideAndo)
				{
					slideOutToTop(andoLayout);
				}
				updateTbtLayoutRules(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		v.setAnimation(slide);
		v.animate();
		slide.start();
	}

	/**
	 * Slides the top panel in when asked to show it and it is not on screen. Hiding goes through
	 * slideDownHide so the next-turn panel leaves first and the top panel follows.
	 */
	@Override
	public void enableTBT(boolean bShow, boolean bIsScale)
	{
		if (bShow)
		{
			if (!andoLayout.isShown())
			{
				slideInFromTop(andoLayout, bIsScale);
			}
		}
		else
		{
			if (andoLayout.isShown())
			{
				slideDownHide(nextTbtLayout, true);
			}
		}
	}

	/**
	 * true places the camera panel in the next-turn column below the first turn, and puts the map
	 * scale at 0.025, 0.175. false places it right of the info panel below the speed view, with
	 * the scale at 0.45, 0.175. slideDownHide ends with true and slideUpShow starts with false.
	 */
	private void updateTbtLayoutRules( boolean isAndoShow)
	{
		RelativeLayout.LayoutParams andoImageParams = (RelativeLayout.LayoutParams)andoImageLayout.getLayoutParams();
		RelativeLayout.LayoutParams andoDistParams = (RelativeLayout.LayoutParams)andoDistLayout.getLayoutParams();
		if (isAndoShow) {
			// Show ando to next-tbt right below.
			andoImageParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.drive_nexttbt_layout);
			andoImageParams.addRule(RelativeLayout.BELOW, R.id.layout_first_tbt);
			andoDistParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.drive_nexttbt_layout);
			andoDistParams.addRule(RelativeLayout.BELOW, R.id.linLayout_andoimg);
			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle,0.025f, 0.175f);
		}
		else
		{
			// Show ando to speed-view right below.
			andoImageParams.removeRule(RelativeLayout.ALIGN_LEFT);
			andoImageParams.removeRule(RelativeLayout.BELOW);
			andoImageParams.addRule(RelativeLayout.RIGHT_OF, R.id.drive_andoinfo_layout);
			andoImageParams.addRule(RelativeLayout.BELOW, R.id.linLayout_speed);
			andoDistParams.removeRule(RelativeLayout.ALIGN_LEFT);
			andoDistParams.removeRule(RelativeLayout.BELOW);
			andoDistParams.addRule(RelativeLayout.RIGHT_OF, R.id.drive_andoinfo_layout);
			andoDistParams.addRule(RelativeLayout.BELOW, R.id.linLayout_andoimg);
			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle,0.45f, 0.175f);
		}

		andoImageLayout.setLayoutParams(andoImageParams);
		andoDistLayout.setLayoutParams(andoDistParams);
	}

	/**
	 * The next-turn panel is kept hidden while the top panel slides in. At the end, if bIsScale
	 * was passed, the panel slides up and screen-X becomes 0.725 while a route exists.
	 * isTopInShown turns true only then, which gates updateCurTbt.
	 */
	private void slideInFromTop(final View v, final boolean isBisGGageScale)
	{
		v.setVisibility(View.VISIBLE);
		Animation slide = AnimationUtils.loadAnimation(v.getContext(), R.anim.top_in);
		slide.setDuration(1000);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isTopInShown = false;
				nextTbtLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

					if(isBisGGageScale) {
						slideUpShow(nextTbtLayout);
						nextTbtLayout.setVisibility(View.VISIBLE);
						if (NativeNavi.nativeIsRoute()) {
							ANaviApplication.m_fScreenX = 0.725F;
						}
					}

				isTopInShown = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		v.setAnimation(slide);
		v.animate();
		slide.start();
	}

	/**
	 * The camera panel is moved beside the speed view at animation start, so it clears the space
	 * the rising panel will take.
	 */
	void slideUpShow(final View v)
	{
		v.setVisibility(View.VISIBLE);
		Animation slide = AnimationUtils.loadAnimation(v.getContext(), R.anim.sub_updown_in);
		slide.setDuration(1000);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				updateTbtLayoutRules(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		v.setAnimation(slide);
		v.animate();
		slide.start();
	}

	/**
	 * Hides the view at once and lets the slide play. At the end it asks the activity to update
	 * its map fragment and marks the top panel as gone.
	 */
	private void slideOutToTop(final View v)
	{
		v.setVisibility(View.INVISIBLE);
		Animation slide = AnimationUtils.loadAnimation(v.getContext(), R.anim.top_out);
		slide.setDuration(1000);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((AMapMainActivity)getActivity()).UpdateAMapFragment();
				isTopInShown = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		v.setAnimation(slide);
		v.animate();
		slide.start();
	}

	/**
	 * Redraws both remaining-value lines with the current format setting.
	 */
	private void updateRemainText(int nRemDist, int nRemTime)
	{
		remainTimeText.setText(updateTotalRemainTime(nRemTime));

		remainDistText.setText(updateTotalRemainDist(nRemDist));
	}

	/**
	 * Called once from the first global-layout pass, with the value of isLayoutReady; it has no
	 * body.
	 */
	private void handleLayoutChange(boolean isReady)
	{
	}

	/**
	 * Always reports ready.
	 */
	private boolean isLayoutReady()
	{
		return true;
	}

	/**
	 * Unregisters the receiver, cancels the notification, clears both timed handlers so no
	 * runnable touches views after teardown, then stops the worker. That last step blocks until it
	 * exits.
	 */
	private void releaseResources()
	{
		getActivity().unregisterReceiver(menuReceiver);
		naviApp.getNotiHandler().FatosNotiCancel();

		mainHandler.removeCallbacks(hideOverlayTask);
		mainHandler.removeCallbacksAndMessages(null);
		uiDelayHandler.removeCallbacks(m_CrossNameRunnable);
		uiDelayHandler.removeCallbacksAndMessages(null);

		stopLocationThread();
	}

	/**
	 * Stores the current destination's coordinates, names, business categories and phone number as
	 * the last route.
	 */
	private void saveLastRoute()
	{
		poiDataItemDetailList item = new poiDataItemDetailList();
		double destLatY = AMapPositionManager.getDestLatY();
		String coordX = "" + AMapPositionManager.getDestLongX();
		String coordY = "" + destLatY;
		item.setPlusCount();
		item.setCoordX(coordX);
		item.setCoordY(coordY);
		item.setGoalPosName(AMapPositionManager.getGoalName());
		item.setAddrName(AMapPositionManager.getGoalAddrName());
		item.setLowerBizName(AMapPositionManager.getLowerBizName());
		item.setUpperBizName(AMapPositionManager.getUpperBizName());
		item.setTelNo(AMapPositionManager.getTelNo());
		naviApp.saveLastRouteInfo(getContext(), item);
	}

	/**
	 * Under a minute prints seconds; from 60 s it prints whole minutes, truncated. 59 gives "59"
	 * plus the seconds unit, and 150 gives "2" plus the minutes unit. Both unit strings come from
	 * resources.
	 */
	private String formatSeconds(int seconds) {
		String out = String.format("%d" + getResources().getString(R.string.string_sec), seconds);
		if (seconds > 59) {
			out = String.format("%d" + getResources().getString(R.string.string_min), seconds / 60);
		}
		return out;
	}

	// Format meters to km, mile or feet, depending on the distance unit setting
	private String formatDistance(int meter)
	{
		// Unlike updateTotalRemainDist, 10 to 99.9 km prints whole kilometres: 12,345 m gives "12
		// km". Under 10 km keeps one decimal, so 2500 m gives "2.5 km".
		String meters = "";
		if(ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) // km m
		{
			if (meter >= 1000)
			{
				float distance = meter / 1000.0f;
				if (distance >= 100) {
					meters = String.format("%d km", (int) distance);
				} else if (distance >= 10) {
					meters = String.format("%d km", (int) distance);
				} else {
					meters = String.format("%.1f km", distance);
				}
			} else {
				int d = (meter <= 0) ? 0 :meter;
				if (d >= 10) {
					d = d - (d % 10);
					meters = String.format("%d m", d);
				} else {
					meters = String.format("%d m", d);
				}
			}
		} else // miles, feet
		{
			if (meter >= 300) {
				float distance = meter / 1000.0f;
				if (distance >= 100) {
					meters = String.format("%d mi", (int) (distance * 0.6214f));
				} else if (distance >= 10) {
					meters = String.format("%.1f mi", distance * 0.6214f);
				} else {
					meters = String.format("%.2f mi", distance * 0.6214f);
				}
			} else {
				int d = (meter <= 0) ? 0 :meter;
				if (d >= 10) {
					d = d - (d % 10);
					meters = String.format("%d ft", (int) (d * 3.28084f));
				} else {
					meters = String.format("%d ft", (int) (d * 3.28084f));
				}
			}
		}
		return meters;
	}

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment.
	 */
	public AMapLandRouteDriveInfoFragment()
	{
		super();
	}
}
