package biz.garvoza.navi.NaviDto;

/**
 * Driving-habit totals of a month or of all time
 * (Gson model of the DrivingHabit natives): trips, metres, seconds and speeds in km/h.
 */
public class DtoDrivingHabitTotalInfo {
	public int nTripCount;
	public int nDist;
	public int nTime;
	public int nAvgSpeed;
	public int nMaxSpeed;
}
