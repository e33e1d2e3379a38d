/*
 * Reply carrying the full driving-habit record as a single string in strResult.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetDrivingHabitsFullRes extends DtoBasicRes {
    public String strResult;
}
