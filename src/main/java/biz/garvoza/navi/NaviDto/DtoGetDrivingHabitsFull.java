package biz.garvoza.navi.NaviDto;

/**
 * Full driving-habit record (the JSON inside DtoGetDrivingHabitsFullRes.strResult). No field of
 * it is read by the app.
 */
public class DtoGetDrivingHabitsFull {
}
