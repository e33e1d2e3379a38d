package biz.garvoza.fminterface;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.R;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.navi.rgdata.VOICE_NODE_INFO;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.openapi.common.PathPointInfo;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Activity base that turns SDI (speed camera and road hazard) updates into on-screen data and a
 * spoken sentence, and receives address messages through a handler that does not keep the activity
 * alive.
 */
public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {
    private int[] coordBuffer = new int[2];
    private int lastServiceX = 0;
    private int lastServiceY = 0;
    private int lastVoiceType = 5;
    public static final String TAG = "AMAP::" + FMBaseActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity. That is why it is null-checked
     * before each use.
     */
    private static AMapRGFragment rgFragment = null;

    private int[] coordBuffer2 = new int[8]; //各語音節點是否已播報
    private int counterA = 0;
    private int avgSpeed = 0; //平均速度
    private int counterC = 0; //平均速度的次數
    private int counterD = 0; //剩餘時間
    private ANaviApplication naviApp;

    /**
     * Static nested class with a weak reference, so queued messages do not keep a finished
     * activity from being collected.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<FMBaseActivity> activityRef;

        MessageHandler(FMBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FMBaseActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (activity != null) {
                activity.handleAddrMessage(msg); // 呼叫外部類別的方法
            }
        }
    }
    public void playSDIService(int time, SDI_SERVICE sdiService, int speed)
    {
        // Visibility is read once here, and again right before the update call.
        boolean rgFragmentIsVisible = false;
        // 检查 rgFragment 是否为 null
        if (rgFragment != null && rgFragment.isVisible()) {
            rgFragmentIsVisible = true;
        }

        // A new SDI point is recognised only when both x and y differ from the last ones. A point
        // that shares either coordinate with the previous one keeps its per-node announce flags
        // and lastVoiceType.
        if (this.lastServiceX != sdiService.x && this.lastServiceY != sdiService.y)
        {
            // Clears every announce flag so that each voice node of the new point can be spoken
            // once again.
            for (int index = 0; index < 8; index++)
            {
                this.coordBuffer2[index] = 0;
            }

            this.lastServiceX = sdiService.x;
            this.lastServiceY = sdiService.y;
            // Goes back to 5, the same starting value the field gets at construction.
            this.lastVoiceType = 5;

            Log.i(TAG, "SDI ( INIT......INIT )");
        }

        if (sdiService.nType == 5)
        {
            // Running sum of speed over consecutive type-5 calls. The average uses integer
            // division, e.g. 80, 90 and 95 give 265 / 3 = 88.
            this.counterA += speed;

            this.counterC++;

            this.avgSpeed = this.counterA / this.counterC;

            // Remaining time is estimated only on the first type-5 call, from the section length
            // at the limit speed. After that it only counts down by one per call. Example: limit
            // 100 gives 100000 / 3600 = 27.78, and a section of 2000 gives 72 + 1 = 73. The
            // decrement below then makes it 72.
            if (this.counterC == 1)
            {
                float alpha = sdiService.nMaxSpeed * 1000;

                alpha /= 3600;

                this.counterD = (int) ((float) sdiService.nSectionDist / alpha) + 1;
            }

            this.counterD--;

            // Kept at zero once the countdown runs out, so the fragment never gets a negative
            // time.
            if (this.counterD < 0)
            {
                this.counterD = 0;
            }

            Log.i(TAG, "SDI ( Time = , " + this.counterD + " AvgSpeed = " + avgSpeed + " )");
        }
        else
        {
            // Any other type ends the section. This clears the sum, count and countdown, so the
            // next type-5 call starts a fresh estimate.
            this.counterA = 0;
            this.counterC = 0;
            this.counterD = 0;
        }

        String speedsb = "";

        // nHeight and nWeight are in tenths, and "##.#" drops a zero fraction: 45 gives "4.5" and
        // 40 gives "4". Zero leaves the string empty. DecimalFormat uses the default locale, so
        // the separator may be a comma.
        if (sdiService.nHeight != 0)
        {
            speedsb = new DecimalFormat( "##.#" ).format((float) sdiService.nHeight / 10);
        }

        String distsb = "";

        if (sdiService.nWeight != 0)
        {
            distsb = new DecimalFormat( "##.#" ).format((float) sdiService.nWeight / 10);
        }

        VOICE_NODE_INFO voiceNodeInfo = sdiService.voiceNodeInfo;

        VOICE_NODE voiceNode = null;

        // rgFragmentIsVisible
        if (rgFragmentIsVisible)
        {
            // 首先確保 rgFragment 不為 null 再調用它的方法
            if (rgFragment != null && rgFragment.isVisible())
            {
                // The fragment gets nMaxSpeed before the mile conversion below, together with the
                // average speed and countdown from this call, and gets them on every call, even
                // ones that announce nothing.
                rgFragment.updateSDIService(true, sdiService.nType, sdiService.nMaxSpeed,
                        sdiService.nDist, sdiService.nSectionDist, this.avgSpeed, counterD, speedsb, distsb);
            }
        }

        boolean voiceAdd = false;
        // Flags are kept by node index in an 8-slot array, so this relies on nCount being at most
        // 8.
        for (int index = 0; index < voiceNodeInfo.nCount; index++)
        {
            voiceNode = voiceNodeInfo.getVoiceNode(index);

            if (voiceNode == null)
            {
                continue;
            }
            if (sdiService.nDist <= voiceNode.getMaxDist() && sdiService.nDist >= voiceNode.getMinDist())
            {
                // The loop stops at the first node whose [min, max] range holds nDist. If that
                // node was already announced for this point, the whole call ends, and a later
                // overlapping node is never tried.
                if (this.coordBuffer2[index] > 0)
                {
                    return;
                }

                // The flag is set before the text is built, so a node counts as announced even
                // when its type has no sentence below.
                this.coordBuffer2[index] = 1;
                voiceAdd = true;
                break;
            }
        }

        // nDist falls in no node's range, so there is nothing to announce on this call.
        if(!voiceAdd)
        {
            return;
        }

        String s_ahead = this.getResources().getString(R.string.ahead);

        String s_dis_km = this.getString(R.string.dist_voice_km);
        String s_dis_m = this.getString(R.string.dist_voice_m);

        String s_dis_mile = this.getString(R.string.dist_voice_mile);
        String s_dis_feet = this.getString(R.string.dist_voice_feet);

        ANaviApplication.getRoutePathInfo();

        if (PathPointInfo.m_nServiceType != 12) {
            this.naviApp.updateLanguage();
        }

        String s_sdi_km = this.getResources().getString(R.string.sdi_km);
        String s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour);

        if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
        {
            // Converts in place, e.g. 100 becomes (int) 62.14 = 62. The caller's sdiService keeps
            // the converted value, and every sentence below uses it.
            sdiService.nMaxSpeed = (int) (sdiService.nMaxSpeed * 0.6214f);

            s_sdi_km = this.getResources().getString(R.string.sdi_mi);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour);
        }

        String text = "";
        // Language 0 covers types 1 to 19 and 30 to 36. Every other branch covers only types 1 to
        // 15. An uncovered type returns with no sentence, even though its node flag is already
        // set.
        if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0)
        {
            s_sdi_km = this.getResources().getString(R.string.sdi_km);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type1);
                    break;
                case 2:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type2);
                    break;
                case 3:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type3);
                    break;
                case 4:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type4);
                    break;
                case 5:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5);
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7);
                    break;
                case 8:
                    text = "" + this.getResources().getString(R.string.sdi_type8);
                    break;
                case 9:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + s_sdi_km + " " + this.getResources().getString(R.string.sdi_type9);
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13);
                    break;
                case 14:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14);
                    break;
                case 15:
                    text = "" + this.getResources().getString(R.string.sdi_type15);
                    break;
                case 16:
                    text = "" + this.getResources().getString(R.string.sdi_type16);
                    break;
                case 17:
                    text = "" + this.getResources().getString(R.string.sdi_type17);
                    break;
                case 18:
                    text = "" + this.getResources().getString(R.string.sdi_type18);
                    break;
                case 19:
                    text = "" + this.getResources().getString(R.string.sdi_type19);
                    break;
                case 30:
                    text = "" + this.getResources().getString(R.string.sdi_type30);
                    break;
                case 31:
                    text = "" + this.getResources().getString(R.string.sdi_type31);
                    break;
                case 32:
                    text = "" + this.getResources().getString(R.string.sdi_type32);
                    break;
                case 33:
                    text = "" + this.getResources().getString(R.string.sdi_type33);
                    break;
                case 34:
                    text = "" + this.getResources().getString(R.string.sdi_type34);
                    break;
                case 35:
                    text = "" + this.getResources().getString(R.string.sdi_type35);
                    break;
                case 36:
                    text = "" + this.getResources().getString(R.string.sdi_type36);
                    break;
                default:
                    return;
            }
        }
        else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 5) // 中文
        {
            s_ahead = this.getString(R.string.ahead_zh);
            s_dis_km = this.getString(R.string.dist_voice_km_zh);
            s_dis_m = this.getString(R.string.dist_voice_m_zh);
            s_dis_mile = this.getString(R.string.dist_voice_mile_zh);
            s_dis_feet = this.getString(R.string.dist_voice_feet_zh);

            s_sdi_km = this.getResources().getString(R.string.sdi_km_zh);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour_zh);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi_zh);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour_zh);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type1_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 2:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type2_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 3:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type3_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 4:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type4_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 5:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6_zh);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7_zh);
                    break;
                case 8:
                    text = "" +  this.getResources().getString(R.string.sdi_type8_zh);
                    break;
                case 9:
                    text = s_sdi_km + this.getResources().getString(R.string.sdi_type9_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10_zh);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11_zh);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12_zh);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13_zh);
                    break;
                case 14:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 15:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type15_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                default:
                    return;
            }

        } else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 6) // 日本
        {
            s_ahead = "" + this.getString(R.string.ahead_ja);
            s_dis_km = this.getString(R.string.dist_voice_km_ja);
            s_dis_m = this.getString(R.string.dist_voice_m_ja);
            s_dis_mile = this.getString(R.string.dist_voice_mile_ja);
            s_dis_feet = this.getString(R.string.dist_voice_feet_ja);

            s_sdi_km = this.getResources().getString(R.string.sdi_km_jp);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour_jp);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi_jp);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour_jp);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km  + this.getResources().getString(R.string.sdi_type1_jp);
                    break;
                case 2:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type2_jp);
                    break;
                case 3:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type3_jp);
                    break;
                case 4:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type4_jp);
                    break;
                case 5:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type5_jp);
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6_jp);
                    break;
                case 7:
                    text = "" +this.getResources().getString(R.string.sdi_type7_jp);
                    break;
                case 8:
                    text = "" + this.getResources().getString(R.string.sdi_type8_jp);
                    break;
                case 9:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type9_jp);
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10_jp);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11_jp);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12_jp);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13_jp);
                    break;
                case 14:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type14_jp);
                    break;
                case 15:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type15_jp);
                    break;
                default:
                    return;
            }

        }
        else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 1)
        {
            s_ahead = this.getResources().getString(R.string.ahead_en);

            s_sdi_km = this.getResources().getString(R.string.sdi_km);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type1) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 2:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type2) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 3:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type3) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 4:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type4) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 5:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7);
                    break;
                case 8:
                    text = "" +  this.getResources().getString(R.string.sdi_type8);
                    break;
                case 9:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type9) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13);
                    break;
                case 14:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 15:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type15) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                default:
                    return;
            }
        }
        else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 7) // 越南語
        {
            s_ahead = "" + this.getString(R.string.ahead_ve);
            s_dis_km = this.getString(R.string.dist_voice_km_ve);
            s_dis_m = this.getString(R.string.dist_voice_m_ve);
            s_dis_mile = this.getString(R.string.dist_voice_mile_ve);
            s_dis_feet = this.getString(R.string.dist_voice_feet_ve);

            s_sdi_km = this.getResources().getString(R.string.sdi_km_ve);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour_ve);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi_ve);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour_ve);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km  + this.getResources().getString(R.string.sdi_type1_ve);
                    break;
                case 2:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type2_ve);
                    break;
                case 3:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type3_ve);
                    break;
                case 4:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type4_ve);
                    break;
                case 5:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type5_ve);
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6_ve);
                    break;
                case 7:
                    text = "" +this.getResources().getString(R.string.sdi_type7_ve);
                    break;
                case 8:
                    text = "" + this.getResources().getString(R.string.sdi_type8_ve);
                    break;
                case 9:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type9_ve);
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10_ve);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11_ve);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12_ve);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13_ve);
                    break;
                case 14:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type14_ve);
                    break;
                case 15:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type15_ve);
                    break;
                default:
                    return;
            }
        }
        else // 其他
        {
            s_ahead = this.getResources().getString(R.string.ahead_en);

            switch (sdiService.nType)
            {
                case 1:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type1) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 2:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type2) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 3:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type3) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 4:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type4) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 5:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7);
                    break;
                case 8:
                    text = "" +  this.getResources().getString(R.string.sdi_type8);
                    break;
                case 9:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type9) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13);
                    break;
                case 14:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 15:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type15) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                default:
                    return;
            }
        }

        if (voiceNode != null)
        {
            // Only a node whose cfg type is 2 gets a distance phrase in front of the text.
            // lastVoiceType is still updated for any matched node.
            if (voiceNode.cfg.nType == 2)
            {
                // Distance unit 0 speaks metres and kilometres. Any other value speaks miles and
                // feet.
                if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
                {
                    if (sdiService.nDist >= 1000)
                    {
                        // From 1000 m, kilometres are truncated to one decimal: 1234 gives 1.2 and
                        // 1999 gives 1.9.
                        float dist = (int) ((float) sdiService.nDist / (float) 1000 * 10) / (float) 10;
                        // A whole value is spoken without ".0": 2000 gives "2".
                        if((int) (dist * 10) % 10 == 0){
                            s_ahead = (int) (dist) + " " + s_dis_km + " " + s_ahead + " " + text;
                        }
                        else{
                            s_ahead = dist + " " + s_dis_km + " " + s_ahead + " " + text;
                        }


                    }
                    else if (sdiService.nDist >= 100)
                    {
                        // From 100 to 999 m, the distance is truncated to hundreds: 456 gives 400.
                        int dist = sdiService.nDist / 100 * 100;

                        s_ahead = dist + " " + s_dis_m + " " + s_ahead + " " + text;
                    }
                    else
                    {
                        int dist = sdiService.nDist / 10 * 10;
                        // Under 100 m, the distance is truncated to tens. Below 70, e.g. 65 giving
                        // 60, the ahead2 phrasing is used with no number. 75 is spoken as 70 m.
                        if (dist < 70)
                        {
                            s_ahead = this.getString(R.string.ahead2) + " " + text;
                        }
                        else
                        {
                            s_ahead = dist + " " + s_dis_m + " " + s_ahead + " " + text;
                        }
                    }

                    // 0x1E is 30, so types 30 and above are not given the sdi_ahead prefix.
                    if (sdiService.nType < 0x1E)
                    {
                        s_ahead = this.getString(R.string.sdi_ahead) + " " + s_ahead;
                    }
                }
                else
                {
                    // Imperial distances switch from feet to miles at 350 m, about 1148 ft.
                    if (sdiService.nDist >= 350)
                    {
                        float dist = sdiService.nDist / (float) 1000;

                        {
                            // Precision drops as distance grows. Under 10 km, two decimals are
                            // used: 500 m gives 0.31. From 10 km, one decimal is used: 50 km gives
                            // 31.1. From 100 km, whole miles are used: 150 km gives 93.
                            if (dist >= 100)
                            {
                                dist = (int) ((float) dist * 0.6214f);

                                s_ahead = String.format("%d ", (int) (dist)) + " " + s_dis_mile + " " + s_ahead + " " + text;
                            }
                            else if (dist >= 10)
                            {
                                // String.format follows the default locale, so the decimal
                                // separator may be a comma.
                                s_ahead = String.format("%.1f ", dist * 0.6214f) + " " + s_dis_mile + " " + s_ahead + " " + text;
                            }
                            else
                            {
                                s_ahead = String.format("%.2f ", dist * 0.6214f) + " " + s_dis_mile + " " + s_ahead + " " + text;
                            }
                        }

                    }
                    else
                    {
                        // A negative distance is clamped to zero and written back into sdiService.
                        if (sdiService.nDist <= 0)
                        {
                            sdiService.nDist = 0;
                        }

                        if (sdiService.nDist < 10)
                        {
                            // Under 10 m, the distance is not rounded: 9 m gives (int) 29.5 = 29
                            // ft.
                            int nFeets = (int) (sdiService.nDist * 3.28084f);

                            s_ahead = String.format("%d ", (int) (nFeets)) + " " + s_dis_feet + " " + s_ahead + " " + text;
                        }
                        else
                        {
                            // Truncated to tens in place, so the caller sees the rounded nDist:
                            // 123 m gives 120 m, which is (int) 393.7 = 393 ft.
                            sdiService.nDist = sdiService.nDist - (sdiService.nDist % 10);

                            int nFeets = (int) (sdiService.nDist * 3.28084f);

                            s_ahead = String.format("%d ", (int) (nFeets)) + " " + s_dis_feet + " " + s_ahead + " " + text;
                        }
                    }

                    if (sdiService.nType < 0x1E)
                    {
                        s_ahead = this.getString(R.string.sdi_ahead) + " " + s_ahead;
                    }
                }
            }
            // Records the cfg type of the node just handled. A change of SDI point resets it to 5.
            this.lastVoiceType = voiceNode.cfg.nType;
        }
    }


}
