/*
 * Holds one map animation request: target values for centre, level, angle, tilt and world
 * position, each paired with its own animation type. A type of MAP_ANI_NOT_USE (-1) leaves that
 * property out, and Reset gives all five types that value. Each setter stores a target together
 * with its type, and the shorter overloads use MAP_ANI_TYPE_EVEN. The filled-in object is handed
 * to the map views through setAniInfo.
 */
package biz.garvoza.nativeMap;

import biz.garvoza.navi.NativeNavi;

public class MapAnimation
{
	public static final int MAP_ANI_TYPE_EVEN					= 0;
	public static final int MAP_ANI_TYPE_ACCEL					= 1;
	public static final int MAP_ANI_TYPE_DCCEL					= 2;
	public static final int MAP_ANI_TYPE_DIRECT					= 3;
	public static final int MAP_ANI_TYPE_CURPOS					= 4;
	public static final int MAP_ANI_TYPE_CUSTOM_ZOOMINOUT		= 5;
	public static final int MAP_ANI_NOT_USE						= -1;
	
	public static final int MAP_ANI_USE							= -2;

	/**
	 * World-coordinate target as x then y, filled by setMapWorld or converted from WGS84 by
	 * setMapWGS84.
	 */
	public int[] m_fTargetixy	= new int[2]; // center point Worldcoordinate
	public float			m_fGoalLevel	= 0; // target level
	/**
	 * Level passed through on the way to m_fGoalLevel, set together with it by setLevel.
	 */
	public float			m_fVIALevel = 0;
	public float			m_fTargetAngle	= 0;
	public float			m_fTargetTilt = 0;
	public float			m_fMap_xCenter = 0;
	public float			m_fMap_yCenter	= 0;

	public int			m_nAniType_Level = -1;// type of movement
	public int			m_nAniType_Angle = -1;
	public int			m_nAniType_Tilt	= -1;
	public int			m_nAniType_Center	= -1;
	public int			m_nAniType_Position	= -1;
	
	public boolean		m_nIsDEMMode = false;
	
	public static final String TAG = "AMAP";

	public MapAnimation ()
	{
		Reset();
	}
	
	public void Reset()
	{
		m_nAniType_Center = MAP_ANI_NOT_USE;
		m_nAniType_Level = MAP_ANI_NOT_USE;
		m_nAniType_Angle = MAP_ANI_NOT_USE;
		m_nAniType_Tilt = MAP_ANI_NOT_USE;
		m_nAniType_Position = MAP_ANI_NOT_USE;
	}
	
	public float getGoalLevel(){
		return m_fGoalLevel;
	}
	
	public float getViaLevel(){
		return m_fVIALevel;
	}

	public void setAngle(float degree)
	{
		setAngle(degree, MAP_ANI_TYPE_EVEN);
	}

	public void setAngle(float degree, int type)
	{
		m_fTargetAngle		= degree;
		m_nAniType_Angle	= type;
	}

	public void setCenter(float x, float y)
	{
		setCenter(x, y, MAP_ANI_TYPE_EVEN);
	}

	public void setCenter(float x, float y, int type)
	{
		m_fMap_xCenter		= x;
		m_fMap_yCenter		= y;
		m_nAniType_Center	= type;
	}

	public void setLevel(float viaLevel, float goalLevel)
	{
		setLevel(viaLevel, goalLevel, MAP_ANI_TYPE_EVEN);
	}

	public void setLevel(float viaLevel, float goalLevel, int type)
	{
		m_fVIALevel		= viaLevel;
		m_fGoalLevel		= goalLevel;
		m_nAniType_Level	= type;
	}

	public void setMapWGS84(double x, double y)
	{
		setMapWGS84(x, y, MAP_ANI_TYPE_EVEN);
	}

	public void setMapWGS84(double x, double y, int type)
	{
		// The native call writes the converted coordinates into the existing m_fTargetixy array.
		NativeNavi.nativeConvWGS84toWorld(x, y, m_fTargetixy);
		m_nAniType_Position	= type;
	}

	public void setMapWorld(int worldX, int worldY)
	{
		setMapWorld(worldX, worldY, MAP_ANI_TYPE_EVEN);
	}

	public void setMapWorld(int worldX, int worldY, int type)
	{
		m_fTargetixy[0]		= worldX;
		m_fTargetixy[1]		= worldY;
		m_nAniType_Position	= type;
	}

	public void setTilt(float degree)
	{
		setTilt(degree, MAP_ANI_TYPE_EVEN);
	}

	public void setTilt(float degree, int type)
	{
		m_fTargetTilt		= degree;
		m_nAniType_Tilt		= type;
	}
}
