/*
 * Target type for Gson in AMapTripInfoFragment, which parses the native trip JSON into it and then
 * overwrites the real distance, real time and goal time. Gson matches JSON keys to the private
 * field names below, not to the getM_ accessor names, so renaming a field changes which key is
 * read. Keys missing from the JSON leave the initial values set here.
 */
package biz.garvoza.newanavi.tripreport;

public class tripUserData
{
	/**
	 * The fragment formats the distances as metres and the times as seconds, and shows planned
	 * minus real for each pair.
	 */
	private int totalDist = 0;
	private int totalTime = 0;
	private int realTotalDist = 0;
	private int realTotalTime = 0;
	
	private String startPosName = "";
	private String goalPosName = "";
	
	/**
	 * Epoch milliseconds. The fragment subtracts startTimeMillis from System.currentTimeMillis, so
	 * with the default 0 the real time becomes the seconds since the epoch.
	 */
	private long startTimeMillis = 0;
	private long goalTimeMillis = 0;
	
	private String startTimeText = "";
	private String goalTimeText = "";
	private String dateText = "";

	/**
	 * The four coordinates keep -180 until the JSON or a setter supplies them.
	 */
	private double startFlagLatY = -180;
	private double startFlagLonX = -180;
	private double destLatY = -180;
	private double destLonX = -180;

	public tripUserData() {}

	public double getM_fDestLatY()
	{
		return destLatY;
	}
	public double getM_fDestLonX()
	{
		return destLonX;
	}
	public double getM_fStartFlagLatY()
	{
		return startFlagLatY;
	}
	public double getM_fStartFlagLonX()
	{
		return startFlagLonX;
	}
	public long getM_lGoalTime()
	{
		return goalTimeMillis;
	}
	public long getM_lStartTime()
	{
		return startTimeMillis;
	}
	public int getM_nRealTotalDist()
	{
		return realTotalDist;
	}
	public int getM_nRealTotalTime()
	{
		return realTotalTime;
	}
	public int getM_nTotalDist()
	{
		return totalDist;
	}
	public int getM_nTotalTime()
	{
		return totalTime;
	}
	public String getM_strDate()
	{
		return dateText;
	}
	public String getM_strGoalPosName()
	{
		return goalPosName;
	}
	public String getM_strGoalTime()
	{
		return goalTimeText;
	}
	public String getM_strStartPosName()
	{
		return startPosName;
	}
	public String getM_strStartTime()
	{
		return startTimeText;
	}
	public void setM_fDestLatY(double fDestLatY)
	{
		destLatY = fDestLatY;
	}
	public void setM_fDestLonX(double filterdouble)
	{
		destLonX = filterdouble;
	}
	public void setM_fStartFlagLatY(double fStartFlagLatY)
	{
		startFlagLatY = fStartFlagLatY;
	}
	public void setM_fStartFlagLonX(double fStartFlagLonX)
	{
		startFlagLonX = fStartFlagLonX;
	}
	public void setM_lGoalTime(long lGoalTime)
	{
		goalTimeMillis = lGoalTime;
	}
	public void setM_lStartTime(long lStartTime)
	{
		startTimeMillis = lStartTime;
	}
	public void setM_nRealTotalDist(int nRealTotalDist)
	{
		realTotalDist = nRealTotalDist;
	}
	public void setM_nRealTotalTime(int nRealTotalTime)
	{
		realTotalTime = nRealTotalTime;
	}
	public void setM_nTotalDist(int nTotalDist)
	{
		totalDist = nTotalDist;
	}
	public void setM_nTotalTime(int nTotalTime)
	{
		totalTime = nTotalTime;
	}
	public void setM_strDate(String strDate)
	{
		dateText = strDate;
	}
	public void setM_strGoalPosName(String strGoalPosName)
	{
		goalPosName = strGoalPosName;
	}
	public void setM_strGoalTime(String strGoalTime)
	{
		goalTimeText = strGoalTime;
	}
	public void setM_strStartPosName(String strStartPosName)
	{
		startPosName = strStartPosName;
	}
	public void setM_strStartTime(String strStartTime)
	{
		startTimeText = strStartTime;
	}

}
