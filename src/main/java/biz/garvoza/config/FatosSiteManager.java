/*
 * Chooses a per-site configuration for the navigation app from a numeric service type kept in
 * ANaviApplication's route path info. The type comes either from the app's package name
 * (setM_nServiceType) or from a native API-key check (setM_nServiceTypeWithAPIKEY).
 * CheckExternalSDKVersion sets two complementary build flags, also from the package name.
 * setFATOS_site then reads the type and those flags, picks a data directory on external storage,
 * overwrites site-specific fields of the shared settings object, and saves both through the
 * application. getServiceTypeName maps the same type to a label string, and the instance methods
 * all work through the static application and context stored by the constructor.
 */
package biz.garvoza.config;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;

import java.io.File;

public class FatosSiteManager {

    /**
     * Static, so every instance shares one application and one context. Each constructor call
     * overwrites both, and the last instance built decides what all instance methods use.
     */
    private static ANaviApplication naviApplication;
    /**
     * Used for its package name and passed to the save calls. It stays null until an instance has
     * been constructed, so no instance method can run before that.
     */
    private static Context context;

    /**
     * Assigns the static fields through this, which Java allows. Nothing else is set up here; the
     * service type and build flags come from the other methods.
     */
    public FatosSiteManager(ANaviApplication _naviApplication, Context _context)
    {
        this.naviApplication = _naviApplication;
        this.context = _context;
    }


    /**
     * Maps the current service type to a label, with one fixed case per known value and an empty
     * string for anything else. It is static and reads no field of this class, so it works without
     * a constructed instance. Not every type that setFATOS_site handles has a label here: 32, 35,
     * 36, 39, 46, 57 and 99 all fall to the default. For example, a type of 31 returns the label
     * in its case, and 40 returns an empty string.
     */
    public static String getServiceTypeName( )
    {

        // This starting value is always replaced by the switch, including by its default branch.
        String serviceName ="";
        // The type is read once per call, so the label matches the type at that moment. If
        // setFATOS_site's default case later rewrites the type to 1, the next call sees that new
        // value.
        int m_nServiceType = ANaviApplication.getRoutePathInfo().m_nServiceType;


        switch (m_nServiceType) {
            case 33:
                serviceName = "FATOS_SITE_IS_CItsTaxi";
                break;
            case 37:
                serviceName = "FATOS_SITE_IS_CielBus";
                break;
            // This is the only negative value with a label. setM_nServiceTypeWithAPIKEY can store
            // such a value because it accepts any non-zero result from the native key check.
            case -1:
                serviceName = "FATOS_SITE_IS_NAVER";
                break;
            case 0:
                serviceName = "FATOS_SITE_IS_GOOGLE";
                break;
            // setFATOS_site's default case stores 1 for unknown sites, so after that method runs,
            // any unrecognised type reads back as this label.
            case 1:
                serviceName = "eSite_auto_lite";
                break;
            case 2:
                serviceName = "eSite_hi_sk";
                break;
            case 3:
                serviceName = "FATOS_SITE_IS_LOHIMLOCAL";
                break;
            case 4:
                serviceName = "FATOS_SITE_IS_LOHIMSEMIHYBRID";
                break;
            case 5:
                serviceName = "FATOS_SITE_IS_SANJI1";
                break;
            case 6:
                serviceName = "FATOS_SITE_IS_SANJI2";
                break;
            case 7:
                serviceName = "FATOS_SITE_IS_EX";
                break;
            case 8:
                serviceName = "FATOS_SITE_IS_LGD";
                break;
            case 9:
                serviceName = "FATOS_SITE_IS_KYUNGNAM_FIREFIGHTING";
                break;
            case 10:
                serviceName = "FATOS_SITE_IS_JYCUSTOM";
                break;
            case 11:
                serviceName = "FATOS_SITE_IS_HMNS";
                break;
            case 12:
                serviceName = "FATOS_SITE_IS_HYNIX";
                break;
            case 13:
                serviceName = "FATOS_SITE_IS_DigiLow";
                break;
            case 14:
                serviceName = "FATOS_SITE_IS_Digi";
                break;
            case 15:
                serviceName = "FATOS_SITE_IS_CNSLINK";
                break;
            case 16:
                serviceName = "FATOS_SITE_IS_RSMEV";
                break;
            case 17:
                serviceName = "FATOS_SITE_IS_CNSLINKLow";
                break;
            case 18:
                serviceName = "FATOS_SITE_IS_LogisAll";
                break;
            case 19:
                serviceName = "FATOS_SITE_IS_FireAgency";
                break;
            case 20:
                serviceName = "FATOS_SITE_IS_TMSDG";
                break;
            case 21:
                serviceName = "FATOS_SITE_IS_MAPIT";
                break;
            case 22:
                serviceName = "FATOS_SITE_IS_TNAVI";
                break;
            case 23:
                serviceName = "FATOS_SITE_IS_TRUCK";
                break;
            case 24:
                serviceName = "FATOS_SITE_IS_INFINITY";
                break;
            case 25:
                serviceName = "FATOS_SITE_IS_MAPFLEET";
                break;
            case 28:
                serviceName = "FATOS_SITE_IS_WORLD";
                break;
            case 29:
                serviceName = "FATOS_SITE_IS_TataDaewoo";
                break;
            case 30:
                serviceName = "FATOS_SITE_IS_Tivoli";
                break;
            case 31:
                serviceName = "FATOS_SITE_IS_Essetel";
                break;

            case 48:
                serviceName = "eSite_auto_cdg";
                break;
            case 49:
                serviceName = "eSite_truck_cdg";
                break;
            case 41:
                serviceName = "FATOS_SITE_IS_DEMO";
                break;
            case 26:
                serviceName = "eSite_hi_cdg";
                break;
            case 51:
                serviceName = "eSite_auto_navicall";
                break;
            case 27:
                serviceName = "eSite_auto_sla";
                break;
            case 34:
                serviceName = "eSite_hi_sla";
                break;
            case 38:
                serviceName = "eSite_truck_oceanenergy";
                break;
            case 47:
                serviceName = "eSite_truck_scania";
                break;
            case 50:
                serviceName = "eSite_truck_sk";
                break;
            case 52:
                serviceName = "eSite_auto_sk";
                break;
            case 53:
                serviceName = "eSite_auto_global";
                break;
            case 54:
                serviceName = "eSite_hi_global";
                break;
            case 62:
                serviceName = "eSite_Naver";
                break;
            // An unknown type gives an empty string, not null, so callers can compare or
            // concatenate the result without a null check.
            default:
                serviceName = "";
                break;

        }

        return serviceName;
    }
    /**
     * Sorts the running build by exact, case-sensitive package name. Any of the 26 listed names
     * sets buildFATOSauto and clears buildExternalSDKVersion; every other package gets the
     * reverse, so the two flags always end up opposite after this call. setM_nServiceType also
     * recognises packages that are not in this list, such as those beginning with kr.fatos.tnavi,
     * biz.fatos.fleetdriver and biz.fatos.auto.IchModDriver. Those builds are therefore classed as
     * external SDK builds.
     */
    public void CheckExternalSDKVersion()
    {
        // The || chain stops at the first match. The order of the names changes only how many
        // comparisons run, not the outcome.
        if (context.getPackageName().equals("biz.fatos.auto") || context.getPackageName().equals("biz.fatos.auto.lite") ||
                context.getPackageName().equals("biz.fatos.auto.cits") ||context.getPackageName().equals("biz.fatos.auto.tmsdg") ||
                context.getPackageName().equals("biz.fatos.auto.truck")	|| context.getPackageName().equals("biz.fatos.auto.truckscania") ||
                context.getPackageName().equals("biz.fatos.auto.azure")	|| context.getPackageName().equals("biz.fatos.auto.custom") ||
                context.getPackageName().equals("biz.fatos.auto.sla")	|| context.getPackageName().equals("biz.fatos.auto.cdg") ||
                context.getPackageName().equals("biz.fatos.auto.mapit") || context.getPackageName().equals("biz.fatos.auto.sk")  ||
                context.getPackageName().equals("biz.fatos.auto.world") || context.getPackageName().equals("biz.fatos.auto.tatadaewoo")||
                context.getPackageName().equals("biz.fatos.auto.tivoli")|| context.getPackageName().equals("biz.fatos.auto.CielBus")	||
                context.getPackageName().equals("biz.fatos.auto.OceanEnergy") || context.getPackageName().equals("biz.fatos.auto.volvo")  ||
                context.getPackageName().equals("biz.fatos.auto.essetel")	|| context.getPackageName().equals("biz.fatos.anavi")  ||
                context.getPackageName().equals("biz.fatos.auto.auto_global")	|| context.getPackageName().equals("biz.fatos.auto.navicall") ||
                context.getPackageName().equals("biz.fatos.auto.truck_sk")|| context.getPackageName().equals("biz.fatos.auto.truck_cdg") ||
                context.getPackageName().equals("biz.fatos.auto.citstaxi")|| context.getPackageName().equals("biz.fatos.auto.naver")
        )
        {
            // setFATOS_site reads this flag at its end to choose between the two save calls.
            FatosBuildConfig.buildFATOSauto = true;
            FatosBuildConfig.buildExternalSDKVersion = false;
        }
        else
        {
            FatosBuildConfig.buildFATOSauto = false;
            // setFATOS_site reads this in many cases (for example 1, 2, 25, 31, 52 and 57) to
            // force m_nRouteComm to 0. This method must therefore run before setFATOS_site for
            // those cases to see the right value.
            FatosBuildConfig.buildExternalSDKVersion = true;
        }
    }

    /**
     * Finds the site's data directory, applies site-specific settings, then saves both. It reads
     * the current storage path as a starting value and makes sure the NAND path is not empty. It
     * then switches on the service type to set the path and change the shared settings object from
     * getAppSettingInfo. Finally it passes the final type to isHybridMode, stores the path and
     * saves the settings. It uses whatever m_nServiceType and the FatosBuildConfig flags hold when
     * called, so the type-selecting methods and CheckExternalSDKVersion must run first. A case
     * only assigns fields; settings it does not touch keep their earlier values.
     */
    public void setFATOS_site()
    {
        // The stored path is only a starting value. Case 39 is the one case that keeps it; every
        // other case, including the default, replaces it.
        String strLatestFatosAuto_Path = naviApplication.getFatosAutoStroagePath();
        String strFatosAuto = naviApplication.getFatosAutoNandPath();
        // A null or empty NAND path is replaced with the primary external storage root plus /fatos
        // and written back. For example, /storage/emulated/0 becomes /storage/emulated/0/fatos. A
        // non-empty value is left as it is, and it is independent of the site directory chosen
        // below.
        if(strFatosAuto == null || strFatosAuto.isEmpty()) {
            strFatosAuto = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos";
            naviApplication.setFatosAutoNandPath(strFatosAuto);
        }

        // Only the default case changes the type inside this switch. Each case body therefore
        // works with the value that selected it.
        switch (ANaviApplication.getRoutePathInfo().m_nServiceType)
        {
            case 62: //naver
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/naver";
                break;
            // Applies the largest set of display and routing overrides. m_nRouteComm is zeroed
            // only for external SDK builds; every other assignment here applies whatever the build
            // flags hold. No package in setM_nServiceType maps to this value.
            case 57: //petp
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/petp";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 0;

                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 2;

                ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine = true;
                ANaviApplication.getAppSettingInfo().m_nDayNightMode = 2;
                ANaviApplication.getAppSettingInfo().m_bDrawGps = true;
                // This is an instance field of the application object, unlike the settings reached
                // through the static getter, so it depends on naviApplication having been set by
                // the constructor.
                naviApplication.m_nCurMapMode = 1;
                ANaviApplication.getAppSettingInfo().m_nCarIcon =6;
                // Pushes the car icon just stored (6) to the native map at once, instead of
                // waiting for the settings save at the end. No other case in this switch calls
                // into NativeNavi.
                NativeNavi.nativeMapSetCarvata(ANaviApplication.m_MapHandle,ANaviApplication.getAppSettingInfo().m_nCarIcon);

                break;
            case 6: //forest
                // The usual pattern for paths: primary storage root, then /fatos, then a per-site
                // folder. With a root of /storage/emulated/0 this gives
                // /storage/emulated/0/fatos/forest.
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/forest";
                break;
            // Forces m_nRouteComm to 0 whatever the build flags are, unlike the cases that zero it
            // only for external SDK builds.
            case 8: //lgd
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/lgd";
                ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;
                break;
            // Also sets m_nAirLocalBuild to 2 and turns on m_bFatosGuide. Case 12 applies the same
            // pair, plus an m_nAutoLabRouteOption of 1.
            case 9: //fire
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/ffkn";
                ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;
                ANaviApplication.getAppSettingInfo().m_nAirLocalBuild = 2;
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = true;

                break;
            case 11: //hmns
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/hmns";
                break;
            case 12: //hynix
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/hynix";
                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 1;
                ANaviApplication.getAppSettingInfo().m_nAirLocalBuild = 2;
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = true;
                ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;
                break;
            // Cases 13 and 14 share one directory and differ only in m_bFatosGuide, which is false
            // here and true there.
            case 13: //digi low
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/digi";
                break;
            case 14: //digi
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = true;
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/digi";
                break;
            case 15: //cnslink
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/cnslink";
                break;
            // Uses the same directory as case 15 and changes no settings, so the two types behave
            // the same in this method.
            case 17: //cnslink low
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/cnslink";
                break;
            case 16: //rsmev
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/rsmev";
                break;
            // Checks only /storage/sdcard1, and does so whether or not build_exstorage_version is
            // set; there is no /storage/extsd check and no scan. If that path exists, the same
            // folder name is used under /storage/sdcard1 instead of primary storage.
            case 10: //jycustom
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/jy";
                if (new File("/storage/sdcard1/").exists() == true)
                    strLatestFatosAuto_Path = "/storage/sdcard1/fatos/jy";

                break;
            // Sets language, guidance, rerouting, position display, route option 2 and car info 1.
            // Case 28 applies the same set with route option 3.
            case 21: //mapit
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/mapit";
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;
                ANaviApplication.getAppSettingInfo().m_nCycleReRouteOption= 1;
                ANaviApplication.getAppSettingInfo().m_nDrivePositionInfo = 1;
                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_nCarInfo = 1;
                break;
            // Along with the display settings, sets both the AutoLab route option and the AutoLab
            // search option to 0.
            case 22: //maphi
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/maphi";
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
                ANaviApplication.getAppSettingInfo().m_nDayNightMode = 2;
                ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine = false;

                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 0;
                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 0;
                break;
            // Turns lane view off globally through FatosBuildConfig. The change affects every
            // later reader of that flag, not only this site's settings.
            case 23: //truck
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/truck";

                FatosBuildConfig.buildLaneView = false;

                // The default route option is 2. The external-storage branch below overwrites it
                // with 1, so a build with build_exstorage_version set ends with 1 and any other
                // build keeps 2.
                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 2;
                // Looks for a removable volume in a fixed order: /storage/sdcard1, then
                // /storage/extsd, then the first readable directory under /storage that is not the
                // primary storage path. If nothing qualifies, the primary-storage path set above
                // stays.
                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/truck";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/truck";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        // listFiles returns entries in no sorted order. With several candidate
                        // volumes, the choice depends on that order, and the loop stops at the
                        // first match.
                        for(File temp : dir.listFiles()) {
                            // An entry is skipped only when its absolute path equals the primary
                            // storage path, ignoring case. A directory that merely contains that
                            // path is not skipped.
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                // Entries that are not directories or cannot be read are passed
                                // over.
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/truck";
                                    break;
                                }
                            }
                        }

                    }

                    ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 1;
                    // m_nRouteComm becomes 2 only when both build_exstorage_version and
                    // m_bOnlyLocal are set.
                    if( FatosBuildConfig.m_bOnlyLocal  )
                        ANaviApplication.getAppSettingInfo().m_nRouteComm = 2;
                }

                // Runs after the storage branch. For this build kind, m_nRouteComm ends at 2
                // whatever m_bOnlyLocal holds, and guidance is turned on.
                if( FatosBuildConfig.m_strBuildKind.equals("TruckScania") )
                {

                    ANaviApplication.getAppSettingInfo().m_bFatosGuide = true;
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 2;
                }

                break;
            // Sets m_nAutoLabRouteOption to 2 for every build. Only the reset of route
            // communication depends on buildExternalSDKVersion.
            case 25: //mapfleet
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/mapfleet";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 2;
                break;
            // Uses the same storage probe as case 23 but leaves out the route-option and
            // m_bOnlyLocal changes. Each branch differs only in the folder name.
            case 31: //essetel
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/essetel";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/essetel";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/essetel";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/essetel";
                                    break;
                                }
                            }
                        }

                    }
                }

                break;
            // Built the same way as case 31 apart from the folder name.
            case 30: //tivoli
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/tivoli";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/tivoli";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/tivoli";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/tivoli";
                                    break;
                                }
                            }
                        }

                    }
                }
                break;
            // Cases 32, 33, 35, 36 and 37 store the same number the switch matched, so the type
            // itself is unchanged. Only the path differs, plus the language for 37.
            case 32: //cits bus
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/cits_bus";

                ANaviApplication.getRoutePathInfo().m_nServiceType = 32;
                break;
            case 33: //cits taxi
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/cits_taxi";
                ANaviApplication.getRoutePathInfo().m_nServiceType = 33;
                break;
            case 35: //ich driver
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/SmartCityIch_Driver";
                ANaviApplication.getRoutePathInfo().m_nServiceType = 35;
                break;
            case 36: //ich user
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/SmartCityIch_User";
                ANaviApplication.getRoutePathInfo().m_nServiceType = 36;
                break;
            // setM_nServiceType maps two packages to 37, so both end here and share this directory
            // and language setting.
            case 37: //ciel bus
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/cielbus";
                ANaviApplication.getRoutePathInfo().m_nServiceType = 37;
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
                break;
            // Applies the same route, language and display values as case 57. It leaves out the
            // car icon, GPS drawing, map mode and the native call.
            case 38: //Ocean Energy
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/truck_oceanenergy";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 0;
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine = true;
                ANaviApplication.getAppSettingInfo().m_nDayNightMode = 2;

                break;
            // Follows case 23's storage probe and route-option handling. For the matching build
            // kind it only turns on guidance and leaves m_nRouteComm as the branch above set it.
            case 47: //Truck_scania

                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/truckscania";

                FatosBuildConfig.buildLaneView = false;

                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 2;
                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/truckscania";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/truckscania";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/truckscania";
                                    break;
                                }
                            }
                        }

                    }

                    ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 1;
                    if( FatosBuildConfig.m_bOnlyLocal  )
                        ANaviApplication.getAppSettingInfo().m_nRouteComm = 2;
                }

                if( FatosBuildConfig.m_strBuildKind.equals("TruckScania") )
                {
                    ANaviApplication.getAppSettingInfo().m_bFatosGuide = true;
                }

                break;
            // Route option 2 and search option 4. Case 49 sets the same pair after its storage
            // handling.
            case 48: //auto cdg
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/auto_cdg";
                ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine = false;
                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 4;
                break;
            case 49: //truck cdg
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/truck_cdg";

                FatosBuildConfig.buildLaneView = false;

                // Starts from route option 3 rather than 2. The external-storage branch below
                // still lowers it to 1.
                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 3;
                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/truck_cdg";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/truck_cdg";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/truck_cdg";
                                    break;
                                }
                            }
                        }

                    }

                    ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 1;
                    if( FatosBuildConfig.m_bOnlyLocal  )
                        ANaviApplication.getAppSettingInfo().m_nRouteComm = 2;
                }

                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 4;
                break;
            // Unlike the other truck cases, this one sets no starting route option. Without
            // build_exstorage_version, the stored m_nCurSelectRouteOption is kept.
            case 50: //truck sk
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/truck_sk";

                FatosBuildConfig.buildLaneView = false;

                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/truck_sk";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/truck_sk";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/truck_sk";
                                    break;
                                }
                            }
                        }

                    }

                    ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 1;
                    if( FatosBuildConfig.m_bOnlyLocal  )
                        ANaviApplication.getAppSettingInfo().m_nRouteComm = 2;
                }
                break;
            // Resets route communication for external SDK builds, then runs the same storage probe
            // as case 31.
            case 51: //navicall
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/navicall";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/navicall";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/navicall";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/navicall";
                                    break;
                                }
                            }
                        }

                    }
                }
                break;
            // Has no storage probe, so this path always stays under primary storage.
            case 52: //auto sk
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/auto_sk";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;
                break;
            // Same pattern as case 51, with its own folder.
            case 53: //auto global
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/auto_global";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/auto_global";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/auto_global";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/auto_global";
                                    break;
                                }
                            }
                        }

                    }
                }
                break;
            // Same display settings as case 22, but with route option 2 and search option 3
            // instead of 0 and 0.
            case 54: //hi global
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/hi_global";
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
                ANaviApplication.getAppSettingInfo().m_nDayNightMode = 2;
                ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine = false;
                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 3;
                break;

            case 46: //mod global
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/mod_global";
                ANaviApplication.getRoutePathInfo().m_nServiceType = 46;
                break;
            // setM_nServiceType selects this for one package. Like case 46, it changes nothing but
            // the path.
            case 99:
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/ich_driverTest";
                break;
            case 28: //world
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/world";
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;
                ANaviApplication.getAppSettingInfo().m_nCycleReRouteOption= 1;
                ANaviApplication.getAppSettingInfo().m_nDrivePositionInfo = 1;
                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 3;
                ANaviApplication.getAppSettingInfo().m_nCarInfo = 1;
                break;

            // The only case that uses AutoLab search option 5 and route option 4.
            case 26: //hi cdg
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/hi_cdg";

                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;
                ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine = false;

                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 5;
                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 4;

                ANaviApplication.getAppSettingInfo().m_nDayNightMode = 2;
                ANaviApplication.getAppSettingInfo().m_nCarInfo = 1;

                break;
            // Car info is 101 here, against 1 or 4 in the other cases. The rerouting and position
            // values match case 21.
            case 27: //sla
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/auto_sla";
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;
                ANaviApplication.getAppSettingInfo().m_nCycleReRouteOption= 1;
                ANaviApplication.getAppSettingInfo().m_nDrivePositionInfo = 1;

                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 3;

                ANaviApplication.getAppSettingInfo().m_nCurSelectRouteOption = 3;
                ANaviApplication.getAppSettingInfo().m_nCarInfo = 101;

                break;
            // Turns on GPS drawing, as case 57 does, and applies route option 2 and search option
            // 3.
            case 34: //hi_sla
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/hi_sla";

                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;

                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 3;
                ANaviApplication.getAppSettingInfo().m_bDrawGps = true;
                ANaviApplication.getAppSettingInfo().m_nDayNightMode = 2;
                break;
            // Sets car info 4, language 0 and lane view off, then runs the same storage probe as
            // case 31 with its own folder.
            case 29: //tata
                ANaviApplication.getAppSettingInfo().m_nCarInfo = 4;
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/tatadaewoo";
                FatosBuildConfig.buildLaneView = false;
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;

                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/tatadaewoo";
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/tatadaewoo";
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/tatadaewoo";
                                    break;
                                }
                            }
                        }

                    }
                }
                break;
            case 41: //demo
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/demo";
                break;
            // Turns lane view off as the truck cases do, but keeps the primary storage path with
            // no probe.
            case 20: //tmsdg
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/tmsdg";

                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
                ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption = 2;
                ANaviApplication.getAppSettingInfo().m_nAutoLabSearchOption = 3;
                ANaviApplication.getAppSettingInfo().m_bFatosGuide = false;

                FatosBuildConfig.buildLaneView = false;

                break;
            case 39:
                // keeps the stored path, only fixes the service type
                ANaviApplication.getRoutePathInfo().m_nServiceType = 39;
                break;
            // Same shape as case 52: the path, plus a route-communication reset for external SDK
            // builds only.
            case 2: //hi_sk
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/hi_sk";
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;
                break;
            // Cases 3, 4 and 7 share one folder and force m_nRouteComm to 2 whatever the build
            // flags are.
            case 3:
            case 4:
            case 7:
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/auto";
                ANaviApplication.getAppSettingInfo().m_nRouteComm = 2;
                break;
            // The folder depends on the package: autolite for the two packages tested, auto
            // otherwise. For example, the lite package with build_exstorage_version off gets the
            // primary root plus /fatos/autolite. A build of type 1 on any other package shares the
            // auto folder with cases 3, 4 and 7.
            case 1:
                String strBuildDir = "auto";
                if (context.getPackageName().equals("biz.fatos.auto.lite") ||
                    context.getPackageName().equals("biz.fatos.anavi")
                    )
                {
                    strBuildDir = "autolite";
                }

                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/"+strBuildDir;
                if( FatosBuildConfig.buildExternalSDKVersion )
                    ANaviApplication.getAppSettingInfo().m_nRouteComm = 0;
                // Same three-step volume probe as case 23, keeping the folder chosen above.
                if (FatosBuildConfig.build_exstorage_version )
                {
                    if( new File("/storage/sdcard1/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/sdcard1/fatos/"+strBuildDir;
                    }
                    else if( new File("/storage/extsd/").exists() == true )
                    {
                        strLatestFatosAuto_Path = "/storage/extsd/fatos/"+strBuildDir;
                    }
                    else
                    {
                        File dir = new File("/storage/");
                        for(File temp : dir.listFiles()) {
                            if( !temp.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) ) {
                                if( temp.isDirectory() == true && temp.canRead() == true )
                                {
                                    strLatestFatosAuto_Path = temp.getAbsolutePath() + "/fatos/"+strBuildDir;
                                    break;
                                }
                            }
                        }

                    }
                }
                break;
            default:
                // unknown site: generic map path, service type falls back to 1
                strLatestFatosAuto_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/map";
                ANaviApplication.getRoutePathInfo().m_nServiceType = 1;
                break;
        }

        // Receives the final type, so an unknown site is passed as 1, the value the default case
        // just stored.
        ANaviApplication.isHybridMode(ANaviApplication.getRoutePathInfo().m_nServiceType);
        // For case 39, this writes back the path read at the start, unchanged.
        naviApplication.setFatosAutoStroagePath(strLatestFatosAuto_Path);
        // Passes on the settings object that the switch modified, with every per-site change made
        // above, to the store that updateSettingInfo reads for this build.
        if (FatosBuildConfig.buildFATOSauto)
            naviApplication.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
        else
            naviApplication.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());

    }



    /**
     * Derives the service type from the exact package name through an if-else chain, where the
     * first match wins. A result of 0 means the current type is kept. That covers unmatched
     * packages and also the anavi package, which explicitly maps to 0. Whatever updateSettingInfo
     * leaves in m_nServiceType is replaced only on a non-zero match.
     */
    public void setM_nServiceType()
    {
        Log.d("package :", context.getPackageName());
        naviApplication.updateSettingInfo();

        // 0 doubles as the no-match marker, so no package can select type 0 through this method.
        int nServiceType = 0;
        if( context.getPackageName().equals("biz.fatos.auto.truck") )	{
            nServiceType = 23;
        }  else if( context.getPackageName().equals("biz.fatos.auto.truckscania") )	{
            nServiceType = 47;
        } else if( context.getPackageName().equals("biz.fatos.auto.lite")) {
            nServiceType = 1;
        }  else if( context.getPackageName().equals("kr.fatos.tnavi"))	{
            nServiceType = 22;
        }  else if( context.getPackageName().equals("biz.fatos.auto.cdg")) {
            nServiceType = 48;
        }  else if( context.getPackageName().equals("kr.fatos.tnavi.nostra")) {
            nServiceType = 26;
        }else if( context.getPackageName().equals("biz.fatos.auto.azure"))	{
            nServiceType = 41;
        } else if( context.getPackageName().equals("biz.fatos.auto.tmsdg"))	{
            nServiceType = 20;
        } else if( context.getPackageName().equals("biz.fatos.auto.sla"))	{
            nServiceType = 27;
        }else if( context.getPackageName().equals("biz.fatos.auto.mapit"))	{
            nServiceType = 21;
        }
        else if( context.getPackageName().equals("biz.fatos.anavi"))	{
            nServiceType = 0;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.sk")){
            nServiceType =52;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.OceanEnergy")){
            nServiceType = 38;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.volvo")){
            // Shares 37 with the CielBus package tested further down. Either package gives the
            // same value.
            nServiceType = 37;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.world")){
            nServiceType = 28;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.tatadaewoo")){
            nServiceType = 29;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.tivoli"))
        {
            nServiceType = 30;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.essetel"))
        {
            nServiceType = 31;
        }
        else if( context.getPackageName().equals("kr.fatos.tnavi.onemaptwo"))
        { //sla
            nServiceType = 34;
        }else if( context.getPackageName().equals("biz.fatos.fleetdriver"))
        {
            // This package is not in CheckExternalSDKVersion's list, so it gets
            // buildExternalSDKVersion true, and case 25 then zeroes m_nRouteComm for it.
            nServiceType = 25; //mapfleet
        }
        else if (context.getPackageName().equals("biz.fatos.auto.CielBus")) {
            nServiceType = 37;
        }
        else if (context.getPackageName().equals("kr.fatos.tnavi.hi")) {
            nServiceType = 2;
        }else if (context.getPackageName().equals("biz.fatos.auto.cits")) {
            nServiceType = 32;
        }
        else if( context.getPackageName().equals("biz.fatos.auto.truck_cdg") )	{
            nServiceType = 49;
        } else if( context.getPackageName().equals("biz.fatos.auto.truck_sk") )	{
            nServiceType = 50;
        } else if( context.getPackageName().equals("biz.fatos.auto.navicall") )	{
            nServiceType = 51;
        } else if( context.getPackageName().equals("biz.fatos.auto.auto_global") )	{
            nServiceType = 53;
        } else if (context.getPackageName().equals("kr.fatos.tnavi.hi_global")) {
            nServiceType = 54;
        } else if (context.getPackageName().equals("biz.fatos.auto.citstaxi")) {
            nServiceType = 33;
        }else if (context.getPackageName().equals("biz.fatos.auto.IchModDriver")) {
            // 99 has no label in getServiceTypeName, so it reads back as an empty string even
            // though setFATOS_site gives it a folder.
            nServiceType = 99;
        }
        else if (context.getPackageName().equals("biz.fatos.auto.naver")) {
            nServiceType = 62;
        }


        // Writes the type and calls isHybridMode only on a match. When nothing matched, neither
        // happens here.
        if (nServiceType != 0)
        {
            ANaviApplication.getRoutePathInfo().m_nServiceType = nServiceType;
            ANaviApplication.isHybridMode(nServiceType);
        }
    }

    /**
     * Uses the native library's check of the API key held in the route path info, and takes its
     * return value as the service type. If the library is not loaded, the check is skipped and
     * nServiceType stays 0, so the current type is kept.
     */
    public void setM_nServiceTypeWithAPIKEY() {
        //SDK APIKEY 입력에 따른 체크!!
        naviApplication.updateSettingInfo();

        int nServiceType = 0;
        // Guards the native call: a native method called before its library is loaded throws at
        // runtime. Without the library, this method only refreshes settings.
        if(NativeNavi.isLoaded()) {
            // Any non-zero return is accepted, negative values included. For example, -1 has a
            // label in getServiceTypeName, but setFATOS_site has no case for it and its default
            // resets it to 1.
            nServiceType = NativeNavi.nativeCheckSdkKey(ANaviApplication.getRoutePathInfo().m_strAPIKEY);
        }

        // Same update rule as setM_nServiceType: a zero result means no change and no isHybridMode
        // call.
        if (nServiceType!=0) {
            ANaviApplication.getRoutePathInfo().m_nServiceType = nServiceType;
            ANaviApplication.isHybridMode(nServiceType);
        }
    }

}
