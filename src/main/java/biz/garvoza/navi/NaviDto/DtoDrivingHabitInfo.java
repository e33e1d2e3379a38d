package biz.garvoza.navi.NaviDto;

/**
 * One entry of a month's driving-habit list
 * (Gson model of the DrivingHabit natives). No field of it is read by the app.
 */
public class DtoDrivingHabitInfo {
}
