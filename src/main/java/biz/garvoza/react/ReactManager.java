/*
 * Drives a native navigation engine from an Android activity through one lazily created shared
 * instance. Init stores the activity, context, application and message table. It then derives the
 * site and key paths from the SDK key, initializes the engine, and retries with other device
 * identifiers for three service types. After that it pushes the stored app settings for language,
 * units, online mode, GPS logging and guidance into the native side. updateLanguage repeats Init's
 * locale steps, updateRouteCancel stops the current route and rewrites the trip record on
 * cancellation, and release closes any open trip and destroys the native map handles. release,
 * updateRouteCancel and showEngineError read the references set by Init and return early while any
 * of them is null; showEngineError turns engine result codes into dialogs built from the message
 * table.
 */
package biz.garvoza.react;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.config.FatosEnvironment;
import biz.garvoza.config.FatosSiteManager;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.fminterface.FMInterface;
import biz.garvoza.nativeMap.FatosMapUtil;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviAudioHelper;
import biz.garvoza.navi.NaviDto.DtoGetVersionRes;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.tts.TTSEngine;
import biz.garvoza.tts.TTSNaviCallBack;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the per-process navigation state shared by Init, release, updateLanguage and
 * updateRouteCancel; all fields stay null until Init has run.
 */
public class ReactManager {

    /**
     * Application object that supplies screen size, trip file paths and route control; checked for
     * null before most work.
     */
    private ANaviApplication naviApp = null;
    private Activity activity = null;
    private Context context = null;
    public Context mContext = null;
    private boolean screenSizeFlag = true;
    /**
     * Localized strings keyed by name, such as "engine_init_failed_title"; showEngineError reads
     * them, and a missing key makes String.format print "null" in the dialog text.
     */
    private HashMap<String, String> messages = null;
    /**
     * Locale most recently applied by Init or updateLanguage; TTSEngine is created with it.
     */
    private Locale locale;

    /**
     * Callback handed to NativeInterface.InitTTS as the very last step of Init.
     */
    private TTSNaviCallBack ttsCallBack = new TTSNaviCallBack();
    public FMInterface m_FMInterface = null;
    /**
     * Indexed by the language setting m_nDefaultLanguage, so 0 gives "ko" and 1 gives "en"; a
     * setting outside 0..9 throws ArrayIndexOutOfBoundsException in Init and updateLanguage.
     */
    public static final String[] LOCALE_NAME_LIST = new String[] {"ko", "en", "de", "fr", "nl", "zh", "ja", "vi", "th", "in"};
    private static ReactManager sharedInstance;

    /**
     * Creates the instance on first call without any locking, so the first call has to happen on a
     * single thread.
     */
    public static ReactManager sharedObject() {
        if (sharedInstance == null) {
            sharedInstance = new ReactManager();
        }
        return sharedInstance;
    }

    /**
     * Must run before the other methods. The three references are stored before the null check, so
     * a call with any of them null leaves the others set but does nothing more, and later guarded
     * methods then return early. An empty sdkKey skips site setup and leaves nServer at -1, so the
     * engine Initialize call is never reached, while the remaining settings steps still run.
     */
    public void Init(Activity activity, Context context, ANaviApplication application, HashMap<String, String> messages, String sdkKey, int nDefaultLanguage, String appVersion) {
        this.activity = activity;
        this.context = context;
        this.naviApp = application;
        this.messages = messages;
        if(activity == null || context == null || application == null) {
            return;
        }

        // The toast helper needs both the application context and the activity, which is why it is
        // created only after the null check.
        FatosToast.CreateInstance(activity.getApplicationContext(), this.activity);

        naviApp.stopIntroSnd();

        // Reads the resolution class from an integer resource, so the value can differ per
        // resource qualifier.
        ANaviApplication.m_nDimenValue = context.getResources().getInteger(R.integer.check_resolution);

        // CreateInstance has to come before GetInstance, or the field would hold no interface
        // object.
        FMInterface.CreateInstance(context);
        m_FMInterface = FMInterface.GetInstance();

        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Builds a "name#code" string; for example versionName "2.1" and versionCode 57 give
        // "2.1#57".
        String strAppVerison = pi.versionName + "#" + pi.versionCode;
        // Stored on the build config because appVersion2 below is formatted from these two fields.
        FatosBuildConfig.FatosAppVersion = pi.versionName;
        FatosBuildConfig.FatosAppBuildNo = pi.versionCode;

        // The position manager must exist before loadCurrentLocation; the saved longitude and
        // latitude it loads are later passed to Initialize as the starting map position.
        AMapPositionManager.CreateInstance(context);
        AMapPositionManager.loadCurrentLocation();
        naviApp.updateSettingInfo();

        if(screenSizeFlag) { // Full Pixel 로 초기화 한다..
            // Width and height are the full display pixels from the resources and are handed to
            // Initialize as the map surface size.
            naviApp.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels; //  Display width
            naviApp.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            naviApp.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels; //  Display width
            naviApp.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        NativeInterface.CreateInstance(activity);

        // True for either of the two debug build flags; it is forwarded to every Initialize call.
        boolean bDebuggingOn = FatosBuildConfig.buildEX || FatosBuildConfig.buildLOHIM;
        // For example, version "2.1" with build number 57 gives "2.1_57".
        String appVersion2 = String.format("%s_%d", FatosBuildConfig.FatosAppVersion, FatosBuildConfig.FatosAppBuildNo);
        // These defaults remain when no SDK key is given: empty key path and file, site id -1 and
        // an empty referer.
        String strSdkkeyPath = "";
        String strSdkKey = "";
        int nServer = -1;
        String apiReferer = "";
        String strSDKKey = sdkKey;

        NativeNavi.CreateInstance();

        if(!TextUtils.isEmpty(strSDKKey)) {
            // The native side turns the key into JSON text describing the site. An empty result is
            // handled as an authentication failure: code -12 shows the auth dialog, unless the app
            // was called externally, and Init stops here before any other engine setup.
            String siteType = NativeNavi.nativeGetSiteTypeKey(strSDKKey);
            if(TextUtils.isEmpty(siteType)) {
                showEngineError(-12);
                return;
            }

            try{
                // Only site_id and api_referer are used further. A missing site_id yields -1, and
                // a JSONException leaves nServer at -1 and apiReferer empty, which later skips
                // engine initialization.
                JSONObject result = new JSONObject(siteType);
                String date = result.optString("date", "");
                nServer = result.optInt("site_id", -1);
                String name = result.optString("naem", "");
                apiReferer = result.optString("api_referer", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // setM_nServiceType takes no argument, so the site id is written to the shared route
            // info before it is called.
            FatosSiteManager fatosSiteManager = new FatosSiteManager(naviApp, context);
            // 서버에서 받아온 Site Id 를 설정한다.
            ANaviApplication.getRoutePathInfo().m_nServiceType = nServer;
            fatosSiteManager.setM_nServiceType();

            // FATOS Site를 설정한다..
            fatosSiteManager.setFATOS_site();

            // strSdkKey becomes the storage path plus "/" plus the encoded key, while
            // strSdkkeyPath is then reset to the path without the trailing slash; a path "/nand"
            // gives "/nand/<encoded>" and "/nand".
            strSdkkeyPath = naviApp.getFatosAutoNandPath() + "/";
            strSdkKey = strSdkkeyPath + NativeNavi.nativeSdkKey2Encode(strSDKKey);
            strSdkkeyPath = naviApp.getFatosAutoNandPath();

            // The raw, unencoded key goes to the engine here, while the encoded file path is used
            // for Initialize.
            NativeNavi.nativeSetKeyString(strSDKKey);

            NativeNavi.nativeSetApiReferer(apiReferer);

            // The JVM's "http.agent" property is the default HTTP user-agent string, passed to the
            // engine for its own downloads.
            String wgetSystemVersion = System.getProperty("http.agent");
            NativeNavi.nativeSetWgetSystemVersion(wgetSystemVersion);
        }

        // Runs even without a key, in which case both arguments are empty strings.
        FatosMapUtil.MapResourceCopy(activity, strSdkKey, strSdkkeyPath);

        // With no key this is whatever service type the route info already held, since only the
        // key branch overwrites it.
        int nServerType = ANaviApplication.getRoutePathInfo().m_nServiceType ; // 서버 아이니냐 개발이나

        FMInterface.FM_SetServerInfo(nServerType, FatosBuildConfig.isDevBuild() ? true : false );

        // Language and version presets must be applied before Initialize reads them.
        NaviInterface.PreSetting(nDefaultLanguage, appVersion);

        // Engine initialization happens only for a positive site id; without a key or with
        // unparsable site JSON the engine is not initialized here, yet the rest of Init still
        // runs.
        if (nServer > 0)
        {
            // Three device identifiers are prepared for the authorization retries: the MAC
            // address, the encoded device id and the raw device id.
            String mac = AMapUtil.getMacAddr();
            String strUUID = NativeNavi.nativeSdkKey2Encode(AMapUtil.getwidevineID(context));
            String strUUIDOriginal = AMapUtil.getwidevineID(context);

            // The result code goes to showEngineError, which may show a dialog; its return value
            // is ignored, so Init continues either way.
            int nResult = NaviInterface.Initialize(naviApp.m_nScreenWidth, naviApp.m_nScreenHeight, AMapPositionManager.m_nWSaveLonX, AMapPositionManager.m_nWSaveLatY, 0, strSdkKey, strSdkkeyPath, appVersion2, bDebuggingOn, false, ANaviApplication.getRoutePathInfo().m_nServiceType, Build.MODEL, strUUID, AMapUtil.getDevicePhoneNumber(context));
            showEngineError(nResult);

            // These service types are checked again, first by MAC address, then by the encoded and the raw UUID
            if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 61) || (ANaviApplication.getRoutePathInfo().m_nServiceType == 39) || (ANaviApplication.getRoutePathInfo().m_nServiceType == 35))
            {
                // A result of 0 or less counts as a failed check and starts the next retry.
                int nValidDate = NaviInterface.CheckAuthoBasicKey(strSdkKey, Integer.toString(ANaviApplication.getRoutePathInfo().m_nServiceType), mac);

                if (nValidDate <= 0) {
                    // The same arguments as the first Initialize; only the identifier used by the
                    // following check changes to the encoded UUID.
                    int nResult1 = NaviInterface.Initialize(naviApp.m_nScreenWidth, naviApp.m_nScreenHeight, AMapPositionManager.m_nWSaveLonX, AMapPositionManager.m_nWSaveLatY, 0, strSdkKey, strSdkkeyPath, appVersion2, bDebuggingOn, false, ANaviApplication.getRoutePathInfo().m_nServiceType, Build.MODEL, strUUID, AMapUtil.getDevicePhoneNumber(context));
                    showEngineError(nResult1);
                    nValidDate = NaviInterface.CheckAuthoBasicKey(strSdkKey, Integer.toString(ANaviApplication.getRoutePathInfo().m_nServiceType), strUUID);

                    if (nValidDate <= 0) {
                        // Passes the raw device id in place of the encoded one, matching the raw
                        // id checked right after.
                        int nResult2 = NaviInterface.Initialize(naviApp.m_nScreenWidth, naviApp.m_nScreenHeight, AMapPositionManager.m_nWSaveLonX, AMapPositionManager.m_nWSaveLatY, 0, strSdkKey, strSdkkeyPath, appVersion2, bDebuggingOn, false, ANaviApplication.getRoutePathInfo().m_nServiceType, Build.MODEL, strUUIDOriginal, AMapUtil.getDevicePhoneNumber(context));
                        showEngineError(nResult2);
                        nValidDate = NaviInterface.CheckAuthoBasicKey(strSdkKey, Integer.toString(ANaviApplication.getRoutePathInfo().m_nServiceType), strUUIDOriginal);

                        if (nValidDate <= 0) // 최종 체크 실패시
                        {
                            // Shown only after all three checks fail. It reports the encoded UUID
                            // and the last check result; confirming sends the task to the back,
                            // then after 300 ms copies the encoded id to the clipboard and
                            // finishes the activity.
                            SweetNoAniAlertDialog alertDialog = new SweetNoAniAlertDialog(context, 3)
                                    .setTitleText("인증")
                                    .setContentText("미인증 단말기입니다.\nUUID : " + strUUID + ", nValidDate :" + nValidDate)
                                    .setConfirmText("클립보드 복사")
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                            ReactManager.this.activity.moveTaskToBack(true);
                                            // new Handler() binds to the looper of the clicking
                                            // thread, so the delayed clipboard copy and finish run
                                            // on that same thread.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ClipboardManager clipboard = (ClipboardManager)ReactManager.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText("UUID", NativeNavi.nativeSdkKey2Encode(AMapUtil.getwidevineID(ReactManager.this.context)));
                                                    clipboard.setPrimaryClip(clip);
                                                    ReactManager.this.activity.finish();
                                                }
                                            }, 300);
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            }
        }
        // Map resources are initialized only after engine setup and any authorization retries have
        // finished.
        FatosMapUtil.MapResourceInit();

        naviApp.createRoute();

        FatosEnvironment.sharedObject().initWithEnvironment(this.activity.getApplicationContext());

        NaviAudioHelper.CreateInstance(activity.getApplicationContext());

        naviApp.startAutoRouteGudiance();

        // Selects route line index 0 on the main map handle kept by the application.
        NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);

        naviApp.updateEVSearchOptionInfo();

        // 국가별 언어
        ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = FatosEnvironment.sharedObject().getLanguage();
        // Keeps the route info language equal to the app setting that was just loaded from the
        // environment.
        ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;

        // Distance and speed units come from the stored app settings, not from the locale.
        NaviInterface.SetDistanceUnit(ANaviApplication.getAppSettingInfo().m_nDistUnit);
        NaviInterface.SetSpeedUnit(ANaviApplication.getAppSettingInfo().m_nSpeedUnit);

        // 내비 엔진 오프라인 모드 설정
        if( ANaviApplication.getAppSettingInfo().m_bLocalRouteMode ) {
            // Local route mode in the settings selects offline mode; everything else is online.
            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE;
        } else {
            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;
        }

        // 개발모드 서버 사용여부 Setting
        if( ANaviApplication.getAppSettingInfo().m_bDevServerMode ) {
            // The development server setting picks the route server type; otherwise commercial is
            // used.
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Develop;
        }else {
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Commercial;
        }

        // Locale 을 설정한다.
        Locale locale = new Locale(LOCALE_NAME_LIST[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);
        // The locale is built from the language index through LOCALE_NAME_LIST, for example index
        // 1 gives "en".
        naviApp.setFatosLocale(locale);
        Locale.setDefault(locale);

        // The engine receives the language index, the two-letter code and the service type.
        NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, locale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);

        // Both the application resources and the activity's base resources are updated so strings
        // loaded through either context use the new locale.
        this.locale = locale;
        Configuration config = new Configuration();
        config.locale = this.locale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        // TTS is recreated with the new locale and then given it again through setLocale.
        TTSEngine.CreateInstance(context, this.locale);

        TTSEngine.getInstance().setLocale(locale);

        NaviInterface.UseGuideDB(true);

        NativeNavi.nativeMapSetNightMode(ANaviApplication.getAppSettingInfo().m_nDayNightMode);

        // 1.GPS Log를 기록할 것인지 유무 설정
        if( ANaviApplication.getAppSettingInfo().m_bDrawGps ) {
            // Step 4 below calls start or stop again based on the environment flag, so that later
            // call decides the final GPS log state.
            NativeNavi.nativeNaviStartDrawGpsLog(true, true);
        } else {
            NativeNavi.nativeNaviStopDrawGpsLog();
        }

        // The same setting is passed for both flags of the map's GPS log drawing.
        NativeNavi.nativeMapSetUseGpsLogDraw(ANaviApplication.m_MapHandle, ANaviApplication.getAppSettingInfo().m_bDrawGps, ANaviApplication.getAppSettingInfo().m_bDrawGps);

        // 2.주행 경로추종 선을 그릴 것인지 유무 설정
        NativeNavi.nativeMapSetDrawPassRouteLine(ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine);

        // 3.GPS Simulator 모드를 사용할 것인지 유무 설정
        if(Boolean.valueOf(FatosEnvironment.sharedObject().getSimulGps())) {
            // Simulated GPS sets location mode 1; otherwise mode 0 is used, and log saving depends
            // on the development server setting.
            naviApp.setLocationMode(1);
            NativeNavi.nativeSetLocationSimulGpsNSaveLog(false, true);
        } else {
            naviApp.setLocationMode(0);
            if( ANaviApplication.getAppSettingInfo().m_bDevServerMode ) {
                // On the development server, log saving follows the build config's getSaveGPSLog
                // value.
                NativeNavi.nativeSetLocationSimulGpsNSaveLog(true, false);
                naviApp.setEnableSaveGPSLog(FatosBuildConfig.getSaveGPSLog());
            }
            else
            {
                // Outside development, both native flags are off and GPS log saving is disabled.
                NativeNavi.nativeSetLocationSimulGpsNSaveLog(false, false);
                naviApp.setEnableSaveGPSLog(false);
            }
        }

        // 4.GPS Point Log를 기록할 것인지 유무 설정
        if(Boolean.valueOf(FatosEnvironment.sharedObject().getDrawGpsPoint())) {
            // Overrides step 1, so GPS point drawing finally follows the environment flag.
            NativeNavi.nativeNaviStartDrawGpsLog(true, true);
        }
        else NativeNavi.nativeNaviStopDrawGpsLog();

        NativeNavi.nativeSetDrawSDILine(ANaviApplication.m_MapHandle, ANaviApplication.getAppSettingInfo().m_bSdiLine);
        // Guidance starts only after all map and GPS settings are applied, and the TTS callback is
        // installed last.
        NativeNavi.nativeStartAndoGuidance();
        NativeInterface.InitTTS(ttsCallBack);
    }

    /**
     * Finishes an open trip, then tears down the native maps and TTS; it does nothing unless Init
     * stored all three references.
     */
    public void release() {
        if(activity == null || context == null || naviApp == null) {
            return;
        }

        // Trip data is finalized only while a route is active, trip saving is in progress, a trip
        // handle is open and the auto-build flag is off. The handle is set to -1 right after
        // closing, so a second release skips this block.
        if(NativeNavi.nativeIsRoute() && ANaviApplication.m_bSaveTripInfoProgress && ANaviApplication.m_TripHandle != -1 && !FatosBuildConfig.buildFATOSauto ) {
            NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
            NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
            ANaviApplication.m_TripHandle = -1;
            naviApp.saveTrip();

            tripUserData tripData = new tripUserData();
            StringBuffer userData = new StringBuffer("");
            int[] realDist = new int[1];

            // The native call fills userData with the stored JSON and writes the real driven
            // distance into the one-element array, which serves as an output parameter.
            NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), userData, realDist);

            Gson gson = new Gson();
            String str = userData.toString().trim();
            JsonReader reader = new JsonReader(new StringReader(str));
            reader.setLenient(true);
            // The lenient reader accepts loosely formatted JSON; an empty buffer makes Gson return
            // null, which skips the update below.
            tripData = gson.fromJson(reader, tripUserData.class);

            if(tripData != null) {
                // 실제 진행시간
                long lStartTime =  tripData.getM_lStartTime();
                long lRunTime = System.currentTimeMillis();
                // The start time is in milliseconds, so a start of 1,000,000 and a current time of
                // 1,090,500 give 90 seconds, with the fraction truncated.
                int nRunTime = (int) TimeUnit.MILLISECONDS.toSeconds(lRunTime - lStartTime);

                tripData.setM_nRealTotalDist(realDist[0]);
                tripData.setM_nRealTotalTime(nRunTime);

                // 목적지에 도착한 시간 기록
                String strTime = null; String strDate= null;

                long lGoalTime = System.currentTimeMillis(); // 현재시간
                tripData.setM_lGoalTime(lGoalTime); // 도착시간 저장

                tripData.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                tripData.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
                tripData.setM_fDestLonX(AMapPositionManager.getDestLongX());
                tripData.setM_fDestLatY(AMapPositionManager.getDestLatY());
                // 운행날짜
                strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                tripData.setM_strDate(strDate);
                // The en-US locale keeps the marker as AM or PM before it is lowercased; 14:05
                // becomes "02:05 PM", then "02:05 pm".
                strTime = new SimpleDateFormat("hh:mm a", new Locale("en", "us")).format(Calendar.getInstance().getTime());
                // AM/PM 을 소문자로 바꾼다.
                strTime = strTime.replace("AM", "am");
                strTime = strTime.replace("PM", "pm");
                tripData.setM_strGoalTime(strTime);

                String strTripData = gson.toJson(tripData);
                // The updated JSON is saved through a fresh session opened on the same trip file,
                // which is closed again straight away.
                long lTripSession = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
                NativeNavi.nativeSaveTripSessionUserData(lTripSession, strTripData);
                NativeNavi.nativeCloseTripSession(lTripSession);
            }

            int[] nChangedColors1 = new int[2];
            int[] nChangedColors2 = new int[2];

            // Both color pairs are opaque yellow-green (BA F0 00) followed by black, and are
            // passed to the trip line color setter.
            nChangedColors1[0] = Color.argb(0xFF, 0xBA, 0xF0, 0x00);
            nChangedColors1[1] = Color.argb(0xFF, 0x00, 0x00, 0x00);
            nChangedColors2[0] = Color.argb(0xFF, 0xBA, 0xF0, 0x00);
            nChangedColors2[1] = Color.argb(0xFF, 0x00, 0x00, 0x00);

            NativeNavi.nativeMapSetTriplineColor(nChangedColors1, nChangedColors2);
        }

        // Each map handle is destroyed only if it is nonzero and the engine is initialized; GL
        // resources go before the handle, and resetting to 0 makes a repeated release skip it.
        if (ANaviApplication.m_MapHandle != 0 && NaviInterface.IsInitialize()) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapHandle);
            ANaviApplication.m_MapHandle = 0;
        }

        if (ANaviApplication.m_MapMoveHandle != 0 && NaviInterface.IsInitialize()) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapMoveHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapMoveHandle);
            ANaviApplication.m_MapMoveHandle = 0;
        }

        if (ANaviApplication.m_MapRouteSummaryHandle != 0 && NaviInterface.IsInitialize()) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapRouteSummaryHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapRouteSummaryHandle);
            ANaviApplication.m_MapRouteSummaryHandle = 0;
        }

        if (ANaviApplication.m_MapResearchHandle != 0 && NaviInterface.IsInitialize()) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapResearchHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapResearchHandle);
            ANaviApplication.m_MapResearchHandle = 0;
        }

        if (ANaviApplication.m_MapautoSubMap != 0 && NaviInterface.IsInitialize()) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapautoSubMap);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapautoSubMap);
            ANaviApplication.m_MapautoSubMap = 0;
        }

        // TTS is removed after the maps, so it is the last thing released.
        TTSEngine.RemoveInstance();
    }

    /**
     * Repeats Init's locale steps. It has no null guard, so it needs Init to have stored a
     * non-null activity, context and application.
     */
    public void updateLanguage() {
        // 국가별 언어
        ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = FatosEnvironment.sharedObject().getLanguage();
        ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;

        // Locale 을 설정한다.
        Locale locale = new Locale(LOCALE_NAME_LIST[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);
        naviApp.setFatosLocale(locale);
        Locale.setDefault(locale);

        NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, locale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);

        this.locale = locale;
        Configuration config = new Configuration();
        config.locale = this.locale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());

        // The TTS engine is recreated so speech follows the new locale.
        TTSEngine.CreateInstance(context, this.locale);

        TTSEngine.getInstance().setLocale(locale);
    }

    /**
     * true means the user cancelled the route and false means arrival; the flag picks the toast
     * text and decides whether the trip record is finalized.
     */
    public void updateRouteCancel(boolean isRouteCancel){
        if(activity == null || context == null || naviApp == null) {
            return;
        }
        ANaviApplication.m_bSelectStartRG = false;
        // The route is cancelled and simulation is turned off before any message or trip
        // processing.
        NativeNavi.nativeCancelRoute();

        naviApp.setSimulateMode(false);

        if(isRouteCancel) {
            FatosToast.ShowFatosYellow(activity.getResources().getString(R.string.string_routecancel_status));
        } else {
            FatosToast.ShowFatosYellow(activity.getResources().getString(R.string.string_arrived_destination));
        }

        // 목적지에 도착한 시간 기록
        String strTime = null; String strDate= null;

        if(isRouteCancel) {
            // ArriveGoal and the screen X reset to 0.5 run only on cancellation.
            naviApp.ArriveGoal(activity);
            ANaviApplication.m_fScreenX = 0.5f;
        }

        // Unlike release, this does not check nativeIsRoute or the auto-build flag; it needs the
        // cancel flag, trip saving in progress and an open handle, which is then set to -1.
        if(isRouteCancel && ANaviApplication.m_bSaveTripInfoProgress && ANaviApplication.m_TripHandle != -1 ) { //  자동안내정보
            NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
            NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
            ANaviApplication.m_TripHandle = -1;
            naviApp.saveTrip();

            tripUserData tripData = new tripUserData();
            StringBuffer userData = new StringBuffer("");
            int[] realDist = new int[1];

            // Fills the JSON buffer and the one-element distance array in the same way as release
            // does.
            NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), userData, realDist);
            Gson gson = new Gson();
            String str = userData.toString().trim();
            JsonReader reader = new JsonReader(new StringReader(str));
            reader.setLenient(true);
            tripData = gson.fromJson(reader, tripUserData.class);

            if(tripData != null) {
                // 실제 진행시간
                long lStartTime =  tripData.getM_lStartTime();
                long lRunTime = System.currentTimeMillis();
                // Elapsed whole seconds since the stored start time in milliseconds, cast to int.
                int nRunTime = (int) TimeUnit.MILLISECONDS.toSeconds(lRunTime - lStartTime);

                tripData.setM_nRealTotalDist(realDist[0]);
                tripData.setM_nRealTotalTime(nRunTime);

                long lGoalTime = System.currentTimeMillis(); // 현재시간
                tripData.setM_lGoalTime(lGoalTime); // 도착시간 저장

                tripData.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                tripData.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
                tripData.setM_fDestLonX(AMapPositionManager.getDestLongX());
                tripData.setM_fDestLatY(AMapPositionManager.getDestLatY());

                // 운행날짜
                strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                tripData.setM_strDate(strDate);

                /// 목적지 도착 시간........
                strTime = new SimpleDateFormat("hh:mm a", new Locale("en", "us")).format(Calendar.getInstance().getTime());
                // AM/PM 을 소문자로 바꾼다.
                strTime = strTime.replace("AM", "am");
                strTime = strTime.replace("PM", "pm");
                tripData.setM_strGoalTime(strTime);

                int[] nChangedColors1 = new int[2];
                int[] nChangedColors2 = new int[2];
                nChangedColors1[0] = Color.argb(0xFF, 0xBA, 0xF0, 0x00);
                nChangedColors1[1] = Color.argb(0xFF, 0x00, 0x00, 0x00);
                nChangedColors2[0] = Color.argb(0xFF, 0xBA, 0xF0, 0x00);
                nChangedColors2[1] = Color.argb(0xFF, 0x00, 0x00, 0x00);

                // Here the trip line colors are set only when trip data was parsed, before the
                // record is saved.
                NativeNavi.nativeMapSetTriplineColor(nChangedColors1, nChangedColors2);

                // The record is written back through a new session on the same trip file.
                String strTripData = gson.toJson(tripData);
                long lTripSession = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
                NativeNavi.nativeSaveTripSessionUserData(lTripSession, strTripData);
                NativeNavi.nativeCloseTripSession(lTripSession);
            }
        }

        // The current speed is reset whether or not the route was cancelled.
        naviApp.m_nCurrentSpeed = 0x00;
    }

    /**
     * Returns 0 when Init did not store all references, 60 on the auto build when the version
     * response flags an update, -1 after showing a dialog, and 1 otherwise, including code 0,
     * unlisted codes and the external-call cases that break out.
     */
    private int showEngineError(int nEngineErrorCode) {
        if(activity == null || context == null || naviApp == null) {
            return 0;
        }

        // The update check runs before the code is examined, so on the auto build no error dialog
        // is shown when an update is flagged.
        if(FatosBuildConfig.buildFATOSauto) {
            DtoGetVersionRes resVersion = NaviInterface.GetVersion();
            if (resVersion != null && resVersion.appVersion.bUpdate) {
                return 60;
            }
        }

        switch (nEngineErrorCode) {
            case -12: {
                // When the app was called externally no dialog is shown, and the method falls
                // through to return 1.
                if (naviApp.isM_bExternalCallFatos()) break;

                String message1 = String.format("%s(%d)", messages.get("engine_init_failed_auth"), nEngineErrorCode);
                new SweetNoAniAlertDialog(context, 3)
                        .setTitleText(messages.get("engine_init_failed_title"))
                        .setContentText(message1)
                        .setConfirmText(messages.get("engine_init_failed_auth"))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                // The task goes to the back first; 300 ms later the activity
                                // finishes and the process kills itself.
                                activity.moveTaskToBack(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() { // 최종 종료 설정
                                        activity.finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }, 300);
                            }
                        }).show();

                return -1;
            }
            case 10:
            case 30:
            case 40:
            case 50:
            case 90:
            case 100:
            case 110:
            case 120:
            case 130:
            case 140:
            case 150:
            case 160:
            case 170: {
                // All these codes share the generic failure message and end the process on
                // confirm.
                String message1 = String.format("%s(%d)", messages.get("engine_init_failed_etc"), nEngineErrorCode);
                new SweetNoAniAlertDialog(context, 3)
                        .setTitleText(messages.get("engine_init_failed_title"))
                        .setContentText(message1)
                        .setConfirmText(messages.get("string_comfirm"))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                activity.moveTaskToBack(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() { // 최종 종료 설정
                                        activity.finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }, 300);
                            }
                        }).show();

                return -1;
            }
            case 20:
                String messageError = String.format("%s(%d)", messages.get("engine_init_failed_expiration_inside"), nEngineErrorCode);
                // Commercial builds show a different expiration message; other builds keep the
                // internal one.
                if(FatosBuildConfig.CommercialBuild == FatosBuildConfig.eCommercialMode.Commercial) {
                    messageError = String.format("%s(%d)", messages.get("engine_init_failed_expiration_commercial"), nEngineErrorCode);
                }

                new SweetNoAniAlertDialog(context, 3)
                        .setTitleText(messages.get("engine_init_failed_title"))
                        .setContentText(messageError)
                        .setConfirmText(messages.get("string_comfirm"))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                activity.moveTaskToBack(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the activity is finished here; unlike the other
                                        // cases, the process is not killed.
                                        activity.finish();
                                    }
                                }, 300);
                            }
                        }).show();

                return -1;
            case 70: {
                if (naviApp.isM_bExternalCallFatos()) break;

                // Codes 70 and 80 show the same local database message and are both skipped for
                // external calls.
                String message1 = String.format("%s(%d)", messages.get("engine_init_failed_localdb"), nEngineErrorCode);
                new SweetNoAniAlertDialog(context, 3)
                        .setTitleText(messages.get("engine_init_failed_title"))
                        .setContentText(message1)
                        .setConfirmText(messages.get("string_comfirm"))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                activity.moveTaskToBack(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() { // 최종 종료 설정
                                        activity.finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }, 300);
                            }
                        }).show();

                return -1;
            }
            case 80: {
                if (naviApp.isM_bExternalCallFatos()) break;

                String message1 = String.format("%s(%d)", messages.get("engine_init_failed_localdb"), nEngineErrorCode);
                new SweetNoAniAlertDialog(context, 3)
                        .setTitleText(messages.get("engine_init_failed_title"))
                        .setContentText(message1)
                        .setConfirmText(messages.get("string_comfirm"))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetNoAniAlertDialog sweetAlertDialog) {
                                activity.moveTaskToBack(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() { // 최종 종료 설정
                                        activity.finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }, 300);
                            }
                        }).show();

                return -1;
            }
            default:
                break;
        }

        // Reached for code 0, any unlisted code and the cases that break out.
        return 1;
    }
}
