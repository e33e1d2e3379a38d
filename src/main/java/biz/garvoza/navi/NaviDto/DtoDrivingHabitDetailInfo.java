package biz.garvoza.navi.NaviDto;

/**
 * Driving-habit details of one trip
 * (Gson model of the DrivingHabit natives). No field of it is read by the app.
 */
public class DtoDrivingHabitDetailInfo {
}
