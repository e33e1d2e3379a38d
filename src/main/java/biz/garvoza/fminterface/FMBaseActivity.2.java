package biz.garvoza.fminterface;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.config.FatosEnvironment;
import biz.garvoza.config.FatosSiteManager;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.keyboard.fatosInputMethod;
import biz.garvoza.nativeMap.FatosMapUtil;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviAudioHelper;
import biz.garvoza.navi.NaviCallback;
import biz.garvoza.navi.NaviDto.DtoGetVersionRes;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.service.GPSService;
import biz.garvoza.tts.TTSEngine;
import biz.garvoza.tts.TTSNaviCallBack;
import java.io.IOException;
import java.util.Locale;

/**
 * Base activity for the navigation screen. initFatosNaviEngine brings up position, settings,
 * locale, the native engine, audio, TTS and the GPS service, in that order.
 */
public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {

    public static final String[] LOCALE_NAME_LIST = {"ko", "en", "de", "fr", "nl", "zh", "ja", "vi", "th", "in"};
    private static PathPointInfo routePathInfo;
    private static Route route = null;
    private Context context;
    private ANaviApplication naviApp;
    private int lastVoiceType = 5;
    int audioStatus = -1;
    SweetNoAniAlertDialog alertDialog;
    private Locale locale;
    private static AMapRGFragment rgFragment = null;
    private Object lock = new Object();
    private MessageHandler2 callbackHandler = null;
    private NaviCallback naviCallback = null;
    private Intent serviceIntent = null;
    private boolean isPortrait = true;

    /**
     * Returns 1 when the whole sequence finishes. It returns 60 when the engine reports that an
     * app update is required, 20 after showing the expiry dialog, and -1 after showing another
     * failure dialog. Codes 70 and 80 only stop initialization when the app was not launched
     * externally.
     */
    protected int initFatosNaviEngine() throws IOException {
        int result = 0;

        //앱 버전정보 세팅
        String fatosAppVersion = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        fatosAppVersion = packageInfo.versionName + "#" + packageInfo.versionCode;
        FatosBuildConfig.FatosAppVersion = packageInfo.versionName;
        FatosBuildConfig.FatosAppBuildNo = packageInfo.versionCode;

        //Current position
        AMapPositionManager.CreateInstance(context);
        AMapPositionManager.loadCurrentLocation();

        //Setting default language
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 20 || ANaviApplication.getRoutePathInfo().m_nServiceType == 51 || ANaviApplication.getRoutePathInfo().m_nServiceType == 33) {
            locale = Locale.KOREA;
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // This is set before the first-launch block, which reads getLocale() to choose the stored
        // default language.
        this.naviApp.setLocale(locale);

        callbackHandler = new MessageHandler2();
        naviCallback = new NaviCallback(callbackHandler);
        naviCallback.setOnRouteListener(new NaviCallback.OnRouteListener() {
            @Override
            public void OnRouteStart(int nScreenId, int nMenuId, String sRouteServer, boolean bReRoute) {
                // The flag stays false from route start until OnRouteResult finishes, and goes
                // back to true on both success and error.
                naviApp.m_bNaviCallbackFlag = false;
                if (naviApp.getRouteListenerCallback() != null)
                    naviApp.getRouteListenerCallback().onRouteStart();
            }

            @Override
            public void OnRouteResult(int nRouteType, int nRouteErrType, RgDataContext dtoData, boolean bReRoute) {
                if (nRouteErrType == 0) {
                    // Type 0 only forwards the result. Type 1 applies it and then notifies with
                    // bReRoute forced to false. Type 2 applies it without notifying.
                    switch (nRouteType) {
                        case 0:
                            if (naviApp.getRouteListenerCallback() != null)
                                naviApp.getRouteListenerCallback().onRouteData(null, bReRoute);
                            break;
                        case 1:
                            applyRouteResult(bReRoute);
                            if (naviApp.getRouteListenerCallback() != null)
                                naviApp.getRouteListenerCallback().onRouteData(null, false);
                            break;
                        case 2:
                            applyRouteResult(bReRoute);
                            break;
                        default:
                            break;
                    }
                    // The listener is cleared after any result, so each registered listener gets
                    // at most one result. A new request has to register a new listener.
                    naviApp.setRouteListenerCallback(null);
                } else {
                    // Error codes reach the listener only for route type 0. Other types drop the
                    // error silently, apart from the dialog below.
                    if (nRouteType == 0) {
                        if (naviApp.getRouteListenerCallback() != null)
                            naviApp.getRouteListenerCallback().onErrorCode(nRouteErrType);
                    }
                    naviApp.setRouteListenerCallback(null);
                    if (ANaviApplication.m_bIsW3wUseSite) {
                        if (nRouteErrType == 1 && nRouteType != 2) {
                            // This is posted to the main looper so the dialog is built and shown
                            // on the UI thread. The single alertDialog is reused and shown only
                            // when it is not already visible.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertDialog == null) {
                                        alertDialog = new SweetNoAniAlertDialog(context, 3);
                                    }
                                    alertDialog.setTitleText(context.getResources().getString(R.string.route_error_message_title));
                                    alertDialog.setContentText(context.getResources().getString(R.string.route_error_message_content));
                                    alertDialog.setConfirmText(getResources().getString(R.string.string_comfirm));
                                    alertDialog.showCancelButton(false);
                                    alertDialog.setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetNoAniAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    });

                                    if (!alertDialog.isShowing()) {
                                        alertDialog.show();
                                    }
                                }
                            });
                        }
                    }
                }
                naviApp.m_bNaviCallbackFlag = true;
            }

            @Override
            public void OnRouteViaComplete(String s) {

            }

            @Override
            public void OnRouteComplete() {
                handleArrival();
            }

            @Override
            public void OnInitializeStatus(int i, String s) {

            }

            @Override
            public void OnRouteCancel() {

            }
        });
        naviApp.updateSettingInfo();

        // On first launch only: the language is 0 for a Korean locale and 1 for anything else.
        // These two build kinds also switch the input automata to Korean mode before the settings
        // are saved.
        if (AMapUtil.isFirstLaunch(this.context) == true) {
            //초회 앱 구동이므로 언어 설정을 전달 한다.
            if (naviApp.getLocale().getLanguage().equals("ko")) {
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;

            } else {
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;

                if (naviApp.getLocale().getCountry().equals("US")) {
                }
            }


            if (FatosBuildConfig.m_strBuildKind.equals("TruckScania") || FatosBuildConfig.m_strBuildKind.equals("auto_navicall")) {
                fatosInputMethod.saveHangulAutomataType(context, 1);
                NaviInterface.FinishAutomataWithoutInput();

                if (!NaviInterface.IsAutomataKoreanMode()) {
                    NaviInterface.ToggleAutomataMode();
                }
            }
            naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
        }

        FatosSiteManager siteManager;
        siteManager = new FatosSiteManager(naviApp, context);

        if (FatosBuildConfig.build_custom) {
        } else {
            siteManager.setM_nServiceType();
        }
        siteManager.setFATOS_site();

        String sStroageDBPath = naviApp.getFatosAutoStroagePath();
        String sNANDDBPath = naviApp.getFatosAutoNandPath();

        // Route option 1 is disabled on every initialization, whatever the saved settings say.
        ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[1] = false;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        //화면 해상도 설정
        int nWidth;
        int nHeight;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        nWidth = display.getWidth();
        nHeight = display.getHeight();
        if (isPortrait) {
            naviApp.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
            naviApp.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            naviApp.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
            naviApp.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        naviApp.m_dDpi = context.getResources().getDisplayMetrics().density * 160.0f;

        int m_nRealWidth;
        int m_nRealHeight;
        int density = context.getResources().getDisplayMetrics().densityDpi;
        final Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dspMetrics = new DisplayMetrics();
        dis.getRealMetrics(dspMetrics);
        m_nRealWidth = dspMetrics.widthPixels;
        m_nRealHeight = dspMetrics.heightPixels;
        // This replaces the density-based value set above with the mean of the physical x and y
        // dpi. The diagonal divided by that dpi gives the screen size in inches.
        naviApp.m_dDpi = (dspMetrics.xdpi + dspMetrics.ydpi) / 2.0;
        double diagonal = Math.sqrt(Math.pow(m_nRealHeight, 2) + Math.pow(m_nRealWidth, 2));
        double secDpi = diagonal / naviApp.m_dDpi;
        // Worked example: a 1920x1080 screen at 160 dpi gives a diagonal of about 2203 px, or
        // 13.77 inches. That is over 6.5, so the dpi is multiplied by 13.77/5 = 2.754 and becomes
        // about 440.6. Model "DP400" gets a fixed dpi instead, and model "N-5000" is scaled by
        // inches/4 even below 6.5.
        if (secDpi > 6.5) {
            if (Build.MODEL.equals("DP400")) {
                naviApp.m_dDpi = 237.36688901361114;
            } else {
                double dpiTemp = (secDpi / 5);
                naviApp.m_dDpi = naviApp.m_dDpi * dpiTemp;
            }
        } else if (Build.MODEL.equals("N-5000")) {
            double dpiTemp = (secDpi / 4);
            naviApp.m_dDpi = naviApp.m_dDpi * dpiTemp;
        }

        //가로 모드와 세로 모드를 결정한다.
        if (!FatosBuildConfig.buildFATOSauto) {
            if (nWidth > nHeight) {
                isPortrait = false;
            }
        } else {
            isPortrait = false;
        }

        if (FatosBuildConfig.buildFATOSauto == false) {
            // Only m_nLabTest 2 selects search result mode 1. Values outside 0..3 leave the
            // current mode unchanged.
            switch (ANaviApplication.getAppSettingInfo().m_nLabTest) {
                case 0:
                    FatosBuildConfig.setBuildSearchResultMode(0);
                    break;
                case 1:
                    FatosBuildConfig.setBuildSearchResultMode(0);
                    break;
                case 2:
                    FatosBuildConfig.setBuildSearchResultMode(1);
                    break;
                case 3:
                    FatosBuildConfig.setBuildSearchResultMode(0);
                    break;
            }
        }

        //엔진 초기화
        NativeInterface.CreateInstance(this);

        boolean bExtDB;
        // Any of these build flags or local-only mode makes the engine use the external DB.
        if (FatosBuildConfig.buildEX == true || FatosBuildConfig.buildLOHIM == true || FatosBuildConfig.build_exstorage_version == true || FatosBuildConfig.m_bOnlyLocal == true) {
            bExtDB = true;
        } else {
            bExtDB = false;
        }

        // Example: version name "1.2.3" with version code 45 gives "1.2.3_45".
        String appVersion = String.format("%s_%d",
                FatosBuildConfig.FatosAppVersion,
                FatosBuildConfig.FatosAppBuildNo);

        FMInterface.FM_SetServerInfo(ANaviApplication.getRoutePathInfo().m_nServiceType, FatosBuildConfig.isDevBuild());

        //이전 버젼정보가 다르면 설정값 default로 셋팅
        if (ANaviApplication.getAppSettingInfo().m_strAppVersion.equals(FatosBuildConfig.FatosAppVersion) == false && ANaviApplication.getRoutePathInfo().m_nServiceType != 34) {
            ANaviApplication.getAppSettingInfo().initSettingInfo();
            naviApp.settingInfoDefault();
            ANaviApplication.getAppSettingInfo().m_strAppVersion = FatosBuildConfig.FatosAppVersion;
            naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
        }

        ANaviApplication.getAppSettingInfo().m_nAutoLabRouteSummaryOption = 2;

        //MAC 주소를 읽지 못하면 Wi-Fi를 잠시 켜서 다시 읽는다.
        String m_strMACAddress = AMapUtil.getMacAddr();
        String sAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Wi-Fi retry runs only when the address is empty and Wi-Fi is off. It turns Wi-Fi on,
        // reads up to four times with 2 s sleeps between reads, and turns Wi-Fi back off. This can
        // block the calling thread for about 6 s.
        if (m_strMACAddress.isEmpty() == true) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled() == false) {
                wifiManager.setWifiEnabled(true);
                wifiManager.getConnectionInfo();
                m_strMACAddress = AMapUtil.getMacAddr();
                for (int nPeriodCnt = 0; nPeriodCnt < 3; nPeriodCnt++)
                {
                    // The all-zero-style address is treated like an empty read, so the loop keeps
                    // waiting.
                    if (m_strMACAddress.equals("02:00:00:00:00:00") == false && m_strMACAddress.isEmpty() == false) {
                        wifiManager.setWifiEnabled(false);
                        break;
                    }
                    try
                    {
                        // An interrupt only cuts this wait short. The loop still continues to the
                        // next read.
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    m_strMACAddress = AMapUtil.getMacAddr();
                }

                wifiManager.setWifiEnabled(false);

            } else {
                wifiManager.getConnectionInfo();
                m_strMACAddress = AMapUtil.getMacAddr();
            }
        }

        m_strMACAddress = m_strMACAddress.toUpperCase();
        String strEncodingSDKKey = NativeNavi.nativeSdkKey2Encode(AMapUtil.getwidevineID(context));
        NaviInterface.PreSetting(-1, strEncodingSDKKey);
        StringBuffer sbTemp = new StringBuffer(strEncodingSDKKey);

        //암호화된 DRM 문자열을 Devicekey로 사용
        if (strEncodingSDKKey.length() > 16) {
            sbTemp.insert(8, "-");
            sbTemp.insert(sbTemp.length() - 8, "-");
        } else if (strEncodingSDKKey.length() > 8) {
            sbTemp.insert(8, "-");
        }
        String devicekey = sbTemp.toString();

        naviApp.setM_strSerialKey(devicekey);

        FatosEnvironment.sharedObject().initWithEnvironment(context);
        FatosEnvironment.sharedObject().setCarType(ANaviApplication.getAppSettingInfo().m_nCarInfo);

        // The callback is registered before Initialize and the route setup below, so engine events
        // from these calls reach naviCallback.
        NativeInterface.SetCallback(naviCallback);

        // m_nServer 0 selects server use, and service type 38 always turns it off.
        boolean bUseServer = true;
        if (ANaviApplication.getAppSettingInfo().m_nServer == 0)
            bUseServer = true;
        else
            bUseServer = false;

        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 38) {
            bUseServer = false;
        }

        // Map resources are copied into the storage and NAND paths before the engine is given the
        // screen info and initialized with those same paths.
        FatosMapUtil.MapResourceCopy(this, sStroageDBPath, sNANDDBPath);
        NativeNavi.nativeSetScreenInfo(naviApp.m_nScreenWidth, naviApp.m_nScreenHeight, naviApp.m_dDpi);

        // Initialize runs only when b_isMustUpdateApk is set. Otherwise result stays 0 and the
        // failure switch below passes straight through.
        if (FatosBuildConfig.b_isMustUpdateApk == true) {
            result = NaviInterface.Initialize(naviApp.m_nScreenWidth, naviApp.m_nScreenHeight, AMapPositionManager.m_nWSaveLonX,
                    AMapPositionManager.m_nWSaveLatY,
                    0, sStroageDBPath,
                    sNANDDBPath, appVersion, bExtDB,
                    bUseServer, ANaviApplication.getRoutePathInfo().m_nServiceType,
                    Build.MODEL, strEncodingSDKKey, AMapUtil.getDevicePhoneNumber(context));

        }

        naviApp.createRoute();

        route = naviApp.getRouteApiInstance();
        routePathInfo = ANaviApplication.getRoutePathInfo();
        if (FatosBuildConfig.buildFATOSauto) {
            DtoGetVersionRes engineVersion = NaviInterface.GetVersion();
            if (engineVersion != null) {
                // Type 60 returns before the failure switch, so no dialog is shown for it here.
                // The data update directory is removed only when no update is required.
                if (engineVersion.appVersion.bUpdate && FatosBuildConfig.b_isMustUpdateApk == true) {
                    result = 60;
                    return result;
                }
                FatosMapUtil.removeDataUpdateDir(null);
            }
        }

        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 1) {
            new VersionCheckTask().execute(context);
        }

        //엔진 초기화 실패 처리
        switch (result) {
            case 0:
                break;

            //Engine expire
            case 20:
                String msg2 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_expiration_inside), result);
                if (FatosBuildConfig.CommercialBuild == FatosBuildConfig.eCommercialMode.Commercial)
                    msg2 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_expiration_commercial), result);

                new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg2).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                        moveTaskToBack(true);

                        // The task is moved back first and finish is delayed by 300 ms. For the
                        // expiry case the process is not killed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);
                    }
                }).show();
                return result;

            //local db가 없는 경우
            case 70:
                // When the app was called externally, a missing local DB does not stop
                // initialization. Execution falls through to the map and audio setup.
                if (this.naviApp.isM_bExternalCallFatos() == false) {
                    String msg3 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_localdb), result);
                    new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg3).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                            moveTaskToBack(true);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    // After finish, the process is killed as well, so no other
                                    // activity in this process survives this failure.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 300);
                        }
                    }).show();
                    return -1;
                }
                break;
            case 80:
                if (this.naviApp.isM_bExternalCallFatos() == false) {
                    String msg3 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_localdb), result);
                    new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg3).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                            moveTaskToBack(true);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 300);
                        }
                    }).show();
                    return -1;
                }
                break;

            //Other error
            default:
                String msg1 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_etc), result);
                new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg1).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                        moveTaskToBack(true);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 300);
                    }
                }).show();
                return -1;
        }


        //Map resource init
        FatosMapUtil.MapResourceInit();

        //Audio
        NaviAudioHelper audioHelper = NaviAudioHelper.CreateInstance(getApplicationContext());
        TTSNaviCallBack.CreateInstance(getApplicationContext());
        audioHelper.setAudioPlayCallback(new NaviAudioHelper.AudioPlayCallback() {
            @Override
            public void onAudioPlaying(int nIsPlaying, int nMediaType, int nSpeechMode, int nLen, byte[] data) {
                audioStatus = nIsPlaying;
            }

            @Override
            public void updateSoundStatus(int nSoundStatus) {
                // Sound status reaches the fragment only when the last onAudioPlaying call
                // reported 0, and only after rgFragment has been set.
                if(null != rgFragment)
                    if (audioStatus == 0) {
                        rgFragment.updateSoundStatus(nSoundStatus);
                    }
            }
        });

        Locale curLocale = naviApp.getFatosLocale();
        // A saved locale takes priority. Without one, only service types 20 and 51 force Korean
        // here.
        if (curLocale == null) {
            if (ANaviApplication.getRoutePathInfo().m_nServiceType == 20 || ANaviApplication.getRoutePathInfo().m_nServiceType == 51) {
                curLocale = Locale.KOREA;
            } else {
                curLocale = getResources().getConfiguration().locale;
            }
        }

        // For these service types, the TruckScania build derives the language from locale and
        // pushes it to the engine and to resources. Every other build forces language 0.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 23 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 20 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 47 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 29 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 50) {
            if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
                if (locale.getLanguage().equals("ko")) {
                    ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
                    naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
                    ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
                    NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, curLocale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);
                    Configuration config = new Configuration();
                    config.locale = curLocale;
                    context.getApplicationContext().getResources().updateConfiguration(config, null);
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                } else {
                    ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
                    naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
                    ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
                    NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, curLocale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);
                    Configuration config = new Configuration();
                    config.locale = curLocale;
                    context.getApplicationContext().getResources().updateConfiguration(config, null);
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                }
            } else {
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
                naviApp.saveSettingInfoForAuto(this, ANaviApplication.getAppSettingInfo());
            }
        }

        // This uses the language index as it stands at this point. The China and Vietnam overrides
        // below change only the stored setting, not appLocale or the engine language.
        Locale appLocale = new Locale(LOCALE_NAME_LIST[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);
        naviApp.setFatosLocale(appLocale);

        //Start auto route guidance
        naviApp.startAutoRouteGudiance();

        //Init tts engine
        TTSEngine.CreateInstance(context, appLocale);

        //Map initialize
        if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8)
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
        naviApp.updateEVSearchOptionInfo();



        ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
        NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, appLocale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);

        // 거리/속도 단위를 설정한다.
        ANaviApplication.getAppSettingInfo().m_nSpeedUnit = 0;
        ANaviApplication.getAppSettingInfo().m_nDistUnit = 0;
        NaviInterface.SetDistanceUnit(ANaviApplication.getAppSettingInfo().m_nDistUnit);
        NaviInterface.SetSpeedUnit(ANaviApplication.getAppSettingInfo().m_nSpeedUnit);

        if (FatosBuildConfig.buildChina)    // 중국어
        {
            ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 5;
        } else if (FatosBuildConfig.buildVietnam)   // 베트남어
        {
            ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 7;
        }

        if (ANaviApplication.getAppSettingInfo().m_bLocalRouteMode) {
            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE;
        } else {
            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;
        }

        if (ANaviApplication.getAppSettingInfo().m_bDevServerMode) {
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Develop;
        } else {
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Commercial;
        }

        route.initRoute();

        //Change locale
        Locale.setDefault(appLocale);
        Configuration config = new Configuration();
        config.locale = appLocale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        TTSEngine.getInstance().setLocale(appLocale);

        if (ANaviApplication.getAppSettingInfo().m_bFatosGuide) {
            NaviInterface.UseGuideDB(true);
        }

        // Simulated GPS selects location mode 1. Otherwise mode 0 is used, and service type 29
        // passes false as the first flag where other types pass true.
        if (ANaviApplication.getAppSettingInfo().m_bSimulGps) {
            naviApp.setLocationMode(1);
            NativeNavi.nativeSetLocationSimulGpsNSaveLog(false, true);
        } else {
            naviApp.setLocationMode(0);
            if (ANaviApplication.getRoutePathInfo().m_nServiceType == 29)
                NativeNavi.nativeSetLocationSimulGpsNSaveLog(false, false);
            else
                NativeNavi.nativeSetLocationSimulGpsNSaveLog(true, false);
            naviApp.setEnableSaveGPSLog(FatosBuildConfig.getSaveGPSLog());
        }

        //Run gps service
        serviceIntent = new Intent(this, GPSService.class);
        // The service is started on every call. The intent is kept in serviceIntent.
        startService(serviceIntent);
        if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8) {
            setMainMapMode();
        }

        //Map draw gps enable
        NativeNavi.nativeMapSetNightMode(ANaviApplication.getAppSettingInfo().m_nDayNightMode);
        if (ANaviApplication.getAppSettingInfo().m_bDrawGps) {
            NativeNavi.nativeNaviStartDrawGpsLog(true, true);
        } else {
            NativeNavi.nativeNaviStopDrawGpsLog();
        }
        NativeNavi.nativeMapSetDrawPassRouteLine(ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine);

        return 1;
    }

}
