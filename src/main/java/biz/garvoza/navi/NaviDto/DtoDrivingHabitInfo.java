package biz.garvoza.navi.NaviDto;

/**
 * One entry of a month's driving-habit list
 * (Gson model of the DrivingHabit natives): one trip, by its start, with its metres, seconds and
 * speeds in km/h.
 */
public class DtoDrivingHabitInfo {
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
