package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.tts.TTSEngine;
import java.io.ByteArrayOutputStream;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener
{
	private static AMapRGFragment	rgFragment					= null;
	private static Route			route						= null;
	private static PathPointInfo	routePathInfo;

	private ByteArrayOutputStream	routeStream;

	private MapAnimation			mapAnimation				= new MapAnimation();

	private double[]				angleBuffer					= new double[2];
	private Object					lock						= new Object();
	private Context					context;
	private ANaviApplication		naviApp;

	private int[]					coordBuffer2				= new int[8];

	private void handleArrival()
	{
		// The route-cancel state only changes when the guidance fragment is showing.
		if (rgFragment != null && rgFragment.isVisible())
			rgFragment.updateRouteCancel(false);

		// The arrival announcement is dropped, not queued, if speech is already playing.
		if (!TTSEngine.getInstance().isSpeaking())
			TTSEngine.getInstance().speak(getResources().getString(R.string.string_arrived_destination));

		// Arrival for the listed service types ends the trip session and notifies the map status
		// listener; every other type goes through the trip-info branch instead.
		if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 1
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 2
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 20
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 12
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 9
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 22
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 34
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 30
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 48
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 49
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 26
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 31)
		{
			// Trip info is skipped for auto builds, external SDK builds, or when the trip report
			// screen is already visible.
			if (FatosBuildConfig.buildFATOSauto
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 8
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 12
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 20
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 9
					|| FatosBuildConfig.buildExternalSDKVersion || naviApp.isTripReportActivityVisible())
			{
			}
			else
			{
				showTripInfo();
			}

			FMInterface.FM_SendGPSInfo(true);
		}
		else
		{
			if (naviApp.getM_MapStatusListener() != null)
				naviApp.getM_MapStatusListener().onRouteFinish();

			// A handle of -1 means no trip session is open. The session is ended before it is
			// closed, then reset so a repeated arrival does not close it twice.
			if (ANaviApplication.m_TripHandle != -1)
			{
				NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
				NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
				ANaviApplication.m_TripHandle = -1;
			}
			FMInterface.FM_SendGPSInfo(true);
		}
	}

	boolean isRouteRequesting()
	{
		return routing;
	}

	private volatile boolean	routing			= false;

	/**
	 * Synchronized, and returns at once while the routing flag is set, so overlapping calls never
	 * start a second search; the flag is set before any request data is filled in.
	 */
	private synchronized void requestRoute(double sy, double sx, int pAngle, double ey, double ex, int regType)
	{
		if (isRouteRequesting())
			return;
		onAutoScaleDelay(true);
		routing = true;

		routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
		routePathInfo.reqType = regType;
		routePathInfo.startX = sx;
		routePathInfo.startY = sy;
		routePathInfo.endX = ex;
		routePathInfo.endY = ey;
		routePathInfo.angle = pAngle;

		// With lab test on and either endpoint in Korea, the Google API setting is switched off
		// before the request is sent.
		if (ANaviApplication.getAppSettingInfo().m_nLabTest == 1 && (AMapPositionManager.isKoreaArea(sy, sx) || AMapPositionManager.isKoreaArea(ey, ex)) && naviApp.isM_bSettingGoogleAPI())
		{
			FatosToast.ShowFatosYellow(context.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));
			naviApp.setM_bSettingGoogleAPI(false);
		}

		// These options are fixed for every request, whatever the caller passes.
		routePathInfo.directionOption = 1;
		routePathInfo.searchOption = 0;

		AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));
		AMapPositionManager.setGoalYX(Double.toString(routePathInfo.endX), Double.toString(routePathInfo.endY));
		routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
		AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, routePathInfo.endY, routePathInfo.endX);

		routePathInfo.sfloor = AMapPositionManager.getM_nFloor();
		routePathInfo.gfloor = AMapPositionManager.getGfloor();
		routePathInfo.carType = AMapPositionManager.getM_gCarType();

		// The worker thread only posts to the UI thread, so the search call itself starts on the
		// UI thread.
		new Thread()
		{
			public void run()
			{
				try
				{
					((Activity) context).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							route.findPathDataVol3_LGD(routePathInfo, new ANaviApplication.RouteListenerCallback()
							{
								@Override
								public void onRouteData(ByteArrayOutputStream result, boolean isReroute)
								{
									routeStream = result;
									naviApp.setM_nLastRpResult(-1, isReroute);
									naviApp.setRouteData(result, false);
									applyRouteMapOption();
								}

								@Override
								public void onRouteStart()
								{
								}

								@Override
								public void onErrorCode(int errorCode)
								{
									switch (errorCode)
									{
									// Only error code 1 is acted on; other codes are ignored.
									case 1:
										postMessageAsync(2);
										break;
									}
								}
							}

							);
						}
					});
				}
				catch (Exception e)
				{
				}
			}
		}.start();

	}

	// 운행중인가 시뮬레이션 중인가
	private boolean isDrivenOrSimulation()
	{
		return (NativeNavi.nativeIsDrivenMode() || NativeNavi.nativeIsSimulationMode());
	}

}
