/*
 * Holds the app's position and route state as static fields: live, simulated, selected,
 * destination and rerouting coordinates, start and goal names, floors, GPS and matching status,
 * and the routing source in use. CreateInstance must run first, because it stores the Context that
 * loadCurrentLocation and saveCurrentLocation need for preferences, restores the last saved point
 * and adjusts the default points by service type. Positions are saved as integer world units with
 * mglDegreeToWorld and read back with mglWorldToDegree. The value -180 marks a coordinate as
 * unset; isVaildPoint and the current-position getters check for it. getRpType and setRpSource are
 * the only instance methods, and both work on static fields.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.location.Location;

import biz.garvoza.auth.Users;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.config.PreferencesUtil;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.Route;

import com.google.android.gms.maps.model.LatLng;

public class AMapPositionManager {

	public static final String TAG = "AMAP";

    /**
     * Declared volatile so that the double-checked null test in CreateInstance never sees a partly
     * built instance from another thread.
     */
    private volatile static AMapPositionManager instance = null;
    /**
     * Set once, on the first creation in CreateInstance, and kept by RemoveInstance; every
     * preference read and write in loadCurrentLocation and saveCurrentLocation goes through it.
     */
    private static Context context;
    private static ANaviApplication naviApplication;
	private static Route.Type rpType;
	/**
	 * This initial value is replaced on the first CreateInstance, which calls
	 * setRpSource(eRpSrc_Tmap).
	 */
	private static int rpSource = AMapPositionManager.eRpSrc_Google;

	/**
	 * Route source codes accepted by setRpSource; getReRouteStartPoint and getReRouteViaPoint give
	 * codes 2 and 3 one coordinate order and all other codes another.
	 */
	public static final int eRpSrc_Fatos = 0;
	public static final int eRpSrc_Google = 1;
	public static final int eRpSrc_Naver = 2;
	public static final int eRpSrc_Tmap = 3;
	public static final int eRpSrc_Tmap_MultiLanguage = 4;

	public AMapPositionManager(Context context) {
	}

	/**
	 * naviApplication is refreshed on every call, but context, the location load and the route
	 * source are set only while no instance exists, inside the double-checked lock. The
	 * default-point overrides below run after loadCurrentLocation, so a fallback picked during the
	 * first call uses the initializer values of DEFAULT_GP_KOREA and DEFAULT_GP_PARIS. Later calls
	 * re-apply the overrides, which reassign only those two fields and never DEFAULT_GP.
	 */
	public static void CreateInstance(Context p_tContext) {
		naviApplication = (ANaviApplication) p_tContext.getApplicationContext();
		
		if (instance == null) {
			synchronized (AMapPositionManager.class) {
				if (instance == null) {
					// Assigned before loadCurrentLocation runs, because that method reads
					// preferences through this field.
					context = p_tContext;

					loadCurrentLocation();

					instance = new AMapPositionManager(context);
					instance.setRpSource(eRpSrc_Tmap);
				}
			}
		}

		// The checks run top to bottom and the first match wins. Build flags sit between
		// service-type checks, so with buildVietnam set, service type 20 never reaches its own
		// branch. A service type that matches nothing leaves both defaults unchanged.
		if (ANaviApplication.getRoutePathInfo().m_nServiceType == 8) {
			DEFAULT_GP_KOREA = new LatLng(37.8103217, 126.7659156);
		}
		else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 18) {
            DEFAULT_GP_KOREA = new LatLng(37.52733144,127.1936733);
        }
        else if (FatosBuildConfig.buildVietnam) {
			DEFAULT_GP_KOREA = new LatLng(16.0552431, 108.1964468);
		}
		else if (FatosBuildConfig.buildHMNS_HEREMAP) {
			DEFAULT_GP_KOREA = new LatLng(38.9090248, -77.0370942);
		}
		else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 20) {
			DEFAULT_GP_KOREA = new LatLng(36.1246324, 128.1816031);
		}
        else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 21) {
            DEFAULT_GP_KOREA = new LatLng(3.1579278, 101.7075007);
            DEFAULT_GP_PARIS = new LatLng(3.1579278, 101.7075007);
        }
		else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 27) {
			DEFAULT_GP_KOREA = new LatLng(1.37593, 103.833832);
			DEFAULT_GP_PARIS = new LatLng(1.37593, 103.833832);
		}
		else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 28) {
			DEFAULT_GP_KOREA = new LatLng(1.37593, 103.833832);
			DEFAULT_GP_PARIS = new LatLng(1.37593, 103.833832);
		}
		else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 26
				|| ANaviApplication.getRoutePathInfo().m_nServiceType == 48
				|| ANaviApplication.getRoutePathInfo().m_nServiceType == 49) {
			DEFAULT_GP_KOREA = new LatLng(13.753815, 100.501833);
			DEFAULT_GP_PARIS = new LatLng(13.753815, 100.501833);
		}
	}

	/**
	 * Each call made while a context is stored repeats CreateInstance, so the service-type
	 * overrides are applied again on every lookup; before the first CreateInstance, context is
	 * null and this returns null.
	 */
	public static AMapPositionManager GetInstance() {
		if (context != null)
			CreateInstance(context);
		return instance;
	}

	/**
	 * Clears only the instance; context and every static field stay, so the next GetInstance
	 * builds a new instance, reloads the saved location and resets the route source.
	 */
	public static void RemoveInstance() {
		synchronized (AMapPositionManager.class) {
			if (instance != null) {
				instance = null;
			}
		}
	}

	public Route.Type getRpType() {
		return rpType;
	}

	public static int getRpSource() {
		return rpSource;
	}

	/**
	 * This is an instance method, but it writes the static rpSource and rpType, so every caller
	 * sees the change. The raw code is stored even when it is unknown, and an unknown code maps
	 * rpType to TMAP_CAR_PATH1, the same as code 3.
	 */
	public void setRpSource(int source) {
		this.rpSource = source;

		switch (source) {
			case eRpSrc_Fatos:
				this.rpType = Route.Type.FATOS_CAR_PATH;
				break;
			case eRpSrc_Google:
				this.rpType = Route.Type.GOOGLE_CAR_PATH;
				break;
			case eRpSrc_Naver:
				this.rpType = Route.Type.NAVER_CAR_PATH;
				break;
			case eRpSrc_Tmap:
				this.rpType = Route.Type.TMAP_CAR_PATH1;
				break;
			case eRpSrc_Tmap_MultiLanguage:
				this.rpType = Route.Type.TMAP_CAR_PATH1_MUTILANGUAGE;
				break;
			default:
				this.rpType = Route.Type.TMAP_CAR_PATH1;
				break;
		}
	}

	/**
	 * Default Data
	 */
	public static LatLng DEFAULT_GP_PARIS = new LatLng(48.858603, 2.294492);
	public static LatLng DEFAULT_GP_KOREA = new LatLng(37.5650745, 126.9850103);
	/**
	 * Starts aliased to DEFAULT_GP_PARIS. loadCurrentLocation replaces it with one of the two
	 * defaults, the restored point or a fixed service-type point, and the current and simulated
	 * getters fall back to it.
	 */
	public static LatLng DEFAULT_GP = DEFAULT_GP_PARIS;

	/**
	 * One degree is 1048576 (2^20) world units and world 0 is -180 degrees, so 188743680 gives
	 * 0.0, and a stored 0 gives -180, the unset marker.
	 */
	public static double mglWorldToDegree(int degree) {
		return (double) degree / 1048576 - 180;
	}

	/**
	 * Inverse of mglWorldToDegree, rounded to the nearest unit by adding 0.5 before truncation:
	 * 37.5 becomes 217.5 * 1048576 = 228065280. The range -180..180 maps to 0..377487360, which
	 * fits in an int.
	 */
	public static int mglDegreeToWorld(double degree) {
		return (int) ((degree + 180) * 1048576 + 0.5);
	}

	/**
	 * Last saved position in world units, mirrored in preferences; getCurrentLatY and
	 * getCurrentLonX fall back to these when the live value is unset.
	 */
	public static int m_nWSaveLonX = 0;
	public static int m_nWSaveLatY = 0;

	public static int m_nSavetAngle = 0;

	/**
	 * Picks one of two key sets: the fixed "Kfire" keys when the service type is 9 in the external
	 * SDK build, and otherwise keys suffixed with the service type, such as "StartLatY5" for type
	 * 5. It needs the context stored by CreateInstance.
	 */
	public static void loadCurrentLocation() {

		int nSaveFlag;

		if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 9) && FatosBuildConfig.buildExternalSDKVersion) {
			m_nWSaveLatY = PreferencesUtil.getPreferencesInteger(context, "KfireStartLatY");
			m_nWSaveLonX = PreferencesUtil.getPreferencesInteger(context, "KfireStartLonX");
			m_nSavetAngle = PreferencesUtil.getPreferencesInteger(context, "KfireStartAngle");
			nSaveFlag = PreferencesUtil.getPreferencesInteger(context, "KfireSaveFlag");
		} else {
			m_nWSaveLatY = PreferencesUtil.getPreferencesInteger(context, "StartLatY" + ANaviApplication.getRoutePathInfo().m_nServiceType);
			m_nWSaveLonX = PreferencesUtil.getPreferencesInteger(context, "StartLonX" + ANaviApplication.getRoutePathInfo().m_nServiceType);
			m_nSavetAngle = PreferencesUtil.getPreferencesInteger(context, "StartAngle" + ANaviApplication.getRoutePathInfo().m_nServiceType);
			nSaveFlag = PreferencesUtil.getPreferencesInteger(context, "SaveFlag" + ANaviApplication.getRoutePathInfo().m_nServiceType);
		}

		currentLatY = mglWorldToDegree(m_nWSaveLatY);
		currentLonX = mglWorldToDegree(m_nWSaveLonX);
		// The saved angle is restored even when the point turns out to be invalid below.
		curAngle = m_nSavetAngle;

		// An invalid point, such as a stored 0 that converts to -180, is replaced by a default
		// chosen by Users.getAuth(). The world values are then recomputed from that default, so a
		// later save starts from it.
		if (!isVaildPoint(currentLatY, currentLonX))
		{
			if (Users.getAuth())
			{
				DEFAULT_GP = DEFAULT_GP_KOREA;
			}
			else
			{
				DEFAULT_GP = DEFAULT_GP_PARIS;
			}

			currentLatY = DEFAULT_GP.latitude;
			currentLonX = DEFAULT_GP.longitude;

			m_nWSaveLatY = mglDegreeToWorld(currentLatY);
			m_nWSaveLonX = mglDegreeToWorld(DEFAULT_GP.longitude);
		}
		else {
			// Only a point written by saveCurrentLocation, which always stores flag 1, becomes
			// DEFAULT_GP. Service types 21, 27 and 28 then replace DEFAULT_GP with fixed points,
			// whatever was saved.
			if (nSaveFlag == 1) {
				DEFAULT_GP = new LatLng(currentLatY, currentLonX);
			}

			if (ANaviApplication.getRoutePathInfo().m_nServiceType == 21) {
				DEFAULT_GP = new LatLng(3.1579278, 101.7075007);
			}
			else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 27) {
				DEFAULT_GP = new LatLng(1.37593, 103.833832);
			}
			else if (ANaviApplication.getRoutePathInfo().m_nServiceType == 28) {
				DEFAULT_GP = new LatLng(1.37593, 103.833832);
			}
		}
	}

	/**
	 * Uses DEFAULT_GP when the live point is unset, then writes the position, the angle and a save
	 * flag of 1 under the same key set that loadCurrentLocation reads, so the next start restores
	 * this point.
	 */
	public static void saveCurrentLocation() {
		if (!isVaildPoint(currentLatY,currentLonX)) {
			m_nWSaveLatY = mglDegreeToWorld(DEFAULT_GP.latitude);
			m_nWSaveLonX = mglDegreeToWorld(DEFAULT_GP.longitude);
		}
		else {
			m_nWSaveLatY = mglDegreeToWorld(currentLatY);
			m_nWSaveLonX = mglDegreeToWorld(currentLonX);
		}

		m_nSavetAngle = curAngle;

		if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 9) && FatosBuildConfig.buildExternalSDKVersion) {
			PreferencesUtil.setPreferencesInteger(context, "KfireStartLatY", m_nWSaveLatY);
			PreferencesUtil.setPreferencesInteger(context, "KfireStartLonX", m_nWSaveLonX);
			PreferencesUtil.setPreferencesInteger(context, "KfireStartAngle", m_nSavetAngle);
			PreferencesUtil.setPreferencesInteger(context, "KfireSaveFlag", 1);
		} else {
			PreferencesUtil.setPreferencesInteger(context, "StartLatY" + ANaviApplication.getRoutePathInfo().m_nServiceType, m_nWSaveLatY);
			PreferencesUtil.setPreferencesInteger(context, "StartLonX" + ANaviApplication.getRoutePathInfo().m_nServiceType, m_nWSaveLonX);
			PreferencesUtil.setPreferencesInteger(context, "StartAngle" + ANaviApplication.getRoutePathInfo().m_nServiceType, m_nSavetAngle);
			PreferencesUtil.setPreferencesInteger(context, "SaveFlag" + ANaviApplication.getRoutePathInfo().m_nServiceType, 1);
		}
	}

	public static boolean is_FirstFix() {
		return firstFix;
	}

	public static void set_FirstFix(boolean _firstFix) {
		firstFix = _firstFix;
	}

	/**
	 * Gates setCurrentLocation: until set_FirstFix(true) is called, incoming positions are ignored
	 * unless simulated GPS is on.
	 */
	private static boolean firstFix = false;

	private static double reRouteViaPointX = -1;
	private static double reRouteViaPointY = -1;

	public static double getReRouteViaPointX() {
		return reRouteViaPointX;
	}

	public static double getReRouteViaPointY() {
		return reRouteViaPointY;
	}

	/**
	 * -180 marks these as unset; isVaildPoint rejects that value and the getters below replace it
	 * lazily.
	 */
	private static double currentLatY = -180;
	private static double currentLonX = -180;
	
	/**
	 * An unset latitude (-180 or 0) is filled from the saved world value. If that is also 0 or
	 * -180, both coordinates are filled from DEFAULT_GP. The result is cached, so later calls
	 * return it directly. A latitude of exactly 0 is also treated as unset.
	 */
	public static double getCurrentLatY() {
		
		if (currentLatY == -180 || currentLatY == 0.0f)
		{
			if (m_nWSaveLatY != -180 && m_nWSaveLatY != 0) {
				currentLatY = mglWorldToDegree(m_nWSaveLatY);
			}
			else
			{
				currentLonX = DEFAULT_GP.longitude;
				currentLatY = DEFAULT_GP.latitude;
			}

		}
		
	    return currentLatY;
	}

	/**
	 * Works like getCurrentLatY for longitude, with the same 0 and -180 checks on currentLonX and
	 * m_nWSaveLonX.
	 */
	public static double getCurrentLonX() {
		
		if (currentLonX == -180 || currentLonX == 0.0f)
		{
			if (m_nWSaveLonX != -180 && m_nWSaveLonX != 0) {
				currentLonX = mglWorldToDegree(m_nWSaveLonX);
			}
			else 
			{
				currentLonX = DEFAULT_GP.longitude;
				currentLatY = DEFAULT_GP.latitude;
			}
			 		 
		}
		
		return currentLonX;
	}

	private static double simulLonX = -180;
    private static double simulLatY = -180;

	/**
	 * Both simulated getters test simulLonX only and reset the pair from DEFAULT_GP together, so
	 * latitude and longitude stay in step until setSimulLocation stores real values.
	 */
	public static double getSimulLonX() {
		if (simulLonX == -180 || simulLonX == 0.0f)
		{
			simulLonX = DEFAULT_GP.longitude;
			simulLatY = DEFAULT_GP.latitude;
		}
		return simulLonX;
	}

	public static double getSimulLatY() {
		if (simulLonX == -180 || simulLonX == 0.0f)
		{
			simulLonX = DEFAULT_GP.longitude;
			simulLatY = DEFAULT_GP.latitude;
		}
		return simulLatY;
	}

	private static double centerDestLatY = -180;
    private static double centerDestLongX = -180;

    private static int simulAngle = 0;

    private static double selectStartLonX;
    private static double selectStartLatY;
    private static double selectLonX = -180;
    private static double selectLatY = -180;
    private static double selectStartFlagLatY = -180;
    private static double selectStartFlagLonX = -180;
    private static String poiId="";
    private static String rpFlag="";

    private static double destLatY = -180;
    private static double destLongX = -180;
    private static int curAngle = 0;
    private static int curSpeed =0;
    private static String telNo;

    private static String startName = "";
    private static String goalName = "";

    private static String goalNameEdit = "";
    private static String goalAddrName = "";

    private static String lowerBizName;
    private static String upperBizName;

    private static boolean searchStartPos = true;

    private static int[] rgInfoPosList = null;
    private static String curPosName = "";
    private static int m_nFloor = 0;
    private static int m_gFloor = 1;
    private static int m_gCarType = 1;


    private static boolean m_bCannotEnterRoad = false;
    private static int m_nCannotEnterRoadCode = 0;
    private static int m_nTotalRemainderDist = 0;
    private static int m_nServiceLinkRemainderTime = 0;

    private static double m_fMapTouchLatY = -180;
    private static double m_fMapTouchLonX = -180;

    private static boolean validGps = false;
    private static boolean koreaArea;
    private static int gpsStatus;
    private static int mmStatus;
    private static int sfloor = 1;
    
    public static int  nViaTotalCount = 0;
    public static int[] listViaRemainderDist = null;
    public static int[] listViaRemainderTime = null;

    /**
     * Latitude must lie strictly between -90 and 90, and longitude must lie within -180..180
     * inclusive, except that -180 in either coordinate is rejected as the unset marker. For
     * example, (0, 180) passes, while (90, 0) and (10, -180) fail.
     */
    public static boolean isVaildPoint(double latY, double lonX) {
        if (latY <= -90.0f || latY >= 90.0f || lonX < -180.0f || lonX > 180.0f || latY == -180 || lonX == -180) {
        return false;
    }
        return true;
}

    public static boolean isVaildGPS() {
        return validGps;
    }

    public static int getGPSStatus() {
        return gpsStatus;
    }

    public static int getMMStatus() {
        return mmStatus;
    }

    /**
     * Also caches the result in koreaArea. It reads the raw current fields rather than the lazy
     * getters, so an unset -180 gives false.
     */
    public static boolean isKoreaArea() {
		return koreaArea = isKoreaArea(currentLatY, currentLonX);
	}

	/**
	 * Every bound is exclusive, so a point lying exactly on an edge of the box returns false.
	 */
	public static boolean isKoreaArea(double latY, double lonX) {
        boolean blnResult = false;
        if (lonX > 125.202506 && lonX < 131.343863 && latY > 32.897258 && latY < 39.001388) {
            blnResult = true;
        }
        return (blnResult);
    }

    /**
     * Any non-zero status counts as a valid fix, and 0 clears it; setCurrentLocation saves to
     * preferences only while this flag is true.
     */
    public static void setValidGPS(int status) {
        gpsStatus = status;
        AMapPositionManager.validGps = true;
        if (status == 0) {
            AMapPositionManager.validGps = false;
        }
    }

    public static void setMMStatus(int status) {
        mmStatus = status;
    }

    public static boolean isM_bCannotEnterRoad() {
        return m_bCannotEnterRoad;
    }

    public static void setM_bCannotEnterRoad(boolean m_bCannotEnterRoad) {
        AMapPositionManager.m_bCannotEnterRoad = m_bCannotEnterRoad;
    }

    public static int getM_nCannotEnterRoadCode() {
        return m_nCannotEnterRoadCode;
    }

    public static void setM_nCannotEnterRoadCode(int m_nCannotEnterRoadCode) {
        AMapPositionManager.m_nCannotEnterRoadCode = m_nCannotEnterRoadCode;
    }

    public static int getM_nTotalRemainderDist() {
        return m_nTotalRemainderDist;
    }

    public static void setM_nTotalRemainderDist(int m_nTotalRemainderDist) {
        AMapPositionManager.m_nTotalRemainderDist = m_nTotalRemainderDist;
    }

    public static int getM_nServiceLinkRemainderTime() {
        return m_nServiceLinkRemainderTime;
    }

    public static void setM_nServiceLinkRemainderTime(int m_nServiceLinkRemainderTime) {
        AMapPositionManager.m_nServiceLinkRemainderTime = m_nServiceLinkRemainderTime;
    }

    public static void setGfloor(int m_nGFloor) {
        AMapPositionManager.m_gFloor = m_nGFloor;
    }

    public static int getGfloor() {
        return m_gFloor;
    }

    public static int getSfloor() {
        return sfloor;
    }

    public static void setSfloor(int sfloor) {
        AMapPositionManager.sfloor = sfloor;
    }

    public static void setM_nFloor(int m_nFloor) {
        AMapPositionManager.m_nFloor = m_nFloor;
    }

    public static int getM_nFloor() {
        return m_nFloor;
    }

    public static void setM_gCarType(int car) {
        AMapPositionManager.m_gCarType = car;
    }

    public static int getM_gCarType() {
        return m_gCarType;
    }

    /**
     * Sets only the live position; the rerouting point keeps whatever setRoutePosition or
     * setViaLocation last stored.
     */
    public static void seReRoutePosition(double latY, double lonX) {
        AMapPositionManager.currentLonX = lonX;
        AMapPositionManager.currentLatY = latY;
    }

    /**
     * Also copies the start into the rerouting point, with X taking the longitude and Y the
     * latitude, for getReRouteStartPoint and getReRouteViaPoint to format.
     */
    public static void setRoutePosition(double startLatY, double startLonX, double destLatY, double destLongX, double centerDestLatY, double centerdestLonX) {
        AMapPositionManager.currentLatY = startLatY;
        AMapPositionManager.currentLonX = startLonX;
        AMapPositionManager.destLatY = destLatY;
        AMapPositionManager.destLongX = destLongX;
        AMapPositionManager.centerDestLatY = centerDestLatY;
        AMapPositionManager.centerDestLongX = centerdestLonX;
        AMapPositionManager.reRouteViaPointY = startLatY;
        AMapPositionManager.reRouteViaPointX = startLonX;
    }

    public static void setGoalPosition(double destLatY, double destLongX) {
        AMapPositionManager.destLatY = destLatY;
        AMapPositionManager.destLongX = destLongX;
    }

    /**
     * Longitude comes first in the arguments. Position and angle change only after the first fix
     * or in simulated-GPS mode, but the save runs whenever validGps holds, so before a first fix
     * it rewrites the previously stored point.
     */
    public static void setCurrentLocation(double lon, double lat, int angle) {
        if (is_FirstFix() || ANaviApplication.getAppSettingInfo().m_bSimulGps) {
            AMapPositionManager.currentLatY = lat;
            AMapPositionManager.currentLonX = lon;
            AMapPositionManager.curAngle = angle;
        }

        if (AMapPositionManager.validGps) {
            saveCurrentLocation();
        }

    }

    public static void setSimulLocation(double lon, double lat, int angle) {
        AMapPositionManager.simulLatY = lat;
        AMapPositionManager.simulLonX = lon;
        AMapPositionManager.simulAngle = angle;
    }

    /**
     * Unlike setCurrentLocation, this ignores the first-fix gate and the validGps flag and always
     * saves; the angle is left unchanged.
     */
    public static void setLocationWps(Location location) {
        currentLatY = location.getLatitude();
        currentLonX = location.getLongitude();

        m_nWSaveLatY = mglDegreeToWorld(location.getLatitude());
        m_nWSaveLonX = mglDegreeToWorld(location.getLongitude());

        saveCurrentLocation();
    }

    public static void setSelectLocation(double lat, double lon) {
        AMapPositionManager.selectLonX = lon;
        AMapPositionManager.selectLatY = lat;
    }

    /**
     * True only when both selected coordinates differ from -180, the marker that initSelectXY
     * restores.
     */
    public static boolean isSelectYX() {
	    if(selectLonX != -180 && selectLatY != -180) {
	        return true;
        }else {
	        return false;
        }
    }

    public static void initSelectXY() {
        AMapPositionManager.selectLonX = -180;
        AMapPositionManager.selectLatY = -180;
    }

    public static double getCenterDestLatY() {
        return AMapPositionManager.centerDestLatY;
    }

    public static double getCenterDestLongX() {
        return AMapPositionManager.centerDestLongX;
    }

    public static int getCurAngle() {
        return AMapPositionManager.curAngle;
    }
    public static int getCurSpeed() { return AMapPositionManager.curSpeed;  }
	public static void setCurAngle(int p_curAngle) {
		AMapPositionManager.curAngle = p_curAngle;
	}
	public static void setCurSpeed(int p_curSpeed) { AMapPositionManager.curSpeed=p_curSpeed;}

    public static double getSimuCurAngle() {
        return AMapPositionManager.simulAngle;
    }

    public static double getSelectStartLonX() {
        return AMapPositionManager.selectStartLonX;
    }

    public static double getSelectStartLatY() {
        return AMapPositionManager.selectStartLatY;
    }

    public static double getSelectLonX() {
        return AMapPositionManager.selectLonX;
    }

    public static double getSelectLatY() {
        return AMapPositionManager.selectLatY;
    }

    /**
     * Takes longitude first, while setStartYX takes latitude first; empty strings become 0.0
     * through parseDouble.
     */
    public static void setStartFlagYX(String selectStartLonX,
                                      String selectStartLatY) {
        AMapPositionManager.selectStartFlagLatY = parseDouble(selectStartLatY);
        AMapPositionManager.selectStartFlagLonX = parseDouble(selectStartLonX);
    }

    public static void setStartYX(String selectStartLatY,
                                  String selectStartLonX) {
        AMapPositionManager.selectStartLatY = parseDouble(selectStartLatY);
        AMapPositionManager.selectStartLonX = parseDouble(selectStartLonX);
    }

     public static void setTelNo(String telno) {
        AMapPositionManager.telNo = telno;
    }

    public static String getTelNo() { return AMapPositionManager.telNo;   }

    public static void setGoalYX(String goalLatYString, String goalLonXString) {
        AMapPositionManager.destLatY = parseDouble(goalLatYString);
        AMapPositionManager.destLongX = parseDouble(goalLonXString);
    }

    public static void setPoiID(String poiID) {
        AMapPositionManager.poiId = poiID;
    }

    public static void setRpFlag(String rpFlag) {
        AMapPositionManager.rpFlag = rpFlag;
    }

    public static String getPoiID() {
        return AMapPositionManager.poiId;
    }

    public static String getRpFlag() {
        return AMapPositionManager.rpFlag;
    }

    public static double getDestLatY() {
        return destLatY;
    }

    public static double getDestLongX() {
            return destLongX;
    }

    public static double getSelectStartFlagLatY() {
        return AMapPositionManager.selectStartFlagLatY;
    }

    public static double getSelectStartFlagLonX() {
        return AMapPositionManager.selectStartFlagLonX;
    }

    public static String getUpperBizName() {
        return upperBizName;
    }

    public static void setUpperBizName(String UpperBizName) {
        AMapPositionManager.upperBizName = UpperBizName;
    }

    public static String getLowerBizName() {
        return lowerBizName;
    }

    public static void setLowerBizName(String lowerBizName) {
        AMapPositionManager.lowerBizName = lowerBizName;
    }

    public static String getCurPosName() {
        return AMapPositionManager.curPosName;
    }

    public static void setCurPosName(String name) {
        AMapPositionManager.curPosName = name;
    }


    /**
     * Return codes are 1 when both names are empty, 2 when only the start is empty, 3 when only
     * the goal is empty, 0 when start and goal are equal, and 100 otherwise; start "A" with goal
     * "" gives 3. A null name throws NullPointerException, because equals is called on it.
     */
    public static int checkVaildPos() {
        if (startName.equals("") && goalName.equals(""))
            return 1;
        else if (startName.equals(""))
            return 2;
        else if (goalName.equals(""))
            return 3;
        else if (startName.equals(goalName)) // 시작점과 목적지가 같음
            return 0;
        else
            return 100;
    }

    public static void emptyPos() {
        startName = "";
        goalName = "";
        goalAddrName = "";
        goalNameEdit = "";
    }

    public static String getStartName() {
        return startName;
    }

    public static void setStartName(String startName) {
        AMapPositionManager.startName = startName;
    }

    public static String getGoalName() {
        return goalName;
    }

    /**
     * Also overwrites the editable copy, which setEmptyGoalEdit and emptyPos can clear on their
     * own.
     */
    public static void setGoalName(String goalName) {
        AMapPositionManager.goalName = goalName;
        AMapPositionManager.goalNameEdit = goalName;
    }

    public static String getGoalNameEdit() {
        return goalNameEdit;
    }

    public static void setEmptyGoalEdit() {
        AMapPositionManager.goalNameEdit = "";
    }

    public static String getGoalAddrName() {
        return goalAddrName;
    }

    public static void setGoalAddrName(String goalAddrName) {
        AMapPositionManager.goalAddrName = goalAddrName;
    }

    public static boolean isSearchStartPos() {
        return searchStartPos;
    }

    public static void setSearchStartPos(boolean startPos) {
        AMapPositionManager.searchStartPos = startPos;
    }

    public static synchronized boolean isEnableRgInfo_posList() {
        if (rgInfoPosList == null) {
            return false;
        }

        return true;
    }


    /**
     * Empty input gives 0.0 instead of an exception; null throws NullPointerException at isEmpty,
     * and non-numeric text throws NumberFormatException.
     */
    public static double parseDouble(String value) {
        if(value.isEmpty() || value.length() == 0){ return 0.0d; }
        return Double.parseDouble(value);
    }


    // ViaPoint set method
    public static void setViaLocation(double reroutePositionX,double reroutePositionY) {
	    reRouteViaPointX = reroutePositionX;
	    reRouteViaPointY = reroutePositionY;
    }

    /**
     * For codes 2 and 3 the start is the stored rerouting point in X,Y order; for other sources it
     * is the live point as latY,lonX. After setRoutePosition(37.5, 127.0, ...), code 3 gives
     * "127.0,37.5" and code 1 gives "37.5,127.0" while the live point is unchanged.
     */
    public static String getReRouteStartPoint() {
        switch (rpSource) {
            case AMapPositionManager.eRpSrc_Tmap:
            case AMapPositionManager.eRpSrc_Naver:
                return AMapPositionManager.reRouteViaPointX + "," + AMapPositionManager.reRouteViaPointY;
            default:
                return AMapPositionManager.currentLatY + "," + AMapPositionManager.currentLonX;
        }
    }

    /**
     * The roles are swapped compared with getReRouteStartPoint: codes 2 and 3 get the live point
     * in lonX,latY order, and other sources get the rerouting point in Y,X order.
     */
    public static String getReRouteViaPoint() {
        switch (rpSource) {
            case AMapPositionManager.eRpSrc_Tmap:
            case AMapPositionManager.eRpSrc_Naver:
                return AMapPositionManager.currentLonX + "," + AMapPositionManager.currentLatY;
            default:
                return AMapPositionManager.reRouteViaPointY + "," + AMapPositionManager.reRouteViaPointX;
        }
    }

    public static void setnViaTotalCount(int count) {nViaTotalCount = count;}
    public static int getnViaTotalCount() {return nViaTotalCount;}
    public static void setListViaRemainderDist(int[] count) {listViaRemainderDist = count;}
    public static int[] getListViaRemainderDist() {return listViaRemainderDist;}
    public static void setListViaRemainderTime(int[] count) {listViaRemainderTime = count;}
    public static int[] getListViaRemainderTime() {return listViaRemainderTime;}

    public static void setM_fMapTouchLatY(double fMapTouchLatY) { m_fMapTouchLatY = fMapTouchLatY;}
    public static double getM_fMapTouchLatY() {  return m_fMapTouchLatY;  }

    public static void setM_fMapTouchLonX(double fMapTouchLonX) {m_fMapTouchLonX = fMapTouchLonX;}
    public static double getM_fMapTouchLonX() {return m_fMapTouchLonX;  }

	public static void setRgStatus(boolean eRpPassed) {
		return;
	}
}
