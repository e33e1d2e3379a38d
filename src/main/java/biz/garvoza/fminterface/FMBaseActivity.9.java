package biz.garvoza.fminterface;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.rgdata.DIRECTION_SIGN_INFO;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.SUB_DIRECTION_SIGN_INFO;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.manager.AMapFatosSearchUtil;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.tts.TTSEngine;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import junit.framework.Assert;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {
    private static AMapRGFragment rgFragment = null;
    private static long lastUpdateTime = 0;
    private static long addrSearchIntervalMs = 15000;

    private AMapFatosSearchUtil fatosSearchUtil;
    private AMapGoogleSearchUtil googleSearchUtil;

    private ANaviApplication naviApp;

    public static FMKSLinkData fmksLinkData;



    private MapAnimation mapAnimation = new MapAnimation();
    private int[] endCoords = new int[2];
    private double[] angleBuffer = new double[2];


    private Object lock = new Object();
    private long lastGuidanceTime = 0;

    private volatile boolean needAddrSearch = true;
    private String curAddress = "";

    public static OnMainActivityListener onMainActivityListener;

    private static boolean mapMoveMode = false;

    private volatile boolean hybridStatusPending = true;
    private Object lock2 = new Object();

    private int count = 0;
    private int countLimit = 5;
    private String pendingDongName = "";
    DIRECTION_SIGN_INFO directionSign = new DIRECTION_SIGN_INFO();
    private volatile boolean zoomSuppressed = false;
    private int lastZoomMode = -1;
    /**
     * -2 means not read yet; -1 means no protection area.
     */
    int protectionAreaCode = -2;
    int protectionAreaEventCount = 0;
    // IDs of the tunnel links currently being passed
    ArrayList<Long> tickList = new ArrayList<>();



    /**
     * Timestamp in ms of the last periodic reroute; 0 means none yet.
     */
    public static long m_uTickReRoute = 0;


    public static boolean m_bNightMode = false;

    /**
     * Holds the activity weakly, so a pending address reply does not keep a finished activity
     * alive. The reply is dropped once the activity is gone. The no-argument Handler constructor
     * binds to the Looper of the constructing thread.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<FMBaseActivity> activityRef;

        MessageHandler(FMBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FMBaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleAddrMessage(msg);
            }
        }
    }



    /**
     * Synchronized so guidance updates do not interleave. It returns at once while a route request
     * is in progress. x and y are used only for the dynamic zoom animation.
     */
    private synchronized void updateRouteGuidance(boolean simulation, RouteGuidanceInfo resultInfo, float x, float y) throws InterruptedException {

        if (isRouteRequesting()) return;

        SERVICE_LINK curServiceLink = null;
        SERVICE_LINK nextServiceLink = null;

        int curSpeed = 0;

        RouteData curRoute = null;






        int nSearchRoute = 0;

        // The sign object is reused across updates. When the count is 0 the previous signs stay in
        // place. Only four text fields exist, so entries past index 3 get a type but no name.
        if (resultInfo.nDirectionSignCount > 0) {
            directionSign.nCount = resultInfo.nDirectionSignCount;
            directionSign.nDist = resultInfo.nDirectionSignDist;
            for (int i = 0; i < resultInfo.nDirectionSignCount; i++) {
                directionSign.arrDirectionSign[i] = new SUB_DIRECTION_SIGN_INFO();

                directionSign.arrDirectionSign[i].nType = resultInfo.arDirectionSignimageCode[i];
                switch (i) {
                    case 0:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText1;
                        break;
                    case 1:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText2;
                        break;
                    case 2:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText3;
                        break;
                    case 3:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText4;
                        break;
                }
            }
        }



        // With no active route the distance is forced to -1, even if signs were filled above.
        if(!NativeNavi.nativeIsRoute()){
            directionSign.nDist = -1;
        }

        if (directionSign != null && rgFragment != null && rgFragment.isVisible())
            rgFragment.updateDirectionSign(directionSign);


        // The junction image is shown only while the remaining service-link distance is positive
        // and within nComplexShowDist; otherwise it is cleared with null. Day/night mode 0 always
        // requests the day image.
        if (resultInfo.nServiceLinkRemainderDist <= resultInfo.nComplexShowDist && resultInfo.nServiceLinkRemainderDist > 0) {
            boolean bIsNight = false;
            if (ANaviApplication.getAppSettingInfo().m_nDayNightMode == 0) {
                bIsNight = false;
            } else {
                bIsNight = resultInfo.bIsNight;
            }

            byte[] data = NaviInterface.GetComplexImage(resultInfo.nComplexImageID, bIsNight);

            if (data != null) {
                if (rgFragment != null && rgFragment.isVisible())
                    rgFragment.updateComplexImgData(data);
            }
        } else {
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateComplexImgData(null);
        }

        curSpeed = resultInfo.nCarSpeed;

        // Real driving with a negative speed or GPS status 0 shows 0. Simulation keeps the raw
        // speed.
        if (!simulation && (resultInfo.nCarSpeed < 0 ||
                resultInfo.eGpsStatus == 0)) {
            curSpeed = 0;
        }

        int servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

        if ((servicetype == 22 || servicetype == 48 || servicetype == 26 || servicetype == 49) && ANaviApplication.getWebView() != null) {
            String javaScript = String.format("javascript:setClientLocation('%f','%f','ok')", AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX());
            ANaviApplication.getWebView().loadUrl(javaScript);
        }



        if (rgFragment != null && rgFragment.isVisible()) {
            rgFragment.updateActivityListener();

            if (ANaviApplication.getAppSettingInfo().m_bMobilizer) {
                // There is one slot per check below. Unmatched slots stay null in the array passed
                // on.
                String[] strMobilizer = new String[7];
                int nIdx = 0;
                boolean bMobil = false;
                if (NativeNavi.nativeIsOverSpeed() == true) {
                    strMobilizer[nIdx++] = "\uacfc\uc18d";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsRapidAcceleration() == true) {
                    strMobilizer[nIdx++] = "\uae09\uac00\uc18d";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsQuickStart() == true) {
                    strMobilizer[nIdx++] = "\uae09\ucd9c\ubc1c";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsDeceleration() == true) {
                    strMobilizer[nIdx++] = "\uae09\uac10\uc18d";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsEmergencyStop() == true) {
                    strMobilizer[nIdx++] = "\uae09\uc815\uc9c0";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsDoubling() == true) {
                    strMobilizer[nIdx++] = "\uae09\ud68c\uc804";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsRapidUturn() == true) {
                    strMobilizer[nIdx++] = "\uae09\uc720\ud134";
                    bMobil = true;
                }
                if (bMobil == true)
                    rgFragment.updateMobilizerInfo(strMobilizer);
            }

        }



        if (rgFragment != null && rgFragment.isVisible()) {
            // GPS is reported as bad only for status 2.
            rgFragment.updateGpsStatus(resultInfo.eGpsStatus != 2);

            String cursp = Integer.toString(curSpeed);
            naviApp.m_nCurrentSpeed = curSpeed;
            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 0) {
                rgFragment.updateCurSpeed(Integer.toString(curSpeed));
            } else {
                // Converts with 0.6214 and truncates, so 100 becomes 62.
                int milespeed = (int) (curSpeed * 0.6214f);
                rgFragment.updateCurSpeed(Integer.toString(milespeed));
            }


            float fAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);





            onUpdateMapAngle(fAngle);

            int serviceType = ANaviApplication.getRoutePathInfo().m_nServiceType;
            if (!(serviceType == 8 || serviceType == 12 || serviceType == 9)) {

                // The hybrid status is sent only once per activity, for service types other than
                // 8, 9 and 12.
                if (hybridStatusPending) {
                    rgFragment.updateHybridStatus();
                    hybridStatusPending = false;
                }

            }


        }

        int nServicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
        if ((nServicetype == 20 || nServicetype == 29)) {
            // -2 means no code has been read yet. The first update only records the code. Later
            // updates send an event when the code changes, and never for -1.
            if (protectionAreaCode == -2) {
                protectionAreaCode = resultInfo.eProtectionAreaCode;
                if (protectionAreaCode != -1) {
                    if (rgFragment != null && rgFragment.isVisible()) {
                        rgFragment.updateTMSDGProtectionAreaEvent(protectionAreaCode, true);
                        protectionAreaEventCount = 0;
                    }
                }
                if (protectionAreaCode == 0) {
                    protectionAreaCode = 0;
                }
            } else {
                int resultProtectionAreaCode = resultInfo.eProtectionAreaCode;
                if (resultProtectionAreaCode != protectionAreaCode) {
                    protectionAreaCode = resultProtectionAreaCode;
                    if (protectionAreaCode != -1) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateTMSDGProtectionAreaEvent(resultProtectionAreaCode, true);
                            protectionAreaEventCount = 0;
                        }
                    }
                } else {
                    if (protectionAreaCode != -1) {
                        // repeat the event after more than 40 updates in the same area
                        if (protectionAreaEventCount > 40) {
                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateTMSDGProtectionAreaEvent(resultProtectionAreaCode, true);
                                protectionAreaEventCount = 0;
                            }
                        }
                        protectionAreaEventCount++;
                    }
                }
            }
        }

        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

        // Tunnel tracking runs only for service type 20 on real positions. Long.parseLong throws
        // out of this method if the tunnel ID is not numeric.
        if (servicetype == 20 && resultInfo.szksLinkIDTunnel != null && !simulation) {
            String curTunnelID = resultInfo.szksLinkIDTunnel;
            if (tickList != null && tickList.contains(Long.parseLong(curTunnelID))) {
                // A distance of -1 for a tracked tunnel ends it: the exit is sent for the first
                // tracked ID. The list is cleared only when the fragment is visible, so a hidden
                // fragment keeps the entry.
                if (resultInfo.distTunnel == -1) {
                    if (rgFragment != null && rgFragment.isVisible()) {
                        rgFragment.updateTunnelKSLinkID(tickList.get(0), resultInfo.fLonX, resultInfo.fLatY, false);
                        tickList.clear();
                    }
                }
            } else {

                // A different tunnel ID with a nonzero distance ends the tunnel tracked before it.
                if (tickList.size() > 0 && resultInfo.distTunnel != 0) {
                    if (!tickList.get(0).equals(Long.parseLong(resultInfo.szksLinkIDTunnel))) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateTunnelKSLinkID(tickList.get(0), resultInfo.fLonX, resultInfo.fLatY, false);
                            tickList.clear();
                        }
                    }
                } else if (!resultInfo.szksLinkIDTunnel.equals("0")) {
                       // A new tunnel is entered only when its ID is not "0" and it is 0 to 4999 m
                       // ahead.
                       if (resultInfo.distTunnel >= 0 && resultInfo.distTunnel < 5000) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            tickList.add(Long.parseLong(resultInfo.szksLinkIDTunnel));
                            rgFragment.updateTunnelKSLinkID(Long.parseLong(resultInfo.szksLinkIDTunnel), resultInfo.fLonX, resultInfo.fLatY, true);
                        }
                    }
                }
            }
        }

        RgDataContext rgData = naviApp.rgData();

        synchronized (lock) {
            lastGuidanceTime = System.currentTimeMillis();
        }

        nSearchRoute = 1;

        // With no route or no route contexts, a lost GPS fix sets the angle to -1 before it is
        // stored in the position manager below.
        if (!NativeNavi.nativeIsRoute() || rgData.m_nContextCount <= 0) {
            nSearchRoute = 0;
            if (resultInfo.eGpsStatus == 0)
                resultInfo.nAngle = -1;
        }
        if (lastUpdateTime == 0)
            lastUpdateTime = lastGuidanceTime;
        else
            lastUpdateTime = lastGuidanceTime;

        AMapPositionManager.setValidGPS(resultInfo.eGpsStatus);
        AMapPositionManager.setMMStatus(resultInfo.nStatus);

        if (!simulation) {
            // -180 marks a missing coordinate, so only complete real positions are stored.
            // Simulated positions are stored unconditionally.
            if (resultInfo.fLonX != -180 && resultInfo.fLatY != -180) {
                AMapPositionManager.setCurrentLocation(resultInfo.fLonX, resultInfo.fLatY, resultInfo.nAngle);
                VERTEX32 temp = resultInfo.wpVia;
                AMapPositionManager.setViaLocation(temp.x, temp.y);
                AMapPositionManager.setCurSpeed(resultInfo.nCarSpeed);
                AMapPositionManager.setM_nFloor(resultInfo.nFloor);
                AMapPositionManager.setM_bCannotEnterRoad(resultInfo.binNoEntry);
                AMapPositionManager.setM_nCannotEnterRoadCode(resultInfo.binNoEntryCode);



            }
        } else {
            AMapPositionManager.setSimulLocation(resultInfo.fLonX, resultInfo.fLatY, resultInfo.nAngle);
        }



        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;


        if (servicetype == 23 || servicetype == 47 || servicetype == 29 || servicetype == 20) {
            if (rgFragment != null && rgFragment.isVisible()) {
                // The truck warning needs road category 0, a speed of at least 80 and a total
                // weight of at least 2.5. Otherwise it is cleared on every update.
                if (resultInfo.nRoadCate == 0 && resultInfo.nCarSpeed >= 80 && ANaviApplication.getAppSettingInfo().m_nTruck_Weight_total >= 2.5) {
                    rgFragment.updateTruckWarnning(true);
                } else
                    rgFragment.updateTruckWarnning(false);
            }
        }

        if (rgFragment != null && rgFragment.isVisible()) {
            // Night mode is forwarded only on change. The field is static, so the last state
            // carries over to a new activity.
            if (m_bNightMode != resultInfo.bIsNight) {
                rgFragment.updateNightMode(resultInfo.bIsNight);
                m_bNightMode = resultInfo.bIsNight;
            }
        }

        pendingDongName = resultInfo.szRoadName;

        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

        // The address is looked up from the car position only while driving for real and not
        // moving the map, and only for service types other than 21, 27 and 28. After one request,
        // the cached curAddress is shown until needAddrSearch is set again.
        if ((!mapMoveMode && !simulation && servicetype != 21 && servicetype != 28 && servicetype != 27)) {
            if (resultInfo.fLatY != -180) {
                if (needAddrSearch) {
                    fatosSearchUtil.requestAddrSearch(new MessageHandler(this), resultInfo.fLatY, resultInfo.fLonX, true);
                    needAddrSearch = false;
                    // The interval becomes 1000 ms inside Korea and 3000 ms elsewhere each time a
                    // search is issued.
                    if (AMapPositionManager.isKoreaArea(resultInfo.fLatY, resultInfo.fLonX)) {
                        addrSearchIntervalMs = 1000;
                    } else {
                        addrSearchIntervalMs = 3000;
                    }
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurDongName(curAddress, pendingDongName);
                }
            } else {
                // A latitude of -180 means the result has no position. The last known position
                // from the position manager is searched through the Google util instead.
                if (needAddrSearch) {
                    googleSearchUtil.requestAddrSearch(new MessageHandler(this), AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(), true);
                    needAddrSearch = false;
                    if (AMapPositionManager.isKoreaArea(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX())) {
                        addrSearchIntervalMs = 1000;
                    } else {
                        addrSearchIntervalMs = 3000;
                    }
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurDongName(curAddress, pendingDongName);
                }
            }
        } else if (servicetype == 21 || servicetype == 27 || servicetype == 28) {
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateCurDongName(curAddress, pendingDongName);
        } else {
            // In map-move or simulation mode the address of the screen centre (0.5, 0.5) is
            // searched. needAddrSearch is cleared even when the fragment is hidden, so no search
            // is sent then.
            if (needAddrSearch) {
                needAddrSearch = false;

                if (rgFragment != null && rgFragment.isVisible()) {
                    // search the address of the map center
                    NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, 0.5f, 0.5f, endCoords);
                    // angleBuffer receives longitude at [0] and latitude at [1], which is why the
                    // request passes [1] first. The Korea check below still uses the car position,
                    // not the map centre.
                    NativeNavi.nativeConvWorldtoWGS84(endCoords[0], endCoords[1], angleBuffer);
                    fatosSearchUtil.requestAddrSearch(new MessageHandler(this), angleBuffer[1], angleBuffer[0], true);
                    if (AMapPositionManager.isKoreaArea(resultInfo.fLatY, resultInfo.fLonX)) {
                        addrSearchIntervalMs = 1000;
                    } else {
                        addrSearchIntervalMs = 3000;
                    }
                }
            }
        }

        if (!simulation && NativeNavi.nativeIsRoute() && naviApp.getM_PosList().size() > 2) {
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateAroundVia(true);
        } else {
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateAroundVia(false);
        }


        SDIService(resultInfo.nSDIService, resultInfo.listSDIService, resultInfo.nCarSpeed);

        // fmksLinkData is static and dereferenced here, so it must be assigned before guidance
        // runs under service type 20.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 20) {
            fmksLinkData.fLonX = resultInfo.fLonX;
            fmksLinkData.fLatY = resultInfo.fLatY;
        }


        if (nSearchRoute == 0) {
            if (rgFragment != null && rgFragment.isVisible()) {
                naviApp.getZoomInLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle));

                if (!mapMoveMode) {
                    if (lastZoomMode != 5 && lastZoomMode != 0 && ANaviApplication.getAppSettingInfo().m_bDynamicZoom) {
                        if (!zoomSuppressed && ANaviApplication.getAppSettingInfo().m_bSmartDriveMode) {
                            updateMapAnimation(x, y);
                        }
                    }
                }
            }

            FMInterface.FM_SendGPSInfo(false);

            int nVoiceID = resultInfo.nVoiceID;
            if (PlayVoice(resultInfo.stVoiceNode, resultInfo.nServiceLinkRemainderDist)) {
                NativeNavi.nativeSetVoiceID(nVoiceID);
            } else {
                NativeNavi.nativeSetVoiceID(nVoiceID - 1);
            }


            // Without a route the speed colour changes only when a limit above 0 is known; 0 marks
            // speeding, 1 otherwise.
            if (resultInfo.nMaxSpeed > 0) {
                if (resultInfo.nCarSpeed > resultInfo.nMaxSpeed) {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(0);
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(1);
                }
            }

        } else {
            if (!simulation) {
                // With a route the speed is compared to nRouteMaxSpeed without a positive check.
                // Simulation always uses colour 1.
                if (resultInfo.nCarSpeed > resultInfo.nRouteMaxSpeed) {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(0);
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(1);
                }
            } else {
                if (rgFragment != null && rgFragment.isVisible())
                    rgFragment.updateCurSpeedColor(1);
            }

            // Simulation follows the selected route; real driving always follows route 0.
            if (simulation)
                curRoute = rgData.getAt(naviApp.getM_nSelRouteIdx());
            else
                curRoute = rgData.getAt(0);

            if (curRoute != null) {
                // This bound check is what keeps curServiceLink non-null in every block below.
                if (resultInfo.nServiceLinkIndex < curRoute.nServiceLinkCount && resultInfo.nServiceLinkIndex >= 0) {
                    curServiceLink = curRoute.pServiceLink[resultInfo.nServiceLinkIndex];

                    servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                    if (servicetype == 20 && resultInfo.nServiceLinkIndex < curRoute.nKSLinkCount) {
                        fmksLinkData.id = curRoute.pKSLink[resultInfo.nServiceLinkIndex].id;
                        fmksLinkData.fLonX = resultInfo.fLonX;
                        fmksLinkData.fLatY = resultInfo.fLatY;

                        if (rgFragment != null && rgFragment.isVisible())
                            rgFragment.updateKSLinkID(curRoute.pKSLink[resultInfo.nServiceLinkIndex].id, resultInfo.fLonX, resultInfo.fLatY);
                    }

                    servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                    if (servicetype != 8) {

                        if (rgFragment != null && rgFragment.isVisible()) {
                            if (isDrivenOrSimulation()) {
                                AMapPositionManager.setM_nTotalRemainderDist(resultInfo.nTotalRemainderDist);
                                AMapPositionManager.setM_nServiceLinkRemainderTime(resultInfo.nTotalRemainderTime);

                                rgFragment.updateTimeNDist(resultInfo.nTotalRemainderDist, resultInfo.nTotalRemainderTime);
                                rgFragment.updateDistProgress(resultInfo.nTotalRemainderDist, curRoute.nLength);
                            }

                        }
                    }
                    // nextServiceLink stays null on the last service link.
                    if (resultInfo.nServiceLinkIndex < (curRoute.nServiceLinkCount - 1)) {
                        nextServiceLink = curRoute.pServiceLink[resultInfo.nServiceLinkIndex + 1];
                    }

                    if (rgFragment != null && rgFragment.isVisible()) {
                        AMapPositionManager.setnViaTotalCount(resultInfo.nViaTotalCount);
                        AMapPositionManager.setListViaRemainderDist(resultInfo.listViaRemainderDist);
                        AMapPositionManager.setListViaRemainderTime(resultInfo.listViaRemainderTime);
                    }

                    //  update UI
                    if (resultInfo.nServiceLinkIndex == (curRoute.nServiceLinkCount - 1)) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            if (isDrivenOrSimulation())
                                rgFragment.updateServiceLinkIdx(resultInfo.nServiceLinkIndex, false);
                        }

                    } else if (resultInfo.nServiceLinkIndex < (curRoute.nServiceLinkCount - 1) && resultInfo.nServiceLinkIndex >= 0) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            if (isDrivenOrSimulation()) {
                                rgFragment.updateServiceLinkIdx(resultInfo.nServiceLinkIndex + 1, false);
                                if (nextServiceLink != null)
                                    rgFragment.updateNextTbt(nextServiceLink.slinkInfo.nType, nextServiceLink.slinkInfo.nLength, resultInfo.nServiceLinkRemainderDist, nextServiceLink.slinkInfo.nAngleIndex);

                            }
                        }

                    } else {
                        Assert.assertTrue(true);
                    }

                    if (resultInfo.nServiceLinkIndex <= (curRoute.nServiceLinkCount - 1)) {
                        if (rgFragment != null && rgFragment.isVisible()) {

                            // Type 50 adds m_nGoalRemainLinkLength to the distance shown for the
                            // current turn.
                            if (curServiceLink.slinkInfo.nType == 50) {

                                rgFragment.updateCurTbt(curServiceLink.slinkInfo.nType, (resultInfo.nServiceLinkRemainderDist + naviApp.m_nGoalRemainLinkLength), curServiceLink.slinkInfo.nAngleIndex);
                            } else {

                                rgFragment.updateCurTbt(curServiceLink.slinkInfo.nType, resultInfo.nServiceLinkRemainderDist, curServiceLink.slinkInfo.nAngleIndex);
                            }

                            rgFragment.updateRouteInfoTxt();
                            if (curServiceLink.slinkInfo.nType == 50) {
                                servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                                if (servicetype == 34 || servicetype == 48 || servicetype == 26 || servicetype == 49 || servicetype == 1) {

                                    rgFragment.updateRoadTurnString("", AMapPositionManager.getGoalName(), resultInfo.nServiceLinkRemainderDist);
                                } else {
                                    rgFragment.updateCurTbtCrossName("", AMapPositionManager.getGoalName());
                                }
                            } else {
                                servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                                if (!(servicetype == 34 || servicetype == 48 || servicetype == 26 || servicetype == 49 || servicetype == 1)) {
                                    rgFragment.updateStringLink(curServiceLink, resultInfo.nServiceLinkRemainderDist, resultInfo.szDirText, resultInfo.szTurnText);
                                } else {
                                    if (!ANaviApplication.m_bIsW3wUseSite) {

                                        if (nextServiceLink != null) {
                                            if (nextServiceLink.slinkInfo.sLinkIndex < curRoute.nLinkCount) {

                                                if (curRoute.pLink[nextServiceLink.slinkInfo.sLinkIndex].szRoadName != null && !curRoute.pLink[nextServiceLink.slinkInfo.sLinkIndex].szRoadName.isEmpty()) {
                                                    rgFragment.updateRoadTurnString(resultInfo.szDirText, resultInfo.szTurnText, resultInfo.nServiceLinkRemainderDist);
                                                } else if (!TextUtils.isEmpty(curServiceLink.slinkInfo.szStringText)) {
                                                    rgFragment.updateRoadTurnString(resultInfo.szDirText, curServiceLink.slinkInfo.szStringText, resultInfo.nServiceLinkRemainderDist);
                                                }
                                            }

                                        } else {
                                            rgFragment.updateRoadTurnString("", AMapPositionManager.getGoalName(), resultInfo.nServiceLinkRemainderDist);
                                        }

                                    } else {
                                        rgFragment.updateStringLink(curServiceLink, resultInfo.nServiceLinkRemainderDist, resultInfo.szDirText, resultInfo.szTurnText);
                                    }
                                }
                            }

                            // onMainActivityListener is static and must be set before guidance
                            // runs. Within 2100 m of the turn the second flag is true.
                            if (resultInfo.nServiceLinkRemainderDist < 2100) {
                                onMainActivityListener.enableTBT(true, true);
                            } else {
                                onMainActivityListener.enableTBT(true, false);
                            }


                            naviApp.getZoomInLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle));

                            if (!mapMoveMode) {
                                if (lastZoomMode != 5 && lastZoomMode != 0 && ANaviApplication.getAppSettingInfo().m_bDynamicZoom) {

                                    if (!zoomSuppressed && ANaviApplication.getAppSettingInfo().m_bSmartDriveMode) {

                                        updateMapAnimation(x, y);
                                    }
                                }
                            }

                            // Real driving updates the link state only while distance remains. At
                            // 0, and in simulation, GPS info is sent instead.
                            if (!simulation) {
                                if (resultInfo.nServiceLinkRemainderDist != 0) {
                                    updateServiceLinkState(curServiceLink, nextServiceLink, resultInfo.nServiceLinkRemainderDist);
                                } else {
                                    FMInterface.FM_SendGPSInfo(false);
                                }
                            } else {
                                FMInterface.FM_SendGPSInfo(false);
                            }
                        }
                    }

                    if (rgFragment != null && rgFragment.isVisible()) {

                        if (isDrivenOrSimulation() && NativeNavi.nativeIsRoute()) {
                            int nVoiceID = resultInfo.nVoiceID;
                            if (PlayVoice(resultInfo.stVoiceNode, resultInfo.nServiceLinkRemainderDist)) {
                                NativeNavi.nativeSetVoiceID(nVoiceID);
                            } else {
                                NativeNavi.nativeSetVoiceID(nVoiceID - 1);
                            }
                        }

                        // The toll fee and Hi-pass info appear only on service link type 43 and
                        // are cleared on every other update.
                        if (resultInfo.tgInfo != null) {
                            if (isDrivenOrSimulation()) {
                                if (curServiceLink.slinkInfo.nType == 43)
                                    rgFragment.updateTollFee(resultInfo.tgInfo.nTollate, resultInfo.tgInfo.nRemainDist);
                                else
                                    rgFragment.updateTollFee(0, 0);
                            } else {
                                rgFragment.updateTollFee(0, 0);
                            }
                        } else {
                            rgFragment.updateTollFee(0, 0);
                        }

                        if (resultInfo.hipassInfo != null) {
                            if (curServiceLink.slinkInfo.nType == 43)
                                rgFragment.updateHipassUI(resultInfo.hipassInfo);
                            else
                                rgFragment.updateHipassUI(null);
                        } else {
                            rgFragment.updateHipassUI(null);
                        }

                        if (isDrivenOrSimulation()) {
                            rgFragment.updateRoadCate(resultInfo.nRoadCate);
                            if (FatosBuildConfig.buildLaneView) {
                                if (NativeNavi.nativeIsRoute() && resultInfo != null) {
                                    rgFragment.updateLaneUI(resultInfo.laneInfo);
                                }
                            }
                        }
                    }


                    // periodic traffic reroute while driving a matched route
                    if (resultInfo.nStatus == 4 && NativeNavi.nativeIsRoute() && NativeNavi.nativeIsDrivenMode()) {
                        // Periodic reroute needs real GPS, a speed above 5, no SDI service, a link
                        // category other than 5, and at least 300 m both left and already driven
                        // on the current service link.
                        if (curSpeed > 5 && !simulation && resultInfo.eGpsStatus != 0 && resultInfo.nSDIService <= 0 && resultInfo.nLinkCate != 5) {
                            if (resultInfo.nServiceLinkRemainderDist >= 300) {
                                // This bound is checked against the array length, not
                                // nServiceLinkCount.
                                if (resultInfo.nServiceLinkIndex < curRoute.pServiceLink.length) {

                                    // This measures distance already driven on the link. For a
                                    // 1000 m link, 650 m remaining gives 350 driven and passes;
                                    // 800 m remaining gives 200 and fails.
                                    if ((curRoute.pServiceLink[resultInfo.nServiceLinkIndex].slinkInfo.nLength - resultInfo.nServiceLinkRemainderDist) >= 300) {
                                        // Type 20 uses 15 minutes. Types 21, 27 and 28 use 15
                                        // minutes when the cycle option is nonzero, else 10. Other
                                        // types use 10 minutes only when the option is 1, else 5.
                                        // For example, 5 minutes is 300000 ms.
                                        int IntervalMs = 1000 * 60 * 5; // 5 minutes
                                        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                                        if (servicetype == 20 || servicetype == 21 || servicetype == 28 || servicetype == 27) {
                                            if (servicetype == 21 || servicetype == 28 || servicetype == 27){
                                                if (ANaviApplication.getAppSettingInfo().m_nCycleReRouteOption != 0) {
                                                    IntervalMs = 1000 * 60 * 15; // 15 minutes
                                                } else {
                                                    IntervalMs = 1000 * 60 * 10; // 10 minutes
                                                }
                                            }else {
                                                IntervalMs = 1000 * 60 * 15; // 15 minutes
                                            }
                                        } else {
                                            if (ANaviApplication.getAppSettingInfo().m_nCycleReRouteOption == 1) {
                                                IntervalMs = 1000 * 60 * 10; // 10 minutes
                                            }
                                        }


                                        // m_uTickReRoute starts at 0, so the first check passes at
                                        // once. It is restamped only when the destination is a
                                        // valid point; otherwise this passes again on the next
                                        // update.
                                        if (System.currentTimeMillis() - m_uTickReRoute > IntervalMs) {
                                            if (AMapPositionManager.isVaildPoint(AMapPositionManager.getDestLatY(), AMapPositionManager.getDestLongX())) {

                                                // The prompt is skipped while TTS is already
                                                // speaking or the resource string is empty, but the
                                                // timestamp is still updated.
                                                if (TTSEngine.getInstance() != null && TTSEngine.getInstance().isSpeaking() == false && !getString(R.string.TrafficReroute).equals("")) {
                                                    String strTrafficReroutingText = getString(R.string.TrafficReroute);
                                                    TTSEngine.getInstance().speak(strTrafficReroutingText);
                                                }

                                                synchronized (lock2) {
                                                    if (m_uTickReRoute == 0) {
                                                        m_uTickReRoute = System.currentTimeMillis();
                                                    } else {
                                                        m_uTickReRoute = System.currentTimeMillis();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }




}
