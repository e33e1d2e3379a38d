/*
 * Holds the navigation app's settings as public mutable fields with built-in defaults, and sets
 * those defaults by service type and build flags. The constructor reads the service type from the
 * application's route path info and picks the vehicle class, truck type and traffic toggles.
 * initSettingInfo rebuilds a fuller default set in fixed phases: locale and build-flag language,
 * build-flag route options, a common reset, then one service-type branch. Each later phase can
 * overwrite an earlier one. updateSDIInfo derives the per-entry SDI enable flags from the grouped
 * service toggles and sends them with their type codes to NativeNavi. The native filter only
 * reflects changes to these arrays after updateSDIInfo runs.
 */
package biz.garvoza.newanavi.setting;

import android.graphics.Color;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.PathPointInfo;

/**
 * Every field is public and mutable, with no synchronization. getCarInfoIndex is the only
 * accessor; all other reads and writes go straight to the fields.
 */
public class saveSettingInfoList {

    public String m_strAppVersion          = "v1.0.0";

    /**
     * Vehicle class codes stored in m_nCarInfo. They form separate runs (101-106, 111-116,
     * 121-128, 141-146), so they can't be walked as one contiguous range.
     */
    public static final int CAR_SMALL_CAR            = 101;
    public static final int CAR_MID_CAR              = 102;
    public static final int CAR_LARGE_CAR            = 103;
    public static final int CAR_HEAVY_TRUCK          = 104;
    public static final int CAR_SPECIAL_TRUCK        = 105;
    public static final int CAR_LIGHT_CAR            = 106;
    public static final int CAR_TRUCK                = 112;
    public static final int CAR_CONSTRUCTION_MACHINERY  = 113;
    public static final int CAR_SPECIAL_CAR          = 114;
    public static final int CAR_TRAILER              = 115;
    public static final int CAR_FARM_VEHICLE            = 116;
    public static final int CAR_DANGEROUS_LOAD         = 111;
    public static final int CAR_3WHEEL_MOTORCYCLE = 128;
    public static final int CAR_BUS              = 121;
    public static final int CAR_TAXI                 = 122;
    public static final int CAR_TAXI_WITHOUT_PASSENGER = 123;
    public static final int CAR_CART                 = 124;
    public static final int CAR_HOV                  = 125;
    public static final int CAR_EMERGENCY_CAR        = 126;
    public static final int CAR_MOTORCYCLE           = 127;
    public static final int CAR_PEDESTRIAN           = 143;
    public static final int CAR_TRICYCLES        = 142;
    public static final int CAR_BICYCLE              = 141;
    public static final int CAR_PET					= 144;

    public static final int CAR_VISUALLY_IMPAIRED    = 146;
    public static final int CAR_WHEELCHAIR           = 145;

    public static final int MAPMODE_AIR_ON_BUILDING_ON       = 0;
    public static final int MAPMODE_AIR_ON_BUILDING_OFF      = 1;
    public static final int MAPMODE_AIR_OFF_BUILDING_ON      = 2;
    public static final int MAPMODE_AIR_ROAD_ON_BUILDING_OFF = 3;


    public boolean m_bFixRemainDist         = true;
    public boolean m_bArriveTime            = true;
    public boolean m_bReminDist             = true;

    public boolean is_VoiceSearchEnable = true;

    /**
     * Holds a CAR_ code, or a small raw value that some service branches in initSettingInfo write
     * (0x1, 0x4, 0x8). getCarInfoIndex subtracts 101 only from values of 101 or more. For example,
     * CAR_LIGHT_CAR 106 gives 5, while 0x4 comes back as 4.
     */
    public int     m_nCarInfo             = CAR_SMALL_CAR;
    /**
     * The settings screens list CAR_SMALL_CAR to CAR_LIGHT_CAR (101-106) as rows 0-5 and store
     * CAR_SMALL_CAR + row; a stored value below 100 is already a row.
     */
    public int getCarInfoIndex() { return m_nCarInfo >= CAR_SMALL_CAR ? m_nCarInfo - CAR_SMALL_CAR : m_nCarInfo; }
    public int     m_nOilInfo             = 0;
    public int     m_nDrivePositionInfo   = 0;
    public int     m_nTruck_LineInfo      = 4;
    public double  m_nTruck_Height       = 2.6;
    public double  m_nTruck_Weight       = 0.5;
    public double  m_nTruck_carWeight    = 4.0;
    /**
     * The default total 4.5 equals the vehicle weight 4.0 plus the load 0.5. Nothing in this class
     * keeps the three values in step when one of them changes.
     */
    public double  m_nTruck_Weight_total    = 4.5;
    public double  m_nTruck_Width        = 2.2;
    public double  m_nTruck_Length       = 4.5;
    public boolean m_nTruck_Unlimit_height  = false;
    public boolean m_nTruck_Unlimit_weight  = false;
    public boolean m_nTruck_Unlimit_width  = false;
    public boolean m_nTruck_Unlimit_carWeight  = false;
    public boolean m_nTruck_Unlimit_length  = false;
    public boolean m_nTMSDG_Unlimit_danger = true;
    public double  m_nTMSDG_danger        = 3.5;
    /**
     * Both the constructor and initSettingInfo set this to 4 for service types 20, 47 and 50,
     * alongside CAR_TRUCK or CAR_DANGEROUS_LOAD. The car-oriented service types get 1.
     */
    public int     m_nTruckCarType        = 1;
    public boolean m_nTruck_Authentication = false;
    public boolean m_nTruck_Agreement = false;
    public int     m_nDistUnit            = 0;
    public int     m_nElectFeeInfoUnit    = 0;
    public int     m_nSpeedUnit           = 0;
    public int     m_nRouteEdit           = 0;
    // route option bit flags
    public static final int ROUTE_OPTION1_Fastest       = 1;
    public static final int ROUTE_OPTION2               = 2;
    public static final int ROUTE_OPTION3_Express       = 4;
    public static final int ROUTE_OPTION4_GENERAL       = 8;
    public static final int ROUTE_OPTION5_Shortest      = 16;
    public static final int ROUTE_OPTION6_Fastest_noToll  = 32;
    /**
     * The flags jump from 32 straight to 256, so bits 64 and 128 belong to no option here. Each
     * constant has exactly one bit set, so any combination can be ORed together without overlap.
     */
    public static final int ROUTE_OPTION7_Shortest_noToll = 256;

    /**
     * Position matters: m_arFeeOption and m_arRouteOptionEnable use the same seven slots. For
     * example, index 5 pairs ROUTE_OPTION6_Fastest_noToll (32) with fee string "3" and, by
     * default, enable false.
     */
    public int[] m_arRouteOption       = {ROUTE_OPTION1_Fastest,
                                    ROUTE_OPTION2,
                                    ROUTE_OPTION3_Express,
                                    ROUTE_OPTION4_GENERAL,
                                    ROUTE_OPTION5_Shortest,
                                    ROUTE_OPTION6_Fastest_noToll,
                                    ROUTE_OPTION7_Shortest_noToll};
    public String[] m_arFeeOption      = {"2","1","1","1","1","3","3"};
    /**
     * This is a literal, not derived from the arrays. Adding an option means growing all three
     * per-option arrays and this count together.
     */
    public final int TOTAL_ROUTE_OPTION_CNT = 7;
    /**
     * Not final despite the constant-style name. initSettingInfo sets it to 2 or 3 depending on
     * the build flag and the service type.
     */
    public int MAX_ROUTE_OPTION             = 2;
    /**
     * initSettingInfo writes either ROUTE_OPTION2 (2) or the raw value 3 here, depending on the
     * branch taken.
     */
    public int m_nCurSelectRouteOption      = ROUTE_OPTION2;
    public boolean m_bApplyViaDir           = false;
    /**
     * By default only slots 0 (Fastest) and 2 (Express) are enabled. Every branch of
     * initSettingInfo installs a new array in place of this one.
     */
    public boolean[] m_arRouteOptionEnable  = {true,false,true,false,false,false,false};

    /**
     * initSettingInfo sets 0 when the JVM locale language is "ko" or absent and 1 otherwise. It
     * then sets 5 or 7 under the China or Vietnam build flag, and some service types override it
     * again.
     */
    public int    m_nDefaultLanguage        = 0x0;
    public int    m_nDefaultSearchBound     = 0x0;
    public int    m_nSubLanguage            = 0x0;
    public static final int ROUTE_HYBRID    = 0x0;
    public static final int ROUTE_CENTER    = 0x1;
    public static final int ROUTE_LOCAL     = 0x2;
    public boolean m_bAlwaysActive          = false;

    /**
     * Starts as opaque red, 0xFFFF0000. initSettingInfo replaces it with 0xFF759DF9.
     */
    public int    m_nRouteColor             = Color.argb(0xFF, 0xFF, 0x00, 0x00);
    public int    m_nRouteOption            = 0x0;
    public int    m_nDayNightMode           = 0x2;
    public boolean  m_bMapTheme               = false;
    public boolean  m_bDynamicZoom            = true;
    public boolean  m_bHighwayMode            = false;

    public int m_nRPType                    = 0x0;
    public int m_nLabTest                   = 0x0;
    public boolean m_bDevServerMode         = false;
    public boolean m_bLocalRouteMode        = false;

    public int m_nMapViewMode               = 0x0;

    public boolean m_bAeroMode              = true;
    public boolean m_bDEMMode               = false;
    public boolean m_bSimulGps              = false;
    public boolean m_bSdiLine               = false;
    public int m_nServer                    = 0x1;
    public boolean m_bMobilizer             = false;

    public boolean m_bDrawGps               = false;
    public boolean m_bDrawBuilding          = true;
    public boolean m_bDrawPassRouteLine     = false;
    /**
     * Every path through initSettingInfo leaves this at 0x2. No branch assigns any other value.
     */
    public int m_nAirLocalBuild             = 0x2;

    public int m_nRouteLineColor             = 0x1;
    public int m_nCarIcon                    = 0x0;
    /**
     * Reset to 0x0 by initSettingInfo. Some build flags raise it to 0x2, and so does the
     * build-kind check in service types 23, 47 and 50; service type 57 puts it back to 0x0 for the
     * external SDK build.
     */
    public int m_nRouteComm                 = 0x0;

    public boolean m_bFatosGuide            = false;

    public boolean m_bIsW3wUse              = false;
    public int m_nCycleReRouteOption = 0;
    /**
     * The initializers say true, but the constructor keeps both traffic flags on only for service
     * types 48 and 49. It turns them off for every other service type, including ones it does not
     * list.
     */
    public boolean m_bTrafficInfo = true;
    public boolean m_bNearbyTrafficInfo = true;
    public boolean m_bSmartDriveMode= true;
    public int m_nAppVolume= -1;
    public int     m_nCateSortOption      = 0x0;
    public int     m_nRecentSortOption    = 0x0;
    public int     m_nFavoriteSortOption  = 0x0;
    public int     m_nAllSearchSortOption = 0x0;
    public int     m_nAllSearch_RecentSortOption = 0x0;

    /**
     * One enable flag per SDI entry, matched by position with m_arSDIType. updateSDIInfo rewrites
     * entries 0-20 from m_arAndoService and leaves later entries as they are.
     */
    public boolean[] m_arSDIEnable = {  true, true, true, true, true, true, true, true, true, false,
                                        false, true, true, false, false, false, false, true,
                                        false, false, false, true,
                                        true,
                                        true, true, true, true, true, true,
                                        true, true, true, true, true, true, true, true, true, true,
                                        true, true, true, true, true, true, true, true, true, true
                                        };


    /**
     * Grouped on/off service toggles. updateSDIInfo fans these out to individual SDI entries; one
     * toggle can drive several entries, as index 0 drives entries 0-7.
     */
    public boolean[] m_arAndoService = {
                                        true,
                                        true,
                                        true,
                                        false,
                                        false,
                                        false,
                                        false,
                                        true,
                                        true,
                                        false,
                                        true,
                                        false,
                                        false
                                        };

    /**
     * Type codes sent to the native filter beside m_arSDIEnable. Past position 9 they are out of
     * numeric order: position 10 holds 18 and position 17 holds 13, so mapping must go by
     * position, not by code value.
     */
    public int[]m_arSDIType         = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                                        18, 14, 15,
                                        31, 33, 34, 30, 13,
                                        39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
                                        49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
                                        59, 60, 61, 62, 63, 64, 65, 66, 67, 68
                                        };

    public boolean[]m_arElectBisuness          = {  true,
                                                    true,
                                                    true,
                                                    false,
                                                    false,
                                                    false,
                                                    true
    };
    public boolean[]m_arElectChargeType        = {  true,
                                                    true,
                                                    true
    };

    public int m_nAutoLabRouteOption =  0x0;
    public int m_nAutoLabSearchOption = 0x0;
    /**
     * initSettingInfo resets this to the same 0x2 and no service branch changes it.
     */
    public int m_nAutoLabRouteSummaryOption = 0x2;
    public int m_nAutoBTConnect = 0x0;

    public saveSettingInfoList()
    {

        // getRoutePathInfo must already return an object here, since its field is read directly.
        // Construction therefore depends on the application's route path info being set up first.
        int nServicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

        // Example: service type 49 gives CAR_TRUCK (112) with both traffic flags on, and
        // getCarInfoIndex then returns 112 - 101 = 11.
        if (nServicetype == 49) {
            m_nCarInfo = CAR_TRUCK;
            m_bTrafficInfo = true;
            m_bNearbyTrafficInfo = true;
        } else if (nServicetype == 48) {
            m_nCarInfo = CAR_SMALL_CAR;
            m_bTrafficInfo = true;
            m_bNearbyTrafficInfo = true;
        } else if (nServicetype == 20) {
            // Only service type 20 selects CAR_DANGEROUS_LOAD (111). It pairs it with truck type 4
            // and no traffic information.
            m_nCarInfo = CAR_DANGEROUS_LOAD;
            m_nTruckCarType = 4;
            m_bTrafficInfo = false;
            m_bNearbyTrafficInfo = false;
        } else if (nServicetype == 53 ||
                nServicetype == 52 ||
                nServicetype == 27 ||
                nServicetype == 51) {

            m_nCarInfo = CAR_SMALL_CAR;
            m_nTruckCarType = 1;
            m_bTrafficInfo = false;
            m_bNearbyTrafficInfo = false;

        } else if (nServicetype == 47 ||
                nServicetype == 50) {

            m_nCarInfo = CAR_TRUCK;
            m_nTruckCarType = 4;
            m_bTrafficInfo = false;
            m_bNearbyTrafficInfo = false;
        } else if (nServicetype == 1) {
            m_nCarInfo = CAR_SMALL_CAR;
            m_nTruckCarType = 1;
            m_bTrafficInfo = false;
            m_bNearbyTrafficInfo = false;
        }
        else if (nServicetype == 33)
        {
            m_nCarInfo = CAR_SMALL_CAR;
            m_nTruckCarType = 1;
            // This is the one constructor branch that changes the oil setting. Type 33 starts at 2
            // instead of the default 0.
            m_nOilInfo = 2;
            m_bTrafficInfo = false;
            m_bNearbyTrafficInfo = false;
        }
        else
        {
            // This fallback branch leaves the vehicle class at the CAR_SMALL_CAR initializer and
            // the truck type at 1.
            m_bTrafficInfo = false;
            m_bNearbyTrafficInfo = false;
        }
    }

    //-------------------------------------------------------------------------------------------------
    public void changeSettingInfo(saveSettingInfoList ptr){
        // Writes into ptr, not this, and a null ptr throws. It installs new array objects for
        // three settings, so anything still holding the previous arrays keeps seeing the old
        // values. All other fields of ptr stay untouched.
        ptr.m_arSDIEnable = new boolean[]{
                true, true, true, true, true, true, true, true, true, false,
                false, true, true, false, false, false, false, true,
                false, false, false, true,
                true,
                true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true
        };


        // This differs from the field initializer at indices 7 and 8 (false here, true there). It
        // matches the array that initSettingInfo installs for the common reset.
        ptr.m_arAndoService = new boolean[]{
                true,
                true,
                true,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                true,
                false,
                false
        };


        // Same codes as the field initializer, but a fresh array object.
        ptr.m_arSDIType         = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                18, 14, 15,
                31, 33, 34, 30, 13,
                39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
                49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
                59, 60, 61, 62, 63, 64, 65, 66, 67, 68
                };
    }

    //-------------------------------------------------------------------------------------------------
    public void initSettingInfo()
    {
        // The phases run in fixed order and later ones win. For example, the Vietnam build sets
        // the auto-lab search option to 0x1 here, but the common reset below puts it back to 0x0
        // before the service-type branches run.
        m_bFatosGuide = false;

        m_bApplyViaDir = false;
        m_nAirLocalBuild  = 0x2;
        m_nRouteComm      = 0x0;

        m_nAllSearchSortOption = 0x0;
        m_nAutoLabRouteOption  = 0x0;

        // When the JVM has no "user.language" property the language falls back to 0, the same as
        // Korean.
        if (null != System.getProperty("user.language"))
        {
            if (System.getProperty("user.language").equals("ko"))
                m_nDefaultLanguage = 0x0;
            else
                m_nDefaultLanguage = 0x1;
        }
        else
        {
            m_nDefaultLanguage = 0x0;
        }

        // The build flags are tested in a chain, so the China value 5 takes precedence if more
        // than one flag is set. Any language chosen here can still be replaced by a service-type
        // branch below.
        if (FatosBuildConfig.buildChina)
        {
            m_nDefaultLanguage = 0x5;
        }
        else if (FatosBuildConfig.buildVietnam)
        {
            m_nDefaultLanguage = 0x7;

            // The route option 0x3 set here survives to the end unless a service-type branch
            // assigns m_nAutoLabRouteOption.
            m_nAutoLabRouteOption = 0x3;
            m_nAutoLabSearchOption = 0x1;

            m_nRouteComm      = 0x0;
        }
        else if (FatosBuildConfig.buildHMNS_HEREMAP)
        {
            m_nAutoLabSearchOption = 0x1;

            m_nRouteComm      = 0x0;
        }

        // Each build branch installs a new enable array and resets the route limit. The
        // route-selection value set here is later replaced by the common reset.
        if(FatosBuildConfig.buildLOHIM)
        {
            m_arRouteOptionEnable   = new boolean[] {true,false,false,false,false,true,false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;

            MAX_ROUTE_OPTION        = 2;
        }
        else if(FatosBuildConfig.buildDigiparts || FatosBuildConfig.buildJYCustom || FatosBuildConfig.buildCNSLink)
        {
            m_arRouteOptionEnable   = new boolean[] {true,false,false,false,false,true,false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;

            m_bFatosGuide           = true;
            MAX_ROUTE_OPTION        = 2;
            m_nRouteComm            = 0x2;
            m_nAirLocalBuild        = 0x2;

            // The service type refines the guide flag set just above: 13 turns it off, 14 turns it
            // on, and any other type keeps it true.
            int nServicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

            if(nServicetype == 13){
                m_bFatosGuide       = false;
            }
            else if(nServicetype == 14) {
                m_bFatosGuide       = true;
            }
        }else if (FatosBuildConfig.buildEX)
        {
            m_arRouteOptionEnable   = new boolean[] {true,false,false,false,false,true,false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;

            MAX_ROUTE_OPTION        = 2;
            m_nRouteComm            = 0x2;
            m_nAirLocalBuild        = 0x2;
        }
        else
        {
            // The default build enables slots 0, 2 and 5. It is the only branch that also rebuilds
            // m_arRouteOption, with the same seven flags in the same order.
            m_arRouteOptionEnable   = new boolean[] {true,false,true,false,false,true,false};
            m_nCurSelectRouteOption = 3;
            m_arRouteOption = new int[] {ROUTE_OPTION1_Fastest,
                                        ROUTE_OPTION2,
                                        ROUTE_OPTION3_Express,
                                        ROUTE_OPTION4_GENERAL,
                                        ROUTE_OPTION5_Shortest,
                                        ROUTE_OPTION6_Fastest_noToll,
                                        ROUTE_OPTION7_Shortest_noToll};
        }
        // Forces slot 1 (ROUTE_OPTION2) off whichever array the build branch installed. All the
        // service-type arrays below also have slot 1 false.
        m_arRouteOptionEnable[1]    = false;
        // These arrays are only stored here. The native SDI filter is not updated until
        // updateSDIInfo is called.
        m_arAndoService             = new boolean[] {true,true,true,false,false,false,false,false,false,false, true,  false, false};
        m_arSDIEnable = new boolean[]{
                true, true, true, true, true, true, true, true, true, false,
                false, true, true, false, false, false, false, true,
                false, false, false, true,
                true,
                true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true
        };

        // The common reset applies to every build and overwrites earlier values of these fields.
        // This includes the auto-lab search option and the route selection, so build-specific
        // choices for those do not reach the service-type phase.
        m_nAppVolume          = -1;
        m_bSmartDriveMode     = true;
        m_nCycleReRouteOption = 0x0;
        m_nMapViewMode        = 0x0;
        m_nRouteLineColor     = 0x1;
        m_nCarIcon            = 0x0;
        // Reset to 0x2, although the field initializer is 0.
        m_nLabTest            = 0x2;
        m_bDevServerMode      = false;
        m_bLocalRouteMode     = false;

        m_nRouteOption        = 0x0;
        m_nDayNightMode       = 0x2;
        m_bMapTheme           = false;
        m_bDynamicZoom        = true;
        m_nRPType             = 0x0;
        m_bHighwayMode        = false;
        // Color.rgb always yields alpha 0xFF, so the result is the opaque 0xFF759DF9.
        m_nRouteColor         = Color.rgb(0x75, 0x9D, 0xF9);

        m_nAutoLabSearchOption = 0x0;
        m_nSubLanguage        = 0x0;
        // This replaces the 3 that the default build branch set, so every build reaches the
        // service-type phase with ROUTE_OPTION2 (2).
        m_nCurSelectRouteOption = ROUTE_OPTION2;
        m_bFixRemainDist     = true;
        m_bArriveTime        = true;
        m_bReminDist         = true;
        m_nOilInfo           = 0;
        m_nDistUnit          = 0;
        m_nSpeedUnit         = 0;
        m_nRouteEdit         = 0;
        m_nAutoLabRouteSummaryOption = 0x2;
        m_nAutoBTConnect      = 0x0;
        m_bAeroMode           = true;
        m_bDEMMode            = false;
        m_bSimulGps           = false;
        m_bDrawGps            = false;
        m_bDrawBuilding       = true;
        m_bDrawPassRouteLine  = false;

        // service-specific defaults
        int eServiceType = ANaviApplication.getRoutePathInfo().m_nServiceType;
        // Only the first branch whose test matches runs. Any service type without a branch keeps
        // everything set above.
        if (eServiceType == 9 || eServiceType == 12) {
            m_nAirLocalBuild  = 0x2;
            m_bFatosGuide = true;
        } else if (eServiceType == 21) {
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_nCycleReRouteOption = 0x1;
            m_nDrivePositionInfo = 0x1;
            m_arRouteOptionEnable       = new boolean[] {true,false,false,true,false,false,false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            m_nCarInfo           = 0x1;
            m_nAutoLabRouteOption = 0x2;
        } else if (eServiceType == 28) {
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_nCycleReRouteOption = 0x1;
            m_nDrivePositionInfo = 0x1;
            m_arRouteOptionEnable       = new boolean[] {true,false,true,false,false,true,false};
            m_nCurSelectRouteOption = 3;
            m_nCarInfo           = 0x1;
            m_nAutoLabRouteOption = 0x2;
        } else if (eServiceType == 27) {
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_nCycleReRouteOption = 0x1;
            m_nDrivePositionInfo = 0x1;
            m_arRouteOptionEnable       = new boolean[] {true,false,true,false,false,true,false};
            m_nCurSelectRouteOption = 3;
            m_nCarInfo           = CAR_SMALL_CAR;
            m_nTruckCarType = 0x1;
            m_nAutoLabRouteOption = 0x2;
        } else if (eServiceType == 31) {
            m_nAutoLabRouteOption = 0x2;
            if (ANaviApplication.m_bIsW3wUseSite) {
                m_nDefaultLanguage = 0x1;
                m_nCycleReRouteOption = 0x1;
                m_bFatosGuide = false;
                m_nAutoLabSearchOption = 0x3;
                m_nAutoLabRouteOption = 0x2;
                m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            } else {
                m_nDefaultLanguage = 0x0;
            }
            // Turns on every grouped service toggle except the last (index 12).
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
        } else if (eServiceType == 1) {
            m_nCarInfo            = CAR_SMALL_CAR;
            m_nTruckCarType       = 0x1;
            m_nAutoLabRouteOption = 0x2;
            if (ANaviApplication.m_bIsW3wUseSite) {
                m_nDefaultLanguage = 0x1;
                m_nCycleReRouteOption = 0x1;
                m_bFatosGuide = false;
                m_nAutoLabSearchOption = 0x3;
                m_nAutoLabRouteOption = 0x2;
                m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            } else {
                m_nDefaultLanguage = 0x0;
            }
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
        } else if (eServiceType == 37) {
            is_VoiceSearchEnable = false;
            if (ANaviApplication.m_bIsW3wUseSite) {
                m_nDefaultLanguage = 0x1;
                m_nCycleReRouteOption = 0x1;
                m_bFatosGuide = false;
                m_nAutoLabSearchOption = 0x3;
                m_nAutoLabRouteOption = 0x2;
                m_arRouteOptionEnable = new boolean[]{true, false, false, false, false, true, false};
            } else {
                m_nAutoLabRouteOption = 0x2;
                m_nDefaultLanguage = 0x1;
            }
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
        } else if (eServiceType == 52) {
            m_nTruckCarType       = 0x1;
            m_nCarInfo            = CAR_SMALL_CAR;
            m_nDefaultLanguage = 0x0;
            m_nCycleReRouteOption = 0x1;
            m_bFatosGuide = false;
            m_nAutoLabSearchOption = 0x0;
            m_nAutoLabRouteOption = 0x0;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            MAX_ROUTE_OPTION = 3;
        } else if (eServiceType == 26) {
            m_bFatosGuide = false;
            m_arRouteOptionEnable = new boolean[] {true,false,false,true,false,true,false};
            m_nCurSelectRouteOption = 3;
            m_nAutoLabRouteOption = 0x4;
            m_nAutoLabSearchOption = 0x4;
            m_nDayNightMode           = 0x2;
        } else if (eServiceType == 2) {
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x0;
            m_nAutoLabSearchOption = 0x0;
            m_nAutoLabRouteOption = 0x0;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nDayNightMode           = 0x2;
        } else if (eServiceType == 27) {
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_arRouteOptionEnable = new boolean[] {true,false,false,true,false,true,false};
            m_nCurSelectRouteOption = 3;
            m_nAutoLabRouteOption = 0x4;
            m_nAutoLabSearchOption = 0x4;
            m_nDayNightMode           = 0x2;
            m_nCarInfo           = CAR_SMALL_CAR;
            m_nTruckCarType      = 0x1;
        } else if (eServiceType == 48) {
            m_bTrafficInfo = true;
            m_bNearbyTrafficInfo = true;
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_arRouteOptionEnable = new boolean[]{true, false, false, false, false, true, false};
            // This branch and the one for type 49 enable all 13 grouped service toggles, including
            // index 12.
            m_arAndoService      = new boolean[] {true,true,true,true,true, true, true, true, true,  true, true, true, true};
            m_nCurSelectRouteOption = 3;
            MAX_ROUTE_OPTION = 3;
            m_nAutoLabRouteOption = 0x2;
            m_nAutoLabSearchOption = 0x4;
            m_nDayNightMode           = 0x2;
            m_nCarInfo           = CAR_SMALL_CAR;
        } else if (eServiceType == 34) {
            m_nDayNightMode           = 0x2;
        } else if (eServiceType == 22) {
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_arRouteOptionEnable = new boolean[] {true,false,false,true,false,true,false};
            m_nCurSelectRouteOption = 3;
            m_nAutoLabRouteOption = 0x0;
            m_nAutoLabSearchOption = 0x0;
        } else if (eServiceType == 20) {
            // The service toggles repeat the field initializer's pattern, with indices 7 and 8 on
            // and 3 to 6 off.
            is_VoiceSearchEnable = false;
            m_nCarInfo            = CAR_DANGEROUS_LOAD;
            m_nTruckCarType       = 0x4;
            m_nOilInfo            = 0x1;
            m_nAutoLabRouteOption = 0x2;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, false, false, false, false, true, true, false, true, false, false};
            m_nAutoLabSearchOption = 0x3;
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            m_nCarIcon = 0x0;
            m_bFatosGuide = false;
        } else if (eServiceType == 23) {
            // Starts with the raw vehicle class 0x8. The build-kind check below can replace it
            // with 0x4 and switch the guide and route communication on.
            m_nCarInfo           = 0x8;
            m_nTruckCarType      = 0x1;
            m_nAutoLabRouteOption = 0x6;
            m_nOilInfo = 0x1;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            m_nCarIcon = 0x0;
            // equals is called on the build-kind string, so it must not be null when this service
            // type is active.
            if(FatosBuildConfig.m_strBuildKind.equals("TruckScania"))
            {
                m_nCarInfo = 0x4;
                m_bFatosGuide = true;
                m_nRouteComm = 0x2;
            }
        } else if (eServiceType == 50) {
            m_nCarInfo           = CAR_TRUCK;
            m_nTruckCarType      = 0x4;
            m_nAutoLabRouteOption = 0x6;
            m_nOilInfo = 0x1;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            m_nCarIcon = 0x0;
            if(FatosBuildConfig.m_strBuildKind.equals("TruckScania"))
            {
                m_bFatosGuide = true;
                m_nRouteComm = 0x2;
            }
        } else if (eServiceType == 49) {
            // Unlike types 47 and 50, this truck service leaves m_nTruckCarType at whatever the
            // earlier phases left, which is 1 unless the constructor changed it.
            m_bTrafficInfo = true;
            m_bNearbyTrafficInfo = true;
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_arRouteOptionEnable = new boolean[]{true, false, false, false, false, true, false};
            m_nCurSelectRouteOption = 3;
            MAX_ROUTE_OPTION = 3;
            m_nAutoLabRouteOption = 0x2;
            m_nAutoLabSearchOption = 0x4;
            m_nDayNightMode           = 0x2;
            m_nCarInfo           = CAR_TRUCK;
            m_nOilInfo             = 0x1;
            m_arAndoService      = new boolean[] {true,true,true,true,true, true, true, true, true,  true, true, true, true};
            m_nCarIcon = 0x0;
        } else if (eServiceType == 47) {
            is_VoiceSearchEnable = false;
            m_nCarInfo           = CAR_TRUCK;
            m_nTruckCarType      = 0x4;
            m_nOilInfo = 0x1;
            m_nAutoLabRouteOption = 0x6;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            m_nCarIcon = 0x0;
            if(FatosBuildConfig.m_strBuildKind.equals("TruckScania"))
            {
                m_nCarInfo = 0x4;
                m_bFatosGuide = true;
                m_nRouteComm = 0x2;
            }
        } else if(eServiceType == 29){
            // All route option slots except 0 are disabled. The route selection is not set here,
            // so it stays ROUTE_OPTION2 from the common reset.
            is_VoiceSearchEnable = false;
            m_nCarInfo           = 0x4;
            m_nTruckCarType      = 0x1;
            m_nAutoLabRouteOption = 0x6;
            m_nOilInfo = 0x1;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,false,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nCarIcon = 0x0;
        } else if (eServiceType == 28) {
            m_bFatosGuide = false;
            m_nDefaultLanguage = 0x1;
            m_nCycleReRouteOption = 0x1;
            m_nDrivePositionInfo = 0x1;
            m_arRouteOptionEnable       = new boolean[] {true,false,true,false,false,true,false};
            m_nCurSelectRouteOption = 3;
            m_nCarInfo           = 0x1;
            m_nAutoLabRouteOption = 0x2;
        } else if (eServiceType == 51) {
            // The route limit is 2 and the oil setting 2, the same values as type 33.
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nOilInfo = 0x2;
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            MAX_ROUTE_OPTION = 2;
            m_nCarInfo           = CAR_SMALL_CAR;
            m_nTruckCarType      = 0x1;
        } else if (eServiceType == 33) {
            is_VoiceSearchEnable = false;
            m_nDefaultLanguage = 0x0;
            m_nCycleReRouteOption = 0x1;
            m_bFatosGuide = false;
            m_nAutoLabSearchOption = 0x0;
            m_nAutoLabRouteOption = 0x0;
            m_nOilInfo = 0x2;
            m_nCarInfo           = CAR_SMALL_CAR;
            m_nTruckCarType      = 0x1;
            m_arRouteOptionEnable = new boolean[] {true,false,false,false,false,true,false};
            m_arAndoService = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, false};
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            MAX_ROUTE_OPTION = 2;
        } else if (eServiceType == 53) {
            // Only the auto-lab options and the vehicle class change here; the route enables from
            // the build phase stay.
            m_nAutoLabRouteOption = 0x2;
            m_nAutoLabSearchOption = 0x3;
            m_nCarInfo           = CAR_SMALL_CAR;
            m_nTruckCarType      = 0x1;
        } else if (eServiceType == 57){

            // Route communication drops to 0x0 only when the external SDK build flag is set.
            // Otherwise it keeps the value from the build phase.
            if (FatosBuildConfig.buildExternalSDKVersion) {
                m_nRouteComm = 0x0;
            }
            m_nAutoLabRouteOption = 0x0;
            m_nDefaultLanguage = 0x0;
            m_nCurSelectRouteOption = ROUTE_OPTION2;
            m_bDrawPassRouteLine = true;
            m_nDayNightMode           = 0x2;
            m_bDrawGps            = true;
            m_nCarIcon            = 0x6;
        }
    }

    //-------------------------------------------------------------------------------------------------
    public void updateSDIInfo()
    {
        // Needs m_arSDIEnable to hold at least 21 entries and m_arAndoService at least 11, or an
        // ArrayIndexOutOfBoundsException is thrown. Toggle index 0 drives the first eight entries,
        // which m_arSDIType maps to type codes 0-7.
        for(int i=0; i<8; i++)
            m_arSDIEnable[i] = m_arAndoService[0];  // ando information
        // Mapping from toggles to entries: entry 10 (type 18) follows toggle 3, and entry 17 (type
        // 13) follows toggle 10. Toggles 2 and 7 each drive two entries.
        m_arSDIEnable[8]   = m_arAndoService[5];
        m_arSDIEnable[9]   = m_arAndoService[1];
        m_arSDIEnable[10]  = m_arAndoService[3];
        m_arSDIEnable[11]  = m_arAndoService[2];
        m_arSDIEnable[12]  = m_arAndoService[2];
        m_arSDIEnable[13]  = m_arAndoService[6];
        m_arSDIEnable[14]  = m_arAndoService[7];
        m_arSDIEnable[15]  = m_arAndoService[7];
        m_arSDIEnable[16]  = m_arAndoService[8];
        m_arSDIEnable[17]  = m_arAndoService[10];
        // Entries 18-20 are not tied to any toggle. They start off on each call and are only
        // switched on by the service-type check below.
        m_arSDIEnable[18]  = false;
        m_arSDIEnable[19]  = false;
        
        m_arSDIEnable[20]  = false;

        // truck services also enable entries 18-20
        if( ANaviApplication.getRoutePathInfo().m_nServiceType == 23
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 49
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 50
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 20
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 47
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 29
        ){
            // These entries are forced on for the listed service types regardless of the toggles.
            m_arSDIEnable[18]  = true;
            m_arSDIEnable[19]  = true;
            
            m_arSDIEnable[20]  = true;
        }
        // Sends the current array objects, including entries past 20 unchanged. Call this again
        // after any change to either array so the native filter matches the settings.
        NativeNavi.nativeSetSDIFilter(m_arSDIType, m_arSDIEnable);
    }
}
