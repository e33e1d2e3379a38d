package biz.garvoza.navi.NaviDto;

/**
 * Reply of GetDrivingHabitsInfo. No field beyond bSuccess is read by the app.
 */
public class DtoGetDrivingHabitsInfoRes extends DtoBasicRes {
}
