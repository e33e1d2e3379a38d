/*
 * Base fragment for route-guidance screens. It declares the whole set of guidance update hooks:
 * turn-by-turn, distance and time, lane, sign, speed, toll, safety and truck data. Each hook here
 * has an empty body or returns an empty string, so a caller can push any update to any such
 * fragment, and a subclass overrides only the hooks it displays. The lifecycle overrides only pass
 * through to the parent fragment.
 */
package biz.garvoza.newanavi.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.garvoza.navi.rgdata.DIRECTION_SIGN_INFO;
import biz.garvoza.navi.rgdata.HIPASSINFO;
import biz.garvoza.navi.rgdata.LANEINFO;
import biz.garvoza.navi.rgdata.SERVICE_LINK;

public class AMapRGFragment extends AMapBaseFragment {
    public static final String TAG = "AMAP";

    /**
     * These overrides add nothing beyond the parent's behavior, so a subclass changes lifecycle
     * handling by overriding them again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Like every hook below, this one ignores its input by default, so an update sent to a
     * fragment that does not override it has no visible effect.
     */
    public void updateNightMode(boolean bBrt) {
    };

    public void updateNextTbt(int distance, int cmdType, int tmpDirTurnIdx, int turnIdx) {
    };
    public void updateTimeNDist(int remainTime, int nRemainDist) {
    };
    public void updateCurTbtCrossName(String strCurLink, String strNextRoad) {
    };
    public void updateCurTbt(int turnIdx, int cmdType, int distance) {
    };
    public void updateRouteCancel(boolean bCancle) {
    };
    public void updateDistProgress(int nRemainDist, int nBarIndex) {
    };
    /**
     * Both remaining-total formatters return the empty string by default, so a caller that
     * displays the result shows blank text unless a subclass supplies formatting.
     */
    public String updateTotalRemainDist(int totalRemainDist){ return "";};
    public String updateTotalRemainTime(int totalRemainTime){ return "";};
    public void updateGpsStatus(boolean bGPSsignal){};
    public void updateHipassUI(HIPASSINFO hipassinfo) {
    };
    public void updateLaneUI(LANEINFO laneinfo) {
    };
    public void updateDirectionSign(DIRECTION_SIGN_INFO direction) {
    };
    public void updateCompass(int direction) {
    };
    public void updateRoadCate(int roadType) {
    };
    public void keyUp() {
    };
    public void keyDown() {
    };
    public void updateCurSpeed(String speed) {
    };
    public void updateCurSpeedColor(int speedColor) {
    };
    public void updateSoundStatus(int soundStatus) {
    };
    public void updateActivityListener() {
    };
    public void updateRoadTurnString(String turnString, String mapCode, int ActivityMode) {
    };
    public void updateFixMapCenter() {
    };
    public void setCopyrightLocation(int ActivityMode) {
    };
    public void updateUIStatus() {
    };
    public void showTbtLayout(boolean show) {
    };
    public void updateFPSText(String _text) {
    };
    public void updateCurDongName(String dongName, String roadName) {
    };
    public void updateServiceLinkIdx(int serviceLinkidx, boolean isDriving) {
    };
    public void updateInitRGService() {
    };
    public void updateRouteInfoTxt() {
    };
    /**
     * Declares InterruptedException so that an override may block or wait; callers must handle it
     * even though this default returns at once.
     */
    public void updateHybridStatus() throws InterruptedException {
    };
    /**
     * Receives the image as a raw byte stream; the default neither decodes nor keeps it.
     */
    public void updateComplexImgData(byte[] complexImgStream) {
    };
    public void updateTollFee(int nTollFee, int nTotalTollFee) {
    };

    /**
     * Takes up to three end-point distance and max-speed pairs plus two values already formatted
     * as strings; the first version of the hook fills them all.
     */
    public void updateSDIService(boolean bIsUseSmartCurveArea, int nEndPointDist, int nEndPointMaxSpeed, int nEndPointDist2, int nEndPointMaxSpeed2, int nEndPointDist3, int nEndPointMaxSpeed3, String strAngleDiff, String strRollRateDiff) {
    };

    /**
     * A second form of the safety-driving update that describes the next road segment instead of
     * end points; it is a separate hook, so a subclass may override either one or both.
     */
    public void updateSDIServiceVol2(boolean bIsUseSmartCurveArea, int nNextRoadIdx, int nNextRoadTotalDist, int nNextRoadElevationAvg, int nNextRoadElevationDiff, int nNextRoadFlexion, int nNextRoadRadius, String strNextRoadCurvatures, String strNextRoadCurvatureIDs) {
    };

    /**
     * Link id with map coordinates; the tunnel variant adds a flag for the junction display.
     */
    public void updateKSLinkID(long KSLinkID, double mapX, double mapY) {
    };
    public void updateTunnelKSLinkID(long KSLinkID, double mapX, double mapY, boolean nVisualJCT) {
    };

    public void updatePickerInfo(String strSpeedText, int nTruckSpeed, int nPickerEventState) {
    };

    public void updateMobilizerInfo(String[] mobilizerInfo) {
    };

    public void updateStringLink(SERVICE_LINK _link, int nNoCallRatio, String strNoCallRatio, String strNoCallTraffic) {
    };

    public void updateAroundVia(boolean bSuccess) {
    };

    /**
     * Mode setters are empty here too, so a fragment only reacts to UI or GPS mode changes when a
     * subclass overrides them.
     */
    public void setUIMode(int nUIMode) {
    };
    public void setGpsAppMode(int nGpsMode) {
    };

    public void updateRouteParam(){
    }

    public void updateTMSDGWayPointState(){
    }

    public void updateTMSDGProtectionAreaEvent(int nLocalRiskGroup,boolean bIsRiskTransport) {
    }

    public void updateTruckWarnning(boolean bWarn) {
    }
}
