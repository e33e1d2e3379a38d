package biz.garvoza.navi.NaviDto;

/**
 * Driving-habit details of one trip
 * (Gson model of the DrivingHabit natives): its start, metres, seconds and speeds in km/h.
 */
public class DtoDrivingHabitDetailInfo {
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinute;
	public int nSecond;
	public int nDist;
	public int nTime;
	public int nAvgSpeed;
	public int nMaxSpeed;
}
