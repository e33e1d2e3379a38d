package biz.garvoza.navi.NaviDto;

/**
 * Driving-habit totals of a month or of all time
 * (Gson model of the DrivingHabit natives). No field of it is read by the app.
 */
public class DtoDrivingHabitTotalInfo {
}
